// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ModelItem): an item of a model that has an id.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

public abstract class ModelItem {
	protected final int id;

	protected ModelItem(int id) {
		this.id = id;
	}

	public int GetId() throws jxthrowable {
		return id;
	}
}
