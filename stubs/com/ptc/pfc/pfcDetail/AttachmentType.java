// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.AttachmentType): the kind of an attachment.
package com.ptc.pfc.pfcDetail;

public enum AttachmentType {
	ATTACH_FREE(0),
	ATTACH_PARAMETRIC(1);

	private final int value;

	AttachmentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
