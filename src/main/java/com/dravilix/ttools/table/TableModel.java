package com.dravilix.ttools.table;

/**
 * Data of a GridTable. Every (col, row) method takes the column first. Sizes are in pixels: the
 * sort key of a column is its width, and the int value of a row is its height.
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

	int getSortKey(int col);
	void setSortKey(int col, int width);
	int getValueAt(int row);
	void setValueAt(int row, int height);

	Object getLineValue(int col, int row);
	void setLineValue(int col, int row, Object value);
	Object getLineObject(int col, int row);

	/** {hspan, vspan}: positive on the anchor of a merge, negative offsets back to it elsewhere. */
	int[] getSpans(int col, int row);

	/** Whether the column can be resized. */
	boolean isEditableColumn(int col);
	/** Whether the row can be resized. */
	boolean isHeader(int row);
}
