// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailSymbolInstItem): a symbol instance on a drawing.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcDrawing.Drawing;

/** A symbol placed on a sheet; it keeps a copy of the instructions it was made or modified with. */
public class DetailSymbolInstItem extends DetailItem {
	private final int sheet;
	private DetailSymbolInstInstructions instructions;

	public DetailSymbolInstItem(Drawing drawing, int id, int sheet, DetailSymbolInstInstructions instructions) {
		super(drawing, id);
		this.sheet = sheet;
		this.instructions = instructions.copy();
	}

	public DetailSymbolInstInstructions GetInstructions() throws jxthrowable {
		check();
		return instructions.copy();
	}

	public void Modify(DetailSymbolInstInstructions instructions) throws jxthrowable {
		check();
		if (instructions.GetSymbolDef() != this.instructions.GetSymbolDef()) {
			throw new jxthrowable("an instance keeps its symbol definition");
		}
		this.instructions = instructions.copy();
	}

	public void Show() throws jxthrowable {
		check();
	}

	public int sheet() {
		return sheet;
	}
}
