package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class CgmCell extends Cell {
    public String label="";
    public double textHeight,widthFactor,marginLeft,marginRight,angle;
    public double marginTop,marginBottom,offsetX,offsetY,lineSpacing;

    public CgmCell(DocumentNode node){
        super(node);
    }

    public CgmCell(double value, double height, DocumentNode node){
       super(value,height,node);
    }

    /**
     * This key identifies this cell type.
     */
    public String getKey(){return "cgmCell";}
    /**
     * The clone keeps the same owner, copies the cell's own fields with copyCell (size2 one
     * component at a time, not by sharing the object), then the CGM formatting fields and label.
     */
    public Object clone(){
        CgmCell newcell=new CgmCell(owner);
        newcell.copyCell(this);
        newcell.textHeight=textHeight;
        newcell.widthFactor=widthFactor;
        newcell.marginLeft=marginLeft;
        newcell.marginRight=marginRight;
        newcell.angle=angle;
        newcell.marginTop=marginTop;
        newcell.marginBottom=marginBottom;
        newcell.offsetX=offsetX;
        newcell.offsetY=offsetY;
        newcell.lineSpacing=lineSpacing;
        newcell.label=label;
        return newcell;
    }
}
