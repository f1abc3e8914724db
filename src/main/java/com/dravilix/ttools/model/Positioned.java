/*
 * A contract for objects with a 2D position that can be set per axis, and that can return the cell
 * at given coordinates.
 */
package com.dravilix.ttools.model;

import java.awt.geom.Point2D;

public interface Positioned
{
	Point2D.Double getPosition();

	void setX(double value);

	void setY(double value);

	public Cell cellAt(Point2D.Double coords);
}
