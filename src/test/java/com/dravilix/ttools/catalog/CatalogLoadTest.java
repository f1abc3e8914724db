package com.dravilix.ttools.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.cad.chooser.ModelManager;
import com.dravilix.ttools.cad.model.CompData;
import com.dravilix.ttools.cad.model.Link;
import com.dravilix.ttools.cad.model.ListData;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A mockup model read into catalog elements, as the mockup chooser loads it.
 */
public class CatalogLoadTest {

	private ArrayList registered;
	private ArrayList saved;

	private final CadApplication oldDocument = TextToolsApp2.cadDocument;
	private final CadEngines oldEngine = TextToolsApp2.cadEngine;
	private final ProgressWindow oldPages = TextToolsApp2.pageList;

	@Before
	public void setUp() throws Exception {
		Field f = ParamRegistry.class.getDeclaredField("params");
		f.setAccessible(true);
		registered = (ArrayList) f.get(TextToolsApp2.paramRegistry);
		saved = new ArrayList(registered);
		Display.getDefault();
		TextToolsApp2.cadEngine = new CadEngines();
		TextToolsApp2.defaultParams.init();
		TextToolsApp2.cadDocument = new ModelManager();
		if (TextToolsApp2.pageList == null) new ProgressWindow();
	}

	@After
	public void tearDown() {
		if (TextToolsApp2.pageList != oldPages) TextToolsApp2.pageList.close();
		TextToolsApp2.pageList = oldPages;
		TextToolsApp2.cadDocument = oldDocument;
		TextToolsApp2.cadEngine = oldEngine;
		registered.clear();
		registered.addAll(saved);
	}

	static CompData part(String name, ModelParam p) {
		CompData d = new CompData();
		d.name = name;
		d.extraName = name.toLowerCase() + ".mpart.xml";
		d.addPair(p);
		return d;
	}

	@Test
	public void modelParamsAreReadWithIdsAndRegistryParams() throws Exception {
		TextToolsApp2.paramRegistry.addParam("CL_REG", 0, null);
		ListData asm = new ListData();
		asm.name = "CL_ASM";
		asm.extraName = "cl_asm.massy.xml";
		asm.addPair(new ModelParam("CL_NAME", 0, "Asm"));
		CompData bolt = part("CL_BOLT", new ModelParam("CL_MASS", 1, "2.5"));
		asm.addComponent(new Link(asm, bolt));

		CadElement root = ((ModelManager) TextToolsApp2.cadDocument).load(asm);

		assertTrue(root instanceof CadAssembly);
		assertEquals("Asm", root.findEntryAny("CL_NAME").getValue());
		assertEquals(TextToolsApp2.idLength, root.getName().length());
		assertTrue(TextToolsApp2.cadDocument.findPart(root.getName()) == root);
		CadComponent comp = (CadComponent) ((CadAssembly) root).getChildren().get(0);
		CadElement boltNode = comp.assembly;
		assertEquals("2.5", boltNode.findEntryAny("CL_MASS").getValue());
		assertNotNull(boltNode.getName());
		// the registry parameter is added to the documents, hidden, and flags them
		assertTrue(root.findEntryAny("CL_REG").hidden);
		assertTrue(boltNode.findEntryAny("CL_REG").readOnly);
		assertTrue(boltNode.isFlagged());
	}
}
