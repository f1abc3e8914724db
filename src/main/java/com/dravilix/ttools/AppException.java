/*
 * Checked exception that carries an optional message and no cause or other state.
 */
package com.dravilix.ttools;

public class AppException extends Exception {
			
	private static final long serialVersionUID = 5980758840536966566L;

	public AppException() {
	}

	public AppException(String arg0) {
		super(arg0);
	}
	
	
	
}
