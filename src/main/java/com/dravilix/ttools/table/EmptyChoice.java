package com.dravilix.ttools.table;

/**
 * A combo box with no items.
 */
public class EmptyChoice extends ChoiceList {
	public EmptyChoice() {
		super();
	}
}
