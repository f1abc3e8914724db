package com.dravilix.ttools.cad.proe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.Itt;
import com.dravilix.ttools.TestHome;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.ptc.pfc.pfcGlobal.SessionFile;
import com.ptc.pfc.pfcGlobal.pfcGlobal;
import com.ptc.pfc.pfcSession.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The CAD host starts the plug-in (SyncProe.start) and clicks its editor command. */
public class SyncProeTest {

	@Test
	public void startRegistersCommandsAndEditorCommandReadsCurrentModel() throws Exception {
		String home = TextToolsApp2.texttoolsHome;
		String homeProperty = System.getProperty(TextToolsApp2.HOME_PROPERTY);
		TestHome.copy("spt");
		System.setProperty(SessionFile.PROPERTY, ProeTestSession.path());
		ProeTestSession.open();
		TextToolsApp2.cadDocument = null;
		Session session = pfcGlobal.GetProESession();
		final CadElement[] read = new CadElement[1];
		try {
			// started by AsyncTextSession.connect: that registers the menus itself
			session.arguments().add("-" + AsyncTextSession.ASYNC_TAG);
			SyncProe.start();
			try {
				session.runCommand("ProeTextToolsEditor");
				fail("registered by a start that AsyncTextSession made");
			} catch (IllegalArgumentException e) {
				// no such command
			}
			session.arguments().clear();

			SyncProe.start();

			// TextTools already runs on its worker thread (the tests keep their one Display); the
			// tab that opens on 405 lets the command return, as MainFrame does when it is hidden
			CommandBase.textTools = new Itt();
			CommandBase.textTools.started = true;
			IdGenerator.worker = Thread.currentThread();
			TextToolsApp2.cadDocument.addChangeListener(new ChangeListener() {
				public void changed(ToolEvent e) {
					if (e.getCode() == 405) {
						read[0] = (CadElement) e.getSource();
						TextToolsApp2.verboseLog = true;
					}
				}
			});

			session.runCommand("ProeTextToolsEditor");
		} finally {
			TextToolsApp2.busy = false;
			IdGenerator.worker = null;
			TextToolsApp2.texttoolsHome = home;
			if (homeProperty == null) System.clearProperty(TextToolsApp2.HOME_PROPERTY);
			else System.setProperty(TextToolsApp2.HOME_PROPERTY, homeProperty);
		}
		assertEquals("FRAME|DRW", read[0].name);
	}

	@Test
	public void startWithoutConfigShowsItsMessage() throws Exception {
		// the host starts the plug-in with a texttools_home that has no config.itt
		File empty = Files.createTempDirectory("spt").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-D" + TextToolsApp2.HOME_PROPERTY + "=" + empty, "-D" + SessionFile.PROPERTY + "=" + ProeTestSession.path(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
				"com.dravilix.ttools.host.ExampleHost").redirectErrorStream(true).start();
		// the message waits for its OK; a crash would end the host
		if (p.waitFor(8, TimeUnit.SECONDS)) {
			fail(new String(p.getInputStream().readAllBytes(), "UTF-8"));
		}
		p.destroyForcibly().waitFor();
	}
}
