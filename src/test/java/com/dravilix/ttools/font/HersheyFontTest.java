package com.dravilix.ttools.font;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class HersheyFontTest {
    @Test
    public void drawsString() throws IOException {
	// a space, and '!' as one stroke from (R,F) to (R,T)
	File file = File.createTempFile("test", ".jhf");
	file.deleteOnExit();
	FileOutputStream out = new FileOutputStream(file);
	out.write("    1  1JZ\n    2  3JZRFRT\n".getBytes("ISO-8859-1"));
	out.close();
	HersheyFont font = new HersheyFont(file.getPath());
	BufferedImage image = new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.setColor(Color.white);
	font.drawString(" !", 10, 40, g);
	// the space is as wide as the last glyph (6), the stroke 3 in from the glyph's left edge,
	// from 14 units above the baseline down to it
	assertEquals(Color.white.getRGB(), image.getRGB(19, 33));
	assertEquals(Color.black.getRGB(), image.getRGB(19, 24));
	assertEquals(Color.black.getRGB(), image.getRGB(13, 33));
    }
}
