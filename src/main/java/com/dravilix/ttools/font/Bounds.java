package com.dravilix.ttools.font;

import java.awt.Canvas;

// the viewer host: its options, the visible clip and the bounds of the drawing
class Bounds extends Canvas {
    boolean inverted = false;		// light on dark colours
    int clipW, clipH;			// size of the visible clip
    int minX, minY;			// origin of the visible clip
    double boundsW, boundsH;		// size of the drawing area
    double stretchX, stretchY;		// the largest shift of an image into the clip
    String status = "";

    // show a message on the host's status line
    void showStatus(String message) {
	status = message;
    }
}
