// Stand-in for the CAD system's Java API (com.ptc.cipjava.Seq): the common base of the sequence classes.
package com.ptc.cipjava;

import java.util.ArrayList;
import java.util.List;

/** Base of the API's sequences: a growable list whose accessors throw on a bad index. */
public class Seq<E> {
	protected final ArrayList<E> items = new ArrayList<E>();

	public int getarraysize() throws jxthrowable {
		return items.size();
	}

	public E get(int index) throws jxthrowable {
		check(index, items.size() - 1);
		return items.get(index);
	}

	/** Setting the index just past the end appends. */
	public void set(int index, E value) throws jxthrowable {
		if (index == items.size()) {
			items.add(value);
			return;
		}
		check(index, items.size() - 1);
		items.set(index, value);
	}

	public void append(E value) throws jxthrowable {
		items.add(value);
	}

	public void insert(int index, E value) throws jxthrowable {
		check(index, items.size());
		items.add(index, value);
	}

	/** The stand-in's own access to the elements. */
	public List<E> items() {
		return items;
	}

	private static void check(int index, int max) throws jxthrowable {
		if (index < 0 || index > max) {
			throw new jxthrowable("index " + index + " out of range");
		}
	}
}
