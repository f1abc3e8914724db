// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFeature.FeatureStatus): the status of a feature.
package com.ptc.pfc.pfcFeature;

import java.util.HashMap;

/** The status of a feature as a number; 0 is an active feature. */
public final class FeatureStatus {
	private static final HashMap<Integer, FeatureStatus> values = new HashMap<Integer, FeatureStatus>();
	private final int value;

	private FeatureStatus(int value) {
		this.value = value;
	}

	public static synchronized FeatureStatus of(int value) {
		FeatureStatus result = values.get(value);
		if (result == null) {
			result = new FeatureStatus(value);
			values.put(value, result);
		}
		return result;
	}

	public int getValue() {
		return value;
	}
}
