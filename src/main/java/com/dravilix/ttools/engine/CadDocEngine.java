package com.dravilix.ttools.engine;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadContainer;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.TreeNode;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.util.ArrayList;
import java.util.HashMap;

public class CadDocEngine extends TemplateEngine {
    public CadEngine engine = null;
    public HashMap params = new HashMap();
    public boolean changed = false;
    private boolean firstRun = true;

	public boolean isCurrent() {
		return ((Document2)model).indexed;
	}

	public CadDocEngine(ArrayList list, CadEngine engine) {
		super(list);
		this.engine = engine;
	}

	public CadDocEngine(CadEngine engine) {
		super("document");
		this.engine = engine;
	}

	public String getType() {
		return ((Document2)model).getType();
	}

	public void clearLog() {
		Document2 doc2 = (Document2)model;
		CadElement cad = engine.cad;
		if (cad.getKey().equals("cadAsm") || cad.getKey().equals("cadDrw")) {
			((CadContainer)cad).validate2();
		}
		BomTree mark = cad.createMark();
		// the first run lays out a copy once before the real layout
		if (firstRun) {
			doc2.layout(new BomTree(mark), null);
			TextSplitter.INSTANCE.reset();
			doc2.collectCells(new ArrayList(), "");
			firstRun = false;
		}
		doc2.layout(mark, new TreeNode(doc2));
		TextToolsApp2.lineBuffer.clear();
		TextSplitter.INSTANCE.reset();
		doc2.collectCells(TextToolsApp2.lineBuffer, "");
		System.gc();
	}	

	public String getKey() {
		return "cadDocEngine";
	}

}
