/*
 * Represents one node of a sort specification tree and applies it to the items of a BomTree. A
 * line at depth 0 names the parameter to sort by. Its children, at greater depth, inherit that
 * parameter and carry values whose matching items are moved to the front. applySort runs the
 * node's own step and then its children's, so later steps override earlier ordering. toLines and
 * fromLines write and read the node as nested tag lines, and the other methods maintain the child
 * list for the editing tree.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.model.LineSerializable;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;
import java.util.Collections;

public class SortLine 
	implements DocumentNode, LineSerializable
{
	/**
	 * 0 for the top line. addChild and insertChild set each child to its parent's depth plus one.
	 */
	protected int depth = 0;
	protected DocumentNode parent;
	protected ParamBase param = null;
	protected String value = "";
	private String subName = "";
	protected String lineType = "sorterLine";
	protected ArrayList children = new ArrayList();	
	/**
	 * ORDER_NORMAL or ORDER_REVERSED. It is written out only when reversed.
	 */
	private int order = 0;
	public static final int ORDER_NORMAL = 0;
	public static final int ORDER_REVERSED = 1;
	
	/**
	 * A child line counts as active once it holds a value; the top line counts once it has a
	 * parameter.
	 */
	public boolean isActive()
	{
		if (depth > 0)
		{
			if (value.length() != 0)
			{	
				return true;
			}
			
			return false;
		}
		
		if (param != null)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Resets the version of the sorted parameter on each item, searching entries first and inputs
	 * second. Items with neither are skipped.
	 */
	private void clearSortFlags(ArrayList items, String itemName)
	{
		int j = 0;
		ParamBase param = null;
		CadElement ce = null;
		
		for (j = 0; j < items.size(); j++)
		{
			ce = (CadElement)items.get(j);
			param = ce.findEntryAny(itemName);
			if (param == null)
			{
				param = ce.findInput(itemName);
			}
			
			if (param != null)
			{
				param.version = 0;
			}
		}		
	}
	
	/**
	 * With a value, matching items move to the front; without one, the whole list is sorted by the
	 * parameter. It returns at once when there is no parameter or fewer than two items, which also
	 * skips the children.
	 */
	public void applySort(BomTree tree)
	{
		ArrayList items = tree.getItems();
		int i = 0;
		int j = 0;
		ParamBase param = null;
		CadElement ce = null;
		String valueLower = value.toLowerCase();
		
		if (this.param == null || items.size() < 2)
		{
			return;
		}
		
		if (value.length() != 0)
		{
			ArrayList tops = new ArrayList();
			// Scanning from the end lets items be removed without shifting unscanned indexes, and
			// it collects matches in reverse. For example, [A,B,C] with A and C matching gives
			// tops [C,A]. Normal order reverses that to [A,C], and the result is [A,C,B].
			for (j = items.size() - 1; j >= 0; j--)
			{
				ce = (CadElement)items.get(j);
				param = ce.findEntryAny(this.param.name);
				// Prefix match ignoring case. Items without the entry keep their relative order
				// after the matches.
				if (param != null && param.getValue().toLowerCase().startsWith(valueLower)) 
				{
					tops.add(ce);
					items.remove(j);
				}
			}
			
			if (order != ORDER_REVERSED)
			{
				Collections.reverse(tops);
			}
			
			tops.addAll(items);
			items = tops;
		}
		else 
		{
			Collections.sort(items, new LineComparator(this.param.name));
			if (order == ORDER_REVERSED)
			{
				Collections.reverse(items);
			}
			// Version flags are cleared only after a full sort, not after a prefix move.
			clearSortFlags(items, this.param.name);
		}
		
		tree.setItems(items);
		
		// Children run last to first, so the first child's matches are moved to the front last and
		// end up ahead of later children's matches.
		for (i = children.size() - 1; i >= 0; i--)
		{
			((SortLine)children.get(i)).applySort(tree);
		}
	}	
	
	public int childCount()
	{
		return children.size();
	}
	
	public void setSubName(String subName)
	{
		this.subName = subName;
	}
	
	/**
	 * Order, parameter, value and sub-name are written only when set. Each child follows inside
	 * its own srtLine block within one srtLines block. Text passes through xmlEscape, and
	 * fromLines undoes it.
	 */
	public ArrayList toLines()
	{
		ArrayList flds = new ArrayList();
		if (order == ORDER_REVERSED)
		{
			flds.add(TextToolsApp2.wrapInTag(order, "<srtOrder>"));
		}
		if (param != null)
		{
			flds.add("<param>");
			flds.add(TextToolsApp2.wrapStringInTag(
					TextToolsApp2.xmlEscape(param.getReference()), "<name>"));
			flds.add(TextToolsApp2.closingTag("<param>"));
		}
		if (value.length() > 0)
		{
			flds.add(TextToolsApp2.wrapStringInTag(
					TextToolsApp2.xmlEscape(value), "<value>"));
		}	
		
		if (subName.length() > 0)
		{
			flds.add(TextToolsApp2.wrapStringInTag(
					TextToolsApp2.xmlEscape(subName), "<subName>"));
		}
		
		if (children.size() > 0)
		{
			flds.add("<srtLines>");
			SortLine sCond = null;
			for (int i = 0; i < children.size(); i++)
			{
				sCond = (SortLine)children.get(i);
				flds.add("<srtLine>");
				flds.addAll(sCond.toLines());
				flds.add(TextToolsApp2.closingTag("<srtLine>"));
			}
			flds.add(TextToolsApp2.closingTag("<srtLines>"));
		}
		
		return flds;
	}

	/**
	 * Reads each line by its leading tag, and a name counts only between param and its closing
	 * tag. A malformed order value makes Integer.parseInt throw NumberFormatException.
	 */
	public void fromLines(ArrayList lines)
	{
		String line = null;
		String value = null;
		int size = lines.size();
		boolean paramSection = false;
		
		for (int i = 0; i < size; i++)
		{
			line = (String)lines.get(i);
			value = TextToolsApp2.extractTagValue(line);
			if (value != null)
			{
				value = TextToolsApp2.unescapeXml(value);
			}
			
			if (line.startsWith("<srtOrder>"))
			{
				order = Integer.parseInt(value);
			}
			else if (line.startsWith("<value>"))
			{
				this.value = value;
			}			
			else if (line.startsWith("<subName>"))
			{
				subName = value;
			}
			else if (line.startsWith("<param>"))
			{
				paramSection = true;
			}
			else if (paramSection && line.startsWith("<name>"))
			{
				this.param = TextToolsApp2.resolveElement(value);
			}
			else if (paramSection && line.startsWith(TextToolsApp2.closingTag("<param>")))
			{
				paramSection = false;
			}			
			else if (line.startsWith("<srtLines>"))
			{
				ArrayList children = TextToolsApp2.collectChildren(lines, i);
				parseChildren(children);
				// Moves i past the nested block so its lines are not read again as this node's
				// fields.
				i += children.size() + 1;
			}			
		}
	}
	
	private void parseChildren(ArrayList lines)
	{
		String line = null;
		int size = lines.size();
		SortLine child = null;
		
		for (int i = 0; i < size; i++)
		{
			line = (String)lines.get(i);
			if (line.startsWith("<srtLine>"))
			{
				ArrayList children = TextToolsApp2.collectChildren(lines, i);
				child = new SortLine();
				// The child is parsed before addChild, which then replaces the child's parameter
				// with this node's. toLines writes param before srtLines, so this node's parameter
				// is already set when it is copied here.
				child.fromLines(children);
				this.addChild(child);
				i += children.size() + 1;
			}
		}
	}	
	
	public void pruneEmpty()
	{
		SortLine child = null;
		// The backward loop keeps removals from shifting children not yet visited. Blank children
		// are dropped with their subtrees, and the rest are pruned recursively.
		for (int j = children.size() - 1; j >= 0; j--)
		{
			child = (SortLine)children.get(j);
			if (child.value.length() == 0)
			{
				children.remove(j);
			}
			else
			{
				child.pruneEmpty();
			}
		}
	}
	
	/**
	 * Recurses first, then appends one blank child to each node that already has children, so the
	 * appended line itself is not visited. Nodes without children get none.
	 */
	protected void ensureTrailingLine()
	{
		SortLine child = null;
		for (int j = 0; j < children.size(); j++)
		{
			child = (SortLine)children.get(j);
			child.ensureTrailingLine();
		}
		
		if (children.size() > 0)
		{
			addChild(new SortLine());	
		}		
	}
	
	protected boolean containsValue(String value)
	{
		SortLine child = null;
		String val = "";
		for (int i = 0; i < childCount(); i++)
		{
			child = getChild(i);
			val = child.getValue();
			if (val.equalsIgnoreCase(value))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the presets of this line's parameter, or of its parent's when unset, minus the
	 * values already used by that line's children, compared ignoring case. For example, presets
	 * [Red, Blue, Green] with a child valued "blue" give [Red, Green]. The list is cloned first so
	 * the presets stay intact.
	 */
	protected String[] getAvailableChoices()
	{
		ArrayList list = null;
		String[] values = (String[])null;
		SortLine line = this;
		ParamBase param = getParam();
		if (param == null)
		{
			line = (SortLine)parent;
			param = line.getParam();
		}
		
		if (param == null)
		{
			return null;
		}
		
		list = param.presets;
		if (list == null)
		{
			return null;
		}
		
		list = (ArrayList)list.clone();
		for (int i = list.size() - 1; i >= 0; i--)
		{
			if (line.containsValue((String)list.get(i)))
			{
				list.remove(i);
			}
		}
		
		values = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			values[i] = (String)list.get(i);
		}
		return values;
	}
		
	protected void toggleOrder()
	{
		order = (order == 0) ? ORDER_REVERSED : ORDER_NORMAL;
	}
	
	protected int getOrder() 
	{
		return order;
	}
	
	protected void setParam(ParamBase param)
	{
		this.param = param;
	}
	
	protected ParamBase getParam()
	{
		return this.param;
	}
	
	/**
	 * Returns the parameter reference, with "." and the sub-name appended when one is set. It is
	 * empty when there is no parameter.
	 */
	public String getDisplayName()
	{
		String name = "";
		if (param != null)
		{
			name = param.getReference();
			if (this.subName.length() > 0)
			{
				name += "." + subName;
			}
		}
		
		return name;
	}
	
	protected void setValue(String value)
	{
		this.value = value;
	}
	
	protected String getValue() 
	{
		return value;
	}
	
	/**
	 * Sets the child's parent through addChild(DocumentNode), copies this node's parameter and
	 * makes the child one level deeper. insertChild does the same at a given index.
	 */
	protected void addChild(SortLine child)
	{		
		child.addChild((DocumentNode)this);
		child.param = this.param;
		child.depth = this.depth + 1;
		children.add(child);
	}
	
	protected void insertChild(int index, SortLine child)
	{
		child.addChild((DocumentNode)this);
		child.param = this.param;
		child.depth = this.depth + 1;
		children.add(index, child);
	}
	
	protected void removeChildAt(int index)
	{
		children.remove(index);
	}
	
	protected void removeChild(SortLine child)
	{
		children.remove(child);
	}
	
	protected SortLine getChild(int index)
	{
		return (SortLine)children.get(index);
	}
	
	/**
	 * Index 0 wraps to the end, so [A,B,C] becomes [B,C,A]. Indexes past the last are ignored.
	 */
	protected void moveChildUp(int index)
	{
		SortLine child = null;
		int size = childCount();
		size--;
		if (index == 0)
		{
			child = (SortLine)children.remove(0);
			children.add(child);
		}
		else if (index <= size)
		{
			child = (SortLine)children.remove(index);
			children.add(index - 1, child);
		}
	}
	
	/**
	 * Compares by identity and returns -1 when the child is absent.
	 */
	private int indexOfChild(SortLine child)
	{
		int index = -1;
		for (int i = 0; i < children.size(); i++)
		{
			if (children.get(i) == child)
			{
				index = i;
			}
		}
		return index;
	}
	
	protected void moveUpChild(SortLine child)
	{
		int index = indexOfChild(child);
		if (index == -1)
		{
			return;
		}
		moveChildUp(index);
	}
	
	protected void moveDownChild(SortLine child)
	{
		int index = indexOfChild(child);
		if (index == -1)
		{
			return;
		}		
		moveChildDown(index);
	}
	
	/**
	 * The last index wraps to the front, so [A,B,C] becomes [C,A,B]. Indexes past the last are
	 * ignored.
	 */
	protected void moveChildDown(int index)
	{
		SortLine child = null;
		int size = childCount();
		size--;
		if (index == size)
		{
			child = (SortLine)children.remove(index);
			children.add(0, child);
		}
		else if (index < size)
		{
			child = (SortLine)children.remove(index);
			children.add(index + 1, child);
		}
	}	
	
	/*====================== interface DocumentNode ====================*/
	public String getKey() 
	{
		return lineType;
	}

	public String getName()
	{
		return null;
	}

	public String getType() 
	{
		return null;
	}

	public DocumentNode getParent() 
	{
		return parent;
	}

	/**
	 * Only sets this node's parent; nothing is added to the child list.
	 */
	public void addChild(DocumentNode parent)
	{
		this.parent = parent;
	}
	
	public void setName(String name) 
	{
	}	
}
