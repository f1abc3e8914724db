package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class FormatNode extends ContainerNode implements Positioned
{	public FormatNode (DocumentNode par, String name)
	{	super (par, name);
		type = "format";
	}
	  
	public String getDisplayName ()
	  {	String txt = "";
		txt += "format";
		txt += "block";
		txt += "table0";
		return txt;
	}
	
	public ArrayList toLines ()
	  {	ArrayList list = new ArrayList ();
		list.addAll (super.toLines ());
		return list;
	}

	public Point2D.Double getPosition ()
	  {	return null;
	}
	  
	public void setX (double value)
	  {
	}
	  
	public void setY (double value)
	  {
	} 
	  
	public DocumentNode getParent ()
	  {	return parent;
	}

}
