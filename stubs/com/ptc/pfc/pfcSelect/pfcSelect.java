// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSelect.pfcSelect): the factory of selection options.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;

public class pfcSelect {
	public static SelectionOptions SelectionOptions_Create(String option) throws jxthrowable {
		return new SelectionOptions();
	}
}
