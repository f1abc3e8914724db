/*
 * Presents a GridTable sheet as an editable grid with two header columns and one header row,
 * mapping grid (col,row) to sheet cell (col-2,row-1). Column 0 numbers the rows, column 1 shows
 * and edits sheet row heights, and other header text sits in the values map. Span and flag queries
 * pass to the sheet with that offset. The count setters resize the local size arrays and the
 * sheet, then rebuild the sheet's cell map.
 */
package com.dravilix.ttools.grid;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.table.CellChoice;
import com.dravilix.ttools.table.ChoiceSource;
import com.dravilix.ttools.table.NullChoice;
import com.dravilix.ttools.model.GridTable;
import com.dravilix.ttools.model.TableCell;

// Columns 0 and 1 and row 0 are headers; sheet cells start at column 2, row 1.
public class DataGrid extends GridBase{
    public DataGrid(GridTable sheet) {
        super(sheet);
        // A sheet of 3 columns by 4 rows gives a 5 by 5 grid.
        this.rowCount=this.sheet.getRowCount()+1;
        this.colCount=this.sheet.getColumnCount()+2;
        colSizes=new int[getColumnCount()];
        rowSizes=new int[getRowCount()];
        for(int n=0;n<colSizes.length;n++)colSizes[n]=64;
        for(int n=0;n<rowSizes.length;n++)rowSizes[n]=21;
        colSizes[0]=21;
        colSizes[1]=30;
        setLineValue(0,0,"N");
        setLineValue(1,0,"H");
        setLineValue(0,1,"1");
    }
    public ChoiceSource getChoices(int col, int row){
        // The choice depends on the column alone, so sheet columns get CellChoice even in row 0.
        if(col>1)
            return new CellChoice();
        return new NullChoice();
    }

    @Override
    public void fillDefaults(){
        for(int n=2;n<colCount;n++)
            for(int k=1;k<rowCount;k++){
                setLineValue(n,k,"");
            }
    }
    public Object getLineValue(int col, int row){
        Object ret=null,obj=null;
        // Sheet positions read cell content, column 0 gives the row number and column 1 the sheet
        // row height; other header positions use the values map.
        if(row>0 && col>1){
            obj=getLineObject(col,row);
            if(obj!=null)ret=((TableCell)obj).getContent();
        }
        else if(row>0 && col==0)
            ret=""+row;
        else if(col==1 && row>0){
            ret=""+sheet.getRowHeight(row-1);
        }
        else
            ret=(String)values.get(col+"|"+row);
        // A missing cell or map entry yields an empty string, and carriage returns are stripped
        // from any text found.
        if(ret==null){
            if(row>0 && col==1)
                return "0.0";
            else
                return "";
        }
        else ret=TextToolsApp2.replaceAll((String) ret,"\r","");
        return ret;
    }
    public Object getLineObject(int col, int row){
        Object ret=null;
        if(row>0 && col>1){
            ret=sheet.cellAt(col-2,row-1);
        }
        return ret;
    }
    public int[] getSpans(int col, int row){
        int[] ret=new int[2];
        if(col>=2 && row>=1)
            ret=sheet.getSpan(col-2,row-1);
        return ret;
    }
    public int[] getCellBounds(int col, int row){
        int ret[]=new int[2];
        if(col>=2 && row>=1){
            // The sheet's span end is shifted back to grid coordinates, so a sheet end of (3,2)
            // becomes (5,3).
            ret=sheet.getSpanEnd(col-2,row-1);
            ret[0]+=2;
            ret[1]+=1;
        }
        else{
            ret[0]=col;
            ret[1]=row;
        }
        return ret;
    }
    /**
     * This and the next three flag queries use the same offset and answer false for header
     * positions.
     */
    public boolean isCellHidden(int col, int row){
        if(col>=2 && row>=1)
            return sheet.isPairedRow(col-2,row-1);
        else
            return false;
    }
    public boolean isCellMerged(int col, int row){
        if(col>=2 && row>=1)
            return sheet.isPairedColumn(col-2,row-1);
        else
            return false;
    }
    public boolean isCellLocked(int col, int row){
        if(col>=2 && row>=1)
            return sheet.isMerged(col-2,row-1);
        else
            return false;
    }
    public boolean isCellFixed(int col, int row){
        if(col>=2 && row>=1)
            return sheet.isCovered(col-2,row-1);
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
        // Height text must parse as a non-negative double, else nothing is stored; "12" is stored
        // as "12.0" and sets the height of sheet row row-1.
        if(col==1 && row>0){
            String text=(String)val;
            try{
                double dval=Double.parseDouble(text);
                if(dval<0.0)return;
                val=""+dval;
                sheet.setRowHeight(row-1,dval);
            }
            catch(Exception ex){return;}
        }
        values.put(col+"|"+row,val);
        Object cell=getLineObject(col,row);
        if(cell!=null)((TableCell)cell).setContent((String)val);
    }
    public void setCellObject(int col, int row, Object val){
        // Header positions are ignored, and the cell's content goes back through setLineValue so
        // the values map matches it.
        if(row>0 && col>1){
            TableCell cell=(TableCell)val;
            sheet.setCell(col-2,row-1,cell);
            setLineValue(col,row,cell.getContent());
        }
    }
    public void setRowCount(int value){
        // The argument is a sheet row count; a count below 1 or equal to the current one returns
        // at once, and added rows get height 21.
        if(value<1 || value+1==rowCount)return;
        value +=1;
        int[] sizes2=rowSizes.clone();
        rowSizes=new int[value];
        for (int i = 0; i < rowSizes.length; ++i){
            rowSizes[i] = 21;
        }
        int i=Math.min(rowCount,value);
        for (int n=0;n<i;n++)
            rowSizes[n]=sizes2[n];
        rowCount=value;
        sheet.setRowCount(this.rowCount-1);
        sheet.rebuildCellMap();
    }
}
