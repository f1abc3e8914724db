/*
 * Reads one small CGM picture, in clear text and in binary encoding, into a CgmDocument, and
 * checks that both give the same pixels, hit test and text search results. The binary form is
 * built with the element, words and string helpers, using indexed colours where the clear text
 * uses direct ones. A last test expects an IOException for a colour mode the reader does not
 * accept.
 */
package com.dravilix.ttools.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class CgmDocumentTest {
    // a red line across the middle, a blue square at the lower left and a text, on 0..100
    static final String CLEAR = "BEGMF 'test'; % a comment %\n"
	+ "BEGPIC 'one'; COLRMODE direct; VDCEXT (0,0) (100,100); BEGPICBODY;\n"
	+ "LINECOLR 255 0 0; LINE (0,50) (100,50);\n"
	+ "INTSTYLE solid; FILLCOLR 0 0 255; POLYGON (10,10) (40,10) (40,40) (10,40);\n"
	+ "CHARHEIGHT 10; TEXT (60,20) final 'Hello world';\n"
	+ "ENDPIC; ENDMF;\n";

    /**
     * Opens a reader on the whole byte array, then closes the document before it is used.
     */
    static CgmDocument read(byte[] data) throws IOException {
	CgmDocument doc = new CgmDocument(new Bounds(), "test");
	doc.openReader(new DataInputStream(new ByteArrayInputStream(data)));
	doc.close();
	return doc;
    }

    // draws the document at 100 pixels a unit and finds its shapes
    static void check(CgmDocument doc) {
	BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, 100, 100);
	doc.draw(g, 100., 100., true);
	// y runs upward in VDC, so the square at VDC y 10..40 lands on pixel rows 60..90: (25,75) is
	// blue and (25,25) is white.
	assertEquals(Color.red.getRGB(), image.getRGB(70, 50));
	assertEquals(Color.blue.getRGB(), image.getRGB(25, 75));
	assertEquals(Color.white.getRGB(), image.getRGB(25, 25));

	// hitTest takes fractions of the picture in pixel orientation, so (.25,.75) is pixel (25,75)
	// inside the square; it also sets hitIndex, which is read next.
	assertNotNull(doc.hitTest(.25, .75));
	assertTrue(((LineDrawer)doc.elementAt(doc.hitIndex)).closed);
	assertNull(doc.hitTest(.25, .25));
	// A match also sets hitIndex, here to the text element.
	assertNotNull(doc.searchText("world", -1));
	assertEquals("Hello world", ((LabelShape)doc.elementAt(doc.hitIndex)).label);
	assertNull(doc.searchText("nothing", -1));
    }

    @Test
    public void readsClearText() throws IOException {
	check(read(CLEAR.getBytes("ISO-8859-1")));
    }

    @Test
    public void readsBinary() throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	element(out, 0, 1, string("test"));
	element(out, 0, 3, string("one"));
	element(out, 2, 6, words(0, 0, 100, 100));
	element(out, 0, 4, new byte[0]);
	// indexed colours: a table from index 1 with red and blue
	element(out, 5, 34, new byte[] {1, (byte)255, 0, 0, 0, 0, (byte)255});
	element(out, 5, 4, new byte[] {1});
	element(out, 4, 1, words(0, 50, 100, 50));
	element(out, 5, 22, words(1));				// solid
	element(out, 5, 23, new byte[] {2});
	// the polygon in the long form, as one partition
	out.writeShort(4 << 12 | 7 << 5 | 31);
	out.writeShort(16);
	out.write(words(10, 10, 40, 10, 40, 40, 10, 40));
	element(out, 5, 15, words(10));
	byte[] text = string("Hello world");
	ByteArrayOutputStream p = new ByteArrayOutputStream();
	// The text's position (60,20), then 1 as the final flag, then the string.
	p.write(words(60, 20, 1));
	p.write(text);
	element(out, 4, 4, p.toByteArray());
	element(out, 0, 5, new byte[0]);
	element(out, 0, 2, new byte[0]);
	check(read(bytes.toByteArray()));
    }

    @Test
    public void unknownColourModeIsAnError() throws IOException {
	CgmDocument doc = new CgmDocument(new Bounds(), "test");
	try {
	    // Reading from an empty stream is enough, since readColor is expected to fail on mode 7
	    // before it needs any data.
	    new CgmClearTextReader(new DataInputStream(new ByteArrayInputStream(new byte[0])), doc)
		.readColor(7);
	    fail();
	} catch (IOException e) {
	    assertTrue(e.getMessage().indexOf("Color Mode") >= 0);
	}
    }

    /**
     * Short form header: class in the top 4 bits, id in the next 7 and length in the low 5. For
     * string("test"), that is 0<<12 | 1<<5 | 5 = 37, then 5 bytes and one zero pad byte, since the
     * parameters must end on a word boundary.
     */
    static void element(DataOutputStream out, int cls, int id, byte[] params) throws IOException {
	out.writeShort(cls << 12 | id << 5 | params.length);
	out.write(params);
	if ((params.length & 1) != 0) out.write(0);
    }

    /**
     * Big-endian 16-bit words, so 300 becomes 0x01, 0x2C.
     */
    static byte[] words(int... values) {
	byte[] b = new byte[values.length * 2];
	for (int i = 0; i < values.length; i++) {
	    b[2 * i] = (byte) (values[i] >> 8);
	    b[2 * i + 1] = (byte) values[i];
	}
	return b;
    }

    /**
     * One length byte, then each char's low 8 bits.
     */
    static byte[] string(String s) {
	byte[] b = new byte[s.length() + 1];
	b[0] = (byte) s.length();
	for (int i = 0; i < s.length(); i++) b[i + 1] = (byte) s.charAt(i);
	return b;
    }
}
