package com.dravilix.ttools.font;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// top level container of the layers of a CGM document
class CgmDocument extends CgmRenderState {
    CgmLayer currentLayer = null;
    Vector layers = new Vector(5, 2);	// layer collection of document
    Vector fonts;  // fonts used
    String name;			// document name
    boolean closed = false;
    boolean textOpen = false;
    int hitIndex;
    InputStream source = null;
    CgmReader reader = null;

    CgmDocument(Bounds options, String name) {
	fonts = new Vector(5, 2);
	this.options = options;
	fillColor = null;
	this.name = name;
	if (options.inverted) {		// set default colours
	    backgroundColor = Color.black;
	    primaryColor = Color.cyan;
	    secondaryColor = Color.magenta;
	    textColor = Color.white;
	    accentColor = Color.yellow;
	} else {
	    backgroundColor = Color.white;
	    primaryColor = Color.red;
	    secondaryColor = Color.green;
	    textColor = Color.black;
	    accentColor = Color.blue;
	}
    }

    final void addFont(String fontName) {
	int style = 0;
	// 32 is the space character. The family name is everything before the first space, and the
	// style words may appear anywhere. For example, "Helvetica Bold Italic" gives Helvetica,
	// BOLD|ITALIC, size 12.
	int idx = fontName.indexOf(32);
	if (idx >= 0) {
	    // set the font style flags
	    if (fontName.indexOf("Bold") >= 0) style = Font.BOLD;
	    if (fontName.indexOf("Italic") >= 0) style |= Font.ITALIC;
	    if (fontName.indexOf("Underline") >= 0) style |= 128;
	    fonts.addElement(new Font(fontName.substring(0, idx), style & (Font.BOLD | Font.ITALIC), 12));
	} else
	    // null style => Plain
	    fonts.addElement(new Font(fontName, style, 12));
    }

    // use textValue while constructing strings to be drawn
    final void setTextValue(String newValue) {
	textOpen = false;
	textValue = newValue;
    }

    // establish the layer tree node for this
    final void beginLayer(String layerMember) {
	currentLayer = new CgmLayer(this, layerMember);
	layers.addElement(currentLayer);
    }

    // mark the end of string accumulation
    final void markTextEnd() {
	textOpen = true;
    }

    // find the shape at a point, searching the layers from the top
    final CgmDocument hitTest(double percentX, double percentY) {
	hitIndex = -1;
	CgmLayer kid;
	// Layers are searched from the last added down. After a hit, the sizes of the lower layers are
	// added so hitIndex counts across all layers as elementAt expects. For example, layer sizes 3
	// and 5 with a hit at 2 in the top layer give 5.
	for (int i = layers.size() - 1; i >= 0; i--) {
	    kid = ((CgmLayer)layers.elementAt(i));
	    if (hitIndex < 0)
		hitIndex = kid.hitTest(percentX, percentY);
	    else
		hitIndex += kid.shapes.size();
	}
	return (hitIndex >= 0) ? this : null;
    }

    // scan layers for string
    final CgmDocument searchText(String text, int start) {
	hitIndex = start;
	CgmLayer kid;
	for (int i = layers.size() - 1; i >= 0; i--) {
	    kid = ((CgmLayer)layers.elementAt(i));
	    // The layer search runs only while hitIndex is negative. A start of zero or more skips
	    // searching and only adds layer sizes.
	    if (hitIndex < 0)
		hitIndex = kid.searchText(text, hitIndex);
	    else
		hitIndex += kid.shapes.size();
	}
	return (hitIndex >= 0) ? this : null;
    }

    // return indexed Shape2 across all layers
    protected final Shape2 elementAt(int idx) {
	CgmLayer kid;
	int n;
	// idx must not be negative. An index past the total returns null.
	for (int i = 0; i < layers.size(); i++) {
	    kid = ((CgmLayer)layers.elementAt(i));
	    if (idx >= (n = kid.shapes.size())) {
		idx -= n;
		continue;
	    }
	    return (Shape2)kid.shapes.elementAt(idx);
	}
	return null;
    }

 // close the document member (CgmDocument) and file (Reader object)
    final void close() {
	if (!closed) {
	    // Waits for the reader thread before closing the stream. reader must be set on the first
	    // call, and later calls do nothing.
	    reader.waitForCompletion();
	    if (source != null) {
		try { source.close();
		} catch (IOException e) {};
		source = null;
	    }
	    reader = null;
	    closed = true;
	}
    }

    // find the type of file and open a reader
    final void openReader(DataInputStream in) throws IOException {
       byte  aByte = 0;
	// If mark is unsupported, the byte stays 0 and the binary reader is chosen. An empty
	// stream throws EOFException here.
	if (in.markSupported()) {
	    in.mark(1);
	    aByte = in.readByte();
	    in.reset();
	}
	source = in;
	if (aByte == 0x42)  // first char of "BEGMF"
	    reader = new CgmClearTextReader(in, this);
	else
	    reader = new CgmBinaryReader(in, this);
    }

    // draw everything
    final void draw(Graphics g, double scaleX, double scaleY,
	    boolean fillIt) {
	for (int j = 0; j < layers.size(); j++)
	    ((CgmLayer)layers.elementAt(j)).draw(g, scaleX, scaleY, fillIt);
    }

    // search from this element index
    final int searchFrom(int startAt, String text) {
	for (int j = 0; j < layers.size(); j++) {
	    // Each layer continues from the previous layer's result, and a negative result stops the
	    // scan.
	    startAt = ((CgmLayer)layers.elementAt(j)).searchFrom(startAt, text);
	    if (startAt < 0) break;
	}
	return startAt;
    }
}
