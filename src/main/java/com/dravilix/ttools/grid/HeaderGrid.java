/*
 * Presents a GridTable sheet as a grid with two header rows and two header columns, mapping grid
 * (col,row) to sheet cell (col-2,row-2). Row 0 numbers the columns and row 1 edits sheet column
 * widths, while column 0 numbers the rows and column 1 edits row heights. Reading or writing a
 * sheet position creates a missing cell. The count setters resize the local size arrays and the
 * sheet before rebuilding its cell map.
 */
package com.dravilix.ttools.grid;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.table.CellChoice;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.NullChoice;
import com.dravilix.ttools.model.GridTable;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.model.TableCell;

// Columns and rows 0 and 1 are headers; sheet cells start at index 2 in both directions.
public class HeaderGrid extends GridBase{
    boolean sysHeaders=false;

    public HeaderGrid(GridTable sheet) {
        super(sheet);
        DocumentNode table=this.sheet.getParent();
        // The parent is cast to TableBlock only after its key matches "table0", and "[Sys]"
        // numbering is used only when that table is flagged.
        if(table.getKey().equals("table0") && ((TableBlock)table).flagged)this.sysHeaders=true;
        this.colCount=this.sheet.getColumnCount()+2;
        // A sheet of 3 columns by 4 rows gives a 5 by 6 grid.
        this.rowCount=this.sheet.getRowCount()+2;
        colSizes=new int[getColumnCount()];
        rowSizes=new int[getRowCount()];
        for(int n=0;n<colSizes.length;n++)colSizes[n]=64;
        for(int n=0;n<rowSizes.length;n++)rowSizes[n]=21;
        colSizes[0]=21;
        colSizes[1]=30;
        setLineValue(1,0,"H");
        setLineValue(0,1,"W");
    }
    @Override
    public void fillDefaults(){
        // Does nothing, so existing cell content is kept.
        return;
    }

    public ChoiceSource getChoices(int col, int row){
        // Position (1,1), where the width row meets the height column, returns null rather than a
        // NullChoice.
        if(row==1 && col==1)return null;
        if((row>1 && col>1))
            return new CellChoice();
        return new NullChoice();
    }

    public Object getLineValue(int col, int row){
        Object ret=null,obj=null;
        // With sysHeaders, grid column 2 shows "[Sys]" and column 3 shows "1"; otherwise column 2
        // shows "1".
        if(row==0 && col>1)
            if(sysHeaders){
                if(col==2)ret="[Sys]";
                else ret=""+(col-2);
            }
            else
                ret=""+(col-1);
        else if(row==1 && col==1)
            ret="";
        else if(row>1 && col==0)
            ret=""+(row-1);
        else if(col==1 && row>1){
            ret=""+sheet.getRowHeight(row-2);
        }
        else if(col>1 && row==1){
            ret=""+sheet.getColumnWidth(col-2);
        }
        else if(col>1 && row>1){
            obj=getLineObject(col,row);
            ret=((TableCell)obj).getContent();
        }
        else
            ret=(String)values.get(col+"|"+row);
        // A null result gives an empty string only in row 0 outside column 1; anywhere else,
        // including a sheet cell with null content, it gives "0.0".
        if(ret==null){
            if(row<1 && col!=1)
                return "";
            else
                return "0.0";
        }
        else ret=TextToolsApp2.replaceAll((String) ret,"\r","");
       return ret;
    }
    // Creates and stores an empty cell when the sheet has none at this position.
    public Object getLineObject(int col, int row){
        Object ret=null;
        if(row>1 && col>1){
            ret=sheet.cellAt(col-2,row-2);
            if(ret==null){
                ret=new TableCell(this.sheet);
                sheet.setCell(col-2,row-2,(TableCell)ret);
            }
        }
        return ret;
    }
    public int[] getSpans(int col, int row){
        int[] ret=new int[2];
        if(col>=2 && row>=2)
            ret=sheet.getSpan(col-2,row-2);
        return ret;
    }
    public int[] getCellBounds(int col, int row){
        int ret[]=new int[2];
        if(col>=2 && row>=2){
            // Shifts the sheet's span end back by both header offsets, so (1,1) becomes (3,3).
            ret=sheet.getSpanEnd(col-2,row-2);
            ret[0]+=2;
            ret[1]+=2;
        }
        else{
            ret[0]=col;
            ret[1]=row;
        }
        return ret;
    }
    /**
     * This and the next three flag queries use the same offset and answer false in the headers.
     */
    public boolean isCellHidden(int col, int row){
        if(col>=2 && row>=2)
            return sheet.isPairedRow(col-2,row-2);
        else
            return false;
    }
    public boolean isCellMerged(int col, int row){
        if(col>=2 && row>=2)
            return sheet.isPairedColumn(col-2,row-2);
        else
            return false;
    }
    public boolean isCellLocked(int col, int row){
        if(col>=2 && row>=2)
            return sheet.isMerged(col-2,row-2);
        else
            return false;
    }
    public boolean isCellFixed(int col, int row){
        if(col>=2 && row>=2)
            return sheet.isCovered(col-2,row-2);
        else
            return false;
    }
    public void setColumnCount(int value){
        // The argument is a sheet column count. Old widths are kept up to the smaller count, and
        // added columns start at 80.
        value +=2;
        int[] sizes2=colSizes.clone();
        colSizes=new int[value];
        for (int i = 0; i < colSizes.length; ++i){
            colSizes[i] = 80;
        }
        int i=Math.min(colCount,value);
        for (int n=0;n<i;n++)
            colSizes[n]=sizes2[n];
        colCount=value;
        sheet.setColumnCount(this.colCount-2);
        sheet.rebuildCellMap();
    }
    public void setLineValue(int col, int row, Object val){
        // Row 1 edits column widths and column 1 edits row heights. The text must parse as a
        // non-negative double, else nothing is stored; "40" is stored as "40.0".
        if(row==1 && col>1){
            String text=(String)val;
            try{
                double dval=Double.parseDouble(text);
                if(dval<0.0)return;
                val=""+dval;
                sheet.setColumnWidth(col-2,dval);
            }
            catch(Exception ex){return;}
        }
        else if(col==1 && row>1){
            String text=(String)val;
            try{
                double dval=Double.parseDouble(text);
                if(dval<0.0)return;
                val=""+dval;
                sheet.setRowHeight(row-2,dval);
            }
            catch(Exception ex){return;}
        }
        values.put(col+"|"+row,val);
        // For a sheet position this creates the cell if it is missing, then sets its content.
        Object cell=getLineObject(col,row);
        if(cell!=null)((TableCell)cell).setContent((String)val);
    }
    public void setCellObject(int col, int row, Object val){
        // Here col and row are sheet coordinates. The cell is placed first, then the width row and
        // the cell's grid position, two columns and two rows further on, are refreshed.
        TableCell cell=(TableCell)val;
        sheet.setCell(col,row,cell);
        setLineValue(col+2,1,""+sheet.getColumnWidth(col));
        setLineValue(col+2,row+2,cell.getContent());
    }

    public void setRowCount(int value){
        // The argument is a sheet row count; a count below 1 or equal to the current one returns
        // at once, and added rows get height 20.
        if(value<1 || value+2==rowCount)return;
        value +=2;
        int[] sizes2=rowSizes.clone();
        rowSizes=new int[value];
        for (int i = 0; i < rowSizes.length; ++i){
            rowSizes[i] = 20;
        }
        int i=Math.min(rowCount,value);
        for (int n=0;n<i;n++)
            rowSizes[n]=sizes2[n];
        rowCount=value;
        sheet.setRowCount(this.rowCount-2);
        sheet.rebuildCellMap();
    }
}
