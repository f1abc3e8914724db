/*
 * Row of a CadTable pairing an element with its cell list; its key is the element's name at
 * construction.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;

import java.util.ArrayList;

public class CadTableRow implements DocumentNode{
    private static final String TYPE_ROW="cadTableRow";
    
    public String key=null;
    public CadTable parent=null;
    public CadElement item=null;
    public ArrayList cells=null;
    
    /**
     * item must be non-null, since its name is read here.
     */
    public CadTableRow(CadElement item, ArrayList cells){
        this.item=item;
        this.cells=cells;
        key=this.item.name;
    }
    
    public String getKey(){
        return TYPE_ROW;
    }
    
    
    /**
     * Needs a parent set through addChild, or this throws NullPointerException.
     */
    public String getName(){
        return parent.getName();
    }
    
    public String getType(){
        return key;
    }
    
    public DocumentNode getParent(){
        return parent;
    }
    
    /**
     * The argument becomes this row's parent and must be a CadTable.
     */
    public void addChild(DocumentNode child){
        parent=(CadTable)child;
    }
    
    public void setName(String newVal){
	}
}
