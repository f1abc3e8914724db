/*
 * Builds and maintains an assembly's component rows. addComponent files each CadComponent2
 * instance into a CadComponent in children2: an instance carrying flag 16 gets a fresh row, and
 * any other instance joins the row with its name. It then makes instances with the same cache key
 * share the lists stored in IdGenerator.cache. The other methods walk children2 to reset indexes
 * or parameters, to refresh rows after an update, and to sort rows with ItemOrder before recursing
 * into each row's assembly.
 */
package com.dravilix.ttools.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CadAssembly extends CadContainer {
	
	public CadAssembly() {
		flags = 2;  
	}
	
	public void validate2() {
		CadComponent c = null;
		for (int i = 0; i < children2.size(); i++) {
			c  = (CadComponent) children2.get(i);
			c.resetIndex();
		}
	}
	
	public void postValidate() {
		BomTree tree = createMark(); 
		ArrayList rows = null;
		Iterator iter = tree.items.iterator();
		CadElement el = null;
		CadComponent comp = null;
		while (iter.hasNext()) {
			el = (CadElement) iter.next();
			rows = tree.rowsFor(el);
			for (int j = 0; j < rows.size(); j++) {
				comp = (CadComponent) rows.get(j);
				comp.resetParams();
			}
		}
	}
	
	public void addComponent(CadComponent2 c2) {
		CadComponent comp2 = null;
		// A flag-16 instance always gets its own row. Its name becomes name$prefix before
		// addInstance copies it into the empty row, so "bolt" with prefix "2" gives a row named
		// "bolt$2".
		if (c2.hasFlag(16)) {
			comp2 = new CadComponent(this);
			c2.name = new StringBuffer().append(c2.name).append("$").append(c2.prefix).toString();
			comp2.addInstance(c2);
			children2.add(comp2);
		}
		else {
			comp2 = (CadComponent) findChildByName(c2.name);
			if (comp2 == null) {
				comp2 = new CadComponent(this);
				children2.add(comp2);
			}
			comp2.addInstance(c2);
		}
		// instances with the same key share one pair of parameter lists
		Object[] lists = null;
		String str = id;
		// The key is this id, or the parent's id when IdGenerator.separator occurs past the first
		// character, followed by "$" and the instance prefix.
		if (str.indexOf(IdGenerator.separator) > 0) str = parent.id;
		str = new StringBuffer().append(str).append("$").append(c2.prefix).toString();
		lists = (Object[]) IdGenerator.cache.get(str);
		if (lists == null) {
			lists = new Object[2];
			lists[0] = c2.paramList;
			lists[1] = c2.entryList;
			IdGenerator.cache.put(str, lists);
		}
		else {
			// Later instances drop their own lists and adopt the stored ones, so an edit to one
			// list is seen by every instance with that key.
			c2.paramList = (ArrayList) lists[0];
			c2.entryList = (ArrayList) lists[1];
		}
	}
	
	public String getKey() {
		return "cadAsm";
	}
	
	public CadComponent findComponent(String name) {
		CadComponent comp1 = null;
		String name2 = "";
		for (int i = 0; i < children2.size(); i++) {
			comp1 = (CadComponent) children2.get(i);
			name2 = comp1.getName();
			if (name2.equals(name)) {
				return comp1;
			}
		}
		return null;
	}
	
	public void removeDuplicates() {
		ArrayList uniques = new ArrayList();
		CadComponent c1 = null;
		String prefix = null;
		for (Iterator I = children2.iterator(); I.hasNext();) {
			c1 = (CadComponent) I.next();
			if (!c1.assembly.name.equals(prefix)) {
				uniques.add(c1);
			}
		}
		// Rows are moved to the end and renamed to null in a second loop, because changing
		// children2 inside the iterator loop would throw ConcurrentModificationException.
		for (int i = 0; i < uniques.size(); i++) {
			c1 = (CadComponent) uniques.get(i);
			children2.remove(c1);
			c1.setName(null);
			children2.add(c1);
		}
	}
	
	public void afterUpdate() {
		ArrayList children = null;
		CadComponent c1 = null;
		for (Iterator I = children2.iterator(); I.hasNext();) {
			c1 = ((CadComponent) I.next());
			children = c1.getChildren();
			for (Iterator C = children.iterator(); C.hasNext(); ) {
				CadComponent2 child = (CadComponent2) C.next();
				child.afterUpdate();
			}
			// Each instance's afterUpdate runs before refresh, so the rebuilt row entries reflect
			// the updated instances.
			c1.assembly.postProcess();
			c1.refresh();
		}
	}
	
	public void resetChildren() {
		super.resetChildren();
		CadComponent el = null;
		Comparator comp = new ItemOrder();
		Collections.sort(children2, comp);
		for (int i = 0; i < children2.size(); i++) {
			el = (CadComponent) children2.get(i);
			el.assembly.resetChildren();
		}
	}

}
