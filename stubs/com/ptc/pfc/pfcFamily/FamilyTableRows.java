// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyTableRows): a sequence of FamilyTableRow.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class FamilyTableRows extends Seq<FamilyTableRow> {
	public static FamilyTableRows create() throws jxthrowable {
		return new FamilyTableRows();
	}
}
