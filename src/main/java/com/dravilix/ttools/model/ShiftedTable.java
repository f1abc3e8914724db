/*
 * A continuation placement of a TableBlock: it holds no rows of its own but repeats the main
 * table's row layout several times, stepping horizontally, and keeps its own vertical position.
 * Linking to a main table also adds this object to that table's pages. Settings are read from
 * tagged lines, and the id, parent id and main-table id are written ahead of the base fields.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ShiftedTable extends ItemBase implements Positioned{

	private TableBlock mainObject = null;
	
	public boolean isHidden() {
		return mainObject.isHidden();
	}
	
	public void addShifts(ArrayList list, String viewMode) {
		ArrayList partialList = new ArrayList();
		double xpos = 0;
		// The rows are laid out once per shift. Mode 1 steps right and mode 2 steps left; for
		// example, with shift 5 and bounds[0] 100, mode 1 places copies at x = 0, 105 and 210. Any
		// other mode stacks every copy at x = 0.
		for (int i = 0; i < shifts; i++) {
			mainObject.layoutRows(partialList, xpos, height, showNames, viewMode);
			if (shiftMode == 2) {
				xpos -= (shift + mainObject.bounds[0]);
			}
			else if (shiftMode == 1) {
				xpos += (shift + mainObject.bounds[0]);
			}
		}
		list.addAll(partialList);
	}
	
	public void fromLines(ArrayList lines) {
		String line = "";
		String key = "";
		// Lines are read from last to first, so if a tag repeats, its earliest occurrence is the
		// one that remains.
		for (int i = lines.size() - 1; i >= 0; i--) {
			line = (String) lines.get(i);
			key = TextToolsApp2.extractTagValue(line);
			if (line.startsWith("<parentId>")) {
				parent = TextToolsApp2.getRegistered(key);
			}
			else if (line.startsWith("<mainObjID>")) {
				// The main table must already be registered under this id, since it is looked up
				// in the registry.
				setMainObject(key);
			}
			else if (line.startsWith("<id>")) {
				path = key;
				TextToolsApp2.registerObject(path, this);
			}
			else if (line.startsWith("<iPath>")) {
				name = key;
			}
			else if (line.startsWith("<showNames>")) {
				showNames = Integer.parseInt(key);
			}
			else if (line.startsWith("<h>")) {
				height = Double.parseDouble(key);
			}
			else if (line.startsWith("<shiftMode>")) {
				shiftMode = Integer.parseInt(key);
			}
			else if (line.startsWith("<shifts>")) {
				shifts = Integer.parseInt(key);
			}
			else if (line.startsWith("<shift>")) {
				shift = Double.parseDouble(key);
			}
		}
	}
	
	public ArrayList toLines() {
		ArrayList lines = new ArrayList();
		lines.add(TextToolsApp2.wrapStringInTag(getName(), "<id>"));
		lines.add(TextToolsApp2.wrapStringInTag(parent.getName(), "<parentId>"));
		lines.add(TextToolsApp2.wrapStringInTag(mainObject.getName(), "<mainObjID>"));
		lines.addAll(super.toLines());
		return lines;
	}
	
	public ShiftedTable(Object owner, String name) {
		this.name = name;
		parent = (DocumentNode) owner;
		type = "table1";
	}
	
	public String getDisplayName() {
		String ls = "";
		return ls;
	}
	
	public void setMainObject(String id) {
		mainObject = (TableBlock) TextToolsApp2.getRegistered(id);
		// Adds this object to the main table's pages.
		mainObject.pages.add(this);
	}
	
	public TableBlock getMainObject() {
		return mainObject;
	}

	@Override
	public void setX(double xpos) {
		// The value is stored in height and never falls below the main table's minimum width: with
		// a limit of 50, setX(30) stores 50 and setX(80) stores 80.
		double limit = mainObject.getMinWidth();
		if (xpos > limit) {
			height = xpos;
		}
		else {
			height = limit;
		}
	}

	@Override
	public void setY(double ypos) {
		
	}
	
	@Override
	public Point2D.Double getPosition() {
		Point2D.Double pt = mainObject.getPosition();
		// The height is clamped again here and written back before it becomes y; x comes from the
		// main table's position.
		double limit = mainObject.getMinWidth();
		if (height < limit) {
			height = limit;
		}
		pt.y = height;
		return pt;
	}
	
	@Override
	public Cell cellAt(Point2D.Double point) {
		Cell cell = null;
		return cell;
	}
}
