// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSelect.Selections): a sequence of Selection.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Selections extends Seq<Selection> {
	public static Selections create() throws jxthrowable {
		return new Selections();
	}
}
