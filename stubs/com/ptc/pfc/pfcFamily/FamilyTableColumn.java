// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyTableColumn): a column of a family table.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;

public class FamilyTableColumn {
	private final FamilyColumnType type;
	private final String symbol;

	public FamilyTableColumn(FamilyColumnType type, String symbol) {
		this.type = type;
		this.symbol = symbol;
	}

	public FamilyColumnType GetType() throws jxthrowable {
		return type;
	}

	public String GetSymbol() throws jxthrowable {
		return symbol;
	}

	public String symbol() {
		return symbol;
	}
}
