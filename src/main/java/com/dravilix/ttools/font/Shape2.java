package com.dravilix.ttools.font;

import java.awt.Color;
import java.awt.Graphics;

//===============================================================================================
//                      class Shape2
//===============================================================================================
abstract class Shape2 {
	double x, y;			// origin of the bounding box, in units
	double boxWidth, boxHeight;	// size of the bounding box, in units
	int level = 2;			// 0 = no hit, 1 or less = not drawn, 3 = anchors shown
	boolean forceDraw = false;	// draw without testing the box against the visible range
	Color color;
	double baseWidth;		// line width, in units
	double size;			// marker size, in units
	int style;			// marker style

	abstract void draw (Graphics g, double scaleX, double scaleY, boolean flag);

	// hit when the point lies in the bounding box
	boolean hitTest (double sx, double sy) {
		return level > 0 && sx >= x && sy >= y && sx <= x + boxWidth && sy <= y + boxHeight;
	}

	// 0 when the shape's label matches s
	int matchLabel (String s, int last) {
		return -1;
	}

	void translate (double dx, double dy) {
		x += dx;
		y += dy;
	}
}
