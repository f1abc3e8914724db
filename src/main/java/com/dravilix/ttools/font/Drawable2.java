package com.dravilix.ttools.font;

import java.awt.Graphics;

// a layer that the render thread draws with offsets, scales and rotation
interface Drawable2 {
    void draw(Graphics g, double xOffset, double yOffset, double scaleX,
	      double scaleY, double rotation);
}
