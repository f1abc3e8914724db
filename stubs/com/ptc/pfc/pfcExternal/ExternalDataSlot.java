// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalDataSlot): a named slot of external data.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.jxthrowable;

public class ExternalDataSlot {
	private final ExternalDataClass owner;
	private final String name;
	private ExternalData value = null;
	private boolean deleted = false;

	ExternalDataSlot(ExternalDataClass owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	/** Throws while the slot holds no value yet. */
	public ExternalData GetValue() throws jxthrowable {
		check();
		if (value == null) {
			throw new jxthrowable("slot " + name + " holds no value");
		}
		return value;
	}

	public void SetValue(ExternalData value) throws jxthrowable {
		check();
		this.value = value;
	}

	public void Delete() throws jxthrowable {
		check();
		owner.remove(this);
		deleted = true;
	}

	private void check() throws jxthrowable {
		if (deleted) {
			throw new jxthrowable("slot " + name + " was deleted");
		}
	}
}
