/*
 * Checks that edits on the read catalog elements, once validated and saved through the drawing's
 * document list, reach the session's models: a changed value, a flipped designation, a removed and
 * an added parameter, and one family table cell, while the other row keeps its value. The second
 * test expects loadData to return an empty result and saveData to create no _TextTools_ class on
 * the model's external data.
 */
package com.dravilix.ttools.cad.proe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ParamTable;
import com.ptc.pfc.pfcSolid.Solid;

import org.junit.Test;

/** Save (6) of the parameter tab pushes the edits back into the session's models. */
public class ProeTextToolsTest {

	@Test
	public void saveWritesChangedAddedDeletedDesignatedParamsAndTableCells() throws Exception {
		ProeModelReader reader = ProeTestSession.open();
		CadElement drw = ProeTestSession.read(reader);
		// the parameter tab opened on the drawing (MainFrame, event 405)
		TextToolsApp2.cadEngine.setOwner(drw.docList);
		CadElement plate = reader.findPart("PLATE|PRT");
		plate.findEntryAny("NAME").setValue("Плита стальная");
		ParamBase mass = plate.findEntryAny("MASS");
		// The flag is flipped, and the check after saving expects MASS designated, so the session
		// starts with it undesignated.
		mass.exportToPdm = !mass.exportToPdm;
		// Making OLD editable is the edit that this save turns into a deletion: params.find(OLD)
		// is null afterwards.
		plate.findEntryAny("OLD").editable = true;
		plate.addCopy(new ModelParam("COATING", 0, "Zn"));
		CadElement bolt30 = reader.findPart("BOLT_M8X30|PRT");
		bolt30.findEntryAny("LENGTH").setValue("35");
		// The CAD system name is set only for validate and save and put back right after them.
		String cachedValue = TextToolsApp2.cadSystemName;
		TextToolsApp2.cadSystemName = "Pro/Engineer";
		drw.validate();

		// One save on the document list writes every element changed above.
		drw.docList.save();

		TextToolsApp2.cadSystemName = cachedValue;
		ParamTable params = ((Model) plate.getUserData()).params();
		assertEquals("Плита стальная", params.find("NAME").GetValue().GetStringValue());
		assertTrue(params.find("MASS").GetIsDesignated());
		assertNull(params.find("OLD"));
		assertEquals("Zn", params.find("COATING").GetValue().GetStringValue());
		Solid bolt = (Solid) ProeTextTools.session.findModel("bolt.prt");
		// Only the BOLT_M8X30 row of the LENGTH column takes 35; the BOLT_M8X20 row keeps 20.
		assertEquals(35, bolt.GetCell(bolt.findColumn("LENGTH"), bolt.findRow("BOLT_M8X30")).GetIntValue());
		assertEquals(20, bolt.GetCell(bolt.findColumn("LENGTH"), bolt.findRow("BOLT_M8X20")).GetIntValue());
		// no document numbered the items: the assembly's index table stays
		Model asm = ProeTextTools.session.findModel("frame.asm");
		assertEquals("*$12|1\n<all>$21|2\n*$30|3\n", ProeTextTools.findSlot(ProeTextTools.findClass("_itt_indexes_",
				asm.AccessExternalData()), "s0").GetValue().GetStringValue());
	}

	@Test
	public void blockedLicenceKeepsExternalDataUnreadAndUnwritten() throws Exception {
		ProeModelReader reader = ProeTestSession.open();
		ProeTestSession.read(reader);
		CadElement plate = reader.findPart("PLATE|PRT");
		CadElement asm = reader.findPart("FRAME|ASM");

		// loadData gives nothing for the plate, and saveData leaves no _TextTools_ class on the
		// assembly even after T0 is put into its data.
		assertTrue(ProeTextTools.loadData(plate).isEmpty());
		asm.data.put("T0", "text");
		ProeTextTools.saveData(asm);
		assertNull(ProeTextTools.findClass("_TextTools_", ((Model) asm.getUserData()).AccessExternalData()));
	}
}
