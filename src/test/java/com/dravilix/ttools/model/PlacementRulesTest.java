package com.dravilix.ttools.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.engine.TemplateEngines;

import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * How a page reads its placements back, and which of them a point hits first.
 */
public class PlacementRulesTest {

	private final String oldDir = TextToolsApp2.templatesDir;
	private final TemplateEngines oldEngines = TextToolsApp2.tmplEngine;

	@After
	public void restore() {
		TextToolsApp2.templatesDir = oldDir;
		TextToolsApp2.tmplEngine = oldEngines;
	}

	static Cell addCell(ContainerNode page, double x, double y, double w, double h) {
		PlacedInstance pi = new PlacedInstance("cell", page);
		pi.position.x = x;
		pi.position.y = y;
		Cell cell = (Cell) pi.getChild();
		cell.size2.x = w;
		cell.size2.y = h;
		page.addChild(pi);
		return cell;
	}

	@Test
	public void aPageReadsBackItsCellAndLoadsTheBlockItNamesWhenItIsNotOpen() throws Exception {
		TextToolsApp2.templatesDir = Files.createTempDirectory("prt").toString() + TextToolsApp2.SEP;
		TextToolsApp2.tmplEngine = new TemplateEngines();
		TemplateEngine block = new TemplateEngine("block");
		block.model.fileName = "stamp";
		block.save();

		TemplateEngine doc = new TemplateEngine("document");
		ContainerNode page = ((Document2) doc.model).getCurrentPage();
		addCell(page, 5, 6, 40, 8);
		page.addChild(new PlacedInstance(block.model, page));
		ArrayList lines = doc.model.toLines();
		lines.add(0, "<document>");
		lines.add("</document>");

		TemplateEngine read = new TemplateEngine(lines);
		ContainerNode page2 = ((Document2) read.model).getCurrentPage();
		assertEquals(2, page2.getChildCount());
		PlacedInstance cell = page2.getChild(0);
		assertEquals("cell", cell.getChild().getKey());
		assertEquals(40.0, ((Cell) cell.getChild()).size2.x, 0);
		assertEquals(5.0, cell.position.x, 0);
		ContainerNode stamp = (ContainerNode) page2.getChild(1).getChild();
		assertEquals("block", stamp.getKey());
		assertEquals("stamp", stamp.fileName);
		assertNotSame(block.model, stamp);
		assertEquals(stamp, TextToolsApp2.tmplEngine.findEngine("stamp.blk.xml").model);
	}

	@Test
	public void hitsComeSmallestFirstAndAMissGivesNull() {
		TemplateEngine doc = new TemplateEngine("document");
		ContainerNode page = ((Document2) doc.model).getCurrentPage();
		addCell(page, 0, 0, 100, 50);
		Cell small = addCell(page, 2, 2, 10, 5);
		addCell(page, 1, 1, 30, 20);
		Vector hits = page.hitTestList(new Point2D.Double(3, 3));
		assertEquals(3, hits.size());
		assertEquals(small, ((PlacedInstance) hits.get(0)).getChild());
		assertEquals(30.0, ((Cell) ((PlacedInstance) hits.get(1)).getChild()).size2.x, 0);
		assertNull(page.hitTestList(new Point2D.Double(200, 3)));
	}
}
