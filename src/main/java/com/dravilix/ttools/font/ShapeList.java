package com.dravilix.ttools.font;

import java.awt.Graphics;
import java.util.Vector;

//===============================================================================================
//                  class ShapeList
//===============================================================================================
class ShapeList extends Vector implements Drawable { // collects the Shape2 subclass instances // Vector is dynamically growable
	public ShapeList () {
		super();
	}
	public ShapeList (int initialCapacity) {
		super(initialCapacity);
	}
	public ShapeList (int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}
	//  -------test sortedList of Shape2's for hitting by sx,sy-----------------------
	final synchronized int hitTestIndex (double sx, double sy) { // looks from end to start
		// Shapes are drawn in index order, so scanning backwards finds the topmost hit first.
		for (int i = elementCount - 1; i >= 0; i--) {
			Shape2 shape = (Shape2) elementData[i];
			if (shape.hitTest(sx, sy)) return i;
		}
		return -1; // none found
	}
	//-------- to find index of specified (label) in shapelist-------------
	final synchronized int findIndexByName (String s, int defValue) {
		// Returns the index of the last LabelShape whose matchLabel gives 0, or defValue if none
		// does.
		int lastIndex = defValue;
		for (int i = 0; i < elementCount; i++) {
			Shape2 shape = (Shape2) elementData[i];
			if (shape instanceof LabelShape)
				if (shape.matchLabel(s, lastIndex) == 0) lastIndex = i;
		}
		return lastIndex;
	}
	//-------draw all shapes from shapeList: -------------------
	final synchronized void drawAll (Graphics g, double scaleX, double scaleY, double startX, double stopX, double startY, double stopY, boolean showAnchors) {
		for (int i = 0; i < elementCount; i++) {
			Shape2 shape = (Shape2) elementData[i];
			int level = shape.level;
			// Levels 0 and 1 are never drawn; anchors are shown only for level 3.
			if (level <= 1) continue;
			// forceDraw skips the test of the bounding box against the visible range.
			if (shape.forceDraw || (shape.x + shape.boxWidth >= startX) && (shape.x <= stopX) && (shape.y + shape.boxHeight >= startY) && (shape.y <= stopY)) {
				shape.draw(g, scaleX, scaleY, showAnchors & level == 3);
			}
		}
	}
	// -------- to set label for specified shape in list
	final synchronized int setLabelAt (int n, String label) {
		for (int i = 0; i < elementCount; i++) {
			Shape2 sh = (Shape2) elementData[i];
			if (sh instanceof LabelShape) {
				// n counts LabelShapes from 1, and any n of 1 or less selects the first one. On a
				// miss the method returns n minus the number of labels; for example, n 5 with 3
				// labels returns 2.
				if (--n <= 0) {
					((LabelShape)sh).label = label;
					return - 1; // success
				}
			}
		}
		return n;
	}
}
