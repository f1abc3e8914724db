package com.dravilix.ttools.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The setup wizard against a load point (bin/*.psf), a start point (config.pro) and a texttools_home
 * made in a temp folder: install, remove, and a load point without a product file.
 */
public class SetupWizardTest {

	static final String PSF = "ENV=PRO_DIRECTORY=x\nPRODUCT=Pro/ENGINEER\nRUN=proe\n";
	static final String CONFIG_PRO = "display_mode hiddenvis\n";

	private final Shell oldShell = TextToolsApp2.mainShell;
	private final String oldHome = TextToolsApp2.texttoolsHome;
	private Path home, loadPoint, startPoint, psf;
	private SetupWizardPage w;

	@Before
	public void makeFolders() throws Exception {
		Path tmp = Files.createTempDirectory("swt");
		home = Files.createDirectories(tmp.resolve("home"));
		Files.copy(Paths.get("src/main/home/config.itt"), home.resolve("config.itt"));
		loadPoint = Files.createDirectories(tmp.resolve("lp"));
		// the wizard looks for this Windows sub-path as one name
		Files.createFile(loadPoint.resolve("i486_nt\\obj\\pro_comm_msg.exe"));
		psf = Files.createDirectories(loadPoint.resolve("bin")).resolve("proe1.psf");
		Files.write(psf, PSF.getBytes());
		startPoint = Files.createDirectories(tmp.resolve("sp"));
		Files.write(startPoint.resolve("config.pro"), CONFIG_PRO.getBytes());
		System.setProperty(TextToolsApp2.HOME_PROPERTY, home.toString());
		Display.getDefault();
	}

	@After
	public void restore() {
		if (w != null && !w.shell.isDisposed())
			w.shell.dispose();
		TextToolsApp2.exitRequested = false;
		TextToolsApp2.mainShell = oldShell;
		TextToolsApp2.texttoolsHome = oldHome;
	}

	/** Types a path into the page's path field. */
	void type(Path p) {
		w.pathText.setText(p.toString());
		w.pathText.notifyListeners(SWT.KeyUp, new Event());
	}

	void next(int page) {
		assertTrue("next on page " + w.currentStep, w.nextItem.getEnabled());
		w.nextItem.notifyListeners(SWT.Selection, new Event());
		assertEquals(page, w.currentStep);
	}

	String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("\r", "");
	}

	/** Install: pages 0, 1, 2, 3, 5 and Готово. */
	void install() {
		w = new SetupWizardPage();
		type(loadPoint);
		next(1);
		type(startPoint);
		next(2);
		next(3);
		next(5);
		next(99);
		assertTrue(TextToolsApp2.exitRequested);
		w.shell.dispose();
		TextToolsApp2.exitRequested = false;
	}

	@Test
	public void installWritesProductBatchConfigItt() throws Exception {
		install();
		String h = home.toString();
		assertTrue(read(psf).startsWith(PSF + "\n//----- TextTools start -----\nENV=TEXTTOOLS_HOME=" + h + "\nENV=CLASSPATH+="));
		assertTrue(read(home.resolve("itt.bat")).contains("com.dravilix.ttools.Itt"));
		String itt = read(home.resolve("config.itt"));
		assertTrue(itt, itt.contains("\ncadcmd proe1\n"));
		assertTrue(itt, itt.contains("\ncad_home " + loadPoint + "\n"));
		assertTrue(itt, itt.contains("!---ProE setup start-----\nstart_delay no\nuse_pro_jre no\ncad_startpoint " + startPoint
				+ "\nconfig_pro 1\n"));
		String pro = read(startPoint.resolve("config.pro"));
		assertTrue(pro, pro.startsWith(CONFIG_PRO + "!-----------------------------------------TextTools start"));
		assertTrue(pro, pro.contains("\ntoolkit_registry_file " + h + File.separator + "itt_start.dat\n!toolkit_registry_file "));
		assertTrue(pro, pro.contains("\nmapkey itto @MAPKEY_LABELTextToolsOpen;\\\n"));
	}

	@Test
	public void removeTakesTheLinesOutAgain() throws Exception {
		install();
		w = new SetupWizardPage();
		for (Control c : w.pageContent.getChildren())
			if (c instanceof Button && ((Button) c).getText().equals("Удалить настройки TextTools"))
				c.notifyListeners(SWT.Selection, new Event());
		next(1);
		next(4);
		next(5);
		next(99);
		assertEquals(PSF + "\n", read(psf));
		assertEquals(CONFIG_PRO, read(startPoint.resolve("config.pro")));
		// the second run replaced the setup section of config.itt
		assertEquals(2, read(home.resolve("config.itt")).split("\ncad_startpoint ").length);
	}

	@Test
	public void installOnEmptyConfigItt() throws Exception {
		Files.write(home.resolve("config.itt"), new byte[0]);
		install();
		assertTrue(read(home.resolve("config.itt")).startsWith("cadcmd proe1\ncadname Pro/Engineer\ncad_home " + loadPoint
				+ "\n!---ProE setup start-----\n"));
	}

	@Test
	public void loadPointWithoutProductWritesNothing() throws Exception {
		Files.delete(psf);
		String itt = read(home.resolve("config.itt"));
		w = new SetupWizardPage();
		type(loadPoint.resolve("none"));
		assertFalse("no pro_comm_msg.exe", w.nextItem.getEnabled());
		type(loadPoint);
		next(1);
		type(startPoint);
		next(2);
		next(3);
		// no product to choose
		assertFalse(w.nextItem.getEnabled());
		w.exitItem.notifyListeners(SWT.Selection, new Event());
		assertTrue(TextToolsApp2.exitRequested);
		assertEquals(itt, read(home.resolve("config.itt")));
		assertEquals(CONFIG_PRO, read(startPoint.resolve("config.pro")));
		assertFalse(Files.exists(home.resolve("itt.bat")));
	}
}
