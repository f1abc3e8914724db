package com.dravilix.ttools.cad.proe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.catalog.CadContainer;
import com.ptc.pfc.pfcDetail.DetailItem;
import com.ptc.pfc.pfcDetail.DetailSymbolInstInstructions;
import com.ptc.pfc.pfcDetail.DetailSymbolInstItem;
import com.ptc.pfc.pfcDetail.SymbolDefAttachmentType;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcModel.Model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

/** Index balloons on the current drawing: existing ones updated from the index table, picked ones placed. */
public class IndexSymbolsTest {

	@Test
	public void runAllUpdatesBalloonsPlacesPickedOneAndSavesEntries() throws Exception {
		ProeModelReader reader = ProeTestSession.open();
		ProeTestSession.read(reader);
		Drawing drawing = (Drawing) ProeTextTools.session.GetCurrentModel();

		IndexSymbols.runAll();

		// balloons in drawing order: 12 matches *$12, 22 matches no key (??), 30/5 falls back to
		// *$30, the roughness sign after them is left as it is, and the picked 21 matches only the
		// <all> form; each balloon keeps its own symbol
		ArrayList shown = new ArrayList();
		DetailSymbolInstInstructions placed = null;
		for (DetailItem item : drawing.items()) {
			placed = ((DetailSymbolInstItem) item).GetInstructions();
			shown.add(placed.GetTextValues().get(0).GetValue());
		}
		assertEquals(Arrays.asList("1", "??", "3", "Ra", "2"), shown);
		// placed left of the picked point
		assertEquals(SymbolDefAttachmentType.SYMDEFATTACH_LEFT_LEADER, placed.GetAttachOnDefType());
		String saved = ProeTextTools.findSlot(ProeTextTools.findClass("_itt_symbols_", drawing.AccessExternalData()), "s0")
				.GetValue().GetStringValue();
		assertTrue(saved, saved.contains("|2|<all>$21\n") && saved.contains("|??|\n"));

		// read again: the saved entries name the matched keys; the ?? entry names none
		ProeTestSession.read(reader);
		CadContainer asm = (CadContainer) reader.findPart("FRAME|ASM");
		assertEquals(new HashSet(Arrays.asList("*$12", "*$30")), new HashSet(asm.visibleNames));
	}

	@Test(timeout = 60000)
	public void indexMapOverSeveralSlotsReadsBackWhole() throws Exception {
		ProeTestSession.open();
		Model asm = ProeTextTools.session.findModel("frame.asm");
		HashMap map = new HashMap();
		for (int i = 0; i < 60; i++) {
			map.put("*$" + i, "Поз. " + i);
		}
		// a value longer than a slot, of two-byte letters only
		map.put("*$60", new String(new char[600]).replace('\0', 'Ж'));
		IndexSymbols.saveIndexes(asm, map);

		assertNotNull(ProeTextTools.findSlot(ProeTextTools.findClass("_itt_indexes_", asm.AccessExternalData()), "s1"));
		Method read = IndexSymbols.class.getDeclaredMethod("readIndexMap", Model.class, String.class);
		read.setAccessible(true);
		assertEquals(map, read.invoke(null, asm, "_itt_indexes_"));
	}
}
