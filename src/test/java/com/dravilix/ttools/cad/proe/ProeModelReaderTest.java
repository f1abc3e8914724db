/*
 * Reads the current drawing of the test session through ProeModelReader and checks the catalog
 * tree built from it: a drawing holding an assembly of four components, parts with their
 * parameters, and family instances whose parameter table shows the family column. The second test
 * exports the read model as mockup files through the reader's view, then opens the written drawing
 * with a ModelManager installed as CAD document, so the mockup side must read back the same
 * assembly. Both tests begin with ProeTestSession.open, which installs a fresh session and reader.
 */
package com.dravilix.ttools.cad.proe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.cad.browser.ParamsModel;
import com.dravilix.ttools.cad.chooser.ModelManager;
import com.dravilix.ttools.cad.model.MockupDocument;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.param.ParamBase;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The current drawing of the session read into catalog elements, and exported as mockup files. */
public class ProeModelReaderTest {
	/**
	 * A fresh folder for each test, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drawingAssemblyPartsAndFamilyInstancesAreRead() throws Exception {
		ProeModelReader reader = ProeTestSession.open();
		CadElement drw = ProeTestSession.read(reader);

		// The read root carries flag 1 and its first child, the assembly, flag 2.
		assertTrue(drw.hasFlag(1));
		CadElement asm = (CadElement) ((CadDrawing) drw).getChildren().get(0);
		assertTrue(asm.hasFlag(2));
		assertEquals("Рама", asm.findEntryAny("NAME").getValue());
		ArrayList comps = ((CadAssembly) asm).getChildren();
		assertEquals(4, comps.size());
		// Only the BOLT_M8X20 component is checked: the first child of that component carries QTY
		// 4.
		for (Object c : comps) {
			CadComponent comp = (CadComponent) c;
			if (comp.assembly.name.equals("BOLT_M8X20|PRT")) {
				CadComponent2 feature = (CadComponent2) comp.getChildren().get(0);
				assertEquals("4", ((ParamBase) feature.findEntryAny("QTY")).getValue());
			}
		}
		CadElement plate = reader.findPart("PLATE|PRT");
		assertEquals("Плита", plate.findEntryAny("NAME").getValue());
		assertEquals("2.35", plate.findEntryAny("MASS").getValue());
		CadElement bolt30 = reader.findPart("BOLT_M8X30|PRT");
		// BOLT_M8X30 is flagged 128 and has its own LENGTH of 30, while BOLT|PRT carries flag 64.
		assertTrue(bolt30.hasFlag(128));
		assertEquals("30", bolt30.findEntryAny("LENGTH").getValue());
		// the instance's parameter table shows its family table column
		if (TextToolsApp2.iconCache == null) TextToolsApp2.initIconCache();
		ParamsModel shown = new ParamsModel(bolt30);
		// Two rows are shown for the instance, the second being LENGTH.
		assertEquals(2, shown.getRowCount());
		assertEquals("LENGTH", shown.getParam(1).name);
		assertTrue(reader.findPart("BOLT|PRT").hasFlag(64));
	}

	@Test
	public void mockupCommandWritesFilesThatTheMockupSessionOpens() throws Exception {
		ProeModelReader reader = ProeTestSession.open();
		// Holds the element carried as the source of a 410 event; the listener must have run
		// before setStructure returns, since read[0] is used right after.
		final CadElement[] read = new CadElement[1];
		reader.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent e) {
				if (e.getCode() == 410) read[0] = (CadElement) e.getSource();
			}
		});
		reader.setStructure(new ToolEvent(this, 408));
		// MainFrame (410) saves the read model's view into the folder that the user picks
		File dir = tmp.newFolder();
		// A new pass is started, as ProeTestSession.read does before each read, and a
		// MockupDocument is put in place as secondary document before the view is saved.
		IdGenerator.counter++;
		TextToolsApp2.secondaryCadDocument = new MockupDocument();
		reader.getView(read[0]).save(dir.getPath() + TextToolsApp2.SEP);

		assertTrue(new File(dir, "frame.mdraw.xml").exists());
		assertTrue(new File(dir, "plate.mpart.xml").exists());
		// opened in the mockup session (MainFrame 409, then a file picked: 405)
		ModelManager mockup = new ModelManager();
		// The ModelManager becomes the CAD document before it opens the written files.
		TextToolsApp2.cadDocument = mockup;
		mockup.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent e) {
				if (e.getCode() == 405) read[0] = (CadElement) e.getSource();
			}
		});
		// The event's source is the path of the drawing written above; 405 opens it and the second
		// listener replaces read[0] with the mockup's drawing.
		mockup.setStructure(new ToolEvent(dir.getPath() + TextToolsApp2.SEP + "frame.mdraw.xml", 405));
		CadElement asm = (CadElement) ((CadDrawing) read[0]).getChildren().get(0);
		assertEquals("Рама", asm.findEntryAny("NAME").getValue());
		// The mockup assembly keeps all four components, as the session's did.
		assertEquals(4, ((CadAssembly) asm).getChildren().size());
	}
}
