/*
 * Shows a FilterGroup as an editable tree: a FilterBar toolbar sits above a tree-mode GridTable
 * backed by a SortModel, in one column with no margins. Clicking a line records its row and level
 * as the selection and updates the toolbar. Toolbar actions edit, add or remove lines through
 * handleEvent. The model is then renumbered, the table redrawn and code 213 sent to the registered
 * change listeners. model and model2 refer to the same SortModel.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.table.CellChangeListener;
import com.dravilix.ttools.table.CellClickListener;
import com.dravilix.ttools.table.CellSelectionListener;
import com.dravilix.ttools.table.GridTable;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FilterTreePanel
	implements ToolListener
{
	private GridTable table;
	private SortModel model;
	private FilterBar toolbar;
	private FilterLine selected;
	private int level = 1;
	private int row = 0;
	private SortModel model2;
	private FilterGroup filter;
	
	private Label titleLabel;
	private ArrayList listeners = new ArrayList();
	
	public FilterTreePanel(Composite parent, FilterGroup filter)
	{		
		this.filter = filter;
		// Empty items are dropped before the model is built from the group.
		filter.removeEmptyItems(); 
		
		Composite compos = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout();
		grid.numColumns = 1;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		compos.setLayout(grid);
		
		toolbar = new FilterBar(compos);		
		toolbar.addChangeListener(new ChangeListener(){
			public void changed(ToolEvent e) 
			{
				handleEvent(e);
				// Code 213 is sent only after handleEvent has changed the model, so listeners see
				// the updated filter.
				ToolEvent event = new ToolEvent(this,
					213);
				onEvent(event);
			}
		});
		
		table = new GridTable(compos, 
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data2 = new GridData();
		data2.horizontalAlignment = GridData.FILL;
		data2.verticalAlignment =  GridData.FILL;
		data2.grabExcessVerticalSpace = true;
		data2.grabExcessHorizontalSpace = true;		
		table.setLayoutData(data2);
		
		table.setTreeMode(true);
		table.setResizable(false);
		table.addCellChangeListener(new CellChangeListener() {

			public void cellChanged(int row, int level, int header) 
			{				
				if (level > 0)
				{
					FilterTreePanel.this.row = row;
					FilterTreePanel.this.level = level;
					selected = (FilterLine)model.getLineObject(row, level);
					// A click at row 0 on a level below the first toggles that line's group
					// operator in place and returns before the toolbar update. The selection still
					// moves to that line.
					if (level > 1 && row == 0)
					{
						selected.toggleGroupOp();
						selected.countSetFields();
						model2.ensureTrailingLine();
						model.renumberLines();
						table.redraw();
						return;
					}

					refreshSelection();
				}
			}

			public void cellReleased(int row, int column, int headerLevel) 
			{		
			}
			
		});
		
		table.addCellClickListener(new CellClickListener() {

			public void cellClicked(int row, int column) 
			{	
			}
			
		});
		
		table.addCellSelectionListener(new CellSelectionListener() {

			public void selectionChanged(int row, int level, boolean reset) 
			{
				// A reset selection adds the trailing blank line and notifies listeners. Every
				// selection change renumbers the lines and redraws.
				if (level > 0 && reset)
				{
					model2.ensureTrailingLine();
					ToolEvent eevent = new ToolEvent(this, 
							213);
					onEvent(eevent);
				}
				
				model.renumberLines();
				table.redraw();
			}
			
		});	
		
		model = new SortModel(filter);
		model2 = model;
		table.setModel(model);
		table.updateContents();
		table.setFocusCell(1, 1, true);
	}
	
	private void refreshSelection()
	{
		int level = this.level;
		FilterLine rootLine = (FilterLine)model.getLineObject(0, this.level + 1);
		if (level != 1 && level == model.rowCount - 1)
		{
			level = 0;
		}

		toolbar.updateToolbar(selected, rootLine, level - 1);		
	}
	
	private void handleEvent(ToolEvent event)
	{	
		int op = event.getCode();
		switch (op)
		{
		case 101:
		case 102:
			selected.setGroupOp(op);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			selected.setLineOp(op);
			break;
		// A line is inserted only when the line after the current one has all four fields set. The
		// selection then moves to the new line.
		case FilterBar.ADD_CODE:		
			FilterLine rootLine = (FilterLine)model.getLineObject(0, level + 1);
			if (rootLine != null && rootLine.countSetFields() == 4)
			{
				model.insertLine(level);
				level++;
				table.setFocusCell(0, level, true);
			}
			break;
		case FilterBar.DELETE_CODE:
			// When a following line exists, the current line is removed and the line that takes
			// its place becomes selected. That line loses its group operator if it is now first.
			// Without a following line, the current line is only reset.
			rootLine = (FilterLine)model.getLineObject(0, level + 1);
			if (rootLine != null)
			{
				model.removeLine(level);				
				selected = (FilterLine)model.getLineObject(0, level);
				if (level == 1)
				{
					selected.setGroupOp(0);
				}
			}
			else
			{
				selected.reset();
			}
			break;
		}
		
		// This tail runs for every code, including unknown ones, so selected must be non-null
		// whenever the toolbar fires.
		selected.countSetFields();
		model2.ensureTrailingLine();
		refreshSelection();
		model.renumberLines();
		table.redraw();
	}
	
	public void addChangeListener(ChangeListener listener) 
	{
		listeners.add(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) 
	{
		listeners.remove(listener);
	}
	
	public void removeAllChangeListeners() 
	{
		// Replaces the list instead of clearing it, so a notification already looping over the old
		// list runs to its end.
		listeners = new ArrayList();
	}
	
	public void onEvent(ToolEvent event) 
	{
		for (ChangeListener listener : (ArrayList<ChangeListener>) listeners)
		{
			listener.changed(event);
		}
	}
}
