// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalDataClass): a named class of external data slots.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.jxthrowable;

import java.util.ArrayList;

/**
 * Keeps the uniquely named slots of one class. After Delete, ListSlots, CreateSlot and Delete
 * throw, while GetName still answers.
 */
public class ExternalDataClass {
	private final ExternalDataAccess access;
	private final String name;
	private final ArrayList<ExternalDataSlot> slots = new ArrayList<ExternalDataSlot>();
	private boolean deleted = false;

	ExternalDataClass(ExternalDataAccess access, String name) {
		this.access = access;
		this.name = name;
	}

	public String GetName() throws jxthrowable {
		return name;
	}

	public ExternalDataSlots ListSlots() throws jxthrowable {
		check();
		ExternalDataSlots result = ExternalDataSlots.create();
		result.items().addAll(slots);
		return result;
	}

	public ExternalDataSlot CreateSlot(String slotName) throws jxthrowable {
		check();
		for (ExternalDataSlot s : slots) {
			if (s.GetName().equals(slotName)) {
				throw new jxthrowable("slot " + slotName + " exists");
			}
		}
		ExternalDataSlot result = new ExternalDataSlot(this, slotName);
		slots.add(result);
		return result;
	}

	public void Delete() throws jxthrowable {
		check();
		access.remove(this);
		deleted = true;
	}

	void remove(ExternalDataSlot s) {
		slots.remove(s);
	}

	private void check() throws jxthrowable {
		if (deleted) {
			throw new jxthrowable("class " + name + " was deleted");
		}
	}
}
