/*
 * Builds one eight-cell table row for a single parameter, or the header row when constructed with
 * null. Cells 1 to 4 hold status icons chosen from the parameter's flags, cell 5 its name, cell 6
 * its type name and cell 7 its value text. getFlags works out which toolbar buttons apply,
 * getEditorOptions picks an editor for a cell, and setValueAt writes an edit back to the
 * parameter, has the owning element refresh it and rebuilds the cells. Column 0 is never stored;
 * getValueAt computes it from the row index.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.CheckEditor;
import com.dravilix.ttools.table.ChoiceList;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.EmptyChoice;
import com.dravilix.ttools.table.ImageItem;
import com.dravilix.ttools.table.NullChoice;
import com.dravilix.ttools.table.TextEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ParamTableModel {
	/**
	 * Cells per row; the constructor fills each slot with "" first so every later set call has an
	 * existing index to replace.
	 */
	protected static final int COLUMN_COUNT = 8;
	private ArrayList cells;
	private ParamBase param;
	private boolean grayed = false;
	
	public ParamTableModel(ParamBase param) {
		this.param = param;
		cells = new ArrayList(COLUMN_COUNT);
		for (int i=0; i<COLUMN_COUNT; ++i) cells.add("");
		if (param == null) {
			// заголовок
			cells.set(0, "№");
			cells.set(1, new ImageItem(TextToolsApp2.iconCache.getImage("statusParam")));
			cells.set(2, new ImageItem(TextToolsApp2.iconCache.getImage("editText")));
			cells.set(3, new ImageItem(TextToolsApp2.iconCache.getImage("lock")));
			cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("pdmParam")));
			cells.set(5, "Имя");
			cells.set(6, "Тип");
			cells.set(7, "Значение");
		} else {
			DocumentNode cad = param.getParent();
			// Decided once at construction, from the tabled flag or a parent keyed "cadComp"; it
			// selects the gray column-4 icons and stops getEditorOptions from toggling that
			// column.
			if (param.tabled || cad.getKey().equals("cadComp")) grayed = true;
			updateCells();
		}
	}
	public void refresh() {
		updateCells();
	}
	public CadElement getDocument() {
		return (CadElement) param.owner;
	}
	/**
	 * Cell 1 takes the first matching case in the order readOnly, hidden, editable, so a readOnly
	 * editable parameter shows autoAddParamDel even when hidden is also set.
	 */
	private void updateCells() {
		// 1.
		if (param.readOnly && param.editable) 
			cells.set(1,new ImageItem(TextToolsApp2.iconCache.getImage("autoAddParamDel")));
		else if (param.readOnly) 
			cells.set(1, new ImageItem(TextToolsApp2.iconCache.getImage("autoAddParam")));
		else if (param.hidden && param.editable) 
			cells.set(1,new ImageItem(TextToolsApp2.iconCache.getImage("addParamDel")));
		else if (param.hidden) 
			cells.set(1, new ImageItem(TextToolsApp2.iconCache.getImage("addParam")));
		else if (param.editable) 
			cells.set(1, new ImageItem(TextToolsApp2.iconCache.getImage("delParam")));
		else 
			cells.set(1, "");
			
		// 2
		if (param.isRequired() && !param.tabled || param.mandatory && param.tabled) 
			cells.set(2, new ImageItem(TextToolsApp2.iconCache.getImage("changedParam")));
		else 
			cells.set(2, "");
		
		// 3
		if (param.linked) 
			cells.set(3, new ImageItem(TextToolsApp2.iconCache.getImage("lock")));
		else if (param.locked) 
			cells.set(3, new ImageItem(TextToolsApp2.iconCache.getImage("lockTT")));
		else 
			cells.set(3, "");
		
		// 4
		if (param.exportToPdm) {
			// Export state chooses the tick or noTick family, then grayed outranks hasDefault; for
			// example exportToPdm true, grayed false, hasDefault true gives tickChanged16.
			if (grayed) 
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("tickGray16")));
			else if (param.hasDefault) {
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("tickChanged16")));
			}
			else 
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("tick16")));
		} else {
			if (grayed) 
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("noTickGray16")));
			else if (param.hasDefault) {
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("noTickChanged16")));
			}
			else 
				cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("noTick16")));
		}
		// 5
		cells.set(5, param.name);
		// 6
		cells.set(6, ModelParam.typeNameOf(param.getType2()));
		// 7
		String text = TextToolsApp2.replaceAll(param.getValue(),"\\n", "\n");
		// The value text is passed through TextToolsApp2.replaceAll, the reverse of the
		// substitution setValueAt applies before storing.
		cells.set(7, text);
	}

	/**
	 * The row argument is not consulted; each model wraps exactly one parameter.
	 */
	public ParamBase getParam(int row) {
		return param;
	}

	/**
	 * Returns 0 for an unnamed parameter before touching the owner; otherwise refreshes the
	 * parameter through its owner and builds a ToolbarPanel bitmask. For example an editable
	 * parameter yields FLAG_ADD | FLAG_RESET = 5, since FLAG_DELETE requires editable to be false.
	 */
	public int getFlags(int row) {
		int flags = 0;
		CadElement doc = (CadElement)param.owner;
		if (param.name == null) return 0;
		doc.refreshParam(param.name);
		flags |= ToolbarPanel.FLAG_ADD;
		if (!param.editable && !param.locked && !param.linked) flags |= ToolbarPanel.FLAG_DELETE;// Удалить
		
		if (param.isRequired() && !param.tabled && !param.linked && !param.locked 
			|| param.mandatory && param.tabled && !param.linked && !param.locked 
			|| param.editable
			) flags |= ToolbarPanel.FLAG_RESET; // Сбросить
		return flags;
	}

	/**
	 * Header rows show "№" in column 0; data rows show the row index as text, so row 3 gives "3".
	 */
	protected Object getValueAt(int col, int row) {
		if (col == 0 && param == null) {
			return "№";
		} 
		
		if (col == 0) return row + ""; 
		
		return cells.get(col);
	}

	protected CellEditor getCellEditor(int column, int row) {
		// Columns 1 to 4 get a TextEditor; column 0 and columns 5 to 7 use CellEditor.DEFAULT.
		if (column > 0 && column < 5) return new TextEditor();
		return CellEditor.DEFAULT;
	}

	/**
	 * Climbs from the owner's parent to the topmost ancestor, so the owner must have a parent.
	 * Candidate names are the registry's names plus the uppercased names of that ancestor's
	 * non-editable entries absent from the owner. Only names the owner lacks are kept and, when
	 * sameType is set, only those with no matching ancestor entry or one of the same type. The
	 * result is sorted.
	 */
	protected String[] getAvailableNames(boolean sameType) {
		String[] list = (String[])null;
		CadElement doc = (CadElement) param.owner;
		// корневой документ, начиная с родителя
		CadElement pdm = doc.parent;
		while (pdm.parent != null) pdm = pdm.parent;
		// The set merges registry names and ancestor names without duplicates.
		HashSet set = new HashSet();
		set.addAll(TextToolsApp2.paramRegistry.getParamNames());
		ArrayList names = new ArrayList();
		ArrayList pdms = pdm.entryList;
		for (int mi=0; mi<pdms.size(); ++mi) {
			ModelParam pdmParam = (ModelParam) pdms.get(mi);
			if (doc.findEntryAny(pdmParam.name) == null && !pdmParam.editable) 
				set.add(pdmParam.name.toUpperCase());
		}
		Object[] objs = set.toArray();
		for (int i=0; i<objs.length; ++i) {
			String s = (String)objs[i];
			if (doc.findEntryAny(s) == null ) {
				ParamBase param2 = pdm.findEntryAny(s);
				if (param2 == null || !sameType || param.isType(param2.getType2())) names.add(s);
			}
		}
		Collections.sort(names);
		list = new String[names.size()];
		for (int i=0; i<names.size(); ++i) list[i] = (String)names.get(i);
		return list;
	}
	
	/**
	 * Returns null, meaning no choice editor, for row 0, editable parameters and columns 0 to 3.
	 * Asking for column 4 flips exportToPdm immediately and returns a CheckEditor, so every call
	 * toggles the flag again.
	 */
	protected ChoiceSource getEditorOptions(int col, int row) {
		if (row == 0 || param.editable) return null;
		if (col < 4) return null;
		if (col == 4) {
			if (!grayed && !param.linked && !param.locked) {
				param.exportToPdm = !param.exportToPdm;
				return new CheckEditor();
			} 
			return null;
		}
		// Hidden, non-readOnly parameters get a NullChoice outside instances and any unused name
		// inside one; other parameters of an instance are limited to unused names of the same
		// type. Remaining cases fall through to null.
		if (col == 5) {
			CadElement doc = (CadElement)param.owner;
			if (param.hidden && !param.readOnly) {
				if (!doc.hasFlag(CadFlags.FLAG_INSTANCE)) return new NullChoice();
				ChoiceList ls = new ChoiceList();
				ls.setItems(getAvailableNames(false));
				return ls;
			}
			if (doc.hasFlag(CadFlags.FLAG_INSTANCE)) {
				ChoiceList ls = new ChoiceList();
				ls.setItems(getAvailableNames(true));
				return ls;
			}
		}
		if (col == 6) {
			CadElement doc = (CadElement)param.owner;
			if (param.hidden && doc.hasFlag(CadFlags.FLAG_INSTANCE)) return null;
			if (param.hidden && !param.readOnly) {
				ChoiceList ls = new ChoiceList();
				ls.setItems(ModelParam.typeNames());
				return ls;
			}
		}
		if (col == 7) {
			if (param.linked || param.locked) return null;
			int type = param.getType2();
			// Type 0 offers the parameter's presets, or EmptyChoice when it has none; types 1, 2
			// and 5 get NullChoice, type 3 the strings "true" and "false", and any other type
			// null.
			if (type == 0) {
				if (param.presets == null) return new EmptyChoice(); 
				ChoiceList ls = new ChoiceList();
				String[] lst;
				lst = new String[param.presets.size()];
				for (int k=0; k<param.presets.size(); ++k) lst[k] = (String)param.presets.get(k);
				ls.setItems(lst);
				return ls;
			} 
			if (type == 2) return new NullChoice();
			if (type == 5) return new NullChoice();
			if (type == 1) return new NullChoice();
			if (type == 3) {
				ChoiceList ls = new ChoiceList();
				ls.setItems(new String[] {"true", "false"});
				return ls;
			} 
		}
		return null;
	}

	/**
	 * The value must be a String. A name edit is uppercased, ignored when unchanged, rejected with
	 * a dialog if the element already has that name, and stored as the description rather than the
	 * name for a tabled visible parameter. A value edit drops carriage returns and converts line
	 * breaks before storing.
	 */
	public void setValueAt(int col, Object value) {
		String text = (String) value;
		CadElement doc = (CadElement) param.getParent();
		if (col == 5) {
			String nn = text.toUpperCase();
			if (param.name.equalsIgnoreCase(nn)) return;
			if (doc.findEntryAny(nn) != null) {
				new MessageDialog("Ошибка!\nПараметр " + nn + " уже существует!").show();
				return;
			}
			if (param.tabled && !param.hidden) {
				param.description = nn;
				return;
			} 
			param.name = nn;
		} else if (col==6) {
			param.setType(ModelParam.typeOf(text));
			param.normalize();
		} else if (col==7) {
			String str = TextToolsApp2.replaceAll(
					TextToolsApp2.replaceAll(text, "\r", ""),
					"\n","\\n");
			// version holds the compareTo result of old value against new, which is 0 only when
			// the text is unchanged.
			param.version = param.getValue().compareTo(str);
			param.setValue(str);
		} 
		// Runs after a rename, so the element refreshes the parameter under its new name; every
		// cell is then rebuilt.
		doc.refreshParam(param.name);
		updateCells();
	}
}
