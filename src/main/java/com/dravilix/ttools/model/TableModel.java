/*
 * Operations of a table source: getting and setting its root GridTable, its TableItem2 and
 * TableBlock layout, scales, line width, row height, column widths, and filling result lines.
 */
package com.dravilix.ttools.model;

import java.util.ArrayList;

public interface TableModel
{
	public GridTable getRoot();

	public void setRoot(GridTable table);

	public double[] fillRange(ArrayList result, double[] size, String id);

	public TableItem2 getItem();

	public ArrayList getValues();

	public double getScaleX();

	public double getScaleY();

	public int getLineWidth();

	public double getDefaultRowHeight();

	public double[] getColumnWidths();

	public void refresh();

	public String getKey();

	public boolean isEmpty();

	public TableBlock getLayout();
}
