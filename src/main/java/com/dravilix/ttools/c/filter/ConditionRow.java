/*
 * Holds the five display cells of one filter-condition row and keeps them in step with a
 * FilterLine. A null condition makes a header row of fixed icons and captions. Otherwise fillCells
 * turns the line's group operator, qualified name, line operator, value and set-field count into
 * cells. setValue writes an edited cell back to the FilterLine and rebuilds the cells.
 * createChoices and createEditor give each column its editor and store the mode that fillCells
 * reads for the status column.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.ChoiceList;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.ImageItem;
import com.dravilix.ttools.table.NullChoice;
import com.dravilix.ttools.table.TextEditor;
import com.dravilix.ttools.param.ArgParam;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class ConditionRow 
{
	protected static final int COLUMN_COUNT = 5;
	/**
	 * Cell objects indexed by column 0 to 4: ImageItem for icon columns, String or other objects
	 * for text columns. They are pre-filled with empty strings so set() on any of the five columns
	 * stays in range.
	 */
	private ArrayList cells;
	protected FilterLine condition;
	/**
	 * Editing mode. In mode 1, fillCells treats three set fields as a complete row. It is
	 * overwritten whenever createChoices or createEditor runs.
	 */
	protected int mode = 1;
	
	public ConditionRow(FilterLine condition, int mode)
	{
		this.mode = mode;
		this.condition = condition;
		cells = new ArrayList(COLUMN_COUNT);
		for (int i = 0; i < COLUMN_COUNT; i++)
		{
			cells.add("");
		}
        
        // No condition means a header row. Columns 0, 2 and 4 show icons and columns 1 and 3 show
        // fixed caption text. fillCells is skipped, so refresh must not be called on a header row,
        // since fillCells reads condition.
        if (this.condition == null)
        {
        	cells.set(0, new ImageItem(TextToolsApp2.iconCache.getImage("opF")));
        	cells.set(1, "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440");
        	cells.set(2, new ImageItem(TextToolsApp2.iconCache.getImage("opFL")));
        	cells.set(3, "\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435"); 
        	cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("opStatus")));
        	return;
        }
        
        fillCells();
	}
	
	private void fillCells()
	{
		int op = condition.getGroupOp();
		ImageItem groupItem = null;
		ImageItem lineItem = null;
		Image img = null;
		// Group operator codes 101 and 102 get their own icons. Any other code, including no
		// group, shows the neutral icon.
		switch (op)
        {
	        case 101:
	            img = TextToolsApp2.iconCache.getImage("opAND");
	            break;
	        case 102:
	            img = TextToolsApp2.iconCache.getImage("opOR");
	            break;
	        default:
		        img = TextToolsApp2.iconCache.getImage("opNONE");
	            break;
        }
		groupItem = new ImageItem(img);
        cells.set(0, groupItem);
        cells.set(1, condition.getQualifiedName());
		
        // Line operator codes 1 to 6 map to comparison icons and 7 maps to the all icon. Unknown
        // codes fall back to the neutral icon.
        switch (condition.getLineOp())
        {
	        case 1:
	        	img = TextToolsApp2.iconCache.getImage("opEQ");
	            break;
	        case 2:
	        	img = TextToolsApp2.iconCache.getImage("opNE");
	            break;
	        case 3:
	        	img = TextToolsApp2.iconCache.getImage("opGT");
	            break;
	        case 4:
	        	img = TextToolsApp2.iconCache.getImage("opGE");
	            break;
	        case 5:
	        	img = TextToolsApp2.iconCache.getImage("opLT");
	            break;
	        case 6:
	        	img = TextToolsApp2.iconCache.getImage("opLE");
	            break;
	        case 7:
	        	img = TextToolsApp2.iconCache.getImage("opALL");
	            break;	            
	        default:
	            img = TextToolsApp2.iconCache.getImage("opNONE");
	            break;
        }
	    lineItem = new ImageItem(img);
	    cells.set(2, lineItem);

	    cells.set(3, condition.getValue());
    
        // The status cell is blank when the line counts as complete: three set fields suffice in
        // mode 1, and four suffice in any mode. For example, mode 2 with three fields still shows
        // the status icon.
        int fields = condition.countSetFields();
        if ((mode == 1 && fields == 3) || fields == 4)
        {
    	    cells.set(4, "");
        }
        else
        {
    	    cells.set(4, new ImageItem(TextToolsApp2.iconCache.getImage("opStatus")));
        }
	}
	
	public void refresh()
	{
		fillCells();
	}
	
	/**
	 * Stores the edited value, applies columns 1 and 3 to the FilterLine, then rebuilds every
	 * cell. An edit to column 0, 2 or 4 changes only the stored cell, and refresh then overwrites
	 * it from the line.
	 */
	public void setValue(int column, Object value)
	{
		cells.set(column, value);
		ParamBase condition = null;
		String value2 = "";
		String value3 = "";
		int i = 0;
		
		if (column == 0) // group op
		{	
		}
		else if (column == 1) // name
		{
			value3 = "";
			ParamBase cond = this.condition.getCondition();
			if (cond != null)
			{
				// The old parameter's value is saved here and written back after the parameter is
				// replaced, so renaming a condition keeps its entered value.
				value3 = cond.getValue();	
			}
			
			String value1 = (String)value;
			String param = value1;
			// An empty name returns before refresh. The empty text stays in the cell and the
			// FilterLine is unchanged.
			if (value1.length() == 0)
			{
				return;
			}
			
			String prf = "";
			// Only "&m.", "&c." and "&t." are stripped and choose a lookup. Any other text keeps
			// its leading characters and becomes a plain argument parameter.
			if (param.startsWith("&") && param.length() >= 3)
			{
				prf = value1.substring(0, 3);
				if (  prf.equals("&m.") 
					||prf.equals("&c.")
					||prf.equals("&t.") )
				{
					param = param.substring(3);
				}
				else
				{
					prf = "";
				}
			}
			
			value2 = "";
			// Text after the first dot becomes value2 and is cut from the name. For example,
			// "&m.width.x" gives param "width" and value2 "x". A dot at index 0 is not split.
			if ((i = param.indexOf('.')) > 0)
			{
				value2 = param.substring(i+1);
				param = param.substring(0, i);
			}
			
			// The &m and &c prefixes look the name up in their stores and create a new parameter
			// when it is absent. The &t prefix uses the default parameters with no fallback and
			// also records value2 as the line's sub-name.
			if (prf.equals("&m."))
			{
				condition = TextToolsApp2.paramRegistry.findParam(param);
				if (condition == null)
				{
					condition = new ModelParam(param, 0, "");
				}
			}
			else if (prf.equals("&c.")) 			
			{
				condition = TextToolsApp2.bulkParamStore.findParam(param);
				if (condition == null)
				{
					condition = new ClassParam(param, 0, "");
				}
			}
			else if (prf.equals("&t."))
			{
				condition = TextToolsApp2.defaultParams.findParam(param);
				this.condition.setSubName(value2);
			}
			else
			{
				condition = new ArgParam(param, 0, "");
			}
			
			this.condition.setCondition(condition);
			this.condition.setValue(value3);
		}
		else if (column == 2) // line op
		{
		}
		else if (column == 3) // value
		{
			this.condition.setValue((String)value);
		}
		else if (column == 4) // status
		{
		}
		
		refresh();
	}
	
	public Object getValue(int column)
	{
		return cells.get(column);
	}
	
	/**
	 * Builds the drop-down list for a column and records the mode for later status checks. Column
	 * 1 lists the registry references followed by the default parameter list. Column 3 depends on
	 * the current parameter. Columns 0, 2 and 4 get null.
	 */
	protected ChoiceSource createChoices(int column, int mode)
	{
		ChoiceList choices = null;
		ArrayList list = null;
		ChoiceSource editor = null;
		this.mode = mode;
		if (column == 0)
		{
			return editor;
		}
		
		if (column == 1) 
		{	
			choices = new ChoiceList(0);
			list = new ArrayList();
			list.addAll(TextToolsApp2.paramRegistry.getReferences());
			list.addAll(TextToolsApp2.defaultParams.buildParamList());
			editor = choices;			
			String[] items = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				items[i] = (String)list.get(i);
			}
			choices.setItems(items);
		}
		else if (column == 2)
		{
			return editor;
		}
		else if (column == 3)
		{
			ParamBase condition = this.condition.getCondition();
			// No list is offered when there is no parameter, or when the line operator is 7, the
			// code shown with the all icon.
			if (condition == null || this.condition.getLineOp() == 7)
			{
				return null;
			}

			// Preset values take priority. Otherwise a type 3 parameter offers "true" and "false",
			// and any other parameter gets a NullChoice rather than null.
			list = condition.presets;
			if (list != null)
			{
				choices = new ChoiceList();
				editor = choices;			
				String[] items = new String[list.size()];
				for (int i = 0; i < list.size(); i++)
				{
					items[i] = (String)list.get(i);
				}
				choices.setItems(items);				
			}
			else if (condition.isType(3))
			{
				choices = new ChoiceList();
				editor = choices;			
				String[] items = new String[2];
				items[0] = "true";
				items[1] = "false";
				choices.setItems(items);
			}
			else
			{
				return new NullChoice();
			}
		}
		else if (column == 4)
		{
			return editor;
		}
		
		return editor;
	}
	
	/**
	 * Columns 0, 2 and 4 get a text editor. Columns 1, 3 and any other index get CellEditor.NONE.
	 */
	protected CellEditor createEditor(int column, int mode)
	{
		CellEditor editor = CellEditor.NONE;

		this.mode = mode;
		if (column == 0)
		{
			return new TextEditor();
		}
		else if (column == 2)
		{
			return new TextEditor();
		}
		else if (column == 4)
		{
			return new TextEditor();
		}
		
		return editor;
	}	
}
