/*
 * Sorts elements so those with FLAG_HAS_CHILDREN come first, a child-bearing non-instance ahead of
 * any FLAG_INSTANCE element, and breaks ties by case-sensitive name.
 */
package com.dravilix.ttools.catalog;

import java.util.Comparator;

/**
 * orders elements by flags 64 and 128, then by name
 */
public class NodeOrderComparator implements Comparator {

  public int compare(Object p1, Object p2){
    CadElement n1 = (CadElement)p1;
    CadElement n2 = (CadElement)p2;

    // This runs before the plain children test, so an instance that has children still sorts after
    // a child-bearing non-instance.
    if (n1.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !n1.hasFlag(CadFlags.FLAG_INSTANCE) && n2.hasFlag(CadFlags.FLAG_INSTANCE)){
      return -1;
    }

    if (n1.hasFlag(CadFlags.FLAG_INSTANCE) && n2.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !n2.hasFlag(CadFlags.FLAG_INSTANCE)){
      return 1;
    }

    if (n1.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !n2.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) return -1;

    if (!n1.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && n2.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) return 1;

    return n1.name.compareTo(n2.name);
  }//()

}//class
