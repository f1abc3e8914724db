// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyColumnType): the kind of a family table column.
package com.ptc.pfc.pfcFamily;

public enum FamilyColumnType {
	FAM_USER_PARAM(0),
	FAM_DIMENSION(1),
	FAM_FEATURE(3),
	FAM_COMPONENT(4),
	FAM_COMP_MODEL(6),
	FAM_SYSTEM_PARAM(11);

	private final int value;

	FamilyColumnType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
