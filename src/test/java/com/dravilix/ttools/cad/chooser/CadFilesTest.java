/*
 * Saves a mockup part node through CadFiles.saveNode and checks the model behind it. The node gets
 * two entries: MASS with the PDM tick and OLD with the delete mark (editable), then is flagged;
 * after the save the model keeps MASS with its tick, both model and node have dropped OLD, and the
 * model's lines carry the flags value and no trace of OLD.
 */
package com.dravilix.ttools.cad.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.cad.model.CompData;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Saving a part node's parameter entries into its mockup model.
 */
public class CadFilesTest {

	@Test
	public void saveKeepsTheMarksAndDropsEntriesMarkedForDelete() {
		TextToolsApp2.display = Display.getDefault();
		// The progress window is static and is created only when no earlier test made one.
		if (TextToolsApp2.progressWindow == null) TextToolsApp2.progressWindow = new ProgressWindow();
		TextToolsApp2.cadEngine = new CadEngines();
		CompData model = new CompData();
		model.name = "BOLT|PRT";
		BodyNode node = new BodyNode(model);
		node.name = model.name;
		node.addPair(new ModelParam("MASS", 1, "0.05"));
		node.addPair(new ModelParam("OLD", 0, "x"));
		// the PDM tick and the delete mark, as the parameter table sets them on the entries
		node.findEntryAny("MASS").exportToPdm = true;
		node.findEntryAny("OLD").editable = true;
		// The node is flagged as changed before the save.
		node.markFlagged();

		CadFiles.saveNode(node);
		ParamBase mass = model.findParam("MASS");
		assertTrue(mass.exportToPdm);
		assertNull(model.findParam("OLD"));
		assertNull(node.findParam("OLD"));
		// The lines are joined so that one contains check can find the flags element and any
		// leftover mention of OLD.
		String written = String.join("\n", model.toLines());
		assertTrue(written.contains("<flags>128</flags>"));
		assertEquals(-1, written.indexOf("OLD"));
	}
}
