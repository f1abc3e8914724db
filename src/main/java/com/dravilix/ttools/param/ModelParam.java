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

	public ModelParam(String name, int type, String value, ArrayList presets) {
		this();
		init(name, type, value, presets);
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
