/*
 * A text element with a registry id assigned on demand, a width and height pair, a weight and a
 * kind. It can find its ancestors and write itself to, and read itself from, tagged lines. The
 * width and height pair also serves as the position and as the box for hit tests.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class Cell extends TextElement implements Positioned, CellContainer
{
	// -- attributes
	public String id = null;

	public Point2D.Double size2 = new Point2D.Double();

	public int weight = 0;

	// -- element kind
	public static final int KIND_TEXT = 1;

	public static final int KIND_LINK = 2;

	public int kind = 0;

	/**
	 * Returns the topmost node of the parent chain.
	 */
	public DocumentNode getRootNode()
	{
		DocumentNode node;
		// The empty loop body climbs parent links until a node has no parent; that node, possibly
		// this cell, is the result.
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		return node;
	}

	/**
	 * Looks the given container up from the topmost node of the parent chain.
	 */
	public DocumentNode findInRoot(ContainerNode container)
	{
		DocumentNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		// The root must be a ContainerNode or this cast throws ClassCastException.
		return ((ContainerNode) node).findChildByKey(container);
	}

	/**
	 * Walks up the parents until the given container is met and returns its
	 * entry for the branch leading to this cell, or null if it is not an
	 * ancestor.
	 */
	public PlacedInstance findEntryIn(ContainerNode container)
	{
		PlacedInstance entry = null;
		DocumentNode child = this;
		DocumentNode parent = child.getParent();

		while (parent != null)
		{
			try
			{
				// A parent that is not a ContainerNode makes this cast throw; the empty catch
				// swallows it and the walk goes on upward.
				ContainerNode candidate = (ContainerNode) parent;
				if (candidate.equals(container))
				{
					// The entry returned is for child, the node just below the matched container
					// on the path from this cell.
					return candidate.findChildByKey(child);
				}
			} catch (RuntimeException e)
			{
			}
			child = parent;
			parent = child.getParent();
		}
		return entry;
	}

	public Cell(DocumentNode owner)
	{
		super(owner);
	}

	public Cell(DocumentNode owner, String content)
	{
		super(owner);
		this.content = content;
	}

	public Cell(double w, double h, DocumentNode owner)
	{
		super(owner);
		size2.x = w;
		size2.y = h;
	}

	public String getName()
	{
		// The first request creates and registers the id; later calls return the same id.
		if (id == null)
		{
			id = TextToolsApp2.registerWithNewId(this);
		}
		return id;
	}

	public String getKey()
	{
		return "cell";
	}

	public void setCell(IccCell cell)
	{
		copyFrom(cell);
	}

	public void copyCell(Cell source)
	{
		super.copyFrom(source);

		size2.x = source.size2.x;
		size2.y = source.size2.y;
		altStyle = source.altStyle;
		kind = source.kind;
		weight = source.weight;
	}

	public Object clone()
	{
		// id is not copied, so the copy gets its own id when its name is first asked for.
		Cell copy = new Cell(owner);

		copy.hAlign = hAlign;
		copy.vAlign = vAlign;
		copy.style = style;
		copy.direction = direction;
		copy.size = size;
		copy.content = content;
		copy.lineWidth = lineWidth;
		copy.widthScale = widthScale;

		copy.altStyle = altStyle;
		copy.kind = kind;
		copy.changed = changed;
		copy.dirty = dirty;
		copy.multiLine = multiLine;
		copy.weight = weight;

		copy.size2.x = size2.x;
		copy.size2.y = size2.y;

		return copy;
	}

	public ArrayList toLines()
	{
		ArrayList lines = new ArrayList();

		lines.add(TextToolsApp2.wrapStringInTag(getName(), "<id>"));
		lines.add(TextToolsApp2.wrapInTag(size2.x, "<w>"));
		lines.add(TextToolsApp2.wrapInTag(size2.y, "<h>"));

		ArrayList content = super.toLines();

		// When the inherited list is empty, no cContent block is written.
		if (content.size() > 0)
		{
			lines.add("<cContent>");
			lines.addAll(content);
			lines.add(TextToolsApp2.closingTag("<cContent>"));
		}
		return lines;
	}

	public void fromLines(ArrayList lines)
	{
		String value = "";
		String line = "";
		int size = lines.size();

		for (int i = 0; i < size; i++)
		{
			line = (String) lines.get(i);
			// The w and h values must parse as doubles, or Double.parseDouble throws
			// NumberFormatException.
			value = TextToolsApp2.extractTagValue(line);

			if (line.startsWith("<id>"))
			{
				id = value;
				TextToolsApp2.registerObject(id, this);
			} else if (line.startsWith("<w>"))
				size2.x = Double.parseDouble(value);
			else if (line.startsWith("<h>"))
				size2.y = Double.parseDouble(value);
			else if (line.startsWith("<cContent>"))
			{
				ArrayList inner = TextToolsApp2.collectChildren(lines, i);
				super.fromLines(inner);
				// Adding the inner count plus one, then the loop increment, moves reading past the
				// block: with the opening tag at 4 and 3 inner lines, i becomes 8 and reading
				// resumes at 9.
				i += inner.size() + 1;
			}
		}
	}

	public Cell cellAt(Point2D.Double point)
	{
		// The box sits at the origin, so the point is in the cell's own coordinates: for a 10 by 5
		// cell, (3, 2) gives this cell and (10, 2) gives null, since the far edge is excluded.
		Rectangle2D.Double bb = new Rectangle2D.Double();
		bb.width = size2.x;
		bb.height = size2.y;

		return bb.contains(point) ? this : null;
	}

	public Point2D.Double getPosition()
	{
		// The live size2 object is returned, so changing it changes this cell.
		return size2;
	}

	public void setX(double value)
	{
		size2.y = value;
	}

	public void setY(double value)
	{
		size2.x = value;
	}

}
