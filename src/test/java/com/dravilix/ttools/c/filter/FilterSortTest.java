/*
 * Checks two rules without any UI: how a filter line compares yes/no parameters (type 3) over a
 * BOM, and how a sort tree rebuilds from its file lines and writes the same lines back. part()
 * builds a named part whose only entry is FS_OK of type 3 with the given text; the first test
 * hangs two such parts into a BomTree and runs one filter line over it with three operators.
 */
package com.dravilix.ttools.c.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.param.ModelParam;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules a region's filter and sort rest on: how a yes/no condition compares, and how a sort
 * tree is read back from its file lines.
 */
public class FilterSortTest {

	/**
	 * An empty inputList is set before addPair, so the entry goes into a fresh list.
	 */
	static CadPart part(String name, String ok) {
		CadPart p = new CadPart();
		p.name = name;
		p.inputList = new ArrayList();
		p.addPair(new ModelParam("FS_OK", 3, ok));
		return p;
	}

	@Test
	public void trueIsLargerThanFalse() {
		TextToolsApp2.cadEngine = new CadEngines();
		// The root part says "true", its one child says "false"; the condition below compares
		// against "false".
		BomTree bom = new BomTree(part("FS_YES", "true"));
		bom.addItem(part("FS_NO", "false"));
		FilterLine line = new FilterLine();
		line.setCondition(new ModelParam("FS_OK", 3, "false"));
		line.setLineOp(FilterLine.MATCH_BOTH); // "Больше"
		// With "Больше" only the "true" part passes, so true ranks above false.
		ArrayList found = line.match(bom).getItems();
		assertEquals(1, found.size());
		assertEquals("FS_YES", ((CadElement) found.get(0)).name);
		line.setLineOp(FilterLine.MODE_ROW); // "Больше или равно"
		// "Больше или равно" also admits the "false" part: 2 of 2.
		assertEquals(2, line.match(bom).getItems().size());
		line.setLineOp(FilterLine.MATCH_NONE); // "Не равно"
		// "Не равно" drops the part equal to "false" and keeps FS_YES.
		found = line.match(bom).getItems();
		assertEquals(1, found.size());
		assertEquals("FS_YES", ((CadElement) found.get(0)).name);
	}

	@Test
	public void sortTreeReadsBackAsWritten() {
		ArrayList lines = new ArrayList(Arrays.asList(new String[] { "<srtLines>", "<srtLine>",
				"<srtOrder>1</srtOrder>", "<param>", "<name>&amp;m.FS_KIND</name>", "</param>", "<srtLines>",
				"<srtLine>", "<param>", "<name>&amp;m.FS_KIND</name>", "</param>", "<value>B</value>", "</srtLine>",
				"</srtLines>", "</srtLine>", "<srtLine>", "<param>", "<name>&amp;m.FS_MASS</name>", "</param>",
				"</srtLine>", "</srtLines>" }));
		SortRoot root = new SortRoot(null);
		root.fromLines(lines);
		// Two top-level lines: FS_KIND with a nested line for the value B, and FS_MASS.
		assertEquals(2, root.childCount());
		SortLine kind = root.getChild(0);
		SortLine b = kind.getChild(0);
		assertSame(root, kind.getParent());
		assertSame(kind, b.getParent());
		// The nested line names the same parameter as its parent and shares its very object.
		assertSame(kind.getParam(), b.getParam());
		// srtOrder 1 reads back as ORDER_REVERSED; a line without srtOrder keeps the default.
		assertEquals(SortLine.ORDER_REVERSED, kind.getOrder());
		// Writing the tree again yields the input lines exactly, nesting and escapes included.
		assertEquals(lines, root.toLines());
	}
}
