package com.dravilix.ttools.param;

/**
 * Parameter named without a "&m.", "&c." or "&t." prefix; its reference is the plain name.
 */
public class ArgParam extends ParamBase {
	public ArgParam(String name, int type, String value) {
		this.kind = "aParam";
		this.name = name;
		this.type = type;
		if (value != null) {
			this.value = value;
		}
	}

	public Object clone() {
		return new ArgParam(this.name, this.type, this.value);
	}
}
