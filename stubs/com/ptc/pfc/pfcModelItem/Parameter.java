// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.Parameter): a parameter.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

/** A named value of a model or component; values go in and out as copies. */
public class Parameter {
	private final ParamTable owner;
	private final String name;
	private ParamValue value;
	private boolean designated;
	private boolean deleted = false;

	Parameter(ParamTable owner, String name, ParamValue value) {
		this.owner = owner;
		this.name = name;
		this.value = value.copy();
	}

	/** A parameter that belongs to no owner (a family table column naming a missing one). */
	public static Parameter detached(String name, ParamValue value) {
		return new Parameter(null, name.toUpperCase(), value);
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	public ParamValue GetValue() throws jxthrowable {
		check();
		return value.copy();
	}

	public void SetValue(ParamValue value) throws jxthrowable {
		check();
		this.value = value.copy();
	}

	public boolean GetIsDesignated() throws jxthrowable {
		check();
		return designated;
	}

	public void SetIsDesignated(boolean designated) throws jxthrowable {
		check();
		this.designated = designated;
	}

	public void Delete() throws jxthrowable {
		check();
		if (owner != null) {
			owner.remove(this);
		}
		deleted = true;
	}

	private void check() throws jxthrowable {
		if (deleted) {
			throw new jxthrowable("parameter " + name + " was deleted");
		}
	}
}
