package com.dravilix.ttools.param;

import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadElement;

import java.util.ArrayList;

/**
 * One [bulk_params] block of params.itt: model parameters for the bulk assembly and component
 * parameters for each of its instances.
 */
public class ParamSet {
	public String name = null;
	private ArrayList params = new ArrayList();

	public void setName(String name) {
		this.name = name;
	}

	public void addParam(ParamBase p) {
		params.add(p);
	}

	/**
	 * Returns a clone of the component parameter matched ignoring case, or null, so conditions
	 * set on it leave the set unchanged.
	 */
	public ClassParam findCParam(String name) {
		ParamBase p = null;
		for (int i = 0; i < params.size(); i++) {
			p = (ParamBase) params.get(i);
			if (p instanceof ClassParam && p.name.equalsIgnoreCase(name)) {
				return (ClassParam) p.clone();
			}
		}
		return null;
	}

	/**
	 * Adds the model parameters to the component's assembly and the component parameters to each
	 * instance. Parameters already there are kept.
	 */
	public void mergeInto(CadComponent b) {
		ParamBase p = null;
		for (int i = 0; i < params.size(); i++) {
			p = (ParamBase) params.get(i);
			if (p instanceof ModelParam) {
				b.assembly.addPair(p);
			} else {
				for (int j = 0; j < b.childCount(); j++) {
					((CadElement) b.getChild(j)).addPair(p);
				}
			}
		}
	}
}
