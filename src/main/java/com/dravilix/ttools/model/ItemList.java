/*
 * Keeps item names and item nodes in two lists. names drives size, order and index lookup, and
 * lookup resolves each name through the app registry. items only collects the nodes as they are
 * added and removed.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public abstract class ItemList {

    protected ArrayList names,items;
    public boolean visible=true;

    public ItemList() {
        names=new ArrayList();
        items=new ArrayList();
    }
    public int size(){
        return names.size();
    }
    public void addItem(DocumentNode item){
        items.add(item);
        names.add(item.getName());
    }
    public void moveItemUp(String name){
        ListOps.moveUp(names, name);
    }
    public void moveItemDown(String name){
        ListOps.moveDown(names, name);
    }
    public void removeItem(String name){
        names.remove(name);
        DocumentNode node=TextToolsApp2.getRegistered(name);
        items.remove(node);
    }
    /**
     * Empties items only; names stays, so size is unchanged.
     */
    public void clearItems(){
        while(!items.isEmpty())
            items.remove(0);
    }
    /**
     * The name goes after existing in names, but the node is appended to the end of items.
     */
    public void insertItemAfter(String item, String existing){
        ListOps.insertAfter(names,item,existing);
        DocumentNode node=TextToolsApp2.getRegistered(item);
        items.add(node);
    }

    public DocumentNode getItem(int index){
        return TextToolsApp2.getRegistered((String) names.get(index));
    }
    public void onItemChanged(int i){}

    public String getDisplayName(){return null;}
}
