/*
 * Builds mockup models in memory from ListData assemblies, CompData parts and Link components,
 * loads them through a ModelManager installed as CAD document, and checks the catalog elements
 * built from them and the BOM rows that createMark and rowsFor produce. One test then applies a
 * filter and a sort to those rows, in the order a document region applies them, and another checks
 * the sort order of two comparators. Setup reaches the private params list of ParamRegistry by
 * reflection and keeps a copy, so teardown can drop parameters a test registers. The document,
 * engine and progress window are captured when the instance is made and restored after each test,
 * and every test runs with a registry current parameter BT_KIND of transp.
 */
package com.dravilix.ttools.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.c.filter.FilterGroup;
import com.dravilix.ttools.c.filter.SortRoot;
import com.dravilix.ttools.cad.chooser.ModelManager;
import com.dravilix.ttools.cad.model.CompData;
import com.dravilix.ttools.cad.model.Link;
import com.dravilix.ttools.cad.model.ListData;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A mockup model read into catalog elements, as the mockup chooser loads it, and the BOM of an
 * assembly, filtered and sorted as a document region does it.
 */
public class BomTreeTest {

	/**
	 * The registry's own list, and a copy of its contents taken in setUp.
	 */
	private ArrayList registered;
	private ArrayList saved;

	/**
	 * Captured when JUnit creates the instance, which it does for each test, so each test puts
	 * back the state it found.
	 */
	private final CadApplication oldDocument = TextToolsApp2.cadDocument;
	private final CadEngines oldEngine = TextToolsApp2.cadEngine;
	private final ProgressWindow oldPages = TextToolsApp2.progressWindow;

	@Before
	public void setUp() throws Exception {
		Field f = ParamRegistry.class.getDeclaredField("params");
		f.setAccessible(true);
		registered = (ArrayList) f.get(TextToolsApp2.paramRegistry);
		saved = new ArrayList(registered);
		// Called only for its side effect of creating the default display when none exists yet.
		Display.getDefault();
		TextToolsApp2.cadEngine = new CadEngines();
		TextToolsApp2.defaultParams.init();
		TextToolsApp2.cadDocument = new ModelManager();
		// The new window is not assigned here; tearDown closes whatever progressWindow then holds
		// when it differs from the one captured at construction.
		if (TextToolsApp2.progressWindow == null) new ProgressWindow();
		TextToolsApp2.paramRegistry.currentParam = new ModelParam("BT_KIND", 0, "transp");
	}

	@After
	public void tearDown() {
		if (TextToolsApp2.progressWindow != oldPages) TextToolsApp2.progressWindow.close();
		TextToolsApp2.progressWindow = oldPages;
		TextToolsApp2.cadDocument = oldDocument;
		TextToolsApp2.cadEngine = oldEngine;
		TextToolsApp2.paramRegistry.currentParam = null;
		// The same list object is cleared and refilled, so the registry keeps its reference while
		// losing what the test added.
		registered.clear();
		registered.addAll(saved);
	}

	/**
	 * A part named name, with the lowercased name plus .mpart.xml as file name and a BT_MASS
	 * parameter holding mass.
	 */
	static CompData part(String name, String mass) {
		CompData d = new CompData();
		d.name = name;
		d.extraName = name.toLowerCase() + ".mpart.xml";
		d.addPair(new ModelParam("BT_MASS", 1, mass));
		return d;
	}

	/**
	 * An assembly with a .massy.xml file name and a BT_KIND parameter holding kind.
	 */
	static ListData assembly(String name, String kind) {
		ListData d = new ListData();
		d.name = name;
		d.extraName = name.toLowerCase() + ".massy.xml";
		d.addPair(new ModelParam("BT_KIND", 0, kind));
		return d;
	}

	static ArrayList names(ArrayList nodes) {
		ArrayList l = new ArrayList();
		for (int i = 0; i < nodes.size(); i++) {
			l.add(((CadElement) nodes.get(i)).name);
		}
		return l;
	}

	/** An assembly with two bolts, a nut and a transparent sub-assembly of three washers. */
	static CadElement load() throws Exception {
		// The washer is linked three times into the sub-assembly and the bolt twice into the main
		// assembly, so the BOM must merge them: qty 2 for BT_BOLT and 3 for BT_WASHER below.
		ListData asm = assembly("BT_ASM", "solid");
		ListData sub = assembly("BT_SUB", "transp");
		CompData washer = part("BT_WASHER", "0.1");
		for (int i = 0; i < 3; i++) {
			sub.addComponent(new Link(sub, washer));
		}
		CompData bolt = part("BT_BOLT", "2.5");
		asm.addComponent(new Link(asm, bolt));
		asm.addComponent(new Link(asm, sub));
		asm.addComponent(new Link(asm, part("BT_NUT", "0.5")));
		asm.addComponent(new Link(asm, bolt));
		CadElement root = ((ModelManager) TextToolsApp2.cadDocument).load(asm);
		// The engine's owner is set to the loaded root's document list before createMark is called
		// on it.
		TextToolsApp2.cadEngine.setOwner(root.docList);
		return root;
	}

	@Test
	public void modelParamsAreReadWithIdsAndRegistryParams() throws Exception {
		// CL_REG is registered with no value before loading, and loading adds it to each element:
		// hidden on the root, read-only and flagged on the bolt.
		TextToolsApp2.paramRegistry.addParam("CL_REG", 0, null);
		ListData asm = assembly("CL_ASM", "solid");
		asm.addPair(new ModelParam("CL_NAME", 0, "Asm"));
		asm.addComponent(new Link(asm, part("CL_BOLT", "2.5")));

		CadElement root = ((ModelManager) TextToolsApp2.cadDocument).load(asm);

		assertTrue(root instanceof CadAssembly);
		assertEquals("Asm", root.findEntryAny("CL_NAME").getValue());
		// The root's name is a generated id of TextToolsApp2.idLength characters, and findPart
		// resolves that id back to the same object.
		assertEquals(TextToolsApp2.idLength, root.getName().length());
		assertTrue(TextToolsApp2.cadDocument.findPart(root.getName()) == root);
		CadComponent comp = (CadComponent) ((CadAssembly) root).getChildren().get(0);
		CadElement boltNode = comp.assembly;
		assertEquals("2.5", boltNode.findEntryAny("BT_MASS").getValue());
		assertNotNull(boltNode.getName());
		// the registry parameter is added to the documents, hidden, and flags them
		assertTrue(root.findEntryAny("CL_REG").hidden);
		assertTrue(boltNode.findEntryAny("CL_REG").readOnly);
		assertTrue(boltNode.isFlagged());
	}

	@Test
	public void bomIsGroupedExpandedSortedAndFiltered() throws Exception {
		CadElement root = load();

		// components sorted as the assembly keeps them: assemblies before parts
		assertEquals(Arrays.asList("BT_SUB", "BT_BOLT", "BT_NUT"), names(((CadAssembly) root).getChildren()));
		// Rows come out in name order and include both the sub-assembly and its washers; duplicate
		// links are merged into one row each with a qty input.
		BomTree bom = root.createMark();
		ArrayList entries = bom.rowsFor(root);
		assertEquals(Arrays.asList("BT_BOLT", "BT_NUT", "BT_SUB", "BT_WASHER"), names(entries));
		assertEquals("2", ((CadElement) entries.get(0)).findInput("qty").getValue());
		assertEquals("3", ((CadElement) entries.get(3)).findInput("qty").getValue());

		// lighter than 1, sorted by mass, in the order a region applies them
		FilterGroup filter = new FilterGroup();
		// The one condition compares the &m.BT_MASS parameter, written with &amp; in the XML text,
		// against 1.
		filter.fromLines(new ArrayList(Arrays.asList(new String[] { "<fltrLines>", "<fltrLine>", "<fOP>0</fOP>",
				"<flOP>5</flOP>", "<param>", "<name>&amp;m.BT_MASS</name>", "<value>1</value>", "</param>",
				"</fltrLine>", "</fltrLines>" })));
		SortRoot sorter = new SortRoot(null);
		sorter.fromLines(new ArrayList(Arrays.asList(new String[] { "<srtLines>", "<srtLine>", "<param>",
				"<name>&amp;m.BT_MASS</name>", "</param>", "</srtLine>", "</srtLines>" })));
		// Collected rows are removed first; filter.apply returns a new tree that the sorter then
		// orders in place, leaving BT_WASHER at 0.1 before BT_NUT at 0.5, while BT_BOLT at 2.5
		// fails the condition and BT_SUB, which has no BT_MASS, is left out too.
		bom.removeCollected();
		BomTree res = filter.apply(bom);
		sorter.applySort(res);
		assertEquals(Arrays.asList("BT_WASHER", "BT_NUT"), names(res.getItems()));
	}

	@Test
	public void bulkInstancesKeepOwnRows() throws Exception {
		ListData asm = assembly("BT_ASM2", "solid");
		CompData paint = part("BT_PAINT", "1");
		// With flag 16 on the part and two links prefixed P1 and P2, the BOM keeps one row per
		// link, named part$prefix with qty 1, instead of merging them.
		paint.addFlag(16);
		for (int i = 1; i <= 2; i++) {
			Link l = new Link(asm, paint);
			l.prefix = "P" + i;
			asm.addComponent(l);
		}
		CadElement root = ((ModelManager) TextToolsApp2.cadDocument).load(asm);
		TextToolsApp2.cadEngine.setOwner(root.docList);
		ArrayList entries = root.createMark().rowsFor(root);
		assertEquals(Arrays.asList("BT_PAINT$P1", "BT_PAINT$P2"), names(entries));
		assertEquals("1", ((CadElement) entries.get(1)).findInput("qty").getValue());
	}

	/**
	 * A bare CadPart with the given name and flags, enough for the comparators.
	 */
	static CadElement node(String name, int flags) {
		CadPart p = new CadPart();
		p.name = name;
		p.setFlags(flags);
		return p;
	}

	@Test
	public void orderRules() {
		ArrayList l = new ArrayList(Arrays.asList(new Object[] { node("B", 4), node("C", 4 | 128), node("Z", 4 | 64),
				node("A", 4) }));
		// NodeOrderComparator puts the flag-64 node Z first and the flag-128 node C last, with the
		// plain nodes A and B in name order between them.
		Collections.sort(l, new NodeOrderComparator());
		assertEquals(Arrays.asList("Z", "A", "B", "C"), names(l));
		// masters first, bulk items last, assemblies before parts
		l = new ArrayList(Arrays.asList(new Object[] { node("0", 4 | 16), node("A", 4), node("B", 2), node("C", 4 | 8) }));
		Collections.sort(l, new ItemOrder());
		assertEquals(Arrays.asList("C", "B", "A", "0"), names(l));
	}
}
