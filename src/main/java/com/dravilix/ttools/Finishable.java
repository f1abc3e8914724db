/*
 * Declares a single no-argument finish callback for implementing classes.
 */
package com.dravilix.ttools;

public interface Finishable {
	public void finish();
}
