/*
 * A table cell editor built on a wrapping, scrolling multi-line Text: setValue fills the text and
 * selects it all, getValue returns the typed text, and Ctrl+Enter closes the table's editor.
 */
package com.dravilix.ttools.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Multi-line text of a sheet cell: Enter starts a new line, Ctrl+Enter commits.
 */
public class CellChoice extends ChoiceSource {
	public CellChoice() {
	}

	protected Control createControl(Composite parent) {
		Text text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.CTRL) != 0) {
					// Cancelling the key stops it from adding a line break before the editor
					// closes.
					e.doit = false;
					table.closeEditor(true);
				}
			}
		});
		return text;
	}

	protected void setValue(Object value) {
		Text text = (Text) control;
		text.setText(textOf(value));
		// With all text selected, the first keystroke replaces the old value.
		text.selectAll();
	}

	public Object getValue() {
		return ((Text) control).getText();
	}
}
