// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParamValues): a sequence of ParamValue.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class ParamValues extends Seq<ParamValue> {
	public static ParamValues create() throws jxthrowable {
		return new ParamValues();
	}
}
