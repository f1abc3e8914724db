// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.SymbolDefAttachmentType): where a symbol instance takes its leader.
package com.ptc.pfc.pfcDetail;

public enum SymbolDefAttachmentType {
	SYMDEFATTACH_FREE(0),
	SYMDEFATTACH_LEFT_LEADER(1),
	SYMDEFATTACH_RIGHT_LEADER(2);

	private final int value;

	SymbolDefAttachmentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
