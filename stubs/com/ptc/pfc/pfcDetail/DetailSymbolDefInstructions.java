// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailSymbolDefInstructions): the description of a symbol definition.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;

public class DetailSymbolDefInstructions {
	private final String fullPath;

	DetailSymbolDefInstructions(String fullPath) {
		this.fullPath = fullPath;
	}

	public String GetFullPath() throws jxthrowable {
		return fullPath;
	}
}
