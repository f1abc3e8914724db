// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalData): a value kept in an external data slot (strings only).
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.jxthrowable;

public class ExternalData {
	private final String value;

	ExternalData(String value) {
		this.value = value;
	}

	public String GetStringValue() throws jxthrowable {
		return value;
	}
}
