package com.dravilix.ttools.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Values by type, as cell formulas and the parameter table change them, and their line form.
 */
public class ParamBaseTest {

	@Test
	public void arithmeticFollowsTheType() {
		ModelParam i = new ModelParam("I", 2, "7");
		assertEquals("10", i.add("3"));
		assertEquals("4", i.subtract("6"));
		assertEquals("12", i.multiply("3"));
		// addValue and subtractValue leave the value as it is
		assertEquals("13", i.addValue("1"));
		assertEquals("11", i.subtractValue("1"));
		assertEquals("12", i.getValue());
		// an empty value counts as 0
		assertEquals("1", new TableParam("index", 2, "").add("1"));

		ModelParam r = new ModelParam("R", 1, "1.5");
		assertEquals("2.0", r.add("0.5"));
		assertEquals("5.0", r.multiply("2.5"));
		assertEquals("4.5", r.subtract("0.5"));

		ModelParam s = new ModelParam("S", 0, "ab");
		assertEquals("abc", s.add("c"));
		assertEquals("abc", s.subtract("c"));
		assertEquals("abc", s.multiply("2"));

		ModelParam b = new ModelParam("B", 3, "true");
		assertEquals("true", b.add("x"));
	}

	@Test
	public void typeWordsAndNormalizing() {
		assertEquals(0, ParamBase.typeOf("STRING"));
		assertEquals(1, ParamBase.typeOf("real"));
		assertEquals(2, ParamBase.typeOf("Целое"));
		assertEquals(3, ParamBase.typeOf("yesno"));
		assertEquals(-1, ParamBase.typeOf("Steel"));

		ModelParam p = new ModelParam("P", 0, "12.7");
		p.setType(2);
		p.normalize();
		assertEquals("12", p.getValue());
		p.setType(1);
		p.normalize();
		assertEquals("12.0", p.getValue());
		p.setValue("TRUE");
		p.setType(3);
		p.normalize();
		assertEquals("true", p.getValue());
	}

	@Test
	public void linesKeepFlagsPresetsAndMarkup() {
		ModelParam p = new ModelParam("A<&>", 0, "x & \"y\"", new ArrayList(Arrays.asList(new String[] { "x", "z" })));
		p.editable = true;
		p.exportToPdm = true;
		p.description = "REF";
		ModelParam q = new ModelParam();
		q.fromLines(p.toLines());
		assertEquals(p.name, q.name);
		assertEquals(p.getValue(), q.getValue());
		assertEquals(p.presets, q.presets);
		assertEquals("REF", q.description);
		assertTrue(q.editable && q.exportToPdm && !q.hidden && !q.mandatory);
	}

	@Test
	public void modelTypeTakesFlagNames() {
		TableParam t = new TableParam("modeltype", 2, null, new ArrayList(Arrays.asList(new String[] { "Сборка", "Деталь" })));
		t.setValue("Деталь");
		assertEquals("4", t.getValue());
		t.setValue("6");
		assertEquals("Сборка Деталь", t.getDisplayValue());
		// without presets a name stays text
		TableParam u = new TableParam("note", 2, "");
		u.setValue("Деталь");
		assertEquals("Деталь", u.getValue());
	}
}
