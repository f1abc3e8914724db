// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.pfcExternal): the factory of external data values.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.jxthrowable;

public class pfcExternal {
	public static ExternalData CreateStringExternalData(String value) throws jxthrowable {
		if (value == null) {
			throw new jxthrowable("no value");
		}
		return new ExternalData(value);
	}
}
