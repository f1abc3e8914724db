// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParamValueType): the kind of a parameter value.
package com.ptc.pfc.pfcModelItem;

public enum ParamValueType {
	PARAM_STRING(0),
	PARAM_INTEGER(1),
	PARAM_BOOLEAN(2),
	PARAM_DOUBLE(3),
	PARAM_NOTE(4);

	private final int value;

	ParamValueType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
