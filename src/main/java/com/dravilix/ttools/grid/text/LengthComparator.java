/*
 * Sorts ParamBase items by name length, longest first. compare returns l2 - l1, so a name of
 * length 4 sorts before one of length 2.
 */
package com.dravilix.ttools.grid.text;

import com.dravilix.ttools.param.ParamBase;

import java.util.Comparator;

public class LengthComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		ParamBase item1 = (ParamBase) o1;
		ParamBase item2 = (ParamBase) o2;
		int l1 = item1.name.length();
		int l2 = item2.name.length();
		return l2 - l1;
	}
}
