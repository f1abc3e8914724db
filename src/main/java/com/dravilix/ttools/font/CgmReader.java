package com.dravilix.ttools.font;

import java.awt.Color;
import java.awt.Font;
import java.io.DataInput;
import java.io.IOException;

// data reader thread for CGM document importer
abstract class CgmReader implements Runnable {
    CgmDocument doc = null;
    DataInput input = null;
    Color[] colorTab = new Color[257];
    Thread thread = null;
    final static boolean VERBOSE = false;

    CgmRenderState	state;

    final static int RGB_MODE = 0;
    final static int CMYK_MODE = 1;
    final static int INDEXED_MODE = 2;

    int colorType = CMYK_MODE;

    /**
     * Direct colour channels map as (value - offset) * factor, and the Color constructor accepts
     * only 0 to 255. For example, offset 0 and factor 1 pass 200 through as 200, or as 55 when
     * inverted.
     */
    int Rd = 0, Gd = 0, Bd = 0;
    double Rk = 1., Gk = 1., Bk = 1.;

    // unit size of a line width or marker size factor in scaled mode
    final static double NOMINAL = .001;

    boolean cmyk = false;		// direct colours are CMYK
    boolean inColor = false;		// the element's parameters are colours
    int lineWidthMode = 1;		// 0 absolute, 1 scaled
    int markerSizeMode = 1;
    int fontIndex = 1;
    double[] px = new double[64];	// points of the element, in units
    double[] py = new double[64];
    LabelShape text = null;		// the last text, for APPEND TEXT

    public CgmReader() {}

    // read a colour in the current colour mode
    final Color readCurrentColor() throws IOException {
	return readColor(colorType);
    }

    // read a colour, based on the type
    final Color readColor(int colorType) throws IOException {
	double nCol1 = 0., nCol2 = 0., nCol3 = 0.;
	Color tCol = null;
	try {	// out-of-range params should be undefined values
	    switch(colorType) {
		case RGB_MODE:
		    nCol1 = readReal();
		    nCol2 = readReal();
		    nCol3 = readReal();
		    break;
		case CMYK_MODE:
		    nCol1 = readReal();
		    nCol2 = readReal();
		    nCol3 = readReal();
		    // The fourth value is black; each channel keeps the light left by its ink and the black.
		    double nLight = 255. - readReal();
		    nCol1 = (255. - nCol1) * nLight / 255.;
		    nCol2 = (255. - nCol2) * nLight / 255.;
		    nCol3 = (255. - nCol3) * nLight / 255.;
		    break;
		case INDEXED_MODE:
		    int idx = readIndex();
		    try {
			tCol = colorTab[idx];
		    } catch(ArrayIndexOutOfBoundsException e) {
		    // index outside the colour table
			tCol = Color.red;
		    }
		    // A null table entry falls through with all values 0. With zero offsets this gives
		    // black, or white when inverted.
		    if (tCol != null)
			return tCol;	  // stored table colour
		    break;
		default:		 // unknown mode - report to the caller
		    throw new IOException("Unknown Color Mode: "+colorType);
	    }
	} catch(IOException e) {
	    throw e;
	} catch(Exception e) {
	    return null;	// out-of-range colour value means undefined
	}
	// got a direct mode value
	try {
	if (state.options.inverted) return new Color(
	   255-(int)((nCol1 - Rd) * Rk),
	   255-(int)((nCol2 - Gd) * Gk),
	   255-(int)((nCol3 - Bd) * Bk));
	return new Color(
	   (int)((nCol1 - Rd) * Rk),
	   (int)((nCol2 - Gd) * Gk),
	   (int)((nCol3 - Bd) * Bk));
	} catch(IllegalArgumentException e) {
	    return null;	// out-of-range colour value means undefined
	}
    }

    protected abstract double readReal() throws Exception;
    abstract void readCommands() throws IOException;
    protected abstract int readIndex() throws Exception;
    abstract double readVdc() throws Exception;
    abstract int readInt() throws Exception;
    abstract int readEnum() throws Exception;
    abstract String readString() throws Exception;
    abstract boolean hasMore() throws IOException;	// parameters are left in the element

    // apply one element, named by its clear-text keyword; false at the end of the metafile
    final boolean element(String name) throws Exception {
	CgmRenderState s = state;
	int n;
	double x, y, r;
	inColor = name.endsWith("COLR") || name.startsWith("COLRTABLE")
	    || name.startsWith("COLRVALUE");
	if (name.equals("ENDMF")) {
	    return false;
	} else if (name.equals("BEGMF")) {
	    colorType = INDEXED_MODE;
	} else if (name.equals("BEGPIC")) {
	    doc.beginLayer(hasMore() ? readString() : "");
	    state = doc.currentLayer;
	} else if (name.equals("FONTLIST")) {
	    while (hasMore()) doc.addFont(readString());
	} else if (name.equals("COLRMODEL")) {
	    cmyk = readIndex() == 4;
	} else if (name.equals("COLRMODE")) {
	    colorType = (readEnum() == 0) ? INDEXED_MODE : cmyk ? CMYK_MODE : RGB_MODE;
	} else if (name.equals("COLRVALUEEXT")) {
	    if (!cmyk) {
		Rd = (int) readReal(); Gd = (int) readReal(); Bd = (int) readReal();
		Rk = 255. / (readReal() - Rd); Gk = 255. / (readReal() - Gd);
		Bk = 255. / (readReal() - Bd);
	    }
	} else if (name.equals("COLRTABLE")) {
	    for (n = readIndex(); hasMore() && n < colorTab.length; n++)
		colorTab[n] = readColor(cmyk ? CMYK_MODE : RGB_MODE);
	} else if (name.equals("LINEWIDTHMODE")) {
	    lineWidthMode = readEnum();
	} else if (name.equals("MARKERSIZEMODE")) {
	    markerSizeMode = readEnum();
	} else if (name.equals("EDGEWIDTHMODE")) {
	    s.edgeWidthMode = readEnum();
	} else if (name.equals("VDCEXT")) {
	    x = readVdc(); y = readVdc();
	    double x1 = readVdc(), y1 = readVdc();
	    s.setViewport(Math.min(x, x1), Math.min(y, y1), Math.max(x, x1), Math.max(y, y1));
	} else if (name.equals("BACKCOLR")) {
	    s.backgroundColor = readColor(cmyk ? CMYK_MODE : RGB_MODE);
	} else if (name.equals("CLIP")) {
	    s.clipMode = readEnum();
	} else if (name.equals("LINETYPE")) {
	    s.lineType = readIndex();
	} else if (name.equals("LINEWIDTH")) {
	    s.lineWidth = readSize(lineWidthMode);
	} else if (name.equals("LINECOLR")) {
	    s.primaryColor = readCurrentColor();
	} else if (name.equals("MARKERTYPE")) {
	    s.markerType = readIndex();
	} else if (name.equals("MARKERSIZE")) {
	    s.markerSize = readSize(markerSizeMode);
	} else if (name.equals("MARKERCOLR")) {
	    s.accentColor = readCurrentColor();
	} else if (name.equals("TEXTFONTINDEX")) {
	    fontIndex = readIndex();
	} else if (name.equals("CHAREXPAN")) {
	    s.charExpansion = readReal();
	} else if (name.equals("TEXTCOLR")) {
	    s.textColor = readCurrentColor();
	} else if (name.equals("CHARHEIGHT")) {
	    s.textSize = readVdc() * s.scale;
	} else if (name.equals("CHARORI")) {
	    readVdc(); readVdc();
	    s.rotation = angleOf(readVdc(), readVdc());
	} else if (name.equals("INTSTYLE")) {
	    s.fillStyle = readEnum();
	} else if (name.equals("FILLCOLR")) {
	    s.fillColor = readCurrentColor();
	} else if (name.equals("HATCHINDEX")) {
	    s.hatchStyle = readIndex();
	} else if (name.equals("EDGETYPE")) {
	    s.edgeType = readIndex();
	} else if (name.equals("EDGEWIDTH")) {
	    s.edgeWidth = readSize(s.edgeWidthMode);
	} else if (name.equals("EDGECOLR")) {
	    s.secondaryColor = readCurrentColor();
	} else if (name.equals("EDGEVIS")) {
	    s.visible = readEnum() != 0;
	} else if (name.equals("LINE")) {
	    lineShape(readPoints(), false);
	} else if (name.equals("POLYGON")) {
	    lineShape(readPoints(), true);
	} else if (name.equals("DISJTLINE")) {
	    PolyLine lines = new PolyLine(n = readPoints());
	    System.arraycopy(px, 0, lines.xs, 0, n);
	    System.arraycopy(py, 0, lines.ys, 0, n);
	    lines.color = s.primaryColor;
	    lines.baseWidth = unitSize(s.lineWidth, lineWidthMode);
	    add(lines);
	} else if (name.equals("MARKER")) {
	    MarkerSet markers = new MarkerSet(n = readPoints());
	    System.arraycopy(px, 0, markers.xs, 0, n);
	    System.arraycopy(py, 0, markers.ys, 0, n);
	    markers.color = s.accentColor;
	    markers.style = s.markerType;
	    markers.size = unitSize(s.markerSize, markerSizeMode);
	    add(markers);
	} else if (name.equals("RECT")) {
	    x = readVdc(); y = readVdc();
	    double x2 = readVdc(), y2 = readVdc();
	    put(0, x, y); put(1, x2, y); put(2, x2, y2); put(3, x, y2);
	    lineShape(4, true);
	} else if (name.equals("CIRCLE")) {
	    x = readVdc(); y = readVdc(); r = readVdc();
	    curve(x, y, r, 0., 0., r, 0., 2. * Math.PI, true);
	} else if (name.equals("ELLIPSE")) {
	    x = readVdc(); y = readVdc();
	    double ax = readVdc() - x, ay = readVdc() - y;
	    curve(x, y, ax, ay, readVdc() - x, readVdc() - y, 0., 2. * Math.PI, true);
	} else if (name.equals("ARCCTR")) {
	    x = readVdc(); y = readVdc();
	    double dx0 = readVdc(), dy0 = readVdc(), dx1 = readVdc(), dy1 = readVdc();
	    double a0 = Math.atan2(dy0, dx0), a1 = Math.atan2(dy1, dx1);
	    r = readVdc();
	    curve(x, y, r, 0., 0., r, a0, (a1 <= a0) ? a1 + 2. * Math.PI : a1, false);
	} else if (name.equals("TEXT") || name.equals("APNDTEXT")) {
	    if (name.equals("TEXT")) {
		x = readVdc(); y = readVdc();
		text = new LabelShape();
		text.x = x * s.scale + s.xOffset;
		text.y = y * s.yScale + s.yOffset - s.textSize;
		text.boxHeight = s.textSize;
		text.color = s.textColor;
		text.angle = s.rotation;
		if (fontIndex >= 1 && fontIndex <= doc.fonts.size())
		    text.font = (Font) doc.fonts.elementAt(fontIndex - 1);
		add(text);
		doc.setTextValue("");
	    }
	    // after TEXT's point and font, the flag and string follow as in APPEND TEXT
	    n = readEnum();
	    doc.setTextValue(doc.textValue + readString());
	    if (text != null) {
		text.label = doc.textValue;
		text.boxWidth = .6 * text.boxHeight * s.charExpansion * text.label.length();
	    }
	    if (n != 0) doc.markTextEnd();	// final
	}
	return true;
    }

    // a width or size: in VDC when absolute, else a factor of the nominal size
    final double readSize(int mode) throws Exception {
	return (mode == 0) ? readVdc() : readReal();
    }

    // a width or size in units
    final double unitSize(double size, int mode) {
	return (mode == 0) ? size * state.scale : size * NOMINAL;
    }

    // store point i, given in VDC, in units
    final void put(int i, double x, double y) {
	if (i >= px.length) {
	    double[] nx = new double[i * 2], ny = new double[i * 2];
	    System.arraycopy(px, 0, nx, 0, px.length);
	    System.arraycopy(py, 0, ny, 0, py.length);
	    px = nx;
	    py = ny;
	}
	px[i] = x * state.scale + state.xOffset;
	py[i] = y * state.yScale + state.yOffset;
    }

    // read the points up to the end of the element
    final int readPoints() throws Exception {
	int n = 0;
	while (hasMore()) put(n++, readVdc(), readVdc());
	return n;
    }

    // points of an ellipse with conjugate radii a and b, from angle a0 to a1
    final void curve(double x, double y, double ax, double ay, double bx, double by,
		     double a0, double a1, boolean closed) {
	int n = 40;
	for (int i = 0; i < n; i++) {
	    double a = a0 + (a1 - a0) * i / (closed ? n : n - 1);
	    put(i, x + ax * Math.cos(a) + bx * Math.sin(a),
		y + ay * Math.cos(a) + by * Math.sin(a));
	}
	lineShape(n, closed);
    }

    // a polyline or polygon of the first n points, with the current attributes
    final void lineShape(int n, boolean closed) {
	CgmRenderState s = state;
	LineDrawer d = new LineDrawer(n, closed);
	double x0 = px[0], y0 = py[0], x1 = x0, y1 = y0;
	for (int i = 0; i < n; i++) {
	    d.xs[i] = px[i];
	    d.ys[i] = py[i];
	    x0 = Math.min(x0, px[i]); x1 = Math.max(x1, px[i]);
	    y0 = Math.min(y0, py[i]); y1 = Math.max(y1, py[i]);
	}
	d.x = d.minX = x0;
	d.y = d.minY = y0;
	d.boxWidth = d.width = x1 - x0;
	d.boxHeight = d.height = y1 - y0;
	d.totalPoints = n;
	if (closed) {		// interior style: 0 hollow, 1 solid, 2 pattern, 3 hatch, 4 empty
	    d.fillColor = s.fillColor;
	    d.fillMode = (s.fillStyle == 1 || s.fillStyle == 2) ? 1
		: (s.fillStyle == 3) ? Math.min(s.hatchStyle + 1, 7) : 0;
	    if (s.visible) {
		d.lineColor = s.secondaryColor;
		d.patternType = s.edgeType;
		d.baseLineWidth = unitSize(s.edgeWidth, s.edgeWidthMode);
	    } else if (s.fillStyle == 0)	// hollow: the boundary in the fill colour
		d.lineColor = s.fillColor;
	} else {
	    d.lineColor = s.primaryColor;
	    d.patternType = s.lineType;
	    d.baseLineWidth = unitSize(s.lineWidth, lineWidthMode);
	}
	add(d);
    }

    // add a shape to the current picture
    final void add(Shape2 shape) {
	if (doc.currentLayer == null) doc.beginLayer(doc.name);
	doc.currentLayer.shapes.addElement(shape);
    }

    public final void run() {
	try {
	    readCommands();
	} catch (IOException e) {
	    System.out.println("Error reading CGM:"+e);
	}
    }

    /**
     * Returns 0 when both arguments are zero. Results stay within -PI..PI.
     */
    static final double angleOf(double a, double b) {
	if (b==0.)
	    return (a < 0.) ? Math.PI : 0.;
	if (a==0.)
	    return (b < 0.) ? -Math.PI/2. : Math.PI/2.;
	return Math.atan2(b, a);
    }

   public final void waitForCompletion() {
       // Polls with one-second joins and ignores interrupts, so it returns only once the thread
       // ends. thread must be set before calling.
       while (thread.isAlive())
	    try {
		if (thread.isAlive()) thread.join(1000);
	    } catch (InterruptedException e) {} // ignore interrupt
    }
}
