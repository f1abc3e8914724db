/*
 * Backs a table view of a CAD element's parameters: one header row followed by one row per
 * parameter, each row a ParamTableModel that cell values, editors, choices and flags are passed
 * to. The constructor sorts the element's entry list and builds the rows. count tracks how many
 * rows are reported, and levels holds one height per row; addParam keeps both in step with rows.
 * Column widths live in widths, which is sized from capacity, and capacity is also the reported
 * column count.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.ItemComparator;
import com.dravilix.ttools.catalog.NameComparator;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.TableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ParamsModel implements TableModel {

  protected int [] widths;
  protected int [] levels;
  protected int capacity = 8;
  /**
   * Starts at 1 for the header row and matches rows.size() after construction and after addParam,
   * but setRowCount overwrites it directly.
   */
  protected int count = 1;
  protected ArrayList rows;
  protected ArrayList params;

  CadElement element = null;

  public ParamsModel(CadElement cad) {
    rows = new ArrayList();
    element = cad;
    // Aliases the element's own list, so the sorts below reorder the element's entries too.
    params = element.entryList;

    Collections.sort(params, new NameComparator());
    // Collections.sort is stable, so rows end up in ItemComparator order, with ties kept in
    // NameComparator order.
    Collections.sort(params, new ItemComparator());

    ParamBase param = null;

    // header row
    rows.add(new ParamTableModel(param));

    // with flag 128 set only tabled params get a row
    boolean wDocOnly = false;
    if(element.hasFlag(CadFlags.FLAG_INSTANCE)) wDocOnly = true;

    for(int n = 0; n < params.size(); n++) {
      param = (ParamBase) params.get(n);
      if(wDocOnly && !param.tabled) continue;
      rows.add(new ParamTableModel(param));
      count++;
    }

    // Sized from capacity; a later setColumnCount grows it when needed.
    widths = new int[capacity];

    // One height per row, including the header; all are zero until setRowHeight is called.
    levels = new int[rows.size()];
  } // ParamsModel

  public void refreshRows() {
    // Starts at 1 to skip the header row.
    for(int n = 1; n < count; n++) {
      ((ParamTableModel) rows.get(n)).refresh();
    }
  } // refreshRows

  public void refreshRow(int row) { // row: 1..n
    if(row == 0) return;
    ((ParamTableModel) rows.get(row)).refresh();
  } // refreshRow

  public ParamBase getParam(int row) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getParam(row);
  } // getParam

  // add row (param) to rows list
  public void addParam(ParamBase param, boolean placeAtTop) {
    ParamTableModel pm = new ParamTableModel(param);

    // With only the header present, a top placement is the same as appending.
    if(this.count == 1 || !placeAtTop)
      rows.add(pm);
    else rows.add(1, pm);

    // When appending below existing rows, the new last row inherits the height of the row above
    // it; an insert at index 1, or the first added row, goes through updateLevels instead.
    if(this.count > 1 && !placeAtTop) {
      this.count = rows.size();
      levels = Arrays.copyOf(levels, this.count);
      levels[this.count - 1] = levels[this.count - 2];
    } else updateLevels(); 
  } // addParam

  /**
   * Grows levels by one for a row inserted at index 1. The header height stays, old heights from
   * index 1 shift down one place, and the new row copies the height of the row it pushed down, so
   * [20, 18, 16] becomes [20, 18, 18, 16]. When the new row is the only one under the header
   * (count 2), it takes the header height, so [20] becomes [20, 20].
   */
  private void updateLevels() {
    this.count = rows.size();
    int [] oldLevels = levels.clone();
    levels = new int[oldLevels.length + 1]; 

    levels[0] = oldLevels[0];

    if(this.count == 2)
      levels[1] = oldLevels[0];
    else levels[1] = oldLevels[1];

    for(int m = 2; m < levels.length; m++) {
      levels[m] = oldLevels[m - 1];
    }
  } // updateLevels

  public CadElement getElement(int row) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getDocument();
  } // getElement

  public int getButtonFlags(int row) {
    // The header row reports 1 without consulting its row model.
    if(row == 0) return 1;

    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getFlags(row);
  } // getButtonFlags

  public ChoiceSource getChoices(int col, int row) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getEditorOptions(col, row);
  } // getChoices

  public CellEditor getCellEditor(int col, int row) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getCellEditor(col, row);
  } // getCellEditor

  // implements TableModel
  public int getColumnCount() {
    // Reports capacity rather than widths.length, which can be larger after setColumnCount lowers
    // capacity.
    return capacity;
  }

  public int getColumnWidth(int col) {
    return widths[col];
  }

  public Object getLineValue(int col, int row) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    return pm.getValueAt(col, row);
  }

  public void setLineValue(int col, int row, Object value) {
    ParamTableModel pm = (ParamTableModel) rows.get(row);
    // Unlike getLineValue, the row index is not passed on; the row is chosen only by the rows
    // lookup.
    pm.setValueAt(col, value);
  }

  public void applyValue(int col, int row, Object value) {
  }

  public int getFixedColumns() {
    return 1;
  }

  public int getHeaderRows() {
    return 1;
  }

  public Object getLineObject(int col, int row) {
    return null;
  }

  public int getRowCount() {
    return count;
  }

  public int getRowHeight(int index) {
    return levels[index];
  }

  public boolean isColumnResizable(int col) {
    // Columns 0 to 3 keep fixed widths; column 4 and above can be resized.
    if(col <= 3)
      return false;
    return true;
  } 

  public boolean isRowResizable(int side) {
    if(side > 0) return true;
    return false;
  } 

  public int[] getSpans(int col, int row) {
    return null;
  }

  public int[] getMergedCells(int col, int row) {
    return null;
  }

  public boolean isEditable(int col, int row) {
    return false;
  }

  public boolean isSelectable(int col, int row) {
    return false;
  }

  public boolean isHidden(int col, int row) {
    return false;
  }

  public boolean isReadOnly(int col, int row) {
    return false;
  }

  // setters
  public void setColumnCount(int value) {
    capacity = value;
    // widths only grows; a lower value keeps the existing array and its entries.
    if(value > widths.length) widths = Arrays.copyOf(widths, value);
  }

  public void setColumnWidth(int col, int value) {
    widths[col] = value;
  }

  public void setRowHeight(int index, int value) {
    levels[index] = value;
  }

  public void setRowCount(int value) {
    // Changes only the reported count, leaving rows and levels as they are; refreshRows and
    // getRowCount follow this value.
    count = value;
  }

} // ParamsModel
