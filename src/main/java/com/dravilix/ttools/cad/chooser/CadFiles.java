/*
 * Static helpers shared by the chooser nodes and ModelManager. They move the data map between a
 * node and its MockupEditor view, and list a folder's entries by model file extension. They also
 * write a node's non-editable parameters back to its userData element or Link. saveNode picks
 * saveComponent or saveItems by node key, then rebuilds the node. document is the single
 * MockupDocument that ModelManager creates and opens files through.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.CadTable;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.MockupDocument;
import com.dravilix.ttools.cad.model.Link;
import com.dravilix.ttools.cad.model.MockupEditor;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CadFiles {
	/**
	 * Null until a ModelManager is constructed.
	 */
	public static MockupDocument document = null;

	public static final String MASSY_EXT = ".massy.xml";

	public static final String DRAW_EXT = ".mdraw.xml";

	public static final String PART_EXT = ".mpart.xml";
	
	/**
	 * Replaces the view's data with a shallow clone of the node's map, so later puts on one map do
	 * not reach the other; node.userData must be a MockupEditor.
	 */
	public static void saveState(CadElement node) {
		MockupEditor view = (MockupEditor) node.userData;
		view.data = (HashMap) node.data.clone();
	}

	/**
	 * Reverse of saveState: the node gets its own shallow clone of the view's map.
	 */
	public static HashMap copyState(CadElement node) {
		MockupEditor view = (MockupEditor) node.userData;
		return (HashMap) view.data.clone();
	}

	// Returns four lists: folders (or drives), drawings, assemblies and parts
	public static ArrayList listFiles(String dir) {
		File file = null;
		String[] files = null;
		StringBuffer path = new StringBuffer();
		ArrayList list = new ArrayList();
		ArrayList sortList = new ArrayList();
		ArrayList compList = new ArrayList();
		ArrayList drawList = new ArrayList();
		ArrayList bodyList = new ArrayList();
		ArrayList partList = new ArrayList();
		// With no folder, the first list holds every filesystem root and the other three stay
		// empty.
		if (dir == null) {
			File[] drives = File.listRoots();
			for (int i = 0; i < drives.length; i++)
				compList.add(drives[i].getAbsolutePath());
			list.add(compList);
			list.add(drawList);
			list.add(bodyList);
			list.add(partList);
			return list;
		}
		// Entries are joined as dir plus name, so a separator is appended first: "models" becomes
		// "models" + SEP + "box.mpart.xml".
		if (!dir.endsWith(TextToolsApp2.SEP)) dir += TextToolsApp2.SEP;
		file = new File(dir);
		if (file.isDirectory()) {
			files = file.list();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					// Model files are taken by extension alone, with no directory check; any other
					// entry is kept only if it is a folder, so plain files are dropped.
					if (files[i].endsWith(MASSY_EXT) || files[i].endsWith(DRAW_EXT) || files[i].endsWith(PART_EXT)) {
						sortList.add(dir + files[i]);
						continue;
					}
					path.delete(0, path.length());
					path.append(dir);
					path.append(files[i]);
					file = new File(path.toString());
					if (file.isDirectory()) sortList.add(path.toString());
				}
				path = null;
			}
		}
		files = null;
		// Sorting full paths before splitting keeps each of the four lists in path order.
		Collections.sort(sortList);
		for (int i = 0; i < sortList.size(); i++) {
			String name = (String) sortList.get(i);
			if (name.endsWith(MASSY_EXT))
				bodyList.add(name);
			else if (name.endsWith(DRAW_EXT))
				drawList.add(name);
			else if (name.endsWith(PART_EXT))
				partList.add(name);
			else
				compList.add(name);
		}
		sortList = null;
		list.add(compList);
		list.add(drawList);
		list.add(bodyList);
		list.add(partList);
		return list;
	}

	public static void saveNode(CadElement node) {
		String extras = node.getKey();
		// Components are saved to their Link and return here without the rebuild other nodes get.
		if (extras.equals("cadComp")) {
			ComponentNode comp = (ComponentNode) node;
			saveComponent(comp);
			CadElement parent = (CadElement) comp.userData;
			return;
		}
		String name = node.name.toLowerCase().replace(IdGenerator.separator.charAt(0), '.');
		TextToolsApp2.progressWindow.setMessage(name);
		if (extras.equals("cadDrw"))
			saveItems(node);
		else if (node.hasFlag(CadFlags.FLAG_INSTANCE))
			saveItems(node);
		else
			saveItems(node);
		node.rebuild();
	}

	/**
	 * Only flagged groups are saved. Non-editable entries survive with four flags cleared, and
	 * editable ones are dropped from both the group and its userData element. Newlines in kept
	 * values become the two characters backslash and n.
	 */
	public static void saveItems(CadElement group) {
		ModelParam entry = null;
		ArrayList list = new ArrayList();
		if (!group.isFlagged()) return;
		for (int i = 0; i < group.entryList.size(); i++) {
			entry = (ModelParam) group.entryList.get(i);
			if (!entry.editable) {
				entry.hidden = false;
				entry.readOnly = false;
				entry.hasDefault = false;
				entry.mandatory = false;
				list.add(entry);
			}
		}
		group.paramList.clear();
		group.entryList.clear();
		CadElement body = (CadElement) group.getUserData();
		body.paramList.clear();
		body.entryList.clear();
		for (int i = 0; i < list.size(); i++) {
			entry = (ModelParam) list.get(i);
			group.addPair(entry);
			entry.setValue(TextToolsApp2.replaceAll(entry.getValue(), "\n", "\\n"));
			body.addPair(entry);
		}
		body.markFlagged();
	}

	/**
	 * Same pass as saveItems, but the target is the component's Link and values are not escaped.
	 */
	public static void saveComponent(ComponentNode component) {
		Link link = component.link;
		ClassParam entry = null;
		ArrayList list = new ArrayList();
		if (!component.isFlagged()) return;
		for (int i = 0; i < component.entryList.size(); i++) {
			entry = (ClassParam) component.entryList.get(i);
			if (!entry.editable) {
				entry.hidden = false;
				entry.readOnly = false;
				entry.hasDefault = false;
				entry.mandatory = false;
				list.add(entry);
			}
		}
		component.paramList.clear();
		component.entryList.clear();
		link.paramList.clear();
		link.entryList.clear();
		for (int i = 0; i < list.size(); i++) {
			entry = (ClassParam) list.get(i);
			component.addPair(entry);
			link.addPair(entry);
		}
		link.markFlagged();
	}

	private static void saveChildItems(CadElement graph, CadElement node) {
		CadElement child = null;
		CadTable list = node.children;
		
		for (int i = 0; i < list.itemCount(); i++) {
			child = list.getItem(i);
			saveItems(child);
		}
	}
}
