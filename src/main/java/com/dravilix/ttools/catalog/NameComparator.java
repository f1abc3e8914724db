/*
 * Orders ParamBase objects by name using String.compareTo, a case-sensitive lexicographic order.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.param.ParamBase;

import java.util.Comparator;

public class NameComparator implements Comparator{
	public int compare(Object o1, Object o2) {
		ParamBase n1, n2;
		
		n1=(ParamBase)o1;
		n2=(ParamBase)o2;
		
		return n1.name.compareTo(n2.name);
    }
}
