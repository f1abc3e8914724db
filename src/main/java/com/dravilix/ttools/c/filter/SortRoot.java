/*
 * Keeps the top-level list of sort lines: drops lines with no sort parameter, runs each remaining
 * line against a BOM tree, offers the parameter names no line uses yet, and writes the list as
 * srtLines/srtLine tag lines. Both ensureTrailingLine and toLines prune first, so a line without a
 * parameter is never written out.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;

/**
 * Корень структуры сортировки
 */
public class SortRoot extends SortLine {

	public SortRoot(DocumentNode node) {
		parent = node;
		lineType = "sorter";
	}

	/**
	 * Удаляем строки, для которых не задан параметр сортировки
	 */
	public void pruneEmpty() {
		SortLine s = null;
		// Walks backwards so that removing index i does not shift the children still to be
		// visited.
		for(int i = children.size() - 1; i >= 0; i--) {
			s = (SortLine) children.get(i);
			if (s.param == null) {
				children.remove(i); 
			}
			else {
				s.pruneEmpty();
			}
		}
	}

	/**
	 * Производим определение порядка для элементов BOM.
	 * @param bom дерево BOM для сортировки.
	 */
	public void applySort(BomTree bom) {
		SortLine s = null;
		// Runs from the last line to the first, so the first line's sort is applied last.
		for(int i = children.size() - 1; i >= 0; i--) {
			s = (SortLine) children.get(i);
			s.applySort(bom);
		}
	}
	
	protected void addChild(SortLine child) {
		child.addChild((DocumentNode) this);
		children.add(child);
	}
	
	protected void insertChild(int loc, SortLine child) {
		child.addChild((DocumentNode) this);
		children.add(loc, child);
	}

	private boolean containsName(String name) {
		for(int k = 0; k < childCount(); k++) {
			if (getChild(k).getDisplayName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Возвращаем список доступных критериев сортировки
	 */
	protected String[] getAvailableNames() {
		// Candidates are the registry references followed by the default parameter list; a name
		// already shown by a child is dropped, compared without regard to case.
		ArrayList names = TextToolsApp2.paramRegistry.getReferences();
		names.addAll(TextToolsApp2.defaultParams.buildParamList());
		// исключаем уже использованные имена
		ArrayList cleared = new ArrayList();
		String name = null;
		for(int i = 0; i < names.size(); i++) {
			name = (String) names.get(i);
			if (!containsName(name)) { 
				cleared.add(name);
			}
		}
		String[] result = new String[cleared.size()];
		for(int i = 0; i < cleared.size(); i++) {
			result[i] = (String) cleared.get(i);
		}
		return result;
	}
	
	protected void ensureTrailingLine() {
		pruneEmpty();
		super.ensureTrailingLine();
		// If pruning left no lines, one empty SortLine is added so there is still a row to edit.
		if (childCount() == 0) {
			addChild(new SortLine());
		}
	}
	
	public ArrayList toLines() {
		pruneEmpty();
		ArrayList result = new ArrayList();
		// With no lines left the result is an empty list, without even the outer srtLines tags.
		if (children.size() > 0) {
			result.add("<srtLines>");
			SortLine  child;
			for(int i = 0; i < this.children.size(); i++) {
				child = (SortLine) children.get(i);
				result.add("<srtLine>");
				result.addAll(child.toLines());
				result.add(TextToolsApp2.closingTag("<srtLine>"));
			}
			result.add(TextToolsApp2.closingTag("<srtLines>"));			
		}
		return result;
	}

}
