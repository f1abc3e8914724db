/*
 * Holds a list of CadElement items for one owner element and presents it as a DocumentNode whose
 * name comes from the owner and whose type is tableName. addItem keeps item names unique ignoring
 * case. sortAndRefresh orders the items with NodeOrderComparator before each item resets its
 * children.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CadTable implements DocumentNode {
	private ArrayList items;
	public CadElement owner;
	public String tableName;
	private static final String TABLE_KIND = "cadTable";
	
	public CadTable(CadElement element) {
		tableName = null;
		owner = null;
		items = new ArrayList();
		owner = element;
	}
	
	public void clearItems() {
		items.clear();
	}
	
	/**
	 * Sorts this level, then each item's resetChildren sorts and recurses through its own
	 * children.
	 */
	public void sortAndRefresh() {
		CadElement el = null;
		Comparator comp = null;
		comp = new NodeOrderComparator();
		Collections.sort(items, comp);
		for (int i = 0; i < items.size(); i++) {
			el = (CadElement) items.get(i);
			el.resetChildren();
		}
		
	}
	
	public ArrayList getItemList() {
		return items;
	}
	
	public Iterator itemIterator() {
		return items.iterator();
	}
	
	public int itemCount() {
		return items.size(); 
    }
	
	public CadElement findItem(String name) {
		CadElement ret = null;
		CadElement el = null;
		for (int i = 0; i < items.size(); i++) {
			el = (CadElement) items.get(i);
			// The first case-insensitive match wins, and null means no item has that name.
			if (el.name.equalsIgnoreCase(name)) {
				ret = el;
				break;
			}
		}
		return ret;
	}
	
	public void attachItem(String tableName, CadElement el) {
		CadElement elm = null;
		for (int i = 0; i < items.size(); i++) {
			elm = (CadElement) items.get(i);
			// When an item is named like tableName, el is parented to the owner but is not added
			// to items.
			if (elm.name.equalsIgnoreCase(tableName)) {
				el.parent = owner;
				break;
			}
		}
	}
	
	public CadElement getItem(int i) {
		return i < items.size() ? (CadElement) items.get(i) : null;
	}
	
	public void addItem(CadElement el) {
		CadElement child = findItem(el.name);
		el.addChild(owner);
		// A new name is appended. For an existing name the list keeps the old item, and el is only
		// attached when it has more children, for example 3 against 2.
		if (child == null)	items.add(el);
		else if (el.children.itemCount() > child.children.itemCount()) {
			attachItem(tableName, el);
		}
	}

	public String getKey() {
		return TABLE_KIND;
	}

	public String getName() {
		return owner.getName();
	}

	public String getType() {
		return tableName;
	}

	public DocumentNode getParent() {
		return owner;
	}
	
	public void addChild(DocumentNode node) {
		// Replaces the owner rather than adding a child.
		owner = (CadElement) node;
	}

	public void setName(String name) {
		tableName = name;
	}
}
