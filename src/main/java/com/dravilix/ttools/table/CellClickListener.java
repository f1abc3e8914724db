/*
 * Receives the column and row of a clicked table cell.
 */
package com.dravilix.ttools.table;

public interface CellClickListener {
	void cellClicked(int col, int row);
}
