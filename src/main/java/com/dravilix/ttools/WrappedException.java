/*
 * Checked exception that can carry a message, a cause or both.
 */
package com.dravilix.ttools;

public class WrappedException extends Exception {
		
	private static final long serialVersionUID = 2893380064584708920L;

	public WrappedException() {
	}

	public WrappedException(String arg0) {
		super(arg0);
	}

	/**
	 * The cause is kept by Exception and returned by getCause.
	 */
	public WrappedException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public WrappedException(Throwable arg0) {
		super(arg0);
	}
	
	
	
}
