// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParamTable): the stand-in's store of the parameters of one owner.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

import java.util.ArrayList;

/** The parameters of one owner: names are kept upper-case and looked up ignoring case. */
public class ParamTable {
	private final ArrayList<Parameter> list = new ArrayList<Parameter>();

	public Parameters list() throws jxthrowable {
		Parameters result = Parameters.create();
		result.items().addAll(list);
		return result;
	}

	public Parameter find(String name) {
		for (Parameter p : list) {
			try {
				if (p.GetName().equalsIgnoreCase(name)) {
					return p;
				}
			} catch (jxthrowable e) {
			}
		}
		return null;
	}

	public Parameter create(String name, ParamValue value) throws jxthrowable {
		if (name == null || name.length() == 0 || find(name) != null) {
			throw new jxthrowable("parameter " + name + " exists or has no name");
		}
		Parameter result = new Parameter(this, name.toUpperCase(), value);
		list.add(result);
		return result;
	}

	void remove(Parameter p) {
		list.remove(p);
	}
}
