package com.dravilix.ttools.model;

/**
 * A placement's content that takes over the text and format of the page cell bound to it.
 */
public interface CellContainer {

	public void setCell(IccCell cell);
}
