/*
 * A page-level container that tracks one main PageTableRegion by its id. On load, the id is looked
 * up in the TextToolsApp2 registry, and on save it is written ahead of the inherited lines.
 * collectBounds turns each child into a Placement for a format and gathers the results.
 * getDisplayName concatenates fixed kind keys.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public class PageRegion extends ContainerNode
	implements LineSerializable
{
	private PageTableRegion mainObject = null;
	private String mainObjectId = null;

	public PageRegion(DocumentNode owner2, String type2)
	{
		super(owner2, type2);
		type = "page1";
		// The owner must be a Document2, or the cast fails; its name becomes parentId, and its
		// owner is adopted as this node's owner.
		parentId = ((Document2) owner2).getName();
		owner = ((Document2) owner2).owner;
	}

	public void collectBounds(ArrayList target, String format)
	{
		Placement item = null;
		DocumentNode dNode = null;
		String id = null;

		for (int i = 0; i < getChildCount(); i++)
		{
			item = this.getChild(i).createCell(format);
			dNode = item.findByFullId();
			id = dNode.getKey();
			// A "table1" child whose placement list is empty clears the whole target, including
			// anything the caller put there before, and stops the loop, so the target never ends
			// up partly filled.
			if (id.equals("table1"))
				if (item.list.size() == 0)
				{
					target.clear();
					return;
				}
			target.add(item);
		}
	}

	public void setMainObject(PageTableRegion mainObject)
	{
		// mainObject must not be null here; its name is cached as the id that toLines writes.
		this.mainObject = mainObject;
		this.mainObjectId = this.mainObject.getName();
	}

	public PageTableRegion getMainObject()
	{
		return mainObject;
	}

	public void fromLines(ArrayList value)
	{
		String aktion = "",  line = "";

		for (int i = 0, lim_i = value.size(); i < lim_i; i++)
		{
			line = (String) value.get(i);
			aktion = TextToolsApp2.extractTagValue(line);

			// Only the first <mainObjID> line counts, because the loop breaks there; the full line
			// list still goes to the superclass afterwards.
			if (line.startsWith("<mainObjID>"))
			{
				mainObjectId = aktion;
				mainObject = (PageTableRegion) TextToolsApp2
					.getRegistered(mainObjectId);
				break;
			}
		}
		super.fromLines(value);
	}

	public ArrayList toLines()
	{
		ArrayList res = new ArrayList();

		res.add(TextToolsApp2.wrapStringInTag(mainObjectId, "<mainObjID>"));
		res.addAll(super.toLines());

		return res;
	}

	public String getDisplayName()
	{
		String res = "";
		// The keys are joined with no separator, giving "formatblocktable0table1".
		res += "format";
		res += "block";
		res += "table0";
		res += "table1";
		return res;
	}

	public String getType()
	{
		return name;
	}

	public boolean containsChild2(DocumentNode node)
	{
		for (int i = 0; i < size(); i++)
		{
			DocumentNode ce = getItem(i);
			if (ce.equals(node))
				return true;
		}
		return false;
	}

	public ArrayList getTable0Children()
	{
		return super.getTable0Children();
	}
}
