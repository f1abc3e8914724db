// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalDataSlots): a sequence of ExternalDataSlot.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class ExternalDataSlots extends Seq<ExternalDataSlot> {
	public static ExternalDataSlots create() throws jxthrowable {
		return new ExternalDataSlots();
	}
}
