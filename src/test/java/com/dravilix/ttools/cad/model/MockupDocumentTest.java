/*
 * Exercises MockupDocument on the sample mockup files under src/main/home/mockup, with each test
 * starting from a fresh document installed as CadFiles.document next to a new CadEngines. Opening
 * a drawing is expected to pull in the assembly and parts it references, and a second open of a
 * file refills the same part object while edits to family instances (flag 128) survive. Saving
 * writes a header holding a hash of the rows after it. A file is written only once per pass, so
 * the save test sets IdGenerator.counter apart from the part's level field before each save.
 */
package com.dravilix.ttools.cad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.cad.chooser.CadFiles;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadEngines;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.junit.Before;
import org.junit.Test;

/**
 * Reading and writing mockup files, on the samples shipped in home/mockup.
 */
public class MockupDocumentTest {

	/**
	 * The path is absolute and ends in a separator, so file names can be appended directly; it is
	 * resolved against the working directory, so the tests find the samples only when run from the
	 * project root.
	 */
	static final String DIR = new File("src/main/home/mockup").getAbsolutePath() + File.separator;

	MockupDocument doc;

	@Before
	public void newDocument() {
		// Each test replaces the shared static display, engine and CadFiles.document, so a
		// document left by one test does not carry into the next.
		TextToolsApp2.display = Display.getDefault();
		TextToolsApp2.cadEngine = new CadEngines();
		doc = new MockupDocument();
		CadFiles.document = doc;
	}

	/** The check that readModelFile makes: the header holds the hash of the rows after it. */
	static boolean hashMatches(File f) {
		ArrayList rows = TextToolsApp2.readXmlLines(f.getPath());
		rows.remove(0);
		String header = (String) rows.remove(0);
		return header.contains(TextToolsApp2.computeHash(rows));
	}

	@Test
	public void extensionPicksTheKindAndReferencedFilesAreLoaded() {
		// The .mdraw.xml extension makes open return a drawing (an ElementData with flag 1); the
		// assembly and the nut it references are then found by name without being opened here.
		MockupEditor drw = doc.open(DIR + "frame.mdraw.xml");
		assertTrue(drw instanceof ElementData && drw.hasFlag(1));
		ListData asm = (ListData) doc.findPart("FRAME|ASM");
		assertTrue(asm.hasFlag(2));
		assertEquals(3, asm.components.size());
		// The third component is a Link whose parent is a CompData flagged 128, while the NUT|PRT
		// part carries flag 64.
		Link nut = (Link) asm.components.get(2);
		assertTrue(nut.parent instanceof CompData && nut.parent.hasFlag(128));
		assertTrue(doc.findPart("NUT|PRT").hasFlag(64));
		// Parts can also be looked up by file name, and MASS comes back as the string 0.05 from
		// bolt.mpart.xml.
		assertEquals("0.05", doc.findPart("bolt.mpart.xml").findParam("MASS").getValue());
	}

	@Test
	public void aNewOpenReloadsOlderPartsButNotInstances() {
		CadElement bolt = doc.open(DIR + "bolt.mpart.xml");
		bolt.findParam("MASS").setValue("9");
		doc.open(DIR + "nut.mpart.xml");
		CadElement m8 = doc.findPart("M8|NUT");
		m8.findParam("SIZE").setValue("M9");

		// a new open: the part is reloaded in place, the instance (flag 128) is not
		assertSame(bolt, doc.open(DIR + "bolt.mpart.xml"));
		// The MASS edit to 9 is gone because the same object was refilled from the file, while the
		// M8 instance keeps M9 since it was not reloaded.
		assertEquals("0.05", bolt.findParam("MASS").getValue());
		assertEquals("M9", doc.findPart("M8|NUT").findParam("SIZE").getValue());
	}

	@Test
	public void saveWritesTheHashHeaderOncePerPass() throws Exception {
		// Every shipped sample must pass the header check before anything is saved, so a failure
		// here concerns the samples rather than save.
		for (File f : new File(DIR).listFiles()) assertTrue(f.getName(), hashMatches(f));

		MockupEditor bolt = doc.open(DIR + "bolt.mpart.xml");
		bolt.findParam("MASS").setValue("0.07");
		String out = Files.createTempDirectory("mdt").toString() + File.separator;
		// a save pass other than the load count, which the part holds in the same field
		IdGenerator.counter = bolt.level + 1;
		// The first save in this pass writes bolt.mpart.xml with the edited MASS 0.07 and a new
		// hash header into the temp folder.
		bolt.save(out);
		File f = new File(out + "bolt.mpart.xml");
		assertTrue(f.exists() && hashMatches(f));
		assertTrue(TextToolsApp2.readFileUtf8(f.getPath()).contains("<value>0.07</value>"));

		// With the file deleted, a second save under the same counter writes nothing; only after
		// the counter moves on does a save write the file again.
		f.delete();
		bolt.save(out);
		assertFalse(f.exists());
		IdGenerator.counter++;
		bolt.save(out);
		assertTrue(f.exists());
	}
}
