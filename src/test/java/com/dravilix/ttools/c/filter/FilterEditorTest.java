/*
 * Builds the filter and sort panels in a throwaway shell and drives them through their toolbar and
 * grid cells as a user would, then checks the filter or sort object behind each panel. shell()
 * prepares the display, icons and default parameters that the panels need. find locates widgets
 * depth first, and type opens a cell editor, types text and commits it with Enter; both are public
 * for the other UI tests.
 */
package com.dravilix.ttools.c.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.table.GridTable;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;

/**
 * The filter and sort editors of a region, used as a user does: toolbar first, then the cells.
 */
public class FilterEditorTest {

	/**
	 * The display is set before the icon cache is built; the cache is static, so it is built only
	 * once, while the default parameters are initialised on every call.
	 */
	static Shell shell() {
		TextToolsApp2.display = Display.getDefault();
		if (TextToolsApp2.iconCache == null) TextToolsApp2.initIconCache();
		TextToolsApp2.defaultParams.init();
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(500, 300);
		return shell;
	}

	/** The first control of the type under c, depth first; the other UI tests use it too. */
	public static Control find(Composite c, Class type) {
		// Pre-order search: a matching child wins over its own descendants and over later
		// siblings; null when nothing under c matches.
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) return children[i];
			if (children[i] instanceof Composite) {
				Control f = find((Composite) children[i], type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Opens the cell's editor, types a value and presses Enter. */
	public static void type(GridTable grid, int col, int row, String value) {
		grid.openEditor(col, row);
		// Takes the grid's first child as the open editor, which is either a Combo or a Text.
		Control editor = grid.getChildren()[0];
		if (editor instanceof org.eclipse.swt.widgets.Combo) ((org.eclipse.swt.widgets.Combo) editor).setText(value);
		else ((org.eclipse.swt.widgets.Text) editor).setText(value);
		Event e = new Event();
		// A Traverse event with TRAVERSE_RETURN and doit set stands in for the Enter key, which
		// commits the typed value to the cell.
		e.detail = SWT.TRAVERSE_RETURN;
		e.doit = true;
		editor.notifyListeners(SWT.Traverse, e);
	}

	@Test
	public void filterLineIsBuiltFromToolbarAndCells() {
		Shell shell = shell();
		FilterGroup filter = new FilterGroup();
		new FilterTreePanel(shell, filter);
		ToolBar bar = (ToolBar) find(shell, ToolBar.class);
		GridTable grid = (GridTable) find(shell, GridTable.class);
		// Toolbar item 4, the "Больше" button, adds the line that the cell edits then fill.
		bar.getItem(4).notifyListeners(SWT.Selection, new Event()); // "Больше"
		// Row 1 is the new line: column 1 takes the qualified parameter name, column 3 the
		// compared value.
		type(grid, 1, 1, "&t.qty");
		type(grid, 3, 1, "5");
		FilterLine line = (FilterLine) filter.getItem(0);
		assertEquals(FilterLine.MATCH_BOTH, line.getLineOp());
		assertEquals("&t.qty", line.getQualifiedName());
		assertEquals("5", line.getValue());
		// After the edits the group holds two items, with the edited line first.
		assertEquals(2, filter.getItemCount());
		shell.dispose();
	}

	@Test
	public void sortLineIsBuiltFromCells() {
		Shell shell = shell();
		SortRoot sorter = new SortRoot(null);
		new FilterPanel(shell, sorter);
		ToolBar bar = (ToolBar) find(shell, ToolBar.class);
		GridTable grid = (GridTable) find(shell, GridTable.class);
		// With only the blank line present, item 0 ("Вверх") is disabled.
		assertFalse(bar.getItem(0).getEnabled()); // "Вверх" on the blank line
		type(grid, 1, 1, "&t.qty");
		// After this focus call on column 0, toLines reports an order of 1 for the line.
		grid.setFocusCell(0, 1, true); // the order cell
		// The name is written with & escaped as &amp;, inside param, within one srtLine under
		// srtLines.
		assertEquals(Arrays.asList(new String[] { "<srtLines>", "<srtLine>", "<srtOrder>1</srtOrder>", "<param>",
				"<name>&amp;t.qty</name>", "</param>", "</srtLine>", "</srtLines>" }), sorter.toLines());
		shell.dispose();
	}
}
