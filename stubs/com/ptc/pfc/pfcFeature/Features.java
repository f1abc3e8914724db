// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFeature.Features): a sequence of Feature.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Features extends Seq<Feature> {
	public static Features create() throws jxthrowable {
		return new Features();
	}
}
