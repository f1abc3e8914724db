package com.dravilix.ttools.param;

import com.dravilix.ttools.catalog.CadNode;

import java.util.ArrayList;

/**
 * Store of component parameters. current is the "hidden_comp" parameter of params.itt.
 */
public class ParamRegistry2 {
	public static final ParamRegistry2 INSTANCE = new ParamRegistry2();
	public ClassParam current = null;
	private ArrayList params = new ArrayList();

	private ParamRegistry2() {
	}

	/**
	 * Returns a clone of the first match ignoring case, or null.
	 */
	public ParamBase findCParam(String name) {
		ParamBase p = null;
		for (int i = 0; i < params.size(); i++) {
			p = (ParamBase) params.get(i);
			if (p.name.equalsIgnoreCase(name)) {
				return (ParamBase) p.clone();
			}
		}
		return null;
	}

	/**
	 * Drops the stored parameters; current stays.
	 */
	public void clearAll() {
		params.clear();
	}

	/**
	 * Returns clones of the stored parameters, owned by node.
	 */
	public ArrayList copyModelParams(CadNode node) {
		ArrayList ret = new ArrayList();
		ParamBase p = null;
		for (int i = 0; i < params.size(); i++) {
			p = (ParamBase) ((ParamBase) params.get(i)).clone();
			p.owner = node;
			ret.add(p);
		}
		return ret;
	}
}
