/*
 * Drives the template editor of one MainFrame through its widgets: commands 1 to 3 create a
 * document, format or block, the tree and its popup menu build and reorder the structure, the
 * property panels under propHost are found by walking the widget tree, and saved templates are
 * loaded back through tmplEngine. Helpers send SWT Selection events straight to widgets instead of
 * clicking, so most steps run at once on the test thread; only the template dialog and the preview
 * need the event loop, reached through timerExec and asyncExec. The fixture copies the tjt test
 * home and notes the shells already open, so teardown disposes only those these tests made. All
 * tests share the frame, and each starts from a new template.
 */
package com.dravilix.ttools.d.textformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.MainFrame;
import com.dravilix.ttools.TestHome;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.HeaderGroup;
import com.dravilix.ttools.model.Region;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.model.TableCell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template jobs of the main window: new document, format and block; the structure built from
 * the tree menu; the property panels; save and open again.
 */
public class TemplateJobsTest {

	/**
	 * The shared window and the statics it replaces, restored in closeMainWindow.
	 */
	static MainFrame frame;
	static Shell oldShell;
	static GC oldGc;
	static List<Shell> oldShells;

	@BeforeClass
	public static void startMainWindow() throws Exception {
		oldShell = TextToolsApp2.mainShell;
		oldGc = TextToolsApp2.gc;
		// Shells open before the frame is built; teardown keeps these and disposes the rest.
		oldShells = Arrays.asList(Display.getDefault().getShells());
		TestHome.copy("tjt");
		Display.getDefault();
		frame = new MainFrame();
	}

	@AfterClass
	public static void closeMainWindow() {
		// The preview is closed before any shell is disposed, since it runs a loop of its own.
		closePreview();
		Display d = Display.getDefault();
		// closing the window asks a CAD document left open by an earlier test, as on exit
		boolean dirty = TextToolsApp2.cadConnected;
		TextToolsApp2.cadConnected = false;
		for (Shell s : d.getShells())
			if (!oldShells.contains(s))
				s.dispose();
		TextToolsApp2.cadConnected = dirty;
		TextToolsApp2.exitRequested = false;
		TextToolsApp2.verboseLog = false;
		TextToolsApp2.initIconCache();
		TextToolsApp2.mainShell = oldShell;
		TextToolsApp2.gc = oldGc;
	}

	/** The preview that the new documents opened runs its own loop: it is closed from inside it. */
	static void closePreview() {
		Display d = Display.getDefault();
		d.asyncExec(new Runnable() {
			public void run() {
				// openEngine(null) is posted with asyncExec so it runs from inside whichever loop
				// is dispatching, and the queue is then drained until readAndDispatch finds
				// nothing.
				frame.openEngine(null);
			}
		});
		while (d.readAndDispatch()) {
		}
	}

	/** Runs a main window command (1 new document, 2 new format, 3 new block) and returns its panel. */
	static DocumentPanel newTemplate(int code) {
		frame.handleCommand(new ToolEvent(frame, code));
		// handleCommand has made the new template active by the time it returns, and its panel is
		// that engine's menuController.
		return TextToolsApp2.tmplEngine.getActiveDocument().menuController;
	}

	static TreeItem find(TreeItem[] items, Object data) {
		// Depth-first search for the item whose data is the very node, compared by identity; null
		// when no item holds it.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == data)
				return items[i];
			TreeItem found = find(items[i].getItems(), data);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the tree item of node, or with dummy its trailing "..." entry. */
	static void select(DocumentPanel p, DocumentNode node, boolean dummy) {
		TreeItem item = find(p.tree.getItems(), node);
		if (dummy)
			item = item.getItem(item.getItemCount() - 1);
		// setSelection alone does not notify listeners in SWT, so a Selection event carrying the
		// item is sent as well.
		p.tree.setSelection(item);
		Event e = new Event();
		e.item = item;
		p.tree.notifyListeners(SWT.Selection, e);
	}

	/** Picks an enabled entry of the tree's popup menu. */
	static void menu(DocumentPanel p, int code) {
		MenuItem item;
		// Codes 101 to 109 index addItems from 0, e.g. 105 is addItems[4]; 110 is remove; 111 and
		// up index the move submenu from 0, so 112 is its second entry.
		if (code <= 109) {
			assertTrue(p.treeState.addItem.isEnabled());
			item = p.treeState.addItems[code - 101];
		} else if (code == 110) {
			item = p.treeState.removeItem;
		} else {
			assertTrue(p.treeState.moveItem.isEnabled());
			item = p.treeState.moveItem.getMenu().getItem(code - 111);
		}
		// A disabled entry fails the test instead of being selected anyway.
		assertTrue("menu " + code, item.isEnabled());
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** Keys of the children shown under node. */
	static String children(DocumentPanel p, DocumentNode node) {
		TreeItem[] items = find(p.tree.getItems(), node).getItems();
		String s = "";
		// Keys joined by commas, e.g. page0,dummy for a new document's root.
		for (int i = 0; i < items.length; i++)
			s += (i > 0 ? "," : "") + ((DocumentNode) items[i].getData()).getKey();
		return s;
	}

	static DocumentNode child(DocumentPanel p, DocumentNode node, int i) {
		// The i-th shown child of node, counting the trailing dummy entry as the last one.
		return (DocumentNode) find(p.tree.getItems(), node).getItem(i).getData();
	}

	/**
	 * Recursive walk adding each control of the given type in getChildren order, which is the
	 * order the indexes passed to widget count in.
	 */
	static void collect(Control c, Class type, List out) {
		if (type.isInstance(c))
			out.add(c);
		if (c instanceof Composite) {
			Control[] cs = ((Composite) c).getChildren();
			for (int i = 0; i < cs.length; i++)
				collect(cs[i], type, out);
		}
	}

	static Object widget(DocumentPanel p, Class type, int index) {
		List out = new ArrayList();
		collect(p.propHost, type, out);
		return out.get(index);
	}

	static void press(DocumentPanel p, String text) {
		List out = new ArrayList();
		collect(p.propHost, Button.class, out);
		// Presses the first button under propHost whose text matches exactly; throws when none
		// does.
		for (int i = 0; i < out.size(); i++) {
			Button b = (Button) out.get(i);
			if (b.getText().equals(text)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Presses apply (0) or reset (2) on the panel's ApplyResetBar. */
	static void applyReset(DocumentPanel p, int index) {
		List out = new ArrayList();
		collect(p.propHost, Canvas.class, out);
		// The bar is recognised as a Canvas whose only child is a ToolBar of three items; the
		// middle item is not used by these tests.
		for (int i = 0; i < out.size(); i++) {
			Control[] cs = ((Canvas) out.get(i)).getChildren();
			if (cs.length == 1 && cs[0] instanceof ToolBar && ((ToolBar) cs[0]).getItemCount() == 3) {
				((ToolBar) cs[0]).getItem(index).notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no apply/reset bar");
	}

	static String tabs(DocumentPanel p) {
		// Tab labels of the first TabFolder in the property panel, joined by commas.
		org.eclipse.swt.widgets.TabItem[] items =
			((org.eclipse.swt.widgets.TabFolder) widget(p, org.eclipse.swt.widgets.TabFolder.class, 0)).getItems();
		String s = "";
		for (int i = 0; i < items.length; i++)
			s += (i > 0 ? "," : "") + items[i].getText();
		return s;
	}

	@Test
	public void newDocumentFormatAndBlock() {
		String[] keys = {"document", "format", "block"};
		// For each code the model's key and the file extension match, and the tree's root item
		// holds the model.
		for (int code = 1; code <= 3; code++) {
			DocumentPanel p = newTemplate(code);
			TemplateEngine engine = TextToolsApp2.tmplEngine.getActiveDocument();
			assertEquals(keys[code - 1], engine.model.getKey());
			assertTrue(engine.getFullFileName().endsWith(new String[] {".dot.xml", ".fmt.xml", ".blk.xml"}[code - 1]));
			assertEquals(engine.model, p.tree.getItem(0).getData());
		}
		DocumentPanel p = newTemplate(1);
		DocumentNode doc = p.engine.model;
		// A new document starts with one page and the dummy entry; with the dummy selected, adding
		// is possible but removing is not.
		assertEquals("page0,dummy", children(p, doc));
		select(p, doc, true);
		assertTrue(p.treeState.addItems[0].isEnabled());
		assertFalse(p.treeState.removeItem.isEnabled());
	}

	@Test
	public void buildStructureFromTreeMenu() {
		DocumentPanel p = newTemplate(1);
		DocumentNode doc = p.engine.model;
		DocumentNode page = child(p, doc, 0);
		select(p, page, true);
		// 105 on the page's dummy adds a table, which becomes currentNode.
		menu(p, 105);
		DocumentNode table = p.engine.currentNode;
		assertEquals("table0", table.getKey());
		select(p, table, true);
		// 107 on the table's dummy adds a header.
		menu(p, 107);
		DocumentNode header = p.engine.currentNode;
		assertEquals("header", header.getKey());
		select(p, header, true);
		// 109 and then 108 add a region and a text under the header; the text, added second, is
		// shown before the region.
		menu(p, 109);
		select(p, header, true);
		menu(p, 108);
		assertEquals("text,region,dummy", children(p, header));
		// After 106 on the table and 102 and 101 on the page and the document, the document holds
		// three pages, two of them keyed page0, and the page holds two tables.
		select(p, table, false);
		menu(p, 106);
		select(p, page, false);
		menu(p, 102);
		select(p, doc, true);
		menu(p, 101);
		assertEquals("page0,page1,page0,dummy", children(p, doc));
		assertEquals("table0,table1,dummy", children(p, page));
		// a second table goes to the top and back up; a link stays after its table
		select(p, page, true);
		menu(p, 105);
		DocumentNode second = p.engine.currentNode;
		// The new table is shown after table1, as the third child.
		assertEquals("table0,table1,table0,dummy", children(p, page));
		select(p, second, false);
		// 112 moves the new table to index 0, and 111 then moves it away from the top, putting the
		// first table back at index 0.
		menu(p, 112);
		assertEquals("table0,table0,table1,dummy", children(p, page));
		assertEquals(second, child(p, page, 0));
		select(p, second, false);
		menu(p, 111);
		assertEquals(table, child(p, page, 0));
		// Removing child 1 takes out the table1 entry, leaving both tables keyed table0.
		select(p, child(p, page, 1), false);
		menu(p, 110);
		assertEquals("table0,table0,dummy", children(p, page));
		// the second main page goes; the last one is kept
		select(p, child(p, doc, 2), false);
		menu(p, 110);
		select(p, page, false);
		menu(p, 110);
		assertEquals("page0,page1,dummy", children(p, doc));
		select(p, child(p, doc, 1), false);
		menu(p, 110);
		assertEquals("page0,dummy", children(p, doc));

		DocumentPanel f = newTemplate(2);
		DocumentNode format = f.engine.model;
		select(f, format, true);
		// On a new format, 103 on the format's dummy opens the template dialog, which pick answers
		// with sample; 105 then adds a table, which is shown before the inserted format entry.
		pick("sample");
		menu(f, 103);
		select(f, format, true);
		menu(f, 105);
		assertEquals("table0,format,dummy", children(f, format));
	}

	/**
	 * Answers the template dialog that the tree's add of a format or block (103, 104) opens. The
	 * preview is closed first, so that its loop does not start inside the dialog's.
	 */
	static void pick(final String name) {
		closePreview();
		final Display d = Display.getDefault();
		// A 100 ms timer looks for a visible shell titled Вставить, selects the row whose text
		// equals name and confirms it, rescheduling itself every 100 ms until the dialog is up.
		d.timerExec(100, new Runnable() {
			public void run() {
				Shell[] shells = d.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].isVisible() && "Вставить".equals(shells[i].getText())) {
						List out = new ArrayList();
						collect(shells[i], Table.class, out);
						Table t = (Table) out.get(0);
						for (int j = 0; j < t.getItemCount(); j++)
							if (t.getItem(j).getText().equals(name))
								t.setSelection(j);
						// DefaultSelection is the event SWT sends for a double-click or Enter on a
						// table row.
						t.notifyListeners(SWT.DefaultSelection, new Event());
						return;
					}
				}
				d.timerExec(100, this);
			}
		});
	}

	/** A saved block added to a new format from the tree is saved with it and read back. */
	@Test
	public void savedBlockAddedFromTreeReadsBack() throws Exception {
		DocumentPanel b = newTemplate(3);
		// The block is saved as treeblk so the format's template dialog can offer it.
		b.engine.model.fileName = "treeblk";
		b.engine.save();
		DocumentPanel f = newTemplate(2);
		select(f, f.engine.model, true);
		pick("treeblk");
		menu(f, 104);
		// The format's first child holds a model equal to the saved block's, both right after the
		// add and after saving and loading the format.
		assertEquals(b.engine.model, ((ContainerNode) f.engine.model).getChild(0).child);
		f.engine.saveTo("treefmt.fmt.xml");
		ContainerNode format = (ContainerNode) TextToolsApp2.tmplEngine.loadDocument("treefmt.fmt.xml", true).model;
		assertEquals(b.engine.model, format.getChild(0).child);
		assertEquals(1, format.renumberTables(1));
	}

	@Test
	public void tablePanelsApplyAndReset() {
		DocumentPanel p = newTemplate(1);
		TableBlock table = addTable(p);
		// A region (109) is added under the table, and the table is selected again so its panel is
		// shown.
		select(p, table, true);
		menu(p, 109);
		Region region = (Region) p.engine.currentNode;
		select(p, table, false);

		// a column widens the table and the region below it
		press(p, "+ столбец");
		// After one added column and one added row the table is 2 by 2, and the region follows the
		// column count.
		press(p, "+ строка");
		assertEquals(2, table.getRoot().getColumnCount());
		assertEquals(2, region.getRoot().getColumnCount());
		com.dravilix.ttools.table.GridTable grid =
			(com.dravilix.ttools.table.GridTable) widget(p, com.dravilix.ttools.table.GridTable.class, 0);
		// Grid coordinates are offset from the table's: grid row 1 holds column widths, grid
		// column 1 holds row heights, and grid column 2, row 2 is table cell 0,0.
		edit(grid, 3, 1, "25");	// width of column 2
		edit(grid, 1, 3, "7");	// height of row 2
		edit(grid, 2, 2, "Поз.");
		assertEquals(25.0, table.getRoot().getColumnWidth(1), 0);
		assertEquals(7.0, table.getRoot().getRowHeight(1), 0);
		assertEquals("Поз.", table.getRoot().getCellText(0, 0));

		// merge, unmerge
		grid.setFocusCell(2, 2, true);
		((org.eclipse.swt.widgets.Spinner) widget(p, org.eclipse.swt.widgets.Spinner.class, 1)).setSelection(1);
		((org.eclipse.swt.widgets.Spinner) widget(p, org.eclipse.swt.widgets.Spinner.class, 2)).setSelection(1);
		press(p, "Объединить");
		assertTrue(table.getRoot().isCovered(1, 1));
		press(p, "Разъединить");
		assertFalse(table.getRoot().isCovered(1, 1));

		// the format panel writes the focused cell
		grid.setFocusCell(2, 2, true);
		TableCell cell = table.getRoot().cellAt(0, 0);
		// The fourth item of the first toolbar is the bold toggle; setSelection does not notify,
		// so the Selection event is sent by hand.
		ToolItem bold = ((ToolBar) widget(p, ToolBar.class, 0)).getItem(3);
		bold.setSelection(true);
		bold.notifyListeners(SWT.Selection, new Event());
		assertTrue(cell.isBold());

		// apply keeps, reset goes back to the last apply
		applyReset(p, 0);
		select(p, table, false);
		press(p, "+ столбец");
		// The new column reaches the region too, so reset has to undo both.
		assertEquals(3, region.getRoot().getColumnCount());
		// Reset brings back the 2 by 2 shape of the last apply, yet the engine stays marked
		// modified.
		applyReset(p, 2);
		assertEquals(2, table.getRoot().getColumnCount());
		assertEquals(2, region.getRoot().getColumnCount());
		assertEquals(2, table.getRoot().getRowCount());
		assertTrue(p.engine.modified);
	}

	/** A table added to the document's first page from the tree menu (105). */
	static TableBlock addTable(DocumentPanel p) {
		select(p, child(p, p.engine.model, 0), true);
		menu(p, 105);
		return (TableBlock) p.engine.currentNode;
	}

	/** The default row height that the table's filler rows use is set on its panel and saved. */
	@Test
	public void tableRowHeightAppliedAndSaved() throws Exception {
		DocumentPanel p = newTemplate(1);
		TableBlock table = addTable(p);
		((Text) widget(p, Text.class, 2)).setText("5");
		applyReset(p, 0);
		assertEquals(5.0, table.getDefaultRowHeight(), 0);
		p.engine.model.fileName = "rowdoc";
		p.engine.save();
		ContainerNode doc = (ContainerNode) TextToolsApp2.tmplEngine.loadDocument("rowdoc.dot.xml", true).model;
		// The page and table are reached as the first item at each level of the loaded document.
		assertEquals(5.0, ((TableBlock) ((ContainerNode) doc.getItem(0)).getItem(0)).getDefaultRowHeight(), 0);
	}

	static void edit(com.dravilix.ttools.table.GridTable grid, int col, int row, String value) {
		grid.openEditor(col, row);
		List out = new ArrayList();
		collect(grid, Text.class, out);
		((Text) out.get(0)).setText(value);
		grid.closeEditor(true);
	}

	@Test
	public void headerAndRegionFilterAndSort() {
		DocumentPanel p = newTemplate(1);
		TableBlock table = addTable(p);
		select(p, table, true);
		menu(p, 107);
		HeaderGroup header = (HeaderGroup) p.engine.currentNode;
		assertEquals("Образец,Фильтр", tabs(p));
		// a filter condition's operator, set on the filter bar, marks the template changed
		p.engine.markUnmodified();
		List bars = new ArrayList();
		collect(p.propHost, ToolBar.class, bars);
		ToolBar filterBar = null;
		// The search runs backwards, so the bar kept is the first in widget order whose third item
		// is a radio item.
		for (int i = bars.size() - 1; i >= 0; i--) {
			ToolBar b = (ToolBar) bars.get(i);
			if (b.getItemCount() > 2 && (b.getItem(2).getStyle() & SWT.RADIO) != 0)
				filterBar = b;
		}
		filterBar.getItem(2).setSelection(true);
		filterBar.getItem(2).notifyListeners(SWT.Selection, new Event());
		// The operator set on the bar becomes line op 1 of the filter's first condition.
		assertEquals(1, header.filter.getItem(0).getLineOp());
		assertTrue(p.engine.modified);
		select(p, header, true);
		menu(p, 109);
		Region region = (Region) p.engine.currentNode;
		// Adding the region brings a Сортировка tab to the header's two tabs.
		assertEquals("Образец,Фильтр,Сортировка", tabs(p));
		assertTrue(header.filter != null && region.filter != null && region.sorter2 != null);
	}

	@Test
	public void saveOpenAndSaveAs() throws Exception {
		DocumentPanel p = newTemplate(1);
		TemplateEngine engine = p.engine;
		DocumentNode page = child(p, engine.model, 0);
		select(p, page, true);
		menu(p, 105);
		engine.model.fileName = "jobdoc";
		engine.save();
		File file = new File(TextToolsApp2.templatesDir + "jobdoc.dot.xml");
		assertTrue(file.exists());
		assertFalse(engine.modified);
		ArrayList lines = TextToolsApp2.readXmlLines(file.getPath());
		lines.remove(0);
		String header = (String) lines.remove(0);
		// After the first line comes a header starting with <?ides whose text contains the hash of
		// all the lines after it, as in the mockup files.
		assertTrue(header.startsWith("<?ides ") && header.indexOf(TextToolsApp2.computeHash(lines)) > 0);

		// closed and opened again (the open file's ids now name the loaded nodes)
		TemplateEngine opened = TextToolsApp2.tmplEngine.loadDocument("jobdoc.dot.xml", true);
		// The loaded model writes the hashed lines again, minus their first and last.
		assertEquals(lines.subList(1, lines.size() - 1), opened.model.toLines());
		assertEquals("jobdoc", opened.model.fileName);

		// a changed line no longer matches the hash that loadDocument checks
		lines.set(3, lines.get(3) + "x");
		assertTrue(header.indexOf(TextToolsApp2.computeHash(lines)) < 0);

		// save as writes under the new name, with fresh ids
		opened.saveTo("jobdoc2.dot.xml");
		TemplateEngine copy = TextToolsApp2.tmplEngine.loadDocument("jobdoc2.dot.xml", true);
		assertEquals("jobdoc2", copy.model.fileName);
		// The save-as copy has as many lines as the original, but its name is a new id.
		assertEquals(lines.size() - 2, copy.model.toLines().size());
		assertFalse(copy.model.getName().equals(opened.model.getName()));
	}
}

