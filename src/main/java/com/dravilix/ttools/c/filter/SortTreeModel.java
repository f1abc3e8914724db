/*
 * Presents a SortRoot tree to the table as a flat list of SortRow objects, one per row. rebuild
 * adds trailing blank lines, then walks the tree depth first below a fixed header row. The walk
 * counts the rows and finds the deepest level, and depth becomes the column count. Column widths
 * are kept per level and are extended with the last width when depth grows. Row calls such as cell
 * values, choices and editors are delegated to the SortRow at that index.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.TableModel;

import java.util.ArrayList;

public class SortTreeModel implements TableModel
{
	/**
	 * Width per column. Its length follows depth and only grows.
	 */
	private int[] levelSizes;
	private int headerSize;
	private int cellSize;
	private ArrayList nodes;
	private SortRoot root;
	
	protected int depth = 3;
	/**
	 * The header plus one row per tree line; rebuild recounts it.
	 */
	protected int rowCount = 1;
	public SortTreeModel(SortRoot root)
	{	
		nodes = new ArrayList();
		this.root =  root;
		levelSizes = new int[depth];
		// Header row, which rebuild keeps as element 0.
		nodes.add(new SortRow(null, 0));
		rebuild();
	}
	
	protected int indexOfSorter(SortLine sorter)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			if (sorter == ((SortRow)nodes.get(i)).sorter)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	protected void rebuild()
	{	
		root.ensureTrailingLine();
		SortRow firstNode = (SortRow)nodes.get(0);
		nodes.clear();
		nodes.add(firstNode);
		// The count restarts at 1 for the header. depth is not reset, so the column count never
		// shrinks here.
		rowCount = 1;
		collectNodes(root, 1);
		updateLevels();
		growLevels();
	}
	
	private void growLevels()
	{
		int oldSize = levelSizes.length;		
		if (depth > oldSize)
		{
			int[] sizes = levelSizes.clone();
			// New columns copy the old last width. For example, [40,80,60] grown to depth 5 gives
			// [40,80,60,60,60].
			int levelSize = levelSizes[oldSize - 1];
			
			levelSizes = new int[depth];
			
			for (int i = 0; i < depth; i++)
			{
				levelSizes[i] = levelSize;
			}
			
			for (int i = 0; i < oldSize; i++)
			{
				levelSizes[i] = sizes[i];
			}
		}		
	}
	
	/**
	 * Pre-order walk: each line is added before its children, which sit at level plus one. depth
	 * becomes at least the deepest level plus one, so lines at levels 1 and 2 need at least 3
	 * columns.
	 */
	private void collectNodes(SortLine invItem, int level) 
	{		
		SortLine item = null;
		SortRow node = null;
		for (int i = 0; i < invItem.childCount();  i++)
		{
			item = invItem.getChild(i);
			node = new SortRow(item, level);
			nodes.add(node);
			collectNodes(item, level + 1);
			rowCount++;
		}
		depth = depth < level + 1 ? level + 1 : depth;
	}
	
	private void updateLevels()
	{
		SortRow node = null;
		int i = 0;
		for (i = 0; i < rowCount;  i++)
		{
			node = (SortRow)nodes.get(i);
			node.ensureCells(depth);
		}
	}
	
	public void removeSorter(int rowIndex)
	{
		SortRow node = (SortRow)nodes.get(rowIndex);
		SortLine sorter = node.sorter;
		DocumentNode parent = null;
		SortLine pr = null;
		
		parent = sorter.getParent();
		// Only lines whose parent key is "sorter" or "sorterLine" are detached. The view is
		// rebuilt either way.
		String typeName = parent.getKey();
		if (typeName.equals("sorter") || typeName.equals("sorterLine"))
		{
			pr = (SortLine)parent;
			pr.removeChild(sorter);
		}			
		
		refreshAll();
	}
	
	public void refreshAll()
	{
		rebuild();
		// Row 0 is the header and is not refreshed.
		for (int i = 1; i < rowCount; i++)
		{
			SortRow row = ((SortRow)nodes.get(i));
			row.refresh();
		}
	}
	
	public void refreshNode(int rowIndex)
	{	
		if (rowIndex == 0)
		{
			return;
		}
		SortRow row = ((SortRow)nodes.get(rowIndex));
		row.refresh();
	}
	
	public ChoiceSource getChoices(int columnIndex, int rowIndex)
	{
		// The header row and column 0 get no choices.
		if (rowIndex == 0 || columnIndex == 0)
		{
			return null;
		}
		return ((SortRow)nodes.get(rowIndex)).getChoices(columnIndex, rowIndex);
	}
	
	public CellEditor getCellEditor(int columnIndex, int rowIndex)
	{
		return ((SortRow)nodes.get(rowIndex)).getCellEditor(columnIndex, rowIndex);
	}
	
	public int getColumnCount()
	{
		return depth;
	}

	public int getColumnWidth(int levelIndex)
	{
		return levelSizes[levelIndex];
	}

	public SortRow getNode(int rowIndex)
	{
		return (SortRow)nodes.get(rowIndex);
	}

	public Object getLineValue(int columnIndex, int rowIndex)
	{
		return ((SortRow)nodes.get(rowIndex)).getCell(columnIndex);
	}

	public int getFixedColumns()
	{
		return 1;
	}

	public int getHeaderRows()
	{
		return 1;
	}

	public Object getLineObject(int columnIndex, int rowIndex)
	{
		SortRow 	pr = null;
		try
		{
			// An index outside the list yields null instead of an exception.
			pr = (SortRow)nodes.get(rowIndex);
		}
		catch( Exception e )
		{
			return null;
		}
		
		return pr.sorter;
	}

	public int[] getMergeRange(int columnIndex, int rowIndex)
	{
		return null;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public int getRowHeight(int type)
	{
		// Type 0 gives the header height; any other type gives the cell height.
		if (type == 0)
		{
			return headerSize;
		}
		
		return cellSize;
	}

	public int[] getSpans(int columnIndex, int rowIndex)
	{
		return null;
	}

	public boolean isEditable(int columnIndex, int rowIndex)
	{		
		return false;
	}

	public void setRowHeight(int type, int size) 
	{
		if (type == 0)
		{
			headerSize = size;
		}
		else
		{
			cellSize = size;
		}
	}	

	public boolean isColumnResizable(int rowIndex) 
	{
		if (rowIndex == 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean isMergeable(int columnIndex, int rowIndex) 
	{
		return false;
	}
	
	public boolean isRowResizable(int rowIndex)
	{
		return false;
	}

	public boolean isSortable(int columnIndex, int rowIndex) 
	{
		return false;
	}

	public boolean isVisible(int columnIndex, int rowIndex) 
	{
		return false;
	}
	/**
	 * Sets the column count directly. The next rebuild can only raise it, and growLevels then
	 * widens the width array.
	 */
	public void setColumnCount(int depth) 
	{
		this.depth = depth;
	}	

	public void setColumnWidth(int levelIndex, int levelWidth)
	{
		levelSizes[levelIndex] = levelWidth;
	}

	public void setLineValue(int columnIndex, int rowIndex, Object value)
	{
		((SortRow)nodes.get(rowIndex)).setCell(columnIndex, value);		
	}
	
	public void onEdited(int columnIndex, int rowIndex, Object value)
	{
	}
	
	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}
}
