// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalDataClasses): a sequence of ExternalDataClass.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class ExternalDataClasses extends Seq<ExternalDataClass> {
	public static ExternalDataClasses create() throws jxthrowable {
		return new ExternalDataClasses();
	}
}
