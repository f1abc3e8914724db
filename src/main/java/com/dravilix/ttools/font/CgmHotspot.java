/*
 * Places a CgmDocument inside a rectangle of a referring view, shifted by offsetX and offsetY and
 * sized by scaleX and scaleY as fractions of that rectangle, and forwards hit tests, text
 * searches, selection and drawing to it. Each operation first calls document.close(), which waits
 * for the document's reader thread, so the layers are complete before use; linkMode decides which
 * operations run.
 */
package com.dravilix.ttools.font;

import java.awt.Graphics;

// CGM hyperlink hotspot - a scaled view of a document
class CgmHotspot implements Drawable {
    CgmDocument document;
    int linkMode = 3;	// full display
    double offsetX = 0.;
    double offsetY = 0.;
    double scaleX = 1.;
    double scaleY = 1.;
    String name = "";
    String resolvedName = "";
    int resultIndex;

    CgmHotspot(CgmDocument document, String name) {
	this.document = document;
	this.name = name;
    }

    /**
     * Equal when both hotspots share the same document instance and have equal names.
     */
    public final boolean equals(Object obj) {
	if (document == ((CgmHotspot)obj).document
	  && name.equals(((CgmHotspot)obj).name))
	    return true;
	else
	    return false;
    }

    final boolean hitTest(double refX, double refY,
		double refWidth, double refHeight,
		double percentX, double percentY) {
	// linkMode 0 disables hit testing; scales below 0.001 are rejected, which also keeps the
	// divisors below from being zero.
	if (linkMode == 0 || scaleX < 0.001 || scaleY < 0.001)
	    return false;
	document.close();
	// The point is mapped into the document's own unit space: with refX 0, refWidth 100, offsetX
	// .1 and scaleX .5, percentX 30 becomes (30 - 10) / 50 = .4.
	if (document.hitTest((percentX - (refX + offsetX * refWidth))
		 / (scaleX * refWidth),
		(percentY - (refY + offsetY * refHeight))
		  / (scaleY * refHeight)) != null) {
	    resolvedName = document.name + name;
	    resultIndex = document.hitIndex;
	    return true;
	}
	return false;
    }

    final int searchFrom(String text, int startAt) {
	if (linkMode == 0) return startAt;
	document.close();
	if (document.searchText(text, startAt) != null) {
	    resolvedName = document.name + name;
	    return resultIndex = document.hitIndex;
	}
	return startAt;
    }

    // draw the hotspot
    final void draw(Graphics g, double refX, double refY,
		double refWidth, double refHeight,
		boolean fillIt) {
	// Drawing needs linkMode 2 or more, and only mode 3 lets the shapes be filled.
	if (linkMode <= 1 || scaleX < 0.001 || scaleY < 0.001)
	    return;
	document.close();
	int x = (int) (refX + offsetX * refWidth);
	int y = (int) (refY + offsetY * refHeight);
	g.translate(x, y);
	document.draw(g, scaleX * refWidth, scaleY * refHeight,
		      (linkMode == 3) & fillIt);
	g.translate(-x, -y);
    }

    final void selectAt(int startAt, String text) {
	document.close();
	document.searchFrom(startAt, text);
    }
}
