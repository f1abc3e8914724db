/*
 * Base for named list entries that are also document nodes and serialize to tag lines. The names
 * cross over: setCaption and getTitle use name, while setName and getType use caption. getName
 * returns a registry id created on the first call. Shift settings tie the count to the mode, and
 * toLines writes the shift tags only when a mode is set.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public abstract class ItemBase extends ItemList implements Captioned,DocumentNode,LineSerializable{
    public String name=null;
    protected String caption="";
    protected int shiftMode=0;
    protected double shift=0.0;
    protected int shifts=1;
    protected int showNames=3;
    public boolean flagged=false;
    public String label=null;
    protected double height;

    protected DocumentNode parent;
    protected String type=null;
    protected String path=null;

    public boolean isHidden(){return false;}

    public void setCaption(String name){this.name=name;}
    public String getTitle(){return name;}
    /**
     * path stays null until getName runs, so before that the subtitle ends in the text "null".
     */
    public String getSubtitle(){return name+path;}
    public void setName(String name){caption=name;}
    public String getType(){return caption;}
    public ArrayList toLines(){
        ArrayList list=new ArrayList();
        list.add(TextToolsApp2.wrapInTag(showNames,"<showNames>"));
        list.add(TextToolsApp2.wrapInTag(height,"<h>"));
        list.add(TextToolsApp2.wrapStringInTag(name,"<iPath>"));
        // These tags are omitted when shiftMode is 0, where setShiftMode and setShifts keep shifts
        // at 1.
        if(shiftMode!=0){
            list.add(TextToolsApp2.wrapInTag(shiftMode,"<shiftMode>"));
            list.add(TextToolsApp2.wrapInTag(shift,"<shift>"));
            list.add(TextToolsApp2.wrapInTag(shifts,"<shifts>"));
        }
        return list;
    }
    public String getKey(){return type;}
    public DocumentNode getParent(){return parent;}
    public void addChild(DocumentNode item){parent=item;}
    public int getShiftMode(){return shiftMode;}
    public void setShiftMode(int value){
        shiftMode=value;
        if(shiftMode==0)shifts=1;
    }
    public double getShift(){return shift;}
    public void setShift(double value){shift=value;}
    public int getShifts(){return shifts;}
    /**
     * While shiftMode is 0 the value is ignored, so setShifts(4) leaves 1; set the mode first.
     */
    public void setShifts(int value){
        if(shiftMode==0)shifts=1;
        else shifts=value;
    }

    public void setShowNames(int value){showNames=value;}
    public int getShowNames(){return showNames;}
    public boolean isVisible(){return true;}
    public void layoutShifts(ArrayList result,String type){}
    public boolean isEditable(){return false;}
    public ArrayList getColumnTexts(){return new ArrayList();}
    public int identity(int obj){return obj;}
    public double getMinWidth(){return 0;}
    public void applySpacing(double sizeY){}

    public String getName() {
        // The id is registered once and reused on later calls.
        if(path==null)path=TextToolsApp2.registerWithNewId(this);
        return path;
    }

}
