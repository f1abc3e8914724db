// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyTableRow): a row of a family table.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcSolid.Solid;

import java.util.HashMap;

/** One instance of a family table: its name, its lock and the values of its cells. */
public class FamilyTableRow {
	private final Solid owner;
	private final String instanceName;
	private final boolean locked;
	private final HashMap<FamilyTableColumn, ParamValue> cells = new HashMap<FamilyTableColumn, ParamValue>();

	public FamilyTableRow(Solid owner, String instanceName, boolean locked) {
		this.owner = owner;
		this.instanceName = instanceName.toUpperCase();
		this.locked = locked;
	}

	public String GetInstanceName() throws jxthrowable {
		return instanceName;
	}

	public boolean GetIsLocked() throws jxthrowable {
		return locked;
	}

	/** The instance model of this row; the same model on every call. */
	public Model CreateInstance() throws jxthrowable {
		return owner.instance(this);
	}

	/** The value set in a cell, or null when the cell holds none. */
	public ParamValue cell(FamilyTableColumn column) {
		return cells.get(column);
	}

	public void setCell(FamilyTableColumn column, ParamValue value) {
		if (value == null) {
			cells.remove(column);
		} else {
			cells.put(column, value.copy());
		}
	}

	public String name() {
		return instanceName;
	}
}
