/*
 * Edits a cell in a single-line Text field that opens with the value's text fully selected, so
 * typing replaces it; the typed text is the value written back.
 */
package com.dravilix.ttools.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Free input in a single-line text field.
 */
public class NullChoice extends ChoiceSource {
	public NullChoice() {
	}

	protected Control createControl(Composite parent) {
		return new Text(parent, SWT.SINGLE);
	}

	protected void setValue(Object value) {
		Text text = (Text) control;
		text.setText(textOf(value));
		text.selectAll();
	}

	public Object getValue() {
		return ((Text) control).getText();
	}
}
