// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.ParametricAttachment): an attachment to selected geometry.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSelect.Selection;

public class ParametricAttachment extends Attachment {
	private final Selection geometry;

	ParametricAttachment(Selection geometry) {
		this.geometry = geometry;
	}

	public AttachmentType GetType() throws jxthrowable {
		return AttachmentType.ATTACH_PARAMETRIC;
	}

	public Selection GetAttachedGeometry() throws jxthrowable {
		return geometry;
	}
}
