// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.Attachments): a sequence of Attachment.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Attachments extends Seq<Attachment> {
	public static Attachments create() throws jxthrowable {
		return new Attachments();
	}
}
