package com.dravilix.ttools.table;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws fixed and icon cells: the content, text or ImageItem, is centred.
 */
public class TextEditor extends CellEditor {
	public TextEditor() {
	}

	protected int textX(Rectangle rect, int textWidth) {
		return rect.x + Math.max(MARGIN, (rect.width - textWidth) / 2);
	}
}
