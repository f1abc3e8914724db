/*
 * Wraps a GridTable as a document node with its own id. It is written as an "<id>" line followed
 * by the matrix's lines inside a "<matrix>" block, and fromLines reads that form back. Scale, line
 * width, row height, column width and layout queries go to the parent, which must implement
 * TableModel. getValues wraps the matrix in a TableItem2 and, while the app is modified, filters
 * it by the current CAD element and records whether it came out empty.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;

import java.util.ArrayList;

public class IdentifiedMatrix implements DocumentNode, TableModel, LineSerializable {
    public String id=null;
    private GridTable matrix2;
    private DocumentNode parent;
    private String caption=null;
    private String type="text";
    private boolean empty=false;
    public boolean isEmpty(){return empty;}
    public void refresh(){
        matrix2.insertColumn();
    }

    public void fromLines(ArrayList lines) {
        String id1="<id>",id2="<matrix>";
        String line,value;
        // Each "<id>" line registers this object under the stored id. At a "<matrix>" line the
        // nested lines go to the matrix, and n then advances by nested.size()+2 in total, counting
        // the loop increment.
        for(int n=0,k=lines.size();n<k;n++){
            line=(String)lines.get(n);
            value=TextToolsApp2.extractTagValue(line);
            if(line.startsWith(id1)){
                id=value;
                TextToolsApp2.registerObject(id,this);
            }
            else if(line.startsWith(id2)){
                ArrayList nested=TextToolsApp2.collectChildren(lines,n);
                matrix2.fromLines(nested);
                n+=(nested.size()+1);
            }
        }
    }
    public ArrayList toLines(){
        ArrayList list=new ArrayList();
        // getName assigns and registers a new id when none is set, so the output always carries an
        // id.
        list.add(TextToolsApp2.wrapStringInTag(getName(),"<id>"));
        list.add("<matrix>");
        list.addAll(matrix2.toLines());
        list.add(TextToolsApp2.closingTag("<matrix>"));
        return list;
    }
    public IdentifiedMatrix(DocumentNode parent, int columns, int rows) {
        this.parent=parent;
        matrix2=new GridTable(columns,rows,this);
    }
    public GridTable getRoot(){return matrix2;}
    public void setRoot(GridTable value){matrix2=value;}
    public String getKey(){return type;}
    public DocumentNode getParent(){return parent;}

    /**
     * addChild replaces the parent reference rather than adding a child.
     */
    public void addChild(DocumentNode item){parent=item;}
    public String getType(){return caption;}
    public void setName(String value){caption=value;}
    public double[] fillRange(ArrayList layouts, double[] offsets, String id){
        return matrix2.computeLayout(layouts,offsets,id);
    }
    public double getScaleX(){
        // Each forwarding method casts the parent, so a parent that is not a TableModel throws
        // ClassCastException.
        return ((TableModel)parent).getScaleX();
    }
    public double getScaleY(){
        return((TableModel)parent).getScaleY();
    }
    public int getLineWidth(){
        return ((TableModel)parent).getLineWidth();
    }
    public double getDefaultRowHeight(){
        return ((TableModel)parent).getDefaultRowHeight();
    }
    public double[] getColumnWidths(){
        return ((TableModel)parent).getColumnWidths();
    }
    public String getName() {
    if(id==null)id=TextToolsApp2.registerWithNewId(this);
    return id;
    }
    public TableBlock getLayout(){
        return ((TableModel)parent).getLayout();
    }
    public ArrayList getValues(){
        ArrayList ret=new ArrayList();
        TableItem2 item=new TableItem2(matrix2);
        // The filter and the empty flag are updated only while the app is modified, so isEmpty keeps the
        // result of the last filtered call.
        if (TextToolsApp2.modified) {
            CadElement element = TextToolsApp2.cadEngine.getOwner().cad;

            // A drawing is filtered by its first child.
            if (element.getKey().equals("cadDrw")) {
                element = (CadElement) ((CadDrawing)element).getChild(0);
            }
            item.applyFilter(element);

            empty = item.isEmpty();
        }
        // The returned list always holds exactly one item.
        ret.add(item);
        return ret;
    }
    /**
     * Unlike getValues, this item is never filtered and leaves the empty flag alone.
     */
    public TableItem2 getItem(){return new TableItem2(matrix2);}
}
