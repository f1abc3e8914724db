// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFeature.Feature): a feature of a solid.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.ModelItem;

public class Feature extends ModelItem {
	private final FeatureType type;
	private final FeatureStatus status;

	public Feature(int id, FeatureType type, FeatureStatus status) {
		super(id);
		this.type = type;
		this.status = status;
	}

	public FeatureStatus GetStatus() throws jxthrowable {
		return status;
	}

	public FeatureType type() {
		return type;
	}
}
