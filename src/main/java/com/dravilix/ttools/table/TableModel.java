package com.dravilix.ttools.table;

/**
 * Data of a GridTable. Every (col, row) method takes the column first. Sizes are in pixels.
 */
public interface TableModel {
	ChoiceSource getChoices(int col, int row);
	CellEditor getCellEditor(int col, int row);

	int getColumnCount();
	void setColumnCount(int count);
	int getRowCount();
	void setRowCount(int count);
	int getHeaderRows();
	int getFixedColumns();

	int getColumnWidth(int col);
	void setColumnWidth(int col, int width);
	int getRowHeight(int row);
	void setRowHeight(int row, int height);

	Object getLineValue(int col, int row);
	void setLineValue(int col, int row, Object value);
	Object getLineObject(int col, int row);

	/** {hspan, vspan}: positive on the anchor of a merge, negative offsets back to it elsewhere. */
	int[] getSpans(int col, int row);

	/** Whether the column can be resized. */
	boolean isColumnResizable(int col);
	/** Whether the row can be resized. */
	boolean isRowResizable(int row);
}
