// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.Parameters): a sequence of Parameter.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Parameters extends Seq<Parameter> {
	public static Parameters create() throws jxthrowable {
		return new Parameters();
	}
}
