package com.dravilix.ttools.font;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

//===============================================================================================
//                      class LabelShape
//===============================================================================================
class LabelShape extends Shape2 { // a text string, its box top left at x,y and its height boxHeight
	String label = "";
	Font font;			// null = the default font
	double angle = 0.;		// radians counter-clockwise

	final void draw (Graphics g, double scaleX, double scaleY, boolean flag) {
		int height = (int)(boxHeight * scaleY + 0.5);
		if (color == null || height < 1) return;
		int px = (int)(x * scaleX + 0.6);
		int py = (int)((y + boxHeight) * scaleY + 0.6); // baseline
		g.setColor(color);
		g.setFont((font == null) ? new Font("SansSerif", Font.PLAIN, height) : font.deriveFont((float)height));
		if (angle != 0. && g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.rotate(-angle, px, py);
			g2.drawString(label, px, py);
			g2.dispose();
		}
		else g.drawString(label, px, py);
	}

	// 0 when the label holds s
	final int matchLabel (String s, int last) {
		return (label.indexOf(s) >= 0) ? 0 : -1;
	}
}
