// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.Attachment): an attachment of a detail item.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;

public abstract class Attachment {
	public abstract AttachmentType GetType() throws jxthrowable;
}
