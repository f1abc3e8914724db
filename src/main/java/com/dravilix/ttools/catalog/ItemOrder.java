/*
 * Sorts CadElements by flag precedence and then by name: FLAG_HAS_CHILDREN before FLAG_INSTANCE,
 * flag 8 before FLAG_ASSEMBLY and before FLAG_PART, elements without flag 16 before those with it,
 * and FLAG_ASSEMBLY before FLAG_PART.
 */
package com.dravilix.ttools.catalog;

import java.util.Comparator;

public class ItemOrder implements Comparator {

	public ItemOrder() {
		super();
	}

	public int compare(Object o1, Object o2) {
		CadElement el1 = (CadElement) o1;
		CadElement el2 = (CadElement) o2;
		String name1 = el1.name;
		String name2 = el2.name;
		// A rule is skipped when both elements carry both of its flags, so such a pair falls
		// through to the later rules.
		if (el1.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && el2.hasFlag(CadFlags.FLAG_INSTANCE) && !(el2.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && el1.hasFlag(CadFlags.FLAG_INSTANCE))) { 
			return -1;
		}
		if (el1.hasFlag(CadFlags.FLAG_INSTANCE) && el2.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !(el2.hasFlag(CadFlags.FLAG_INSTANCE) && el1.hasFlag(CadFlags.FLAG_HAS_CHILDREN))) { 
			return 1;
		}
		if (el1.hasFlag(8) && el2.hasFlag(CadFlags.FLAG_ASSEMBLY) && !(el2.hasFlag(8) && el1.hasFlag(CadFlags.FLAG_ASSEMBLY))) { 
			return -1;
		}
		if (el1.hasFlag(CadFlags.FLAG_ASSEMBLY) && el2.hasFlag(8) && !(el2.hasFlag(CadFlags.FLAG_ASSEMBLY) && el1.hasFlag(8))) { 
			return 1;
		}
		if (el1.hasFlag(8) && el2.hasFlag(CadFlags.FLAG_PART) && !(el2.hasFlag(8) && el1.hasFlag(CadFlags.FLAG_PART))) {
			return -1;
		}
		if (el1.hasFlag(CadFlags.FLAG_PART) && el2.hasFlag(8) && !(el2.hasFlag(CadFlags.FLAG_PART) && el1.hasFlag(8))) {
			return 1;
		}
		// Flag 16 decides only when exactly one of the two elements has it.
		if (el1.hasFlag(16) && !el2.hasFlag(16)) {
			return 1;
		}
		if (!el1.hasFlag(16) && el2.hasFlag(16)) {
			return -1;
		}
		if (el1.hasFlag(CadFlags.FLAG_ASSEMBLY) && el2.hasFlag(CadFlags.FLAG_PART) && !(el2.hasFlag(CadFlags.FLAG_ASSEMBLY) && el1.hasFlag(CadFlags.FLAG_PART))) {
			return -1;
		}
		if (el1.hasFlag(CadFlags.FLAG_PART) && el2.hasFlag(CadFlags.FLAG_ASSEMBLY) && !(el2.hasFlag(CadFlags.FLAG_PART) && el1.hasFlag(CadFlags.FLAG_ASSEMBLY))) {
			return 1;
		}
		// String.compareTo is case-sensitive, so "Z..." sorts before "a...".
		return name1.compareTo(name2);
	}

}
