/*
 * Holds a polyline or polygon in unit coordinates and paints it with AWT, converting the points to
 * pixels at the caller's scale and caching them until the scale changes. draw fills the shape
 * solid or with clipped hatch bands, then outlines it through one of three static helpers: dashed,
 * a single thick segment, or a joined thick polyline. hitTest answers point-in-polygon queries in
 * the same unit coordinates. The creator must fill xs, ys and the bounding-box fields before
 * drawing or hit testing.
 */
package com.dravilix.ttools.font;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

class LineDrawer extends PolyShape {
    /**
     * Number of screen points handed to the drawing calls: pointCount when open, one more when
     * closed, so the repeated first point draws the closing edge.
     */
    int pointCount2;
    boolean closed;
    /**
     * Both start at 0, so the first draw at any non-zero scale builds the screen points.
     */
    double cachedScaleX, cachedScaleY;	// scale of the cached screen points
    int lineWidth;			// line width in pixels
    double baseLineWidth;		// line width in units
    int fillMode;			// 0 none, 1 solid, 2-7 hatched
    Color fillColor, lineColor;
    double minX, minY, width, height;	// bounding box in units
    int patternType;			// 1 or less solid, 2 dash, 3 dot, 4 dash-dot
    int totalPoints;

    final static double HATCH_FACTOR = .002;

    final static int ARROW_TAIL_DEFAULT = 8;
    final static int ARROW_TAIL_SMALL = 4;
    final static int ARROW_HEAD_SMALL = 4;

    LineDrawer(int numPoints, boolean closed) {
        // The screen arrays get one extra slot for a copy of the first point.
        int memSize = numPoints + 1;
        xs = new double[numPoints];
        ys = new double[numPoints];
        screenXs = new int[memSize];
        screenYs = new int[memSize];
        this.pointCount = numPoints;
        this.pointCount2 = (closed) ? memSize : numPoints;
        this.closed = closed;
    }

    final void draw(Graphics g, double scaleX, double scaleY,
			 boolean fillIt) {
        // Screen points are rebuilt only when the scale differs from the cached one, so later
        // edits to xs, ys or baseLineWidth show only after a scale change; adding 0.6 rounds a
        // fraction of .4 or more upward.
        if (cachedScaleX != scaleX || cachedScaleY != scaleY) {
	    for (int i = 0; i < pointCount; i++) {
	        screenXs[i] = (int) ((xs[i] * scaleX) + 0.6);
		screenYs[i] = (int) ((ys[i] * scaleY) + 0.6);
	    }
	    lineWidth = (int) (baseLineWidth * scaleX + 0.5);
	    // repeat the first point so the shape can be drawn closed
	    screenXs[pointCount] = screenXs[0];
	    screenYs[pointCount] = screenYs[0];
	    cachedScaleX = scaleX;
	    cachedScaleY = scaleY;
	}

	if (fillIt && fillMode >= 1) {
	    g.setColor(fillColor);
	    if (fillMode == 1)
		g.fillPolygon(screenXs, screenYs, pointCount2);
	    else {
		int step, line;
		// Modes 4, 5 and 7 use thinner .001 bands, modes 2, 3 and 6 use HATCH_FACTOR; modes 2, 4,
		// 6 and 7 get horizontal bands and 3, 5, 6 and 7 vertical ones, so 6 and 7 cross-hatch.
		double factor = (fillMode >= 4 && fillMode != 6)
		    ? .001 : HATCH_FACTOR;
		Shape oldClip = g.getClip();

		if (fillMode == 2 || fillMode == 4 || fillMode >= 6) {
		    // draw the horizontal hatched areas
		    step = (int) (factor * scaleY);
		    if (step == 0) step = 1;
		    // Bands are step pixels thick and repeat every five steps: with scaleY 1000 and factor
		    // .002, step is 2 and a band starts every 10 pixels, the first rounded down to a
		    // multiple of 10.
		    int pattern = step * 5;
		    int vLimit = (int) ((minY + height) * scaleY);
		    int hLimit = (int) scaleX;
		    for (line = (int) (minY * scaleY) / pattern * pattern;
			 line <= vLimit; line += pattern) {
			// The polygon is filled once per band with the clip narrowed to it, and the saved clip
			// is restored before the next band.
			g.clipRect(0, line, hLimit, step);
			g.fillPolygon(screenXs, screenYs, pointCount2);
			g.setClip(oldClip);
		    }
		}

		if (fillMode == 3 || fillMode >= 5) {
		    // draw the vertical hatched areas
		    step = (int) (factor * scaleX);
		    if (step == 0) step = 1;
		    int pattern = step * 5;
		    int vLimit = (int) ((minX + width) * scaleX);
		    int hLimit = (int) scaleY;
		    for (line = (int) (minX * scaleX) / pattern * pattern;
			 line <= vLimit; line += pattern) {
			g.clipRect(line, 0, step, hLimit);
			g.fillPolygon(screenXs, screenYs, pointCount2);
			g.setClip(oldClip);
		    }
		}
	    }
	}

	if (lineColor != null) {
	    g.setColor(lineColor);
	    // Dashes are used only while the point count is below the pixel scale; otherwise the width
	    // picks a thin polyline, one thick segment for two points, or a joined polyline.
	    if (patternType > 1 && pointCount2 < scaleX)
		drawPatternPolyline(g, screenXs, screenYs, pointCount2,
				    lineWidth, patternType);
	    else if (lineWidth <=1)
		g.drawPolyline(screenXs, screenYs, pointCount2);
	    else if (pointCount2 == 2)
		drawThickLine(g, screenXs[0], screenYs[0],
			      screenXs[1], screenYs[1], lineWidth);
	    else
		drawJoinedPolyline(g, screenXs, screenYs,
				   pointCount2, lineWidth);
	}
    }

    // draw a dotted or dashed line
    static final void drawPatternPolyline(Graphics g,
				   int[] pointsX, int[] pointsY,
				   int nPoints, int lineWidth,
				   int patternType) {
	int nSegs, i, offsetX = 0, offsetY = 0, halfX = 0, halfY = 0;
	int gapX, gapY, sq2X, sq2Y;
	int runX, runY, startX, startY, endX, endY;
	int startX2, startY2, endX2, endY2;
	int prevX, prevY, px, py;
	double gap, dash, period, runFactor, gapFactor, sq2Factor;

	// check the shape of the dash
	switch(patternType) {
	    case 3:
		dash = gap = 4.;
		break;
	    case 4:
		dash = 8.;
		gap = 4.;
		break;
	    case 2:
	    default:
		dash = gap = 8.;
		break;
	}
	period = dash + gap + 8.;
	runFactor = dash / period;
	gapFactor = gap / period;
	sq2Factor = (dash + 4.) / period;
	Rectangle clipRect = g.getClipBounds();
	int x1 = clipRect.x, y1 = clipRect.y;
	int x2 = x1 + clipRect.width, y2 = y1 + clipRect.height;

	prevX = pointsX[0];
	prevY = pointsY[0];
	for (i = 1; i < nPoints; i++) {
	    px = pointsX[i];
	    py = pointsY[i];
	    // check if pattern shows in clipRect
	    if (Math.max(px, prevX) >= x1 && Math.min(px, prevX) <= x2
		&& Math.max(py, prevY) >= y1 && Math.min(py, prevY) <= y2) {
		double tmp, dy, dx = px - prevX;
		dy = py - prevY;
		if (Math.abs(dx) > Math.abs(dy))
		    tmp = Math.abs(dx) / period;
		else
		    tmp = Math.abs(dy) / period;
		// Whole periods along the longer axis, at least one, stretched to end on the next point:
		// for dx 100, dy 0 and type 2, nSegs is 4, stepX 25, runX 8, sq2X 12 and gapX 8.
		nSegs = (int) tmp;
		if (nSegs == 0) nSegs = 1;
		double stepX = dx / nSegs;
		double stepY = dy / nSegs;
		sq2X = (int) (stepX * sq2Factor);
		sq2Y = (int) (stepY * sq2Factor);
		runX = (int) (stepX * runFactor);
		runY = (int) (stepY * runFactor);
		gapX = (int) (stepX * gapFactor);
		gapY = (int) (stepY * gapFactor);
		// When a dash rounds to zero pixels on both axes, the segment is drawn solid instead.
		if ((runX != 0) || (runY != 0)) {
		    if (lineWidth > 1) {		  // calculate the offset
			if (dx == 0.) {
			    offsetX = lineWidth;
			    offsetY = 0;
			} else if (dy == 0.) {
			    offsetY = lineWidth;
			    offsetX = 0;
			} else {
			    double nAngle = Math.atan(dy / dx);
			    offsetX = -(int) (lineWidth * Math.sin(nAngle) + .5);
			    offsetY = (int) (lineWidth * Math.cos(nAngle) + .5);
			}
			halfX = offsetX >> 1;
			halfY = offsetY >> 1;
		    }
		    for (int j = 0; j < nSegs; j++) {
			startX = prevX + (int) (j * stepX);
			startY = prevY + (int) (j * stepY);
			endX = startX + runX;
			endY = startY + runY;
			startX2 = startX + sq2X;
			startY2 = startY + sq2Y;
			endX2 = startX2 + gapX;
			endY2 = startY2 + gapY;
			if (lineWidth <= 1) {
			    g.drawLine(startX, startY, endX, endY);
			    g.drawLine(startX2, startY2, endX2, endY2);
			} else {
			    g.fillPolygon(new int[] {startX - halfX,
				endX - halfX, endX + offsetX - halfX,
					     startX + offsetX - halfX},
				  new int[] {startY - halfY,
				endY - halfY, endY + offsetY - halfY,
					     startY + offsetY - halfY}, 4);
			    g.fillPolygon(new int[] {startX2 - halfX,
				endX2 - halfX, endX2 + offsetX - halfX,
					     startX2 + offsetX - halfX},
				  new int[] {startY2 - halfY,
				endY2 - halfY, endY2 + offsetY - halfY,
					     startY2 + offsetY - halfY}, 4);
			}
		    }
		} else if (lineWidth > 1)
		    drawThickLine(g, prevX, prevY, px, py, lineWidth);
		else
		    g.drawLine(prevX, prevY, px, py);
	    }
	    prevX = px;
	    prevY = py;
	}
    }

    // draw sloped line with width
    static final void drawThickLine(Graphics g, int x1, int y1,
				    int x2, int y2, int lineWidth) {
	int offsetX, offsetY, halfX, halfY;
	// A zero-length segment lands here and draws nothing; straight lines are rectangles centred by
	// lineWidth >> 1.
	if (x1 == x2) {			 // vertical line
	    if (y1 != y2)
		g.fillRect(x1 - (lineWidth >> 1), (y1 < y2) ? y1 : y2,
			   lineWidth, (y2 < y1) ? y1 - y2 : y2 - y1);
	} else if (y1 == y2)   // horizontal line
	    g.fillRect((x1 < x2) ? x1 : x2, y1 - (lineWidth >> 1),
		       (x2 < x1) ? x1 - x2 : x2 - x1, lineWidth);
	else {			 // sloping line
	    // For a 45° line of width 4 the offset is (-3, 3) and the half offset (-2, 1), because >>
	    // rounds toward negative infinity.
	    double nAngle = Math.atan((double) (y2 - y1) / (x2 - x1));
	    // calculate the angle and offset to make thick line
	    offsetX = -(int) (lineWidth * Math.sin(nAngle) + .5);
	    offsetY = (int) (lineWidth * Math.cos(nAngle) +  .5);
	    halfX = offsetX >> 1;
	    halfY = offsetY >> 1;
	    g.fillPolygon(new int[] {x1 - halfX, x2 - halfX,
		x2 + offsetX - halfX, x1 + offsetX - halfX},
			  new int[] {y1 - halfY, y2 - halfY,
		    y2 + offsetY - halfY, y1 + offsetY - halfY}, 4);
	}
    }

    // draw a polyline with width, joining segments where their edges meet
    static final void drawJoinedPolyline(Graphics g,
					 int pointsX[], int pointsY[],
					 int nPoints, int lineWidth) {
	int upperX = 0, lowerX = 0, upperY = 0, lowerY = 0;
	double mx = 0., my = 0., prevUpper = 0., prevLower = 0.;
	double width = lineWidth * .5;
	int last = nPoints - 1;
	int start = 0;
	int end = last;
	int joinIdx = 0;
	int firstSeg = -2;
	int offsetX, offsetY, halfX, halfY;
	double nAngle;

	       // check for closed polygon
	if ((pointsX[0] == pointsX[last])
	      &&(pointsY[0] == pointsY[last])) {
		// treat last to 1st point as start
	    start = -1;
	    end = nPoints;
	}
	// For a closed shape seg -1 takes the segment ending at the repeated point and seg == last
	// revisits segment 0, so the closing corner is joined too.
	for (int seg = start; seg < end; seg++) {
	    int idx = (seg < 0) ? nPoints - 2 : (seg == last) ? 0 : seg;
	    int idx2 = idx + 1;
	    double sY = pointsY[idx2] - pointsY[idx];
	    double sX = pointsX[idx] - pointsX[idx2];
	    // firstSeg starts at -2, below any start, so only the first iteration builds the starting
	    // corners around the segment's first point.
	    if (firstSeg < start) {
		// starting edge points of the first segment
		mx = sY;
		my = -sX;
		firstSeg = seg;
		if (my == 0.) {
		    if (mx < 0.)
			offsetX = -lineWidth;
		    else
			offsetX = lineWidth;
		    offsetY = 0;
		} else {
			// it's sloping
		    nAngle = Math.atan(mx / my);
		    offsetX = (int) (lineWidth * Math.sin(nAngle) + .5);
		    offsetY = (int) (lineWidth * Math.cos(nAngle) + .5);
		    if ((mx >= 0.) && (my < 0.))
			offsetX = -offsetX;
		    if (my > 0.)
			offsetY = -offsetY;
		}	    // centre the width on the given point
		halfX = offsetX >> 1;
		halfY = offsetY >> 1;
		upperX = pointsX[idx] - halfX;
		upperY = pointsY[idx] - halfY;
		lowerX = pointsX[idx] + offsetX - halfX;
		lowerY = pointsY[idx] + offsetY - halfY;
	    }
	    // line constants of the upper and lower edges of this segment
	    double p = pointsX[idx2] * pointsY[idx] - pointsY[idx2] * pointsX[idx];
	    double edge = Math.sqrt(sY * sY + sX * sX) * width;
	    double pUpper = p + edge;
	    double pLower = p - edge;
	    if ((mx != 0.) || (my != 0.)) {
		double det = mx * sX - sY * my;
		// det is zero for parallel segments, whose edges never meet, so the previous corners carry
		// over.
		if (det != 0.) {
		    joinIdx = seg;
		    // intersect with the edges of the previous segment
		    int pX = (int) ((pUpper * my - prevUpper * sX) / det + .5);
		    int pY = (int) ((prevUpper * sY - pUpper * mx) / det + .5);
		    int eX = (int) ((pLower * my - prevLower * sX) / det + .5);
		    int eY = (int) ((prevLower * sY - pLower * mx) / det + .5);
			// draw the polygon to next point
		    if ((seg > 0) && (seg < nPoints))
			g.fillPolygon(new int[] {upperX, pX, eX, lowerX},
				      new int[] {upperY, pY, eY, lowerY}, 4);
		    if (seg > firstSeg) {
			upperX = pX;
			upperY = pY;
			lowerX = eX;
			lowerY = eY;
		    }
		}
	    }
	    mx = sY;
	    my = sX;
	    prevUpper = pUpper;
	    prevLower = pLower;
	}
      // complete the last segment up to the last point
	double ny = pointsY[joinIdx] - pointsY[last];
	double nx = pointsX[joinIdx] - pointsX[last];
	if ((ny != 0.) || (nx != 0.)) {
	    if (nx == 0.) {
		if (ny >= 0.)
		    offsetX = -lineWidth;
		else
		    offsetX = lineWidth;
		offsetY = 0;
	    } else {	  // sloping line
		nAngle = Math.atan(ny / nx);	    // get the angle
		offsetX = (int) (lineWidth * Math.sin(nAngle) + .5);
		offsetY = (int) (lineWidth * Math.cos(nAngle) + .5);
		if ((ny < 0.) && (nx > 0.))
		    offsetX = -offsetX;
		if (nx < 0.)
		    offsetY = -offsetY;
	    }
	    halfX = offsetX >> 1;
	    halfY = offsetY >> 1;
	    int sX = pointsX[last] - halfX;
	    int sY = pointsY[last] - halfY;
	    int eX = pointsX[last] + offsetX - halfX;
	    int eY = pointsY[last] + offsetY - halfY;
	    g.fillPolygon(new int[] {upperX, sX, eX, lowerX},
			new int[] {upperY, sY, eY, lowerY}, 4);
	}
    }

    final boolean hitTest(double percentX, double percentY) {
	// Only closed, filled shapes with points can be hit, and points outside the bounding box are
	// rejected first.
	if ((totalPoints == 0) || (fillMode < 1) || !closed)
	    return false;
	if (percentX < minX || percentY < minY ||
	    percentX > minX + width || percentY > minY + height)
	    return false;
	      // Test all lines in the polygon, counting the number of times
	      // they cross a horizontal line through our point.
	double x1 = xs[0];
	double y1 = ys[0], x2, y2, nx, ny;
	int crossings = 0;
	// Counts edges, closing edge included, that the horizontal line through the point crosses at
	// or right of it; for the unit square and point (.5, .5) only the right edge counts, so it is
	// inside.
	for (int j = 1; j <= pointCount; j++) {
	    if (j < pointCount) {
		x2 = xs[j];
		y2 = ys[j];
	    } else {
		x2 = xs[0];
		y2 = ys[0];
	    }
	    ny = y2 - y1;
	    if (ny != 0.) {
		nx = (percentY - y1) / ny;
		if (nx >= 0. && nx <= 1.) {
		    nx *= x2 - x1;
		    if (nx >= percentX - x1)
			crossings++;
		}
	    }
	    x1 = x2;
	    y1 = y2;
	}
	      // if the number of crossings is odd, we are inside the polygon
	if ((crossings & 1) != 0)
	    return true;
	else
	    return false;
    }

    final void closeShape() {
	// Guarded so that a second call cannot count the closing point twice.
	if (!closed)		// add polygon's closing segment
	    pointCount2++;
	closed = true;
    }

}
