// Stand-in for the CAD system's Java API (com.ptc.cipjava.jxthrowable): the checked exception that every call of the API may throw.
package com.ptc.cipjava;

public class jxthrowable extends Exception {
	public jxthrowable() {
		super();
	}

	public jxthrowable(String message) {
		super(message);
	}
}
