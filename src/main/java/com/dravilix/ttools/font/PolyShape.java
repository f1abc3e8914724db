package com.dravilix.ttools.font;

import java.awt.Graphics;

//===============================================================================================
//                      class PolyShape
//===============================================================================================
abstract class PolyShape extends Shape2 {
	double xs[], ys[];
	int screenXs[], screenYs[];
	int pointCount;
	int width = 1;

	double scaleX_ = 0; // scale of the cached screen coordinates
	double scaleY_ = 0; // scale of the cached screen coordinates

	void draw (Graphics g, double scaleX, double scaleY) throws AbstractMethodError {
	}

	/**
	 * Moves the origin and every point together.
	 */
	void translate (double dx, double dy)  {
		x += dx;
		y += dy;
		for (int i = 0; i < pointCount; i++) {
			xs[i] += dx;
			ys[i] += dy;
		}
		// A scale of 0 marks the cached screen coordinates as stale.
		scaleX_ = 0; // forces recalculation of the screen coordinates
	}
}
