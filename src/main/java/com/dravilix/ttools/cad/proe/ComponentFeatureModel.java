/*
 * Represents a ComponentFeat as a CadComponent2 node under the given parent and link. The feature
 * id serves as both prefix and suffix. Each afterUpdate refreshes the node through ProeTextTools.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;

public class ComponentFeatureModel extends CadComponent2 {
	protected ComponentFeat feature = null; 
	public ComponentFeatureModel(CadElement parent, CadElement link, ComponentFeat feat) {
		super(parent, link);
		feature = feat;
		try {
			// If GetId fails, prefix and suffix keep their inherited values.
			prefix = feature.GetId() + "";
			suffix = prefix;
		} catch (jxthrowable e) {
			e.printStackTrace();
		}
		
	}
	public void afterUpdate() {
        ProeTextTools.updateModel(this);
	}	
}
