package com.dravilix.ttools.font;

import java.awt.Color;

// common drawing attributes of CGM documents
abstract class CgmRenderState {
    String textValue = "";
    Bounds options;
    double scale = 1.;			// scale factor
    double xOffset = 0.;		// x origin offset
    double yScale = -1.;		// inverted scale for y
    double yOffset = 0.;		// inverted offset in Y
    int fillStyle = 0;
    int edgeType = 0;
    int hatchStyle = 0;
    boolean visible = false;
    int lineType = 1;
    int markerType = 1;
    int textAlign = 3;
    double charExpansion = 1.;
    double textScaleX = 1.;
    double markerSize = 3.;
    int pathMode = 1;
    int edgeWidthMode = 1;
    Color backgroundColor;
    Color primaryColor;
    Color secondaryColor;
    Color textColor;
    Color fillColor;
    Color accentColor;
    double textSize = 0.015;
    double aspectRatio = 1.;
    double rotation = 0.;
    int clipMode = 0;
    double lineWidth = 0.;
    double edgeWidth = 0.;
    double viewHeight;
    int colorIndex = 1;
    double viewWidth;
    int elementIndex = 0;
    int gotoIndex = 0;

    // map the model extents to unit coordinates with y inverted
    final void setViewport(double minX, double minY, double maxX, double maxY)
    {
	viewWidth = maxX - minX;
	viewHeight = maxY - minY;
	// Dividing by the larger extent maps it to 0..1 and keeps the aspect ratio. For example,
	// extents 200 by 100 from the origin give scale 0.005, with y 100 mapping to 0 and y 0 to 0.5.
	// Zero extents in both axes give an infinite scale.
	scale = 1. / Math.max(viewWidth, viewHeight);
	xOffset = -scale * minX;	// x origin offset
	yScale = -scale;		// inverted scale for y
	yOffset = -yScale * maxY;	// inverted offset for y
    }

    // scan layers for string
    abstract int searchFrom(int start, String text);
}
