/*
 * Holds the cells shown for one sort line and turns edits of those cells back into changes on that
 * line. A null line gives a three-cell header row of two icons and the Параметр label; otherwise
 * the cells start empty, loadSortState reads the kind of the governing parameter, and refreshCells
 * fills in icons and text. setCell stores the new value, updates the line and then refreshes,
 * while getChoices and getCellEditor pick a list, a null choice or an editor for each cell.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.param.ArgParam;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.ChoiceList;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.ImageItem;
import com.dravilix.ttools.table.NullChoice;
import com.dravilix.ttools.table.TextEditor;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/*
 * Управление конкретной строкой сортировки
 */

public class SortRow {
	private int columnCount = 3;

	private ArrayList cells;
	
	protected int sortColumn = 0; 
	/* индекс ячейки строки, в которой находится значение сортировки */

	SortLine sorter = null;
	protected boolean sortable = false;
	protected boolean customSorted = false;
	
	public SortRow(SortLine line, int sc) {
		// A data row has sortColumn plus two cells, e.g. sc = 1 gives order icon, name and a spare
		// cell at index 2.
		columnCount = sc + 2;
		sortColumn = sc;
		sorter = line;
		if (line == null) {
			columnCount = 3;
			cells = new ArrayList(columnCount);
			cells.add(new ImageItem(TextToolsApp2.iconCache.getImage("opSrt")));
			cells.add("Параметр");
			cells.add(new ImageItem(TextToolsApp2.iconCache.getImage("srtSubLines")));
			return;
		}
		cells = new ArrayList(columnCount);
		for(int i = 0; i < columnCount; i++) {
			cells.add("");
		}
		loadSortState();
		refreshCells();
	}

	protected void ensureCells(int cc) 	{
		// Only the shortfall is appended: columnCount 3 and cc 5 add two cells, and columnCount
		// itself is left as it was.
		if (cc > columnCount) {
			cc -= columnCount;
		} else {
			return;
		}
		for(int i = 0; i < cc; i++) {
			if (sorter == null) {
				cells.add(new ImageItem(TextToolsApp2.iconCache.getImage("srtSubLines")));
			}
			else {
				cells.add("");
			}
		}
	}
	
	/** 
	 * Ключ sorter и тип ключа операции. 
	 * Информация нужна для отображения команд.
	 */
	private void loadSortState() {
		DocumentNode node = sorter.getParent();
		SortLine scan = sorter;
		// Climbs to the ancestor keyed sorter; scan ends on the line directly below it, whose
		// parameter decides sortable and customSorted for every row nested under it.
		while (!node.getKey().equals("sorter")) {
			scan = (SortLine) node;
			node = node.getParent();
		}
		ParamBase param = scan.getParam();
		if (param != null) {
			sortable = param.isType(0);
			if (param.presets != null) {
				// сортировка по собственному списку значений
				customSorted = true;
			}
		}
	}
	
	private void refreshCells() 
	{
		int order = sorter.getOrder();
		Image addKey = null;
		boolean active = sorter.isActive(); // sort is defined
		Image addSpareButton = TextToolsApp2.iconCache.getImage("opAddSL");
		// The order icon is hidden in value column 2 of a line with presets; an order other than 0
		// or 1 leaves the image null.
		if (active && (!customSorted || sortColumn != 2)) {
			switch(order) {
				case 0:
					addKey = TextToolsApp2.iconCache.getImage("opSrtA");
					break;
				case 1:
					addKey = TextToolsApp2.iconCache.getImage("opSrtD");
					break;
			}
			ImageItem keyItem = new ImageItem(addKey);
			cells.set(0, keyItem);
		}
		else {
			cells.set(0, "");
		}

		String name = "";
		if (sortColumn == 1) {
			if (active) {
				name = sorter.getDisplayName();
				cells.set(sortColumn, name);
				String value;	
				// Cell 2 may already hold an image, in which case the cast fails and the rest is
				// skipped.
				try {
					value = ((String) cells.get(2)).trim();
				}
				catch(ClassCastException e) {
					return; // в ячейке не текст
				}
				if (value.length() == 0 && sortable) {
					cells.set(2, new ImageItem(addSpareButton));
				}
			}
			else {
				cells.set(1, new ImageItem(addSpareButton));
			}
		}
		else {			
			// Value rows show the value or an add button, and when the line is active and has no
			// presets the cell after it offers a new nested line.
			if (sorter.getValue().length() != 0) {
				cells.set(sortColumn, sorter.getValue());
			}			
			else {
				cells.set(sortColumn, new ImageItem(addSpareButton));				
			}
			if (active && !customSorted) {
				// кнопка для добавления новой строки
				cells.set(sortColumn + 1, new ImageItem(addSpareButton));
			}
		}
	}

	public void refresh() {
		refreshCells();
	}
	
	public Object getCell(int column) {
		return cells.get(column);
	}

	public void setCell(int cell, Object value) {
		cells.set(cell, value);
		ParamBase sort = null;
		int loc = 0;
		if (cell == 0) {
			refreshCells();
		}
		else if (cell == 1) {
			sort = sorter.getParam();
			String name;
			String key = name = (String) value;
			if (key.length() == 0) {
				return;
			}
			String pre = "";
			// A prefixed key such as &m.Mass.kg gives pre &m. and name Mass.kg, then only the text
			// before the first dot, Mass.
			if (key.startsWith("&")) {
				pre = key.substring(0, 3);
				name = name.substring(3);
			}
			if ((loc = name.indexOf('.')) > 0) {
				name = name.substring(0, loc);
			}
			if (pre.equals("&m.")) {
				sort = TextToolsApp2.paramRegistry.findParam(name);
				if (sort == null) {
					sort = new ModelParam(name, 0, "");
				}
			}
			else if (pre.equals("&c.")) {
				sort = TextToolsApp2.bulkParamStore.findParam(name);
				if (sort == null) {
					sort = new ClassParam(name, 0, "");
				}
			}
			else if (pre.equals("&t.")) {
				// Unlike &m. and &c., a name missing from the default parameters gets no new
				// object, so sort can be null here.
				sort = TextToolsApp2.defaultParams.findParam(name);
			}
			else {
				sort = new ArgParam(name, 0, "");
			}
			sorter.setParam(sort); 
			refreshCells();
		} 
		else if (cell == (sortColumn + 1)) { 
			SortLine s = new SortLine();
			s.setValue((String) value);
			sorter.insertChild(0, s);
			refreshCells();
		}
		else {
			sorter.setValue((String) value);
			refreshCells();
		}
	}

	protected CellEditor getCellEditor(int column, int row) {
		if (column == 0) {
			return new TextEditor();
		}
		// A text cell, null included, gets the default editor; a cell holding an image fails the
		// cast and gets a TextEditor.
		try {
			String content = (String) cells.get(column);
			return CellEditor.DEFAULT;
		}
		catch(ClassCastException e) {
			return new TextEditor();
		}
	}

	protected ChoiceSource getChoices(int column, int row) {

		Object obj;
		// An image cell is cleared to an empty string first, even when no choices are returned
		// afterwards.
		try {
			obj = (ImageItem) cells.get(column);
			cells.set(column, "");
		} 
		catch(ClassCastException e) {
			String content = (String) cells.get(column);
		}
		if (column == 1 && sortColumn == 1) { // names list
			// Names are offered only while the line has no nested lines, and its parent must be
			// the SortRoot.
			if (sorter.childCount() > 0) {
				return null; 
			}
			String[] sortNames =
				((SortRoot) sorter.parent).getAvailableNames();
			if (sortNames.length == 0) {
				return null;
			}
			ChoiceList res = new ChoiceList(0); 			
			res.setItems(sortNames);
			return res;
		}
		if (column == 2 && sortable) {
			if (customSorted) {
				String[] presets = sorter.getAvailableChoices();				
				if (presets.length == 0) {
					return null;
				}
				ChoiceList res = new ChoiceList(); 			
				res.setItems(presets);
				return res;
			}
			else {
				return new NullChoice();
			}
		}
		if (column == sortColumn || column == (sortColumn + 1)) { // new sort group
			return new NullChoice();
		}
		return null;
	}

}
