package com.dravilix.ttools.font;

import java.awt.Graphics;

// one picture of a CGM document: its attributes and its shapes
class CgmLayer extends CgmRenderState {
    CgmDocument doc;
    String name;
    ShapeList shapes = new ShapeList(16, 16);

    // a new layer starts with the document's current attributes
    CgmLayer(CgmDocument doc, String name) {
	this.doc = doc;
	this.name = name;
	options = doc.options;
	scale = doc.scale; xOffset = doc.xOffset;
	yScale = doc.yScale; yOffset = doc.yOffset;
	viewWidth = doc.viewWidth; viewHeight = doc.viewHeight;
	fillStyle = doc.fillStyle; hatchStyle = doc.hatchStyle;
	edgeType = doc.edgeType; visible = doc.visible;
	edgeWidth = doc.edgeWidth; edgeWidthMode = doc.edgeWidthMode;
	lineType = doc.lineType; lineWidth = doc.lineWidth;
	markerType = doc.markerType; markerSize = doc.markerSize;
	textAlign = doc.textAlign; pathMode = doc.pathMode;
	charExpansion = doc.charExpansion; textScaleX = doc.textScaleX;
	textSize = doc.textSize; aspectRatio = doc.aspectRatio;
	rotation = doc.rotation; clipMode = doc.clipMode;
	colorIndex = doc.colorIndex;
	backgroundColor = doc.backgroundColor; primaryColor = doc.primaryColor;
	secondaryColor = doc.secondaryColor; textColor = doc.textColor;
	fillColor = doc.fillColor; accentColor = doc.accentColor;
    }

    // index of the top shape at a unit point, or -1
    final int hitTest(double percentX, double percentY) {
	return shapes.hitTestIndex(percentX, percentY);
    }

    // index of the last label holding text, or start when there is none
    final int searchText(String text, int start) {
	return shapes.findIndexByName(text, start);
    }

    final void draw(Graphics g, double scaleX, double scaleY, boolean fillIt) {
	for (int i = 0; i < shapes.size(); i++)
	    ((Shape2)shapes.elementAt(i)).draw(g, scaleX, scaleY, fillIt);
    }

    // select the first label holding text from index start on: -1 when found, else the index
    // left over for the next layers
    final int searchFrom(int start, String text) {
	int n = shapes.size();
	for (int i = Math.max(start, 0); i < n; i++)
	    if (((Shape2)shapes.elementAt(i)).matchLabel(text, i) == 0) {
		elementIndex = i;
		return -1;
	    }
	return Math.max(start - n, 0);
    }
}
