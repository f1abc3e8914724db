/*
 * Writes a params file that holds every section into a fresh temporary home, points the
 * application's home at it and runs path initialisation, then checks what each section left in the
 * static registries, stores and option flags. A second part runs a part with three entries through
 * the registry's document sync to see the [use], [lock], [delete], unique and [pdm] rules applied
 * to its entries. The registry's parameter list and the touched static fields are shared with
 * other tests, so they are captured before each test and put back after it.
 */
package com.dravilix.ttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.ParamRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * params.itt: read at start, every section.
 */
public class ParamsFileTest {

	/**
	 * Captured when the test instance is built, so the restore can put back the home and engine
	 * that were in place before the test.
	 */
	private final String oldHome = TextToolsApp2.texttoolsHome;
	private final CadEngines oldEngine = TextToolsApp2.cadEngine;
	private ArrayList registered;
	private ArrayList saved;

	@Before
	public void keep() throws Exception {
		// The private list is read by reflection so that its very object can be refilled later;
		// restoring a copy would leave the registry holding the list this test changed.
		Field f = ParamRegistry.class.getDeclaredField("params");
		f.setAccessible(true);
		registered = (ArrayList) f.get(TextToolsApp2.paramRegistry);
		// A snapshot copy; the live list keeps receiving the parameters that the file defines.
		saved = new ArrayList(registered);
	}

	@After
	public void restore() {
		// Clearing and refilling in place keeps the registry pointing at the same list object.
		registered.clear();
		registered.addAll(saved);
		TextToolsApp2.texttoolsHome = oldHome;
		TextToolsApp2.cadEngine = oldEngine;
		// These flags are set to fixed values rather than captured ones; the file's [options]
		// section flips two of them.
		TextToolsApp2.drwParamsCreate = false;
		TextToolsApp2.mdlParamsCreate = true;
		TextToolsApp2.bulkParamsCreate = false;
		TextToolsApp2.drwParamsFromModel = false;
		TextToolsApp2.paramRegistry.currentParam = null;
		TextToolsApp2.modelParamStore.current = null;
	}

	@Test
	public void startReadsEverySection() throws Exception {
		// nanoTime makes a new folder name for each run, so no params file from an earlier run is
		// picked up.
		File home = new File(System.getProperty("java.io.tmpdir"), "pft" + System.nanoTime());
		home.mkdirs();
		// One line per entry: a "!" comment, then the sections, each followed by its lines of
		// names, types and words.
		String text = "! comment\n[parameters]\nPF_DES unique string\nPF_MASS real\nPF_CNT integer 1 2\n"
				+ "PF_MAT Steel Brass\nPF_KIND string transp solid\nPF_NAME\ntransparent_assy PF_KIND transp\n"
				+ "hidden_comp PF_HIDE\n[bulk_params]\ncomp_param PF_POS integer\nbulk_name PF.KIT\n"
				+ "[use]\nPF_OLD PF_NAME\n[lock]\nPF_MAT Steel\n[delete]\nPF_GONE\n[pdm]\nPF_DES\n"
				+ "[options]\ndrw_params_create yes\nmdl_params_create no\n";
		FileOutputStream out = new FileOutputStream(new File(home, TextToolsApp2.PARAMS_FILE));
		out.write(text.getBytes("UTF-8"));
		out.close();
		// The file was written straight into this folder, so initPaths finds it under the new
		// home.
		TextToolsApp2.texttoolsHome = home.getPath() + TextToolsApp2.SEP;

		TextToolsApp2.initPaths();

		// The lookup by "pf_mass" finds PF_MASS, so names match regardless of case; "real" maps to
		// type 1.
		assertEquals(1, TextToolsApp2.paramRegistry.findParam("pf_mass").getType2());
		ModelParam cnt = TextToolsApp2.paramRegistry.findParam("PF_CNT");
		assertEquals(2, cnt.getType2());
		// Words after the type become presets, kept as strings: "integer 1 2" gives type 2 with
		// presets "1" and "2".
		assertEquals(Arrays.asList("1", "2"), cnt.presets);
		// a first word that is no type is a preset of a string parameter
		ModelParam mat = TextToolsApp2.paramRegistry.findParam("PF_MAT");
		// "Steel" is no type name, so PF_MAT gets type 0 and both words are presets.
		assertEquals(0, mat.getType2());
		assertEquals(Arrays.asList("Steel", "Brass"), mat.presets);
		// the transparent value leaves the presets
		assertEquals("transp", TextToolsApp2.paramRegistry.currentParam.getValue());
		assertEquals(Arrays.asList("solid"), TextToolsApp2.paramRegistry.findParam("PF_KIND").presets);
		// The hidden_comp line sets the model store's current entry to PF_HIDE.
		assertEquals("PF_HIDE", TextToolsApp2.modelParamStore.current.name);
		// In [bulk_params], "comp_param PF_POS integer" gives a bulk parameter of type 2.
		assertEquals(2, TextToolsApp2.bulkParamStore.findParam("PF_POS").getType2());
		// The provider was written as PF.KIT and is found as PF|KIT, so the dot is read as a bar.
		assertNotNull(TextToolsApp2.bulkParamStore.findProvider("PF|KIT"));
		// [pdm] names also match regardless of case.
		assertTrue(TextToolsApp2.paramRegistry.isPdmName("pf_des"));
		// The yes and no of [options] become true and false in the static flags.
		assertTrue(TextToolsApp2.drwParamsCreate);
		assertFalse(TextToolsApp2.mdlParamsCreate);
		assertNotNull(TextToolsApp2.defaultParams.indexParam);

		// [use], [lock], [delete] and unique reach a document's entries
		TextToolsApp2.cadEngine = new CadEngines();
		// The part carries PF_OLD (renamed by [use]), PF_GONE (listed in [delete]) and PF_DES
		// (unique and listed in [pdm]); PF_MAT is not on it at all.
		CadPart part = new CadPart();
		part.name = "PF_PART";
		part.addPair(new ModelParam("PF_OLD", 0, "Brass"));
		part.addPair(new ModelParam("PF_GONE", 0, "x"));
		part.addPair(new ModelParam("PF_DES", 0, "D1"));
		// [options] left this flag false; the sync runs with it set back to true.
		TextToolsApp2.mdlParamsCreate = true;
		TextToolsApp2.paramRegistry.syncWithDocument(part);
		// PF_NAME carries the value "Brass" taken from PF_OLD.
		assertEquals("Brass", part.findEntryAny("PF_NAME").getValue());
		// PF_MAT, absent before the sync, now has an entry with linked set, as [lock] asks.
		assertTrue(part.findEntryAny("PF_MAT").linked);
		// The [delete] entry comes back with editable set, the flag used as the delete mark.
		assertTrue(part.findEntryAny("PF_GONE").editable);
		ParamBase des = part.findEntryAny("PF_DES");
		// "unique" in [parameters] sets global; the [pdm] listing sets exportToPdm.
		assertTrue(des.global);
		assertTrue(des.exportToPdm);
	}
}
