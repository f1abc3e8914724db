/*
 * Drives the main window on the default Display. Each test builds a MainFrame over a fresh copy of
 * the test home, clicks menu items by firing Selection events, and checks the shells, widgets and
 * flags that result. The static state of TextToolsApp2 and the shells already open are captured
 * when the instance is built and restored after each test, so later tests start from the same
 * state. loopUntil runs the event loop for work that completes asynchronously: the exit, the help
 * shell and the page load.
 */
package com.dravilix.ttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window (Itt): its menus, toolbar, tab folder and status line, Выход, О программе and
 * Справка, on a copy of the sample texttools_home.
 */
public class MainWindowTest {

	/**
	 * JUnit builds a fresh instance for each test, so these are captured before start replaces
	 * them, and restore puts them back.
	 */
	private final Shell oldShell = TextToolsApp2.mainShell;
	private final GC oldGc = TextToolsApp2.gc;
	private final MainFrame oldFrame = TextToolsApp2.mainFrame;
	/**
	 * These are the shells that existed before the test; restore disposes any others.
	 */
	private final List<Shell> oldShells = java.util.Arrays.asList(Display.getDefault().getShells());
	private MainFrame frame;

	@Before
	public void start() throws Exception {
		TestHome.copy("mwt");
		// This creates the display on this thread, if there is none yet, before MainFrame uses it.
		Display.getDefault();
		// as Itt.main
		TextToolsApp2.mainFrame = frame = new MainFrame();
	}

	@After
	public void restore() {
		for (Shell s : Display.getDefault().getShells())
			if (!oldShells.contains(s))
				s.dispose();
		TextToolsApp2.exitRequested = false;
		TextToolsApp2.verboseLog = false;
		TextToolsApp2.initIconCache();
		TextToolsApp2.mainShell = oldShell;
		TextToolsApp2.gc = oldGc;
		TextToolsApp2.mainFrame = oldFrame;
	}

	/**
	 * This is a depth-first search for a leaf item. Cascade items are searched through but never
	 * returned, so "Справка" finds the leaf under the Справка menu, not the menu itself.
	 */
	static MenuItem item(Menu m, String text) {
		for (MenuItem i : m.getItems()) {
			if (i.getText().equals(text) && i.getMenu() == null)
				return i;
			if (i.getMenu() != null && item(i.getMenu(), text) != null)
				return item(i.getMenu(), text);
		}
		return null;
	}

	/**
	 * Flattens the menu tree into nested brackets such as [Файл[Открыть]]; a separator has no text
	 * and shows as [].
	 */
	static String texts(Menu m) {
		String s = "";
		for (MenuItem i : m.getItems())
			s += "[" + i.getText() + (i.getMenu() != null ? texts(i.getMenu()) : "") + "]";
		return s;
	}

	static void click(MenuItem i) {
		// notifyListeners would run a disabled item's listeners too, so a disabled item fails here
		// instead.
		assertTrue(i.getText(), i.isEnabled());
		i.notifyListeners(SWT.Selection, new Event());
	}

	static void collect(Composite c, Class type, List found) {
		for (Control x : c.getChildren()) {
			if (type.isInstance(x))
				found.add(x);
			if (x instanceof Composite)
				collect((Composite) x, type, found);
		}
	}

	/**
	 * Returns a top-level shell with this title that is not the main shell, or null.
	 */
	Shell shell(String title) {
		for (Shell s : Display.getDefault().getShells())
			if (s.getText().equals(title) && s != frame.mainShell)
				return s;
		return null;
	}

	/** A condition that the event loop waits for. */
	interface Condition {
		boolean holds();
	}

	/** Runs the event loop until cond holds or 10 s have passed. */
	static void loopUntil(Condition cond) {
		Display d = Display.getDefault();
		// After 10 s the loop just ends; the test's own assertions then report what did not
		// happen.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.holds() && System.currentTimeMillis() < end)
			if (!d.readAndDispatch())
				d.sleep();
	}

	@Test
	public void opensWithMenusToolbarTabsAndStatusAndExitEndsTheLoop() {
		Shell shell = frame.mainShell;
		assertTrue(shell.isVisible());
		Menu bar = shell.getMenuBar();
		assertNotNull("the menu bar sits on the shell", bar);
		assertEquals("[Файл[Новый[Документ][Формат][Блок]][Открыть][][Выход]]"
				+ "[CAD[Запуск Pro/Engineer][Закрыть Pro/Engineer][][Запуск макета][Закрыть макет]]"
				+ "[Справка[О программе][Справка]]", texts(bar));
		List bars = new ArrayList();
		collect(frame.contentArea, ToolBar.class, bars);
		assertTrue(((ToolBar) bars.get(0)).getItemCount() > 0);
		assertNotNull(frame.statusCanvas);
		// No tab shows at first; the three New items below add one tab each.
		assertFalse(frame.tabFolder.getVisible());

		click(item(bar, "Документ"));
		click(item(bar, "Формат"));
		click(item(bar, "Блок"));
		assertEquals(3, frame.tabFolder.getItemCount());

		// Itt's loop, ended by Выход
		final MenuItem exit = item(bar, "Выход");
		// Выход is clicked from a timer inside the running loop, so loopUntil can watch for the
		// exit flag.
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				click(exit);
			}
		});
		loopUntil(new Condition() {
			public boolean holds() {
				return TextToolsApp2.exitRequested;
			}
		});
		assertTrue(TextToolsApp2.exitRequested);
		assertTrue(shell.isDisposed());
	}

	@Test
	public void aboutShowsDashesWithoutLicenceFile() {
		click(item(frame.mainShell.getMenuBar(), "О программе"));
		Shell about = shell("О программе");
		assertNotNull(about);
		List labels = new ArrayList();
		collect(about, Label.class, labels);
		String s = "";
		for (Object l : labels)
			s += ((Label) l).getText() + "|";
		assertTrue(s, s.startsWith("Ides TextTools v1.1.0|"));
		assertTrue(s, s.contains("Лицензия"));
		// the host id (no ipconfig here) and the five licence fields
		assertTrue(s, s.contains("|PC HostID|-||Лицензия||HostID|-|Тип|-|Номер|-|Версия|-|Владелец|-|"));
	}

	@Test
	public void helpOpensIndexInBrowser() {
		click(item(frame.mainShell.getMenuBar(), "Справка"));
		loopUntil(new Condition() {
			public boolean holds() {
				// The help shell appears asynchronously, so the test waits for it and then for the
				// browser to load the page.
				return shell("TextTools v1.1.0") != null;
			}
		});
		Shell help = shell("TextTools v1.1.0");
		assertNotNull(help);
		List browsers = new ArrayList();
		collect(help, Browser.class, browsers);
		final Browser b = (Browser) browsers.get(0);
		loopUntil(new Condition() {
			public boolean holds() {
				return b.getText().contains("TextTools v1.1.0");
			}
		});
		assertTrue(b.getUrl(), b.getUrl().endsWith("help/index.htm"));
		assertTrue(b.getText().contains("Файл &gt; Новый"));
	}
}
