// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailItems): a sequence of DetailItem.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class DetailItems extends Seq<DetailItem> {
	public static DetailItems create() throws jxthrowable {
		return new DetailItems();
	}
}
