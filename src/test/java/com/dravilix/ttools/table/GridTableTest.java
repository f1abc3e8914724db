package com.dravilix.ttools.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.cad.browser.ParamsModel;
import com.dravilix.ttools.cad.browser.ParamsPanel;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.grid.DataGrid;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The grid widget over the models the program gives it: a table's sheet and a part's parameters.
 */
public class GridTableTest {

	static GridTable grid(TableModel model) {
		Display.getDefault();
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(500, 300);
		GridTable grid = new GridTable(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		grid.setModel(model);
		grid.updateContents();
		shell.layout();
		return grid;
	}

	static void click(Control c, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		c.notifyListeners(SWT.MouseDown, e);
		c.notifyListeners(SWT.MouseUp, e);
	}

	static Event key(int type, int detail, int keyCode, int stateMask) {
		Event e = new Event();
		e.detail = type == SWT.Traverse ? detail : 0;
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		e.doit = true;
		return e;
	}

	// sheet cell (0,0) sits at grid (2,1): x 51..115, y 21..42; (1,0) at x 115..179
	@Test
	public void sheetCellIsEditedThroughTheGrid() {
		TableBlock table = new TableBlock(null, 2, 1, "T");
		GridTable grid = grid(new DataGrid(table.getRoot()));
		final ArrayList events = new ArrayList();
		grid.addCellSelectionListener(new CellSelectionListener() {
			public void selectionChanged(int c, int r, boolean changed) {
				events.add(c + "," + r);
			}
		});
		click(grid, 60, 30);
		assertEquals(0, grid.getChildren().length);
		click(grid, 60, 30);
		Text text = (Text) grid.getChildren()[0];
		text.setText("a\nb");
		// Enter in a multi-line cell is a new line; Ctrl+Enter commits
		text.notifyListeners(SWT.Traverse, key(SWT.Traverse, SWT.TRAVERSE_RETURN, SWT.CR, 0));
		assertFalse(text.isDisposed());
		text.notifyListeners(SWT.KeyDown, key(SWT.KeyDown, 0, SWT.CR, SWT.CTRL));
		assertTrue(text.isDisposed());
		assertEquals("a\nb", table.getRoot().getCellText(0, 0));
		assertEquals("[2,1]", events.toString());
		// Escape drops the edit
		click(grid, 60, 30);
		text = (Text) grid.getChildren()[0];
		text.setText("c");
		text.notifyListeners(SWT.Traverse, key(SWT.Traverse, SWT.TRAVERSE_ESCAPE, SWT.ESC, 0));
		assertEquals("a\nb", table.getRoot().getCellText(0, 0));
		assertEquals(1, events.size());
		grid.getShell().dispose();
	}

	@Test
	public void clickOnMergedCellSelectsItsAnchor() {
		TableBlock table = new TableBlock(null, 2, 1, "T");
		table.getRoot().mergeRange(0, 0, 1, 0);
		GridTable grid = grid(new DataGrid(table.getRoot()));
		final ArrayList events = new ArrayList();
		grid.addCellChangeListener(new CellChangeListener() {
			public void cellChanged(int c, int r, int stateMask) {
				events.add("changed " + c + "," + r);
			}

			public void cellReleased(int c, int r, int stateMask) {
				events.add("released " + c + "," + r);
			}
		});
		grid.addCellClickListener(new CellClickListener() {
			public void cellClicked(int c, int r) {
				events.add("clicked " + c + "," + r);
			}
		});
		click(grid, 150, 30);
		assertEquals("[changed 2,1, clicked 2,1, released 2,1]", events.toString());
		assertEquals(1, grid.getSelectedRows()[0]);
		grid.getShell().dispose();
	}

	@Test
	public void pdmCellTogglesExport() {
		TextToolsApp2.display = Display.getDefault();
		if (TextToolsApp2.iconCache == null) TextToolsApp2.initIconCache();
		TextToolsApp2.cadEngine = new CadEngines();
		CadPart part = new CadPart();
		part.name = "GT_PART|PRT";
		part.addPair(new ModelParam("GT_LEN", 2, "10"));
		Shell shell = new Shell();
		new ParamsPanel(shell, part, 1);
		GridTable grid = (GridTable) find(shell);
		ParamsModel model = (ParamsModel) grid.getModel();
		ParamBase len = part.findEntryAny("GT_LEN");
		int row = 1;
		while (model.getParam(row) != len) row++;
		boolean export = len.exportToPdm;
		grid.setFocusCell(4, row, true);
		grid.openEditor(4, row);
		assertEquals(!export, len.exportToPdm);
		grid.openEditor(4, row);
		assertEquals(export, len.exportToPdm);
		shell.dispose();
	}

	static Control find(Composite c) {
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof GridTable) return children[i];
			if (children[i] instanceof Composite) {
				Control f = find((Composite) children[i]);
				if (f != null) return f;
			}
		}
		return null;
	}
}
