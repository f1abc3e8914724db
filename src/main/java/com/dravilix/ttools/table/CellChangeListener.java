package com.dravilix.ttools.table;

/**
 * cellChanged: a cell got the focus; cellReleased: a fixed (header) cell was clicked.
 */
public interface CellChangeListener {
	void cellChanged(int col, int row, int stateMask);
	void cellReleased(int col, int row, int stateMask);
}
