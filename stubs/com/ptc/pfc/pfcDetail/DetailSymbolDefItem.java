// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailSymbolDefItem): a symbol definition held by a drawing.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.ModelItem;

public class DetailSymbolDefItem extends ModelItem {
	private final String name;
	private final DetailSymbolDefInstructions instructions;

	public DetailSymbolDefItem(int id, String name, String fullPath) {
		super(id);
		this.name = name;
		this.instructions = new DetailSymbolDefInstructions(fullPath);
	}

	public DetailSymbolDefInstructions GetInstructions() throws jxthrowable {
		return instructions;
	}

	public String name() {
		return name;
	}
}
