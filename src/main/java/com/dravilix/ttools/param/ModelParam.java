package com.dravilix.ttools.param;

import java.util.ArrayList;

/**
 * Parameter of a CAD model, referenced as "&m.NAME".
 */
public class ModelParam extends ParamBase {
	public ModelParam() {
		this.kind = "mParam";
	}

	public ModelParam(ModelParam mp) {
		this(mp.name, mp.type, mp.value, mp.presets);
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
	 * Carries over name, type, value, presets and readOnly, which marks a parameter added from
	 * the registry.
	 */
	public Object clone() {
		ModelParam p = new ModelParam(this.name, this.type, this.value, this.presets);
		p.readOnly = this.readOnly;
		return p;
	}

	public String getReference() {
		return "&m." + this.name;
	}
}
