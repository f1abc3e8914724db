// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailVariantTexts): a sequence of DetailVariantText.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class DetailVariantTexts extends Seq<DetailVariantText> {
	public static DetailVariantTexts create() throws jxthrowable {
		return new DetailVariantTexts();
	}
}
