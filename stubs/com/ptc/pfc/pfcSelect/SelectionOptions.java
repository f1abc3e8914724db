// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSelect.SelectionOptions): what an interactive selection may pick.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;

public class SelectionOptions {
	public void SetMaxNumSels(Integer maxNumSels) throws jxthrowable {
	}
}
