/*
 * A ParamBase of kind "cParam" whose reference text is "&c." followed by its name. Every
 * constructor chains to the no-argument one so the kind is always set. A null value leaves the
 * inherited value untouched. The copy and clone paths differ in which fields they carry over.
 */
package com.dravilix.ttools.param;

import java.util.ArrayList;

public class ClassParam extends ParamBase {
	public ClassParam() {
		this.kind = "cParam";
	}

	/**
	 * Presets pass through setPresets and not the four-argument constructor. Whether the
	 * single-preset value rule applies here depends on setPresets.
	 */
	public ClassParam(ClassParam ap) {
		this(ap.name, ap.type, ap.value);
		if (ap.presets != null) {
			setPresets(ap.presets);
		}
	}

	public ClassParam(String name, int type, String value) {
		this();
		this.name = name;
		this.type = type;
		if (value != null) {
			this.value = value;
		}
	}

	public ClassParam(String name, int type, String value, ArrayList presets) {
		this();
		this.name = name;
		this.type = type;
		if (value != null) {
			this.value = value;
		}
		// An empty presets list is ignored like null. With exactly one preset, that preset
		// overrides the given value: presets ["M8"] and value "M6" give value "M8".
		if (presets != null && presets.size() != 0) {
			this.presets = (ArrayList) presets.clone();
			if (this.presets.size() == 1) {
				this.value = (String) this.presets.get(0);
			}
		}
	}

	public boolean isRequired() {
		return this.mandatory;
	}

	public void copyValueFrom(ClassParam p1) {
		this.linked = p1.linked;
		this.value = p1.value;
		// When the source has no presets, this object keeps its own presets instead of clearing
		// them.
		if (p1.presets != null) {
			this.presets = (ArrayList) p1.presets.clone();
		}
	}

	public void copyAllFrom(ClassParam p1) {
		this.name = p1.name;
		this.value = p1.value;
		this.type = p1.type;
		this.owner = p1.owner;
		this.linked = p1.linked;
		this.mandatory = p1.mandatory;
		if (p1.presets != null) {
			this.presets = (ArrayList) p1.presets.clone();
		}
	}

	/**
	 * Only name, type, value and presets are copied. linked, mandatory and owner keep their
	 * defaults, and a single preset replaces the value.
	 */
	public Object clone() {
		return new ClassParam(this.name, this.type, this.value, this.presets);
	}

	public String getReference() {
		return "&c." + this.name;
	}
}
