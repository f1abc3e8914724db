package com.dravilix.ttools.grid.text;

import static org.junit.Assert.assertEquals;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.param.ModelParam;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Expansion of &-references in a cell text against the parameters of a drawing element.
 */
public class TextSplitterTest {

	static String expand(String text) {
		String[] io = {text, null};
		TextSplitter.INSTANCE.expandTo(false, io);
		return io[1];
	}

	@Test
	public void referencesExpandTheLongestNameFirst() {
		TextToolsApp2.defaultParams.init();
		CadComponent2 part = new CadComponent2();
		part.inputList = new ArrayList();
		part.entryList.add(new ModelParam("mat", 0, "Сталь"));
		part.inputList.add(new ModelParam("material", 0, "Сталь 45"));
		part.entryList.add(new ModelParam("cnt", 2, "25"));
		TextSplitter.INSTANCE.initFromDrawing(part);
		assertEquals("Поз. Сталь 45 / Сталь.", expand("Поз. &m.material / &m.mat."));
		assertEquals("без ссылок", expand("без ссылок"));
		assertEquals("[Ошибка ()]", expand("&(&m.mat"));
		// a minus written without spaces takes the whole operand
		assertEquals("15", expand("&(&m.cnt-10)"));
	}
}
