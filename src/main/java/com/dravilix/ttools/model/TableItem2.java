package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.catalog.CadElement;

import java.util.ArrayList;

/**
 * Holds its own copy of a table.
 */
public class TableItem2 implements DocumentNode
{
	private boolean empty = true;
	private GridTable table;

	public boolean isEmpty()
	{
		return empty;
	}

	public TableItem2(GridTable source)
	{
		// Works on the clone, never on source itself.
		table = (GridTable) source.clone();
	}

	/**
	 * Marks the first cell of every row as 'dirty'.
	 */
	public void markAll()
	{
		Cell cell;

		for (int i = 0; i < table.rowCount; i++)
		{
			cell = table.cellAt(0, i);
			cell.dirty = true;
		}
	}

	public void applyFilter(CadElement instance)
	{
		// The row is empty when the parse leaves no text in any cell.
		empty = table.parseCellText(instance);
		table.splitText();
	}

	/**
	 * Places table's values to the lines array
	 */
	public double[] fillValues(ArrayList result, String id)
	{
		double[] size = new double[2];

		ArrayList values = new ArrayList();
		// The returned array replaces the zeroed one passed in.
		size = table.computeLayout(values, size, id);
		result.addAll(values);

		return size;
	}

	public String getKey()
	{
		return "tableitem";
	}

	public String getName()
	{
		return null;
	}

	public String getType()
	{
		return null;
	}

	/**
	 * Children are ignored and getParent gives null, so this node is always a root.
	 */
	public void addChild(DocumentNode child)
	{
	}

	public DocumentNode getParent()
	{
		return null;
	}

	public void setName(String name)
	{
	}
}
