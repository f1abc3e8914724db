// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailLeaders): the attachment and leaders of a detail item.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;

/** Where a symbol instance sits (the item attachment) and what its leaders point to. */
public class DetailLeaders {
	private Attachments leaders;

	DetailLeaders() {
	}

	public Attachments GetLeaders() throws jxthrowable {
		return leaders;
	}

	public void SetLeaders(Attachments leaders) throws jxthrowable {
		this.leaders = leaders;
	}

	public void SetItemAttachment(Attachment itemAttachment) throws jxthrowable {
	}
}
