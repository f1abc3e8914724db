package com.dravilix.ttools.table;

/**
 * Fired after an in-place editor has written its value through TableModel.setLineValue.
 */
public interface CellSelectionListener {
	void selectionChanged(int col, int row, boolean changed);
}
