/*
 * Orders ParamBase values by a weight: hidden-writable -16, read-only -8, required-only -4,
 * editable -2, linked +64, locked +128. compare returns the first weight minus the second, so
 * hidden parameters sort first and locked ones last.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.param.ParamBase;

import java.util.Comparator;

public class ItemComparator implements Comparator {

	public ItemComparator() {
		super();
	}

	public int compare(Object o1, Object o2) {
		int ret = 0;
		ParamBase param1 = (ParamBase) o1;
		ParamBase param2 = (ParamBase) o2;
		if (param1.hidden && !param1.readOnly) 
			ret -= 0x10;
		else if (param1.readOnly)
			ret -= 0x08;
		if (param1.isRequired() && param1.editable)
			ret -= 0x02;
		else if (param1.isRequired()) 
			ret -= 0x04;
		else if (param1.editable)
			ret -= 0x02;
		if (param1.linked)
			ret += 0x40; 
		if (param1.locked)
			ret += 0x80;
		if (param2.hidden && !param2.readOnly) 
			ret += 0x10;
		else if (param2.readOnly)
			ret += 0x08;
		if (param2.isRequired() && param2.editable)
			ret += 0x02;
		else if (param2.isRequired()) 
			ret += 0x04;
		else if (param2.editable)
			ret += 0x02;
		if (param2.linked)
			ret -= 0x40;
		if (param2.locked)
			ret -= 0x80;
		// A locked param1 against a plain param2 gives 128, which places param1 after param2.
		return ret;
	}

}
