/*
 * Holds the state shared by the grid models: the wrapped sheet, a map of header text keyed
 * "col|row", the row and column counts, and per-row and per-column pixel sizes. Subclass
 * constructors must allocate colSizes and rowSizes before any width or height is read.
 */
package com.dravilix.ttools.grid;

import com.dravilix.ttools.table.CellEditor;
import com.dravilix.ttools.table.TableModel;
import com.dravilix.ttools.model.GridTable;

import java.util.HashMap;

public abstract class GridBase implements TableModel {
    protected HashMap values;
    protected int colCount=1;
    protected int rowCount=1;
    protected int[] colSizes;
    protected int[] rowSizes;
    protected GridTable sheet;

    public void fillDefaults(){}

    public GridBase(GridTable sheet) {
        this.sheet=sheet;
        values=new HashMap();
    }

    public CellEditor getCellEditor(int col, int row){return CellEditor.DEFAULT;}
    public int getColumnCount(){return colCount;}
    public int getColumnWidth(int col){return colSizes[col];}
    /**
     * One fixed column and one header row are reported whatever header layout the subclass uses.
     */
    public int getFixedColumns(){return 1;}
    public int getHeaderRows(){return 1;}
    public GridTable getSheet(){return sheet;}
    public int getRowCount(){return rowCount;}
    public int getRowHeight(int row){return rowSizes[row];}

    public boolean isColumnResizable(int col){return true;}
    public boolean isRowResizable(int row){return true;}

    public void setColumnWidth(int col, int size){
        // Sizes below 20 are raised to 20, so 12 becomes 20.
        if(size<20)size=20;
        colSizes[col]=size;
    }
    public void setSheet(GridTable sheet){this.sheet=sheet;}

    public void setRowHeight(int row, int size){
        if(size<20)size=20;
        rowSizes[row]=size;
    }
}
