package com.dravilix.ttools.param;

import java.util.ArrayList;

/**
 * Parameter of a CAD model, referenced as "&m.NAME".
 */
public class ModelParam extends ParamBase {
	public ModelParam() {
		this.kind = "mParam";
	}

	/**
	 * A copy with all fields and marks.
	 */
	public ModelParam(ModelParam mp) {
		this();
		copyFrom(mp);
	}

	public ModelParam(String name, int type, String value) {
		this(name, type, value, null);
	}

	/**
	 * A null value keeps the default value. A single preset becomes the value.
	 */
	public ModelParam(String name, int type, String value, ArrayList presets) {
		this();
		this.name = name;
		this.type = type;
		if (value != null) {
			this.value = value;
		}
		if (presets != null && presets.size() != 0) {
			this.presets = (ArrayList) presets.clone();
			if (this.presets.size() == 1) {
				this.value = (String) this.presets.get(0);
			}
		}
	}

	/**
	 * Carries over all fields with their marks (readOnly marks a parameter added from the
	 * registry).
	 */
	public Object clone() {
		return new ModelParam(this);
	}

	public String getReference() {
		return "&m." + this.name;
	}
}
