/*
 * A nested table region that pairs a GridTable with child regions, text matrices and header
 * groups, and turns a filtered, sorted component tree into table rows. layout filters the incoming
 * tree, queues the result in a pending list, and recurses into header and region children.
 * getValues later takes one queued tree per call off the front of that list, so its calls must
 * follow layout's order, and refreshChildren empties the queue beforehand. Scale, line width, row
 * height and column widths come from the parent, which must be a TableModel. toLines and fromLines
 * save and restore the region as tagged lines.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.c.filter.FilterGroup;
import com.dravilix.ttools.c.filter.SortRoot;

import java.util.ArrayList;
import java.util.Iterator;

public class Region extends ItemList implements LayoutNode, DocumentNode,
	TableModel, LineSerializable
{
	/**
	 * This is the grid for this region's own row. onItemChanged sets its column count, and
	 * fillRange starts its layout from it.
	 */
	private GridTable matrix3;
	private DocumentNode parent;
	private String name = "Регион";
	private String kind = "region";
	public FilterGroup filter;
	public SortRoot sorter2;
	/**
	 * This flag holds the outcome of the most recent getValues call, and it is also set when no
	 * queued tree remains.
	 */
	private boolean empty = false;
	/**
	 * This queue holds trees added by layout, first in first out, which getValues consumes.
	 */
	private ArrayList pending = new ArrayList();
	/**
	 * The MODE constants are only stored in typeCode, saved and loaded; nothing else in this class
	 * reads them.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;
	int typeCode = MODE_NONE;
	/**
	 * The id is assigned lazily through getName, or taken from an <id> line on load.
	 */
	private String id = null;

	public boolean isEmpty()
	{
		return empty;
	}

	public void refresh()
	{
		// A column is added to the matrix before the children refresh; every child must be a
		// TableModel.
		matrix3.insertColumn();

		for (int i = 0; i < size(); i++)
		{
			TableModel tm = (TableModel) getItem(i);
			tm.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList getValues()
	{
		ArrayList res = new ArrayList();

		BomTree server = null;

		// When TextToolsApp2.modified is false, the region returns a template: one row for its own
		// matrix followed by every child's values, and the pending queue is left untouched.
		if (!TextToolsApp2.modified)
		{
			res.add(new TableItem2(matrix3));

			for (int j = 0; j < items.size(); j++)
			{
				TableModel tm = (TableModel) getItem(j);
				res.addAll(tm.getValues());
			}
		}
		else
		{
			// Each call consumes one queued tree. With none left, the region marks itself empty
			// and returns an empty list before the final flag update.
			if (pending.size() > 0)
				server = (BomTree) pending.remove(0);
			else
			{
				empty = true;
				return res;
			}

			int proceed = 0;
			CadElement cadel = null;
			Object child;

			ArrayList elem = new ArrayList();
			Iterator iterator = server.iterator(true);

			// In ASSY or flattened mode, each element is first mapped through findEntry and
			// collected, and iteration continues over that list. Null entries from findEntry are
			// skipped below.
			if (server.isMode("ASSY") || server.flatten)
			{
				while (iterator != null)
				{
					if (iterator.hasNext())
					{
						cadel = (CadElement) iterator.next();
						child = server.findEntry(null, cadel);
						elem.add(child);
					}
					else
						break;
				}
				iterator = elem.iterator();
			}

			if (iterator != null)
				while (iterator.hasNext())
				{
					child = iterator.next();

					if (child == null)
						continue;

					TableItem2 elementRow = new TableItem2(matrix3);
					elementRow.applyFilter((CadElement) child);
					// only the first row stays unmarked
					if (proceed == 0)
						proceed = 1;
					else
						elementRow.markAll();

					// A row that comes out empty after filtering is dropped, but it still used up
					// the unmarked first position.
					if (!elementRow.isEmpty())
						res.add(elementRow);

					// After each element row, every child's values are appended. An empty "text"
					// child's values are dropped when it is the first child or when the child
					// before it is also empty.
					if (server.isMode("TABLE") && !server.flatten)
					{
						TableModel previous = null;

						for (int i = 0; i < items.size(); i++)
						{
							TableModel childModel = (TableModel) getItem(i);
							// A child Region pops one tree from its own pending list per row. This
							// matches the one tree that layout queued for it per entry in TABLE
							// mode.
							ArrayList incoming = childModel.getValues();

							if (previous == null)
							{
								if (childModel.getKey().equals("text")
									&& childModel.isEmpty())
									incoming.clear();
							}
							else
							{
								if (previous.isEmpty())
									if (childModel.getKey().equals("text"))
									{
										if (childModel.isEmpty())
											incoming.clear();
									}
							}
							previous = childModel;

							res.addAll(incoming);
						}
					}
				}
		}
		// isEmpty reads this flag, so it always reflects the latest call.
		empty = res.size() == 0;
		return res;
	}

	public void refreshChildren()
	{
		DocumentNode item = null;
		LayoutNode untyped = null;
		String cName = "";
		// Clearing the queue drops trees left over from an earlier layout pass. Only header and
		// region children are refreshed recursively.
		pending.clear();

		for (Iterator iter = items.iterator(); iter.hasNext();)
		{
			item = (DocumentNode) iter.next();

			cName = item.getKey();
			if (cName.equals("header") || cName.equals("region"))
			{
				untyped = (LayoutNode) item;
				untyped.refreshChildren();
			}
		}
	}

	public BomTree layout(BomTree bc, TreeNode layoutTree2)
	{
		DocumentNode item = null;
		BomTree proto = null;
		BomTree res = null;
		String cName = "";
		LayoutNode ln = null;
		TreeNode node = null;
		TreeNode childLayoutNode = null;

		// Empty filter items are removed and bc.removeCollected is called before the filter
		// produces the result tree.
		filter.removeEmptyItems();
		bc.removeCollected();
		res = filter.apply(bc);
		// The result is queued even when empty, so getValues sees exactly one tree per layout
		// call.
		pending.add(res);
		if (res.size() == 0)
			return null;

		sorter2.applySort(res);
		Iterator child = res.iterator(true);

		// In TABLE mode, each entry gets a one-element subtree that is passed to every header and
		// region child, so nested regions lay out once per entry. A child's tree node is attached
		// only when its layout returns non-null.
		if (res.isMode("TABLE") && !res.flatten)
		{
			while (child != null && child.hasNext())
			{
				Object entry = child.next();
				if (layoutTree2 != null)
				{
					node = new TreeNode((DocumentNode) entry);
					layoutTree2.addChild(node);
				}
				else
					node = null;
				Iterator exp = items.iterator();
				BomTree subtree = new BomTree((CadElement) entry);
				while (exp.hasNext())
				{
					item = (DocumentNode) exp.next();
					cName = item.getKey();
					if (cName.equals("header") || cName.equals("region"))
					{
						ln = (LayoutNode) item;
						childLayoutNode = null;
						if (layoutTree2 != null)
							childLayoutNode = new TreeNode(item);
						else
							node = null;

						proto = ln.layout(subtree, childLayoutNode);

						if (proto != null && layoutTree2 != null)
							node.addChild(childLayoutNode);
					}
				}
			}
		}
		else
		{
			while (child != null && child.hasNext())
			{
				Object entry = child.next();

				// Outside TABLE mode, entries become tree nodes directly, mapped through findEntry
				// in ASSY or flattened mode. collectKeys runs once, after all entries are visited.
				if (res.isMode("ASSY") || res.flatten)
					entry = res.findEntry(null, (CadElement) entry);

				if (entry == null)
					continue;

				node = new TreeNode((DocumentNode) entry);
				if (layoutTree2 != null)
					layoutTree2.addChild(node);
			}
			res.collectKeys();
		}

		return res;
	}

	public void fromLines(ArrayList value)
	{
		String tagValue = "",  line = "";
		// Tags may come in any order and none is required. After a nested block, i is advanced by
		// the block size plus one, and the loop's i++ adds one more; a 3-line block opened at i=4
		// makes the next line read 9.
		for (int i = 0, lim_i = value.size(); i < lim_i; i++)
		{
			line = (String) value.get(i);
			tagValue = TextToolsApp2.extractTagValue(line);

			if (line.startsWith("<name>"))
				this.name = tagValue;
			else if (line.startsWith("<type>"))
				this.typeCode = Integer.parseInt(tagValue);
			else if (line.startsWith("<id>"))
			{
				id = tagValue;
				// Registering the loaded id means getName returns it instead of creating a new
				// one.
				TextToolsApp2.registerObject(id, this);
			}
			else if (line.startsWith("<matrix>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(value, i);
				this.matrix3.fromLines(child);
				i += child.size() + 1;
			}
			else if (line.startsWith("<objects>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(value, i);
				this.loadChildren(child);
				i += child.size() + 1;
			}
			else if (line.startsWith("<filter>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(value, i);
				this.filter.fromLines(child);
				i += child.size() + 1;
			}
			else if (line.startsWith("<sort>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(value, i);
				this.sorter2.fromLines(child);
				i += child.size() + 1;
			}
			else if (line.startsWith("<idList>"))
			{
				ArrayList idList = TextToolsApp2.collectChildren(value, i);
				// An idList block replaces names entirely, taking one entry per line's tag value.
				this.names = new ArrayList();
				for (int j = 0; j < idList.size(); j++)
				{
					line = (String) idList.get(j);
					tagValue = TextToolsApp2.extractTagValue(line);
					this.names.add(tagValue);
				}
				i += idList.size() + 1;
			}
		}
	}

	public ArrayList toLines()
	{
		ArrayList res = new ArrayList();

		// getName registers this region first if it has no id yet.
		res.add(TextToolsApp2.wrapStringInTag(getName(), "<id>"));
		res.add(TextToolsApp2.wrapStringInTag(this.name, "<name>"));
		res.add(TextToolsApp2.wrapInTag(typeCode, "<type>"));
		res.add("<filter>");
		res.addAll(this.filter.toLines());
		res.add(TextToolsApp2.closingTag("<filter>"));

		// The sort block is written only when the sorter has children; the filter and matrix
		// blocks are always written.
		if (sorter2.childCount() > 0)
		{
			res.add("<sort>");
			res.addAll(sorter2.toLines());
			res.add(TextToolsApp2.closingTag("<sort>"));
		}
		// <matrix> is written before <objects>, so on reload loadChildren sees the loaded grid
		// dimensions.
		res.add("<matrix>");
		res.addAll(matrix3.toLines());
		res.add(TextToolsApp2.closingTag("<matrix>"));
		res.add("<objects>");
		DocumentNode item = null;
		LineSerializable mid = null;
		String cName = "";
		for (int i = 0; i < this.size(); i++)
		{
			item = this.getItem(i);
			// Each child is wrapped in a tag built from its key, and it must be LineSerializable;
			// loadChildren rebuilds only <region>, <text> and <header> blocks.
			cName = new StringBuffer("<").append(item.getKey()).append(">")
				.toString();
			mid = (LineSerializable) item;
			res.add(cName);
			res.addAll(mid.toLines());
			res.add(TextToolsApp2.closingTag(cName));
		}
		res.add(TextToolsApp2.closingTag("<objects>"));
		res.add("<idList>");
		for (int i = 0; i < names.size(); i++)
		{
			res.add(TextToolsApp2.wrapStringInTag((String) names.get(i),
				"<id>"));
		}
		res.add(TextToolsApp2.closingTag("<idList>"));
		return res;
	}

	public Region(DocumentNode parent, int table_width, int table_length)
	{
		this.parent = parent;
		// The grid size given here is what children created by loadChildren inherit until a
		// <matrix> block overrides it.
		this.matrix3 = new GridTable(table_width, table_length, this);
		this.filter = new FilterGroup();
		this.sorter2 = new SortRoot(this);
	}

	private void loadChildren(ArrayList childInitString)
	{
		String tagValue = "",  line = "";
		int childCount = childInitString.size();
		// Children take the matrix dimensions as they stand at this point.
		int w_ = matrix3.columnCount;
		int h_ = matrix3.rowCount;
		for (int i = 0; i < childCount; i++)
		{
			line = (String) childInitString.get(i);
			tagValue = TextToolsApp2.extractTagValue(line);

			// Child tags must match the whole line; any other line is passed over.
			if (line.equals("<region>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(
					childInitString, i);
				Region matr = new Region(this, w_, h_);
				matr.fromLines(child);
				this.addItem(matr);
				i += child.size() + 1;
			}
			else if (line.equals("<text>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(
					childInitString, i);
				IdentifiedMatrix matr = new IdentifiedMatrix(this, w_, h_);
				matr.fromLines(child);
				this.addItem(matr);
				i += child.size() + 1;
			}
			else if (line.equals("<header>"))
			{
				ArrayList child = TextToolsApp2.collectChildren(
					childInitString, i);
				HeaderGroup head = new HeaderGroup(this, w_, h_);
				head.fromLines(child);
				this.addItem(head);
				i += child.size() + 1;
			}
		}
	}

	public GridTable getRoot()
	{
		return matrix3;
	}
	public void setRoot(GridTable root)
	{
		this.matrix3 = root;
	}

	public void setTypeCode(int mode)
	{
		typeCode = mode;
	}
	public int getTypeCode()
	{
		return typeCode;
	}
	public String getKey()
	{
		// возвращает строку-идентификатор
		return kind;
	}
	public DocumentNode getParent()
	{
		return parent;
	}

	public void addChild(DocumentNode cld_)
	{
		parent = cld_;
	}

	public String getType()
	{
		return name;
	}
	public void setName(String newName)
	{
		name = newName;
	}

	public double[] fillRange(ArrayList values, double[] sums, String font)
	{
		// The matrix computes its layout first. Each child then receives the array returned by the
		// one before it, so results thread through the children in order.
		double[] values2 = this.matrix3
			.computeLayout(values, sums, font);
		TableModel tm;
		for (int i = 0; i < size(); i++)
		{
			tm = (TableModel) getItem(i);
			values2 = tm.fillRange(values, values2, font);
		}
		return values2;
	}

	public double getScaleX()
	{
		// This getter and the four after it all delegate to the parent, which must be a
		// TableModel.
		TableModel tm = ((TableModel) this.parent);
		return tm.getScaleX();
	}

	public double getScaleY()
	{
		TableModel tm = ((TableModel) this.parent);
		return tm.getScaleY();
	}

	public int getLineWidth()
	{
		TableModel tm = ((TableModel) this.parent);
		return tm.getLineWidth();
	}

	public double getDefaultRowHeight()
	{
		TableModel tm = ((TableModel) this.parent);
		return tm.getDefaultRowHeight();
	}

	public double[] getColumnWidths()
	{
		TableModel tm = ((TableModel) this.parent);
		return tm.getColumnWidths();
	}

	public String getName()
	{
		// The first call assigns and registers a new id, so getName has a registration side
		// effect, including when called through toLines.
		if (id == null)
			id = TextToolsApp2.registerWithNewId(this);
		return id;
	}

	public TableBlock getLayout()
	{
		TableModel entry = (TableModel) this.parent;
		return entry.getLayout();
	}

	public TableItem2 getItem()
	{
		return new TableItem2(this.matrix3);
	}

	public void removeItem(String value)
	{
		super.removeItem(value);
		// The parent is notified after the removal, so it sees the updated list.
		this.refreshParentLink();
	}

	protected void refreshParentLink()
	{
		DocumentNode validParent = this.parent;
		String rId = validParent.getKey();

		// Only "header" and "table0" parents are notified; any other parent key does nothing.
		if (rId.equals("header"))
		{
			HeaderGroup hParent = (HeaderGroup) validParent;
			hParent.notifyParent();
		}
		else if (rId.equals("table0"))
		{
			TableBlock tParent = (TableBlock) validParent;
			tParent.refreshPage();
		}
	}

	public void onItemChanged(int index)
	{
		// The column count goes to this matrix and then to each child. ItemList children recurse;
		// for any other child, the failed cast falls through to setting its root matrix, and any
		// error there is ignored.
		this.matrix3.setColumnCount(index);

		for (int i = 0; i < items.size(); i++)
		{
			try
			{
				ItemList im = (ItemList) items.get(i);
				im.onItemChanged(index);
			}
			catch (Exception e)
			{
				try
				{
					TableModel tm = (TableModel) items.get(i);
					tm.getRoot().setColumnCount(index);
				}
				catch (Exception e2)
				{
				}
			}
		}
	}

	public String getDisplayName()
	{
		// The result joins the three child keys that loadChildren handles, with no separator:
		// "headerregiontext".
		String res = "";
		res += "header";
		res += "region";
		res += "text";
		return res;
	}

}
