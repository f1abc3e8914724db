// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSelect.SelectionOptions): what an interactive selection may pick.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;

public class SelectionOptions {
	private final String option;
	private Integer maxNumSels = null;

	SelectionOptions(String option) {
		this.option = option;
	}

	public void SetMaxNumSels(Integer maxNumSels) throws jxthrowable {
		this.maxNumSels = maxNumSels;
	}

	public String option() {
		return option;
	}
}
