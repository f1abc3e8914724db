// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailType): the kind of a detail item (only symbol instances are modelled).
package com.ptc.pfc.pfcDetail;

public enum DetailType {
	DETAIL_SYM_INSTANCE
}
