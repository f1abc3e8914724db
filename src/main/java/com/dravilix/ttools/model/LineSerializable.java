package com.dravilix.ttools.model;

import java.util.ArrayList;

/**
 * This interface specifies methods for reading from and writing to a lines
 * array.
 */
public interface LineSerializable {
	public ArrayList toLines();

	/**
	 * Cell casts each entry to String, so these lists hold String lines.
	 */
	public void fromLines(ArrayList lines);
}
