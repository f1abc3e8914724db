package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.TableModel;

import java.util.ArrayList;

/**
 * Модель данных для сортировки
 * Проинициализируем одну строку
 */
public class SortModel implements TableModel {
	protected int columnCount = 5;

	private int[] columnWidths;

	private int firstValue, secondValue;

	protected ArrayList lines; 

	private FilterGroup model; /* параметры конекта с моделью */

	protected int rowCount = 1; 
	
	public SortModel(FilterGroup model) {
		lines = new ArrayList();
		this.model = model;
		FilterLine line = null;
		int itemCount = this.model.getItemCount();
		// Entry 0 of lines is a header row with no condition. A model item i is therefore lines
		// entry i + 1.
		lines.add(new ConditionRow((FilterLine) null, 0));
		if (itemCount != 0) {
			for(int i = 0; i<itemCount; i++) {
				line = this.model.getItem(i);			
				lines.add(new ConditionRow(line, rowCount++));
			}
			int lastFieldCount = 0;
			// With a single item, one extra field is counted. So a lone line with 3 set fields (3
			// + 1 = 4) already gets an empty line appended.
			if (itemCount > 0) {
				lastFieldCount = line.countSetFields();
				if (itemCount == 1) {
					/* существует только одна линия */
					lastFieldCount++;
				}
			}
			if (lastFieldCount == 4) {
				/* добавить пустую линию группы  в конец */
				line = new FilterLine();
				this.model.addItem(line);
				lines.add(new ConditionRow(line, rowCount++));
			}
		}
		else {
			/* если не задана ни одна сортировка */
			line = new FilterLine();
			// The first line of a new sort is given group op 0.
			line.setGroupOp(0);
			this.model.addItem(line);
			lines.add(new ConditionRow(line, rowCount++));
		}
		// Sized once from the column count. setColumnWidth and getColumnWidth need col below this size,
		// even after setColumnCount.
		columnWidths = new int[columnCount];
	}
	
	public void insertLine(int n) {
		FilterLine line = new FilterLine();
		model.insertItem(n, line);
		// The offset is n + 1 because the header occupies entry 0.
		lines.add(n + 1, new ConditionRow(line, rowCount++));
		renumberLines();
	}
	
	public void removeLine(int n) {
		lines.remove(n);
		// n is an index into lines, so n must be at least 1. The model item is n - 1.
		model.removeItem(n - 1);
		rowCount--;
		renumberLines();
	}

	/**
	 * Удаляем и вставляем новые линии - в конце всегда одна пустая. 
	 * Обеспечиваем эту пустую линию
	 */
	public void ensureTrailingLine() {
		int lastFieldCount = 0;
		// rowCount 2 means the header plus one line. The extra count matches the constructor's
		// single-line rule.
		if (rowCount == 2) {
			// Если существует только одна пара. (Первая - пустая)
			lastFieldCount++;
			lastFieldCount += 
				((ConditionRow) lines.get(1)).condition.countSetFields();
		}
		else {
			// проверяем признаки и создаем новую строку, если нужно
			lastFieldCount = 
				((ConditionRow) lines.get(rowCount - 1)).condition.countSetFields();
		}
		if (lastFieldCount == 4) {
			/* добавить пустую линию группы  в конец */
			FilterLine line = new FilterLine();
			model.addItem(line);
			lines.add(new ConditionRow(line, rowCount++));			
		}
	}
	
	public void renumberLines() {
		ConditionRow pair;
		// Starts at 1 to skip the header. Each row's mode becomes its position.
		for(int i = 1; i < rowCount; i++) {
			pair = (ConditionRow) lines.get(i);				
			pair.mode = i;
			pair.refresh();
		}
	}

	/**
	 * Нумеруем одну строку
	 * @param n номер строки
	 */
	public void renumberLine(int n) {
		// The header row is never renumbered.
		if (n == 0) 
			return;
		ConditionRow pair;
		pair = (ConditionRow) lines.get(n);				
		pair.mode = n;
		pair.refresh();
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#getChoices(int, int)
	 */
	public ChoiceSource getChoices(int row, int col) {
		// Table columns map to entries of lines, and row selects a cell within that entry.
		return ((ConditionRow) lines.get(col)).createChoices(row, col);
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#getCellEditor(int, int)
	 */
	public CellEditor getCellEditor(int row, int col) {
		return ((ConditionRow) lines.get(col)).createEditor(row, col);
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnCount;
	}

	public int getColumnWidth(int col) {
		return columnWidths[col];
	}

	public int getRowCount() {
		return rowCount;
	}

	public Object getLineValue(int row, int col) {
		return ((ConditionRow) lines.get(col)).getValue(row);
	}

	public int getHeaderRows() {
		return 1;
	}

	public int getFixedColumns() {
		return 1;
	}

	public Object getLineObject(int row, int col) {
		ConditionRow entry = null;
		try {
			// An out-of-range column yields null instead of an exception.
			entry = (ConditionRow) lines.get(col);
		}
		catch(Exception e) {
			return null;
		}
		return entry.condition;
	}

	public int getRowHeight(int col) {
		// Only two values are stored. Column 0 uses the first, and every other column shares the
		// second.
		if (col == 0)
			return firstValue;
		return secondValue;
	}

	public void setRowHeight(int col, int value) {
		if (col == 0)
			firstValue = value;
		else
			secondValue = value;
	}

	public boolean isColumnResizable(int col) {
		if (col == 0 || col == 2 )  {
			return false; // line
		}
		return true;
	}

	public boolean isRowResizable(int col) {
		return false;
	}

	/**
	 * @param col The columnCount to set.
	 */
	public void setColumnCount(int col) {
		columnCount = col;
	}

	public void setColumnWidth(int col, int width) {
		columnWidths[col] = width;
	}

	public void setLineValue(int row, int col, Object object) {
		((ConditionRow) lines.get(col)).setValue(row, object);
	}

	public void setLineObject(int row, int col, Object value) {
	}
	/**
	 * @param row The rowCount to set.
	 */
	public void setRowCount(int row) {
		rowCount = row;
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#getSpans(int, int)
	 */
	public int[] getSpans(int row, int col) {
		return null;
	}
	

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#getMerges(int, int)
	 */
	public int[] getMerges(int row, int col) {
		return null;
	}

	public boolean isReadOnly(int row, int col) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#isSpanned(int, int)
	 */
	public boolean isSpanned(int row, int col) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.table.TableModel#isSelectable(int, int)
	 */
	public boolean isSelectable(int row, int col) {
		return false;
	}

	public boolean isHidden(int row, int col) {
		return false;
	}
		
}
