/*
 * A table-page container holding table blocks keyed "table0" and "table1". buildNested refreshes
 * each "table0" child and lays it out against a component tree. moveItemUp and moveItemDown
 * reorder one id in the names list after setting aside every entry of the other table kind.
 * hasNestedTable and finishIfNoTable check whether any "table0" item has regions.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;

import java.util.ArrayList;

public class PageTableRegion extends ContainerNode
	implements LineSerializable
{
	public PageTableRegion(DocumentNode owner2, String type2)
	{
		super(owner2, type2);
		type = "page0";
		// This reads the parent set by the superclass constructor, so that parent must already be
		// a ContainerNode.
		owner = ((ContainerNode) parent).owner;
	}

	public ArrayList toLines()
	{
		ArrayList res = new ArrayList();
		res.addAll(super.toLines());
		return res;
	}

	public String getDisplayName()
	{
		String res = "";

		res += "table0";

		// The suffix depends on the owner's current node: "table1" is added for a table1 node, or
		// for a table0 node that has regions. For any other key only "table0" is returned.
		DocumentNode aowner = owner.currentNode;
		String aid = aowner.getKey();
		if (aid.equals("table0"))
		{
			if (((TableBlock) aowner).hasRegions())
				res += "table1";
		}
		else if (aid.equals("table1"))
			res += "table1";

		return res;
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
			// This mirrors PageRegion.collectBounds, but the empty-list check applies to "table0"
			// children: one empty placement clears the target and returns.
			if (id.equals("table0"))
				if (item.list.size() == 0)
				{
					target.clear();
					return;
				}
			target.add(item);
		}
	}

	public BomTree buildNested(BomTree childComponents, TreeNode treeNode)
	{
		DocumentNode item = null;
		TableBlock table = null;

		for (int i = 0; i < getChildCount(); i++)
		{
			// Only "table0" children are refreshed and then laid out, in that order. The method
			// always returns null.
			item = getChild(i).child;
			if (item.getKey().equals("table0"))
			{
				table = (TableBlock) item;
				table.refreshChildren();
				table.layout(childComponents, treeNode);
			}
		}
		return null;
	}

	public void finish()
	{
	}

	public String getType()
	{
		return name;
	}

	public void moveItemUp(String id)
	{
		String cmpType = "";
		DocumentNode node = TextToolsApp2.getRegistered(id);
		cmpType = node.getKey();
		ArrayList appendix = new ArrayList();

		// entries of the other table kind are kept aside and appended afterwards
		if (cmpType.equals("table0"))
		{
			// The loop walks backwards so that removals keep the remaining indices valid.
			// Inserting at index 0 keeps the set-aside entries in their original relative order.
			for (int i = this.names.size() - 1; i >= 0; i--)
			{
				String otherId = (String) names.get(i);
				node = TextToolsApp2.getRegistered(otherId);
				cmpType = node.getKey();
				if (cmpType.equals("table1"))
				{
					appendix.add(0, names.remove(i));
				}
			}
		}
		else if (cmpType.equals("table1"))
		{
			for (int i = this.names.size() - 1; i >= 0; i--)
			{
				String otherId = (String) names.get(i);
				node = TextToolsApp2.getRegistered(otherId);
				cmpType = node.getKey();
				if (cmpType.equals("table0"))
				{
					appendix.add(0, names.remove(i));
				}
			}
		}

		// The move runs on a list holding only the moved item's kind and entries of neither kind.
		// For example, with [a0, b1, c0] and c0 a table0, b1 is set aside, moveUp works on [a0,
		// c0], and b1 is then re-appended. After the call, every entry of the other kind sits at
		// the end.
		ListOps.moveUp(names, id);

		names.addAll(appendix);
		notifyChanged();
	}

	/**
	 * Same partitioning as moveItemUp, but the move uses ListOps.moveDown.
	 */
	public void moveItemDown(String id)
	{
		String cmpType = "";
		DocumentNode node = TextToolsApp2.getRegistered(id);
		cmpType = node.getKey();
		ArrayList appendix = new ArrayList();

		// entries of the other table kind are kept aside and appended afterwards
		if (cmpType.equals("table0"))
		{
			for (int i = this.names.size() - 1; i >= 0; i--)
			{
				String otherId = (String) names.get(i);
				node = TextToolsApp2.getRegistered(otherId);
				cmpType = node.getKey();
				if (cmpType.equals("table1"))
				{
					appendix.add(0, names.remove(i));
				}
			}
		}
		else if (cmpType.equals("table1"))
		{
			for (int i = this.names.size() - 1; i >= 0; i--)
			{
				String otherId = (String) names.get(i);
				node = TextToolsApp2.getRegistered(otherId);
				cmpType = node.getKey();
				if (cmpType.equals("table0"))
				{
					appendix.add(0, names.remove(i));
				}
			}
		}

		ListOps.moveDown(names, id);

		names.addAll(appendix);

		notifyChanged();
	}

	public boolean hasNestedTable()
	{
		String cName = "";

		// The method returns true as soon as one "table0" item has regions; items of other kinds
		// are never inspected.
		for (int idx = 0; idx < size(); idx++)
		{
			DocumentNode item = this.getItem(idx);
			cName = item.getKey();
			if (cName.equals("table0"))
			{
				TableBlock tb = (TableBlock) item;
				if (tb.hasRegions())
					return true;
			}
		}
		return false;
	}

	protected void finishIfNoTable()
	{
		// finish has an empty body in this class, so this call does something only where a
		// subclass overrides finish.
		if (!this.hasNestedTable())
			this.finish();
	}
}
