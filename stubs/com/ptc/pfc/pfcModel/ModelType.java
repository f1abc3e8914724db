// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModel.ModelType): the kind of a model.
package com.ptc.pfc.pfcModel;

public enum ModelType {
	MDL_ASSEMBLY(0),
	MDL_PART(1),
	MDL_DRAWING(2);

	private final int value;

	ModelType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
