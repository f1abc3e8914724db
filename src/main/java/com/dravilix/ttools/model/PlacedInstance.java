package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PlacedInstance implements DocumentNode, LineSerializable
{	public String id = null;
	public Point2D.Double position = new Point2D.Double ();
	public double angle = 0;
	public DocumentNode child = null;
	public DocumentNode parent = null;
	private String typeName = "instance";
	private String name = null;

	public double getAngleRadians ()
	{	return angle * Math.PI / 180.0;
	}

	public Placement createCell (String gid)
	{	String inner = null;
		if (gid != null) {
			if (gid.length () == 0)
				inner = id;
			else
				inner = gid  + "-" + id;
		}
		Placement out = new Placement (this, inner);
		ArrayList list = new ArrayList ();
		out.list = list;

		DocumentNode block = child;
		String type = block.getKey ();
		if (type.equals ("document")) {
			Document2 doc = (Document2) block;
			doc.collectBounds (list, inner);
		}
		else if (type.equals ("page0")) {
			PageTableRegion region = (PageTableRegion) block;
			region.collectBounds (list, inner);
		}
		else if (type.equals ("table0")) {
			TableBlock tb = (TableBlock) block;
			boolean isNotInRegistry = TextToolsApp2.getBlock (tb.path) == null;
			if (isNotInRegistry) {				// build and register the table on first use
				tb.rebuildBlocks ();
				TextToolsApp2.registerBlock (tb.path, tb);
			}
			tb.layoutShifts (list, inner);
		}
		else if (type.equals ("table1")) {
			ShiftedTable stab = (ShiftedTable) block;
			stab.addShifts (list, inner);
		}
		else if (type.equals ("format")) {
			FormatNode format = (FormatNode) block;
			format.collectBounds (list, inner);
		}
		else if (type.equals ("block")) {
			BlockCell b0 = (BlockCell) block;
			b0.collectBounds (list, inner);
		}
		else if (type.equals ("iCell")) {
			out.list = null;
			TextToolsApp2.bindPlacement (out);
			if (TextToolsApp2.modified) {
				Cell cell = (Cell) out.content;
				String text = cell.content;
				if (text.trim ().length () > 0) {
					String[] head = new String [2];
					head [0] = text;
					cell.kind = TextSplitter.INSTANCE.expandTo (true, head);
					cell.content = head [1];
					cell.altStyle = TextSplitter.INSTANCE.currentObject;
				}
			}
		}
		else if (type.equals ("cell")) {
			out.list = null;
			TextToolsApp2.bindPlacement (out);
		}
		TextToolsApp2.registerBlock (out.getSubtitle (), block);
		return out;
	}

	public PlacedInstance (DocumentNode par)
	  {	getName ();
		parent = par;
	}

	public PlacedInstance (DocumentNode copy, DocumentNode par)
	{	this (par);
		child = copy;
	}

	public PlacedInstance (String name, DocumentNode par)
	{	this (par);
		createChild (name);
	}

	private void createChild (String name) {
		if (name.equals ("page0"))
			child = new PageTableRegion (parent, id);
		else if (name.equals ("page1"))
			child = new PageRegion (parent, id);
		else if (name.equals ("table0"))
			child = new TableBlock (parent, 1, 1, id);
		else if (name.equals ("table1"))
			child = new ShiftedTable (parent, id);
		else if (name.equalsIgnoreCase ("iCell"))
			child = new InlineCell (parent, id);
		else if (name.equalsIgnoreCase ("cell"))
			child = new Cell (parent, id);
	}

	public void fromLines (ArrayList list)
	  {	String txt;
		int num = list.size ();
		for (int i = 0; i < num; i++) {
			txt = (String) list.get (i);
			String sub = TextToolsApp2.extractTagValue (txt);
			if (txt.startsWith ("<angle>"))
				angle = Double.parseDouble (sub);
			else if (txt.startsWith ("<x>"))
				position.x = Double.parseDouble (sub);
			else if (txt.startsWith ("<y>"))
				position.y = Double.parseDouble (sub);
			else if (txt.startsWith ("<name>"))
				this.name = sub;
			else if (txt.startsWith ("<id>")) {
				id = sub;
				TextToolsApp2.registerObject (id, this);
			}
			else if (txt.startsWith ("<page0>") || txt.startsWith ("<page1>")
				|| txt.startsWith ("<table0>") || txt.startsWith ("<table1>")
				|| txt.startsWith ("<cell>")) {
				createChild (txt.substring (1, txt.length () - 1));
				ArrayList patch = TextToolsApp2.collectChildren (list, i);
				LineSerializable ser = (LineSerializable) child;
				ser.fromLines (patch);
				i += patch.size () + 1;
			}
			else if (txt.equalsIgnoreCase ("<iCell>")) {
				createChild (txt.substring (1, txt.length () - 1));
				ArrayList patch = TextToolsApp2.collectChildren (list, i);
				LineSerializable ser = (LineSerializable) child;
				ser.fromLines (patch);
				i += patch.size () + 1;
			}
			else if (txt.startsWith ("<block>") || txt.startsWith ("<format>") ||
				txt.startsWith ("<document>")) {
				ArrayList patch = TextToolsApp2.collectChildren (list, i);
				int len = patch.size ();
				String fileName = null;
				for (int j = 0; j < len; j++) {
					String line = (String) patch.get (j);
					String tag = "<fileName>";
					if (line.startsWith (tag)) {
						fileName = TextToolsApp2.extractTagValue (line);
						// a name without extension gets the default one of its type
						if (fileName.indexOf (".") < 0) {
							fileName += ".";
							if (txt.startsWith ("<block>"))
								fileName += "blk";
							else if (txt.startsWith ("<format>"))
								fileName += "fmt";
							else if (txt.startsWith ("<document>"))
								fileName += "dot";
							fileName += ".xml";
						}
						break;
					}				
				}
				EngineBase eng = TextToolsApp2.tmplEngine.getOrLoad (fileName);
				if (eng != null) {
					child = eng.model;
					Captioned cap0 = (Captioned) child;
					cap0.setCaption (id);
				}
				i += patch.size () + 1;
			}
		}
	}

	public ArrayList toLines ()
	  {	ArrayList list = new ArrayList ();
		list.add ("<instance>");
		list.add (TextToolsApp2.wrapStringInTag (getName (), "<id>"));
		list.add (TextToolsApp2.wrapInTag (position.x, "<x>"));
		list.add (TextToolsApp2.wrapInTag (position.y, "<y>"));
		list.add (TextToolsApp2.wrapInTag (angle, "<angle>"));
		DocumentNode block = child;
		String type = block.getKey ();
		boolean outOfLine = type.equals ("block") || type.equals ("format")
			|| type.equals ("document");
		if (outOfLine) {
			ContainerNode ser = (ContainerNode) child;
			list.add ("<" + block.getKey() + ">");
			list.add (TextToolsApp2.wrapStringInTag (ser.fileName, "<fileName>"));
			list.add ("</" + block.getKey() + ">");
		}
		else {
			LineSerializable ser = (LineSerializable) child;
			String ind = "";
			list.add (ind + "<" + block.getKey () + ">");
			ArrayList patch = ser.toLines ();
			list.addAll (patch);
			list.add (ind + "</" + block.getKey () + ">");
		}
		list.add (TextToolsApp2.closingTag ("<instance>"));
		return list;			
	}
	
	public DocumentNode getParent ()
	  {	return parent;
	}
	  
	public void addChild (DocumentNode node)
	  {	parent = node;
	}
	  
	public DocumentNode getChild ()
	  {	return child;
	}
	  
	
	public Object clone ()
	  {	PlacedInstance ins = new PlacedInstance (child, parent);
		  ins.position.x = position.x;
		  ins.position.y = position.y;
		  ins.angle = angle;
		  return ins;
	  }
	  
	  
	public String getKey ()
	  {	return typeName;
	  }

	public String getType ()
	  {	return name;
	  }
	
	public void setName (String name) {
		this.name = name;
	}

	public String getName () {
		if (id == null)
			id = TextToolsApp2.registerWithNewId (this);
		return id;
	}
}
