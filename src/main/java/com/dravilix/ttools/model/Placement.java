package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class Placement implements Captioned
{	public Point2D.Double position = new Point2D.Double ();
	public double angle = 0;
	public DocumentNode content = null;
	public String groupId = null;
	public String name = "";
	public ArrayList list = null;
	public boolean dirty = false;

	public double getAngleRadians ()
	  {	return angle * Math.PI / 180.0;
	}
	  
	public String getName () {
		return name;
	}	  

	public String getSubtitle () {
		return groupId + "-" + name;
	}

	public String getBlockKey () {
		return getSubtitle ();
	}

	public void setCaption (String id)
 	{	groupId = id;
 	}	


	public String getTitle ()
	{	return groupId;
	}

	public DocumentNode findByFullId () {
		return TextToolsApp2.getBlock (getSubtitle ());
	}

	public DocumentNode findCellContent ()
	{	return ((Cell) findByFullId ()).getRootNode ();
	}

	
	public Placement ()
	  {	
	}

	public Placement (ArrayList ar)
	{	list = ar;
	}

	public Placement (DocumentNode node, String gid0)
	{	groupId = gid0;
		String key = node.getKey ();
		PlacedInstance ins = null;
		Cell cell = null;
		if (key.equals ("instance")) {
			ins = (PlacedInstance) node;
			this.angle = ins.angle;
			this.position = (Point2D.Double) ins.position.clone ();
			DocumentNode orig = ins.child;
			String key0 = orig.getKey ();
			this.name = orig.getName ();
			if (key0.equals ("iCell")) {
				content = (Cell) ((Cell) orig).clone ();
			}
			else if (key0.equals ("tCell")) {
				cell = new Cell (node.getParent ());
				cell.copyFrom ((TextElement) orig);
				content = cell;
				name = orig.getName ();
			}
			else if (key0.equals ("table0")) {
				TableBlock tb = (TableBlock) orig;
				Point2D.Double pos = tb.getPosition ();
				cell = new Cell (pos.x, pos.y, tb);
				cell.lineWidth = - 1;
				PlacedInstance ins0 = new PlacedInstance (null);
				ins0.position.y = - pos.y;
				ins0.child = cell;
				content = ins0;
			}
			else if (key0.equals ("table1")) {
				ShiftedTable stab = (ShiftedTable) orig;
				Point2D.Double pos = stab.getPosition ();
				cell = new Cell (pos.x, pos.y, stab);
				cell.lineWidth = - 1;
				PlacedInstance ins0 = new PlacedInstance (null);
				ins0.position.y = - pos.y;
				ins0.child = cell;
				content = ins0;
			}
			else if (key0.equals ("block")) {
				BlockCell block = (BlockCell) orig;
				Rectangle2D.Double bounds = block.measureBounds ();
				cell = new Cell (bounds.width, bounds.height, block);
				cell.lineWidth = - 1;
				PlacedInstance ins0 = new PlacedInstance (null);
				ins0.position.x = bounds.x;
				ins0.position.y = bounds.y;
				ins0.child = cell;
				content = ins0;
			}
			else if (key0.equals ("format")) {
				FormatNode format = (FormatNode) orig;
				Rectangle2D.Double bounds = format.measureBounds ();
				cell = new Cell (bounds.width, bounds.height, format);
				cell.lineWidth = - 1;
				PlacedInstance ins0 = new PlacedInstance (null);
				ins0.position.x = bounds.x;
				ins0.position.y = bounds.y;
				ins0.child = cell;
				content = ins0;
			}
		}
		else if (key.equals ("cell") || key.equals ("iCell") 
			|| key.equals ("tCell") || key.equals ("cgmCell"))
		{	cell = new Cell (node.getParent ());
			cell.copyCell ((Cell) node);
			content = cell;
			name = node.getName ();
		}
	}

	public Rectangle2D.Double getBounds ()
	  {	Rectangle2D.Double ret = new Rectangle2D.Double ();
		String key = content.getKey ();
		if (key.equals ("cell") || key.equals ("iCell") || key.equals ("tCell")
			|| key.equals ("cgmCell"))
		{	ret.width = ((Cell) content).size2.x;
			ret.height = ((Cell) content).size2.y;
			ret.x = position.x;
			ret.y = position.y;
		}
		else if (key.equals ("instance")) {
			PlacedInstance ins = (PlacedInstance) content;
			Cell cell = (Cell) ins.child;
			ret.width = cell.size2.x;
			ret.height = cell.size2.y;
			ret.x = ins.position.x;
			ret.y = ins.position.y;
		}
		return ret;
	}

	public double getSize ()
	  {	double size = 0;
		String key = content.getKey ();
		if (key.equals ("cell") || key.equals ("iCell") || key.equals ("tCell")
			|| key.equals ("cgmCell"))
		{	size = ((Cell) content).size2.x + ((Cell) content).size2.y;
		}
		else if (key.equals ("instance")) {
			PlacedInstance ins = (PlacedInstance) content;
			Cell cell = (Cell) ins.child;
			size = cell.size2.x + cell.size2.y;
		}
		return size;
	}
}
