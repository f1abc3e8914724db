/*
 * Starts the real main window on a copied sample home once for the class and drives a mockup CAD
 * session through its commands, widget events and private fields read by reflection. Helpers find
 * widgets, table rows, tree items and parameter rows by name or path. whenShown and answerLater
 * poll with a display timer, so a modal dialog opened by the next click can be answered from
 * inside its own event loop. Each test opens the chooser or a drawing; the per-test close ends any
 * session still open, and shells that existed before the class are kept while all others are
 * disposed at the end.
 */
package com.dravilix.ttools.cad.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.MainFrame;
import com.dravilix.ttools.TestHome;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.cad.browser.ParamsModel;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.table.GridTable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mockup CAD session from the main window (CAD > Запуск макета) on the sample files shipped in
 * home/mockup: the chooser, an opened drawing, instance parameters, documents, save and close.
 */
public class MockupSessionTest {

	/**
	 * One main window serves every test of the class.
	 */
	static MainFrame frame;
	/**
	 * Shells open before the main window starts, so the class cleanup disposes only the ones this
	 * class created.
	 */
	static List oldShells;

	@BeforeClass
	public static void startMainWindow() throws Exception {
		// The home is copied before MainFrame is built, so its config load places the folders in
		// the copy.
		TestHome.copy("mst");
		oldShells = java.util.Arrays.asList(Display.getDefault().getShells());
		frame = new MainFrame();
		TextToolsApp2.mainFrame = frame;
	}

	/** Closes the windows of this class; the main window's close disposes the icons, so they are loaded again. */
	@AfterClass
	public static void closeMainWindow() {
		// Only the shells that are not in the earlier list are disposed.
		for (Shell s : Display.getDefault().getShells())
			if (!oldShells.contains(s)) s.dispose();
		TextToolsApp2.mainFrame = null;
		TextToolsApp2.initIconCache();
	}

	@After
	public void closeSession() {
		// Runs only while a document is open; this command is the one closeEndsTheSession checks
		// leaves cadDocument null.
		if (TextToolsApp2.cadDocument != null) frame.handleCommand(new ToolEvent(frame, 402));
	}

	static Object get(Object o, String name) throws Exception {
		// Walks from the object's class up through its superclasses, so private fields declared in
		// a parent are reached; the lowest declaration of the name wins.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		// Reached only after the walk passes Object without finding the name.
		throw new NoSuchFieldException(name);
	}

	/**
	 * An empty Selection event is enough for buttons and tool items alike.
	 */
	static void click(Object item) throws Exception {
		((Widget) item).notifyListeners(SWT.Selection, new Event());
	}

	static void find(Control c, Class type, List out) {
		// Collects every match in pre-order, c itself included, unlike FilterEditorTest.find,
		// which stops at the first.
		if (type.isInstance(c)) out.add(c);
		if (c instanceof Composite) for (Control ch : ((Composite) c).getChildren()) find(ch, type, out);
	}

	/** Once a shell with this title shows, hands it to the answer (a dialog's nested loop runs the timer). */
	static void whenShown(final String title, final Answer answer) {
		// Each poll that finds no visible shell with exactly this title schedules another one 200
		// ms later.
		TextToolsApp2.display.timerExec(200, new Runnable() {
			public void run() {
				Shell[] shells = TextToolsApp2.display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].isVisible() && title.equals(shells[i].getText())) {
						answer.answer(shells[i]);
						return;
					}
				}
				whenShown(title, answer);
			}
		});
	}

	/** What a test does in a dialog once it shows. */
	interface Answer {
		/**
		 * Called once, on the first visible shell whose title matches.
		 */
		void answer(Shell s);
	}

	/** Answers the dialog with this title: types the text, if any, then presses its first button. */
	static void answerLater(String title, final String text) {
		whenShown(title, new Answer() {
			public void answer(Shell s) {
				List l = new ArrayList();
				// With null text nothing is typed, as for a confirmation dialog; otherwise only
				// the first Text under the shell is filled.
				if (text != null) {
					find(s, Text.class, l);
					((Text) l.get(0)).setText(text);
					// The list is cleared because find appends; without this, get(0) below would
					// return the Text instead of the toolbar.
					l.clear();
				}
				// The dialog's first button is item 0 of its first toolbar.
				find(s, ToolBar.class, l);
				((ToolBar) l.get(0)).getItem(0).notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	static Object getQuietly(Object o, String name) {
		try {
			return get(o, name);
		} catch (Exception e) {
			// Any failure, including a missing field, yields null.
			return null;
		}
	}

	static Table fileTable() throws Exception {
		// The current chooser's private file table; its rows carry their file path as data.
		return (Table) get(TextToolsApp2.cadSelection, "fileTable");
	}

	/** Selects the row whose path ends with the name and double-clicks it. */
	static void openRow(String name) throws Exception {
		Table t = fileTable();
		for (int i = 0; i < t.getItemCount(); i++)
			if (((String) t.getItem(i).getData()).endsWith(name)) t.setSelection(i);
		// DefaultSelection stands in for the double-click that opens the selected row.
		t.notifyListeners(SWT.DefaultSelection, new Event());
	}

	static Object browser() throws Exception {
		// The editor object stored in the data of the frame's selected tab.
		CTabFolder tabs = (CTabFolder) get(frame, "tabFolder");
		return get(tabs.getSelection().getData(), "editor");
	}

	static TreeItem item(TreeItem ti, String label) {
		// A label match uses contains, so "[2] BOLT" also finds the item once it shows "[2]
		// BOLT*".
		if (ti.getText().contains(label)) return ti;
		for (TreeItem c : ti.getItems()) {
			TreeItem hit = item(c, label);
			if (hit != null) return hit;
		}
		return null;
	}

	static void select(Object treeView, String label) throws Exception {
		Tree t = (Tree) get(treeView, "tree");
		// Searches only under the first top-level item; the Selection event is sent because
		// setting the selection from code does not notify listeners.
		t.setSelection(item(t.getItems()[0], label));
		t.notifyListeners(SWT.Selection, new Event());
	}

	static int row(Object model, String name) {
		ParamsModel m = (ParamsModel) model;
		// Column 5 holds the parameter name; the search starts at row 1.
		for (int r = 1; r < m.getRowCount(); r++)
			if (name.equals(m.getLineValue(5, r))) return r;
		return -1;
	}

	static String value(Object model, String name) {
		int r = row(model, name);
		// Column 7 is the value cell; null when no row carries the name.
		return r < 0 ? null : (String) ((ParamsModel) model).getLineValue(7, r);
	}

	static Object openDrawing(String dir) throws Exception {
		// Opens the chooser, steps into the folder when one is given, then opens frame.mdraw.xml
		// and returns the browser's host, which the tests use as the tree view.
		frame.handleCommand(new ToolEvent(frame, 409));
		if (dir != null) openRow(dir);
		openRow("frame.mdraw.xml");
		return get(browser(), "host");
	}

	@Test
	public void chooserGoesUpFiltersAndMakesAndDeletesFolders() throws Exception {
		frame.handleCommand(new ToolEvent(frame, 409));
		FileChooser fc = TextToolsApp2.cadSelection;
		// The chooser starts in the mockup folder, which the sample home fills with four entries.
		assertEquals(TextToolsApp2.mockupDir, get(fc, "currentDir"));
		Table t = fileTable();
		assertEquals(4, t.getItemCount());
		// The assemblies filter leaves one row; the all filter brings back the full list.
		click(get(fc, "assembliesButton"));
		assertEquals(1, t.getItemCount());
		click(get(fc, "allButton"));

		// The answer is scheduled before the click, because the click blocks in the dialog's loop
		// until it closes.
		answerLater("Новый каталог", "newdir");
		click(get(fc, "newFolderButton"));
		File dir = new File(TextToolsApp2.mockupDir, "newdir");
		assertTrue(dir.isDirectory());
		// The new folder is created and entered, and it lists nothing.
		assertTrue(((String) get(fc, "currentDir")).endsWith("newdir"));
		assertEquals(0, t.getItemCount());
		click(get(fc, "upButton"));
		// Going up shows the four entries plus the new folder.
		assertEquals(5, t.getItemCount());

		selectRow(t, "newdir");
		// The warning's first button confirms the delete.
		answerLater("Предупреждение!", null);
		click(get(fc, "deleteButton"));
		assertFalse(dir.exists());
		assertEquals(4, t.getItemCount());
	}

	static void selectRow(Table t, String name) {
		for (int i = 0; i < t.getItemCount(); i++)
			if (((String) t.getItem(i).getData()).endsWith(name)) t.setSelection(i);
		// Like openRow, but sends a plain Selection, so nothing is opened.
		t.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void openedDrawingShowsItsTreeAndParameters() throws Exception {
		Object tv = openDrawing(null);
		assertEquals("frame*", ((CTabFolder) get(frame, "tabFolder")).getSelection().getText());
		TreeItem root = (TreeItem) get(tv, "rootItem");
		assertEquals("FRAME*", root.getText());
		assertNotNull(item(root, "[2] BOLT"));
		assertNotNull(item(root, "[1] M8"));
		// The item panel's main model shows the drawing's SHEET parameter.
		assertEquals("1", value(get(get(tv, "itemPanel"), "mainModel"), "SHEET"));
	}

	/** Types a value into the value cell (column 7) of a parameter, as the cell editor does. */
	static void edit(GridTable table, String name, String text) {
		int r = row(table.getModel(), name);
		// Focus, then open the editor, then type into the Text under the table; closeEditor(true)
		// commits the text.
		table.setFocusCell(7, r, true);
		table.openEditor(7, r);
		List l = new ArrayList();
		find(table, Text.class, l);
		((Text) l.get(0)).setText(text);
		table.closeEditor(true);
	}

	@Test
	public void eachComponentInstanceHasItsOwnTab() throws Exception {
		Object tv = openDrawing(null);
		select(tv, "[2] BOLT");
		Object panel = get(tv, "itemPanel");
		assertEquals("0.05", value(get(panel, "mainModel"), "MASS"));
		// Each tab's data is an array with the instance's model at index 1 and its table at index
		// 2; BOLT has two instances.
		CTabItem[] tabs = ((CTabFolder) get(panel, "tabFolder")).getItems();
		assertEquals(2, tabs.length);
		assertEquals("1", value(((Object[]) tabs[0].getData())[1], "POS"));
		assertEquals("2", value(((Object[]) tabs[1].getData())[1], "POS"));
		// a value typed into the first instance's tab stays in that instance
		edit((GridTable) ((Object[]) tabs[0].getData())[2], "POS", "5");
		assertEquals("5", value(((Object[]) tabs[0].getData())[1], "POS"));
		assertEquals("2", value(((Object[]) tabs[1].getData())[1], "POS"));
		// a changed value of the part marks its node
		assertEquals("[2] BOLT", item((TreeItem) get(tv, "rootItem"), "[2] BOLT").getText());
		edit((GridTable) get(panel, "mainTable"), "MASS", "0.06");
		assertEquals("[2] BOLT*", item((TreeItem) get(tv, "rootItem"), "[2] BOLT").getText());
	}

	@Test
	public void documentsAreCreatedFromTemplateAndHereAndDeleted() throws Throwable {
		// A template named tmpl is saved first, so the "Создать из шаблона" dialog has a row to
		// pick.
		TemplateEngine te = new TemplateEngine("document");
		te.model.fileName = "tmpl";
		((com.dravilix.ttools.model.Document2) te.model).getCurrentPage();
		te.save();
		final Object tv = openDrawing(null);
		Object bp = browser();
		final ToolListener bar = (ToolListener) get(bp, "toolbar");
		final Object docs = get(bp, "modelPanel");
		bar.onEvent(new ToolEvent(bar, 503));
		// The toolbar event gives the drawing one document in the document tree.
		assertEquals(1, ((TreeItem) get(docs, "rootItem")).getItemCount());
		// the new document opens its preview, whose own event loop runs until it is closed: the
		// next clicks happen inside it, as they do for a user
		final Throwable[] failure = { null };
		// asyncExec runs the steps from the display loop, so they continue inside the preview's
		// own loop.
		TextToolsApp2.display.asyncExec(new Runnable() {
			public void run() {
				try {
					// Registered before the event below opens the dialog; the answer picks the
					// first template row.
					whenShown("Создать из шаблона", new Answer() {
						public void answer(Shell sh) {
							List l = new ArrayList();
							find(sh, Table.class, l);
							Table t = (Table) l.get(0);
							t.setSelection(0);
							t.notifyListeners(SWT.DefaultSelection, new Event());
						}
					});
					bar.onEvent(new ToolEvent(bar, 502));
					TreeItem root = (TreeItem) get(docs, "rootItem");
					// A second document now sits in the tree; selecting the first sets docView,
					// and the next event leaves one document again.
					assertEquals(2, root.getItemCount());
					Tree tree = (Tree) get(docs, "tree");
					tree.setSelection(root.getItem(0));
					tree.notifyListeners(SWT.Selection, new Event());
					assertNotNull(get(tv, "docView"));
					bar.onEvent(new ToolEvent(bar, 110));
					assertEquals(1, ((TreeItem) get(docs, "rootItem")).getItemCount());
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					// Runs whether the steps pass or fail.
					frame.openEngine(null);
				}
			}
		});
		while (TextToolsApp2.display.readAndDispatch());
		// The loop has drained all pending work, so any captured failure surfaces here.
		if (failure[0] != null) throw failure[0];
	}

	/** Once the save chooser shows, goes into the folder and applies (or cancels, should that fail). */
	static void saveInto(final FileChooser opener, final String dir) {
		TextToolsApp2.display.timerExec(200, new Runnable() {
			public void run() {
				FileChooser fc = TextToolsApp2.cadSelection;
				// While the current chooser is still the one that opened the drawing, the save
				// chooser has not appeared, so polling continues.
				if (fc == opener) {
					saveInto(opener, dir);
					return;
				}
				try {
					openRow(dir);
					// Steps into the folder, then applies the save there.
					click(get(fc, "applyButton"));
				} catch (Exception e) {
					e.printStackTrace();
					((Shell) getQuietly(fc, "shell")).dispose();
				}
			}
		});
	}

	@Test
	public void savedFilesCarryTheHashAndReadBackTheSame() throws Exception {
		// The out folder is made first, so the save chooser lists it.
		new File(TextToolsApp2.mockupDir, "out").mkdirs();
		openDrawing(null);
		// two documents of the drawing are stored one after the other
		CadEngine drawing = (CadEngine) get(browser(), "docEditor");
		// Two documents are added to the drawing before saving.
		drawing.createDocument();
		drawing.createDocument();
		final FileChooser opener = TextToolsApp2.cadSelection;
		// Scheduled before the command, which shows the save chooser and waits in it.
		saveInto(opener, "out");
		frame.handleCommand(new ToolEvent(frame, 6));
		File[] written = new File(TextToolsApp2.mockupDir, "out").listFiles();
		// Four files are written into out.
		assertEquals(4, written.length);
		for (File f : written) {
			ArrayList rows = TextToolsApp2.readXmlLines(f.getPath());
			// The first line is dropped; the second is the header, which must hold the hash of all
			// the lines after it.
			rows.remove(0);
			String header = (String) rows.remove(0);
			assertTrue(f.getName(), header.contains(TextToolsApp2.computeHash(rows)));
		}
		frame.handleCommand(new ToolEvent(frame, 402));

		// The drawing reopened from out shows both documents, its tree, SHEET and the second
		// instance's POS as before the save.
		Object tv = openDrawing("out");
		assertEquals(2, ((TreeItem) get(get(browser(), "modelPanel"), "rootItem")).getItemCount());
		TreeItem root = (TreeItem) get(tv, "rootItem");
		assertNotNull(item(root, "[1] M8"));
		assertEquals("1", value(get(get(tv, "itemPanel"), "mainModel"), "SHEET"));
		select(tv, "[2] BOLT");
		CTabItem[] tabs = ((CTabFolder) get(get(tv, "itemPanel"), "tabFolder")).getItems();
		assertEquals("2", value(((Object[]) tabs[1].getData())[1], "POS"));
	}

	@Test
	public void closeEndsTheSession() throws Exception {
		openDrawing(null);
		frame.handleCommand(new ToolEvent(frame, 402));
		// Closing leaves no document, no tabs in the frame and a disposed chooser shell.
		assertNull(TextToolsApp2.cadDocument);
		assertEquals(0, ((CTabFolder) get(frame, "tabFolder")).getItemCount());
		assertTrue(((Shell) get(TextToolsApp2.cadSelection, "shell")).isDisposed());
	}
}
