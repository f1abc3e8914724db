package com.dravilix.ttools.param;

import com.dravilix.ttools.catalog.CadFlags;

import java.util.ArrayList;

/**
 * TextTools' own parameter of a table or text, referenced as "&t.NAME".
 */
public class TableParam extends ParamBase {
	// element flag bits and their names, for getDisplayValue
	private static final int[] FLAG_BITS = { CadFlags.FLAG_ASSEMBLY, CadFlags.FLAG_PART, CadFlags.FLAG_8,
			CadFlags.FLAG_16, CadFlags.FLAG_32, CadFlags.FLAG_INSTANCE };
	private static final String[] FLAG_NAMES = { CadFlags.ASSEMBLY_NAME, CadFlags.PART_NAME, CadFlags.MASTER_NAME,
			CadFlags.BLANK_NAME, CadFlags.COMPONENT_NAME, CadFlags.EXECUTION_NAME };

	public TableParam() {
		this.kind = "tParam";
	}

	public TableParam(String name, int type, String value) {
		this(name, type, value, null);
	}

	public TableParam(String name, int type, String value, ArrayList presets) {
		this();
		init(name, type, value, presets);
	}

	/**
	 * Carries over name, type, value, presets and the link lock.
	 */
	public Object clone() {
		TableParam p = new TableParam(this.name, this.type, this.value, this.presets);
		p.linked = this.linked;
		return p;
	}

	/**
	 * An integer parameter with presets (modeltype) holds element flags: a preset name given as
	 * its value is stored as the flag bit.
	 */
	public void setValue(String value) {
		if (type == 2 && presets != null) {
			for (int i = 0; i < FLAG_NAMES.length; i++) {
				if (FLAG_NAMES[i].equalsIgnoreCase(value)) {
					value = Integer.toString(FLAG_BITS[i]);
					break;
				}
			}
		}
		super.setValue(value);
	}

	/**
	 * The names of the element flags held in the value, or the value itself.
	 */
	public String getDisplayValue() {
		if (type != 2 || presets == null) return value;
		int flags;
		try {
			flags = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return value;
		}
		String s = "";
		for (int i = 0; i < FLAG_BITS.length; i++) {
			if ((flags & FLAG_BITS[i]) > 0) s = s.length() == 0 ? FLAG_NAMES[i] : s + " " + FLAG_NAMES[i];
		}
		return s.length() == 0 ? value : s;
	}

	public String getReference() {
		return "&t." + this.name;
	}
}
