/*
 * A container node whose type is set to "block" and that takes part in the Positioned interface;
 * its lines are just the container's own, and its display name is a fixed text.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class BlockCell extends ContainerNode
implements Positioned
{

	public BlockCell(DocumentNode parent, String name)
	{
		super(parent, name);
		type = "block";
	}

	public String getDisplayName()
	{
		String title = "";
		title += "block";
		title += "table0";

		return title;
	}

	public ArrayList toLines()
	{
		ArrayList lines = new ArrayList();

		lines.addAll(super.toLines());

		return lines;
	}

	// -- Positioned interface

	public Point2D.Double getPosition()
	{
		return null;
	}

	public void setX(double value)
	{
	}

	public void setY(double value)
	{
	}

}
