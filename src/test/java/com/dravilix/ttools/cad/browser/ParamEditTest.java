package com.dravilix.ttools.cad.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.c.filter.FilterEditorTest;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.table.GridTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;

/**
 * Parameter edits through the parameter table of a part: toolbar and cell edits.
 */
public class ParamEditTest {

	static int rowOf(ParamsModel m, String name) {
		for (int r = 1; r < m.getRowCount(); r++) {
			if (m.getParam(r).name.equals(name)) return r;
		}
		return -1;
	}

	@Test
	public void addMarkResetAndTypedValues() {
		TextToolsApp2.display = Display.getDefault();
		if (TextToolsApp2.iconCache == null) TextToolsApp2.initIconCache();
		CadEngines oldEngine = TextToolsApp2.cadEngine;
		TextToolsApp2.cadEngine = new CadEngines();
		CadPart part = new CadPart();
		part.name = "PE_PART|PRT";
		part.addPair(new ModelParam("PE_LEN", 2, "10"));
		part.addPair(new ModelParam("PE_OK", 0, "1"));
		part.addPair(new ModelParam("PE_NAME", 0, "Рама"));
		Shell shell = new Shell();
		shell.setLayout(new GridLayout());
		new ParamsPanel(shell, part, 1);
		ToolBar bar = (ToolBar) FilterEditorTest.find(shell, ToolBar.class);
		GridTable table = (GridTable) FilterEditorTest.find(shell, GridTable.class);
		ParamsModel m = (ParamsModel) table.getModel();

		// add: a hidden NEW_0 entry
		bar.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(part.findEntryAny("NEW_0").hidden);

		// a value typed into the value cell differs from the model's and flags the part
		int r = rowOf(m, "PE_LEN");
		m.setLineValue(7, r, "12");
		ParamBase len = part.findEntryAny("PE_LEN");
		assertTrue(len.mandatory);
		assertTrue(part.isFlagged());
		// a string without presets takes the text typed into its cell
		FilterEditorTest.type(table, 7, rowOf(m, "PE_NAME"), "Рама сварная");
		assertEquals("Рама сварная", part.findEntryAny("PE_NAME").getValue());
		// a type picked in the type cell brings the value into its form
		m.setLineValue(6, rowOf(m, "PE_OK"), "Да/Нет");
		assertEquals("false", part.findEntryAny("PE_OK").getValue());

		// mark for delete, then reset to the model's value
		table.setFocusCell(5, rowOf(m, "PE_LEN"), true);
		bar.getItem(1).notifyListeners(SWT.Selection, new Event());
		assertTrue(len.editable);
		bar.getItem(2).notifyListeners(SWT.Selection, new Event());
		assertFalse(len.editable);
		assertFalse(len.mandatory);
		assertEquals("10", len.getValue());
		shell.dispose();
		TextToolsApp2.cadEngine = oldEngine;
	}
}
