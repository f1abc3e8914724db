// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamColParam): a parameter column of a family table.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.Parameter;

/** A parameter column (user or system parameter): it names a parameter of the generic. */
public class FamColParam extends FamilyTableColumn {
	private final Parameter refParam;

	public FamColParam(FamilyColumnType type, String symbol, Parameter refParam) {
		super(type, symbol);
		this.refParam = refParam;
	}

	public Parameter GetRefParam() throws jxthrowable {
		return refParam;
	}
}
