/*
 * Orders lists of Placements by the size of each list's first element, so every list must be
 * non-empty.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.model.Placement;

import java.util.ArrayList;
import java.util.Comparator;

public class ColumnOrderComparator  implements Comparator {

    public int compare(Object o1, Object o2) {
    	
    	ArrayList t1 = (ArrayList)o1;
    	ArrayList t2 = (ArrayList)o2;
    	Placement p1 = (Placement)t1.get(0);
    	Placement p2 = (Placement)t2.get(0);
    
		// The difference is cast to int, so sizes 3.7 and 3.2 give 0 and compare equal.
		return (int)(p1.getSize()-p2.getSize()); 
    }
}
