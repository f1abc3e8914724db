// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.AttachmentType): the kind of an attachment.
package com.ptc.pfc.pfcDetail;

public enum AttachmentType {
	ATTACH_FREE,
	ATTACH_PARAMETRIC
}
