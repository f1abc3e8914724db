package com.dravilix.ttools.table;

/**
 * A combo box with no items: the value is typed.
 */
public class EmptyChoice extends ChoiceList {
	public EmptyChoice() {
		super(0);
	}
}
