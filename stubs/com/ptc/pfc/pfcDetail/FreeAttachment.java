// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.FreeAttachment): an attachment at a free point.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcView2D.View2D;

public class FreeAttachment extends Attachment {
	public AttachmentType GetType() throws jxthrowable {
		return AttachmentType.ATTACH_FREE;
	}

	public void SetView(View2D view) throws jxthrowable {
	}
}
