package com.dravilix.ttools.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A combo box. ChoiceList() only picks from the items; ChoiceList(0) also takes typed text. Picking
 * an item commits it.
 */
public class ChoiceList extends ChoiceSource {
	private int style;
	private String[] items = new String[0];

	public ChoiceList() {
		this(SWT.READ_ONLY);
	}

	public ChoiceList(int style) {
		this.style = style;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	protected Control createControl(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | style);
		combo.setItems(items);
		combo.setVisibleItemCount(Math.max(1, Math.min(items.length, 15)));
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				table.closeEditor(true);
			}
		});
		return combo;
	}

	protected void focusLost() {
		// The focus may leave the combo while its list is open: close only once it is really gone.
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (control.isDisposed() || control.isFocusControl()) return;
				if (((Combo) control).getListVisible()) return;
				ChoiceList.super.focusLost();
			}
		});
	}

	protected void setValue(Object value) {
		Combo combo = (Combo) control;
		String text = textOf(value);
		int index = combo.indexOf(text);
		if (index >= 0) combo.select(index);
		else if ((style & SWT.READ_ONLY) == 0) combo.setText(text);
	}

	public Object getValue() {
		Combo combo = (Combo) control;
		// A read-only combo showing nothing has no value to write.
		if ((style & SWT.READ_ONLY) != 0 && combo.getSelectionIndex() < 0) return null;
		return combo.getText();
	}
}
