// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyTableColumns): a sequence of FamilyTableColumn.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class FamilyTableColumns extends Seq<FamilyTableColumn> {
	public static FamilyTableColumns create() throws jxthrowable {
		return new FamilyTableColumns();
	}
}
