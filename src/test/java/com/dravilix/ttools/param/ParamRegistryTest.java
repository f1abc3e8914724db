package com.dravilix.ttools.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadEngines;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * How the registry of params.itt is applied to a document's parameters.
 */
public class ParamRegistryTest {
	private final ParamRegistry reg = TextToolsApp2.paramRegistry;
	private ArrayList registered;
	private ArrayList saved;
	private final CadEngines oldEngine = TextToolsApp2.cadEngine;

	@Before
	public void setUp() throws Exception {
		TextToolsApp2.cadEngine = new CadEngines();
		Field f = ParamRegistry.class.getDeclaredField("params");
		f.setAccessible(true);
		registered = (ArrayList) f.get(reg);
		saved = new ArrayList(registered);
	}

	@After
	public void tearDown() {
		registered.clear();
		registered.addAll(saved);
		TextToolsApp2.mdlParamsCreate = true;
		TextToolsApp2.cadEngine = oldEngine;
	}

	@Test
	public void qualifiedAliasPicksThePreset() {
		reg.addParam("PR_GRADE", 0, new ArrayList(Arrays.asList(new String[] { "S1", "S2" })));
		reg.addQualifiedAlias("PR_MAT.STEEL", "PR_GRADE.S2");
		CadPart part = new CadPart();
		part.addPair(new ModelParam("PR_MAT", 0, "steel"));
		reg.syncWithDocument(part);
		assertEquals("S2", part.findEntryAny("PR_GRADE").getValue());
		// the renamed parameter is marked for delete
		assertTrue(part.findEntryAny("PR_MAT").editable);
	}

	@Test
	public void existingEntriesAreComparedWithTheModel() {
		reg.addParam("PR_DES", 0, null);
		reg.addPdmName("PR_DES");
		CadAssembly asm = new CadAssembly();
		asm.addPair(new ModelParam("pr_des", 0, "A"));
		asm.findEntryAny("PR_DES").setValue("B");
		reg.syncWithDocument(asm);
		ParamBase des = asm.findEntryAny("PR_DES");
		assertTrue(des.mandatory);
		assertTrue(des.exportToPdm);
		assertTrue(des.hasDefault);
		assertTrue(asm.isFlagged());
	}

	@Test
	public void addedParamsFollowTheOptions() {
		reg.addParam("PR_NEW", 0, null);
		TextToolsApp2.mdlParamsCreate = false;
		CadPart part = new CadPart();
		reg.syncWithDocument(part);
		assertTrue(part.findEntryAny("PR_NEW").editable);
		// drawings get them only with drw_params_create
		CadDrawing drw = new CadDrawing();
		reg.syncWithDocument(drw);
		assertTrue(drw.findEntryAny("PR_NEW").editable);
		TextToolsApp2.mdlParamsCreate = true;
		CadPart part2 = new CadPart();
		reg.syncWithDocument(part2);
		assertFalse(part2.findEntryAny("PR_NEW").editable);
	}

	@Test
	public void familyInstanceGetsNoNewParams() {
		reg.addParam("PR_OTHER", 0, null);
		CadElement inst = new CadPart();
		inst.addFlag(128);
		reg.syncWithDocument(inst);
		assertNull(inst.findEntryAny("PR_OTHER"));
	}
}
