// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFeature.FeatureType): the kind of a feature (only components are modelled).
package com.ptc.pfc.pfcFeature;

public enum FeatureType {
	FEATTYPE_COMPONENT
}
