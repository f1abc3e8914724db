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
     * The clone keeps the same owner, copies the cell's own fields as copyCell does, then the
     * listed formatting fields and label. size2 is copied one component at a time, not by sharing
     * the object.
     */
    public Object clone(){
        CgmCell newcell=new CgmCell(owner);
        newcell.copyCell(this);
        newcell.textHeight=textHeight;
        newcell.widthFactor=widthFactor;
        newcell.marginLeft=marginLeft;
        newcell.hAlign=hAlign;
        newcell.marginRight=marginRight;
        newcell.angle=angle;
        newcell.vAlign=vAlign;
        newcell.marginTop=marginTop;
        newcell.marginBottom=marginBottom;
        newcell.offsetX=offsetX;
        newcell.offsetY=offsetY;
        newcell.lineSpacing=lineSpacing;
        newcell.weight=weight;
        newcell.size2.x=size2.x;
        newcell.size2.y=size2.y;
        newcell.label=label;
        return newcell;
    }
}
