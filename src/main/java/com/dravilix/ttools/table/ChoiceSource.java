package com.dravilix.ttools.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The in-place editor of a cell. GridTable opens it over the cell; Enter commits the value through
 * the model, Escape drops it, and losing the focus commits a changed value.
 */
public abstract class ChoiceSource {
	protected GridTable table;
	protected int col;
	protected int row;
	protected Control control;
	protected Object initial;

	public void open(GridTable table, int col, int row, Rectangle bounds) {
		this.table = table;
		this.col = col;
		this.row = row;
		initial = table.getModel().getLineValue(col, row);
		control = createControl(table);
		control.setBounds(bounds);
		setValue(initial);
		control.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
					ChoiceSource.this.table.closeEditor(false);
				}
				else if (e.detail == SWT.TRAVERSE_RETURN && (control.getStyle() & SWT.MULTI) == 0) {
					e.doit = false;
					ChoiceSource.this.table.closeEditor(true);
				}
			}
		});
		control.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event e) {
				focusLost();
			}
		});
		control.setFocus();
	}

	protected void focusLost() {
		table.closeEditor(isChanged());
	}

	protected abstract Control createControl(Composite parent);

	protected abstract void setValue(Object value);

	/** The value to write, or null when there is none. */
	public abstract Object getValue();

	protected static String textOf(Object value) {
		return value instanceof String ? (String) value : "";
	}

	public boolean isChanged() {
		Object value = getValue();
		return value != null && !value.equals(initial);
	}

	/** Called by GridTable.closeEditor. A null value is not written. */
	public void close(boolean save) {
		Object value = save ? getValue() : null;
		if (value != null) table.commitValue(col, row, value);
		if (control != null && !control.isDisposed()) control.dispose();
	}
}
