/*
 * A display tree node that wraps a document node. Its label is computed once in the constructor
 * and decorated on each getLabel call. Children are added through addChild, and the icon is looked
 * up from TextToolsApp2.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class TreeNode
{
	private String label = "";
	public DocumentNode node = null;
	public ArrayList children = new ArrayList();
	public static final String DIRTY_MARK = "*";
	public boolean showCount = true;
	public boolean isComposite = true;

	public TreeNode(DocumentNode child)
	{
		this.node = child;
		// A null node gets a fixed label, and a "cadTable" node gets another fixed label; every
		// other node uses its getType.
		if (this.node == null)
			label = "Корзина";
		else if (this.node.getKey().equals("cadTable"))
			label = "Исполнения";
		else
			label = child.getType();

		int deli = label.indexOf(IdGenerator.separator);

		// The label is cut only when the separator appears after position 0; with the separator at
		// index 4, the first 4 characters remain.
		if (deli > 0)
			label = label.substring(0, deli);
	}

	public String getLabel()
	{
		String label;
		int resc = 0;
		CadComponent component = null;
		CadElement ce = null;

		label = this.label;
		String cName = null;

		if (node != null)
		{
			cName = node.getKey();
			// Only component, drawing, assembly and part keys are decorated, and isComposite is
			// updated along the way. Any other node returns the stored label without trimming.
			if (cName.equals("cadComps"))
			{
				component = (CadComponent) node;
				ce = component.assembly;
				isComposite = true;
			}
			else if (cName.equals("cadComp"))
			{
				CadComponent2 component2 = (CadComponent2) node;
				ce = component2.parent;
				isComposite = true;
			}
			else if (cName.equals("cadDrw") || cName.equals("cadAsm") ||
				cName.equals("cadPrt"))
			{
				ce = (CadElement) node;
				isComposite = false;
			}
			else
				return label;

			if (ce.isFlagged())
				label += DIRTY_MARK;

			// Only cadComps nodes get a count prefix. With a quantity of 3 and a flagged element,
			// "Bolt" becomes "[3] Bolt*".
			if (component != null && showCount)
			{
				resc = component.updateQty();
				if (resc > 0)
					label = "[" + resc + "] " + label;
			}
		}
		return label.trim();
	}

	public Image getImage()
	{
		// A node-less entry uses the "skipModel" icon from the cache.
		if (node == null)
			return TextToolsApp2.iconCache.getImage("skipModel");
		else
			return TextToolsApp2.getImageFor(node);
	}

	public void addChild(TreeNode aChild)
	{
		this.children.add(aChild);
	}
}
