/*
 * Draws separate segments, each from one pair of stored points, thin or thick by the scaled width,
 * with screen coordinates cached per scale.
 */
package com.dravilix.ttools.font;

import java.awt.Graphics;

//===============================================================================================
//                      class PolyLine
//===============================================================================================
class PolyLine extends PolyShape {
	PolyLine (int numcoords) {
		xs = new double[numcoords];
		ys = new double[numcoords];
		screenXs = new int[numcoords];
		screenYs = new int[numcoords];
		pointCount = numcoords;
	}

	final void draw (Graphics g, double scaleX, double scaleY, boolean showAnchors) {
		if (color == null) return;
		int i, stop = pointCount - 1;
		// Recomputes only when the scale changed; translate zeroes scaleX_ to force this.
		if (scaleX_ != scaleX || scaleY_ != scaleY) {
			for (i = 0; i < pointCount; i++) {
				screenXs[i] = (int)((xs[i]) * scaleX + 0.6);
				screenYs[i] = (int)((ys[i]) * scaleY + 0.6);
			}
			width = (int)(baseWidth * scaleX + 0.5);
			scaleX_ = scaleX;
			scaleY_ = scaleY;
		}
		g.setColor(color);
		// The points come in pairs, one segment each: CgmReader builds this shape for DISJTLINE.
		if (width <= 1) // no thick line required
			for (i = 0; i < stop; i++) {
				// Arguments evaluate left to right, so ++i pairs point i with i+1 and the loop's
				// i++ moves to the next pair; with an odd count the last point is not drawn.
				g.drawLine(screenXs[i], screenYs[i], screenXs[++i], screenYs[i]);
			}
		else // thick poly lines
			for (i = 0; i < stop; i++) LineDrawer.drawThickLine (g, screenXs[i], screenYs[i], screenXs[++i], screenYs[i], width);
	}
}
