package com.dravilix.ttools.table;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A toggle: the model has already flipped the value when it handed this editor out, so opening it
 * commits at once, with no control.
 */
public class CheckEditor extends ChoiceSource {
	public CheckEditor() {
	}

	public void open(GridTable table, int col, int row, Rectangle bounds) {
		this.table = table;
		this.col = col;
		this.row = row;
		initial = table.getModel().getLineValue(col, row);
		table.closeEditor(true);
	}

	protected Control createControl(Composite parent) {
		return null;
	}

	protected void setValue(Object value) {
	}

	public Object getValue() {
		return textOf(initial);
	}
}
