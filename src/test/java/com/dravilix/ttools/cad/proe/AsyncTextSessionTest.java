/*
 * Drives the standalone CAD connection through MainFrame commands: 401 starts and connects,
 * leaving ProeTextTools.handler and ProeTextTools.session set, 402 closes the session, and a CAD
 * exit queued on the session is reported to handler listeners as code 404. The class fixture loads
 * the native library, copies the ats test home, points SessionFile.PROPERTY at ProeTestSession's
 * session file and builds one MainFrame that both tests share. Each static it replaces is saved
 * first and put back afterwards, so later tests see the application state they expect.
 */
package com.dravilix.ttools.cad.proe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.MainFrame;
import com.dravilix.ttools.TestHome;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.ptc.pfc.pfcGlobal.SessionFile;
import com.ptc.pfc.pfcSession.Session;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Standalone: CAD > Запуск (401) starts the CAD and connects to it; Закрыть (402) or the CAD's exit ends it. */
public class AsyncTextSessionTest {
	/**
	 * Copies of the application's statics, taken before setup changes them and restored in
	 * closeMainFrame.
	 */
	static MainFrame frame, oldFrame;
	static String home, homeProperty;
	static Shell oldShell;
	static GC oldGc;

	@BeforeClass
	public static void openMainFrame() throws Exception {
		// the CAD's native library (an empty one for the stand-in) must be on java.library.path, or
		// 401 stops in a dialog
		System.loadLibrary("pfcasyncmt");
		home = TextToolsApp2.texttoolsHome;
		oldFrame = TextToolsApp2.mainFrame;
		oldShell = TextToolsApp2.mainShell;
		oldGc = TextToolsApp2.gc;
		homeProperty = System.getProperty(TextToolsApp2.HOME_PROPERTY);
		TestHome.copy("ats");
		System.setProperty(SessionFile.PROPERTY, ProeTestSession.path());
		ProeTestSession.open();
		frame = new MainFrame();
		TextToolsApp2.mainFrame = frame;
	}

	@AfterClass
	public static void closeMainFrame() {
		// Disposal and the restores are skipped when setup stopped before the frame was built.
		if (frame == null) return;
		frame.mainShell.dispose();
		// Flags that closing the frame can leave set are cleared and the icon cache is rebuilt, so
		// later tests start from defaults.
		TextToolsApp2.exitRequested = false;
		TextToolsApp2.verboseLog = false;
		TextToolsApp2.initIconCache();
		TextToolsApp2.mainFrame = oldFrame;
		TextToolsApp2.mainShell = oldShell;
		TextToolsApp2.gc = oldGc;
		TextToolsApp2.texttoolsHome = home;
		// A property that was absent before is cleared rather than set back, since
		// System.setProperty rejects a null value.
		if (homeProperty == null) System.clearProperty(TextToolsApp2.HOME_PROPERTY);
		else System.setProperty(TextToolsApp2.HOME_PROPERTY, homeProperty);
	}

	@Test
	public void startConnectsAndCloseDisconnects() throws Exception {
		frame.handleCommand(new ToolEvent(frame, 401));

		AsyncTextSession handler = ProeTextTools.handler;
		Session session = ProeTextTools.session;
		assertTrue(TextToolsApp2.cadConnected);
		// the open command is only registered in the CAD's own start (SyncProe)
		try {
			// runCommand throws IllegalArgumentException for an unregistered command, so reaching
			// fail means the external start registered it.
			session.runCommand("ProeTextToolsOpen");
			fail("registered by the external program's start");
		} catch (IllegalArgumentException e) {
			// no such command
		}
		// The handler is still running after the start; 402 must set finished and clear the
		// session.
		assertFalse(handler.finished);

		frame.handleCommand(new ToolEvent(frame, 402));

		assertTrue(handler.finished);
		assertNull(ProeTextTools.session);
	}

	@Test
	public void exitOfTheCadIsReportedOnce() throws Exception {
		frame.handleCommand(new ToolEvent(frame, 401));
		// A one-element array lets the anonymous listener count events, as it can only capture
		// final locals.
		final int[] ends = new int[1];
		ProeTextTools.handler.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent e) {
				if (e.getCode() == 404) ends[0]++;
			}
		});

		// Queues an exit on the session, as if the CAD had been closed from its own side.
		ProeTextTools.session.queue("exit");

		// the handler thread polls the CAD; its 404 reaches MainFrame on this (the UI) thread
		long end = System.currentTimeMillis() + 5000;
		// The SWT queue is pumped for up to 5 seconds until a 404 has arrived and the handler has
		// finished, sleeping 20 ms whenever nothing is waiting.
		while (System.currentTimeMillis() < end && !(ends[0] > 0 && ProeTextTools.handler.finished)) {
			if (!TextToolsApp2.display.readAndDispatch()) Thread.sleep(20);
		}
		// A further half second of dispatch gives a second 404 time to arrive, so the count check
		// can catch a duplicate report.
		end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			if (!TextToolsApp2.display.readAndDispatch()) Thread.sleep(20);
		}
		assertEquals(1, ends[0]);
		assertNull(TextToolsApp2.cadDocument);
		assertTrue(ProeTextTools.handler.finished);
	}
}
