/*
 * A header node in a document tree, holding its own grid matrix, a filter group and an ordered
 * list of child nodes (regions, text blocks and nested headers). layout applies the filter to the
 * incoming tree once, passes the result to each header or region child and merges what they
 * return. getValues emits a header row built from the matrix, followed by the children's rows.
 * toLines writes id, name, matrix, filter, objects and idList as tagged lines, and fromLines with
 * loadChildren reads them back. Geometry queries are forwarded to the parent, which must be a
 * TableModel, and change notices climb through enclosing headers to the table block.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.c.filter.FilterGroup;

import java.util.ArrayList;

public class HeaderGroup extends ItemList implements LayoutNode, DocumentNode, TableModel, LineSerializable {
	private DocumentNode parent;
  
	/**
	 * Applied to the source tree at the start of every layout call.
	 */
	public FilterGroup filter;
	/**
	 * The header's own grid, sized from the owner's counts at construction; its current size also
	 * sizes every child built in loadChildren.
	 */
	private GridTable matrix4;
	
	/**
	 * Key returned by getKey; refreshChildren, layout, hasRegion and notifyParent all dispatch on
	 * keys such as this one.
	 */
	private String typeName = "header";
	/**
	 * Merged result of the last layout call; it is reset to null at the start of each call.
	 */
	protected BomTree output = null;
	
	private String name = "Раздел";
	/**
	 * Set only by getValues on its filtered path.
	 */
	private boolean empty = false;
	private String id = null;
	
	/**
	 * When true, the header row is emitted even if no child produced rows.
	 */
	public boolean keepEmpty = false;
	
	public boolean isEmpty() {
		return empty;
	}
	
	@Override
	public void refreshChildren() {
		DocumentNode child = null;
		LayoutNode c1 =  null;
		String type1 = "";
		// Only header and region children are refreshed recursively; text items are skipped, and
		// those two keys must belong to LayoutNode implementations.
		for (int i = 0; i < items.size(); i++) {
			child = (DocumentNode) items.get(i);
			type1 = child.getKey();
			if (type1.equals("header") || type1.equals("region")) {
				c1 = (LayoutNode) child;
				c1.refreshChildren();
			}
		}
	}
	
	public void refresh() {
		matrix4.insertColumn();
		DocumentNode d1 = null;
		// The own matrix is updated first, then every child, each of which must be a TableModel.
		for (int i = 0; i < size(); i++) {
			d1 = getItem(i);
			((TableModel) d1).refresh();
		}
	}
	
	public BomTree layout(BomTree source, TreeNode parent1) {
		LayoutNode c1 = null;
		BomTree tree = null;
		DocumentNode child = null;
		String type1 = "";
		filter.removeEmptyItems();
		tree = filter.apply(source);
		TreeNode dst = null;
		// Cleared so that trees merged by an earlier layout call do not carry over.
		output = null;
		BomTree childTree = null;
		for (int i = 0; i < items.size(); i++) {
			child = (DocumentNode) items.get(i);
			type1 = child.getKey();
			if (type1.equals("header") || type1.equals("region")) {
				c1 = (LayoutNode) child;
				// Tree nodes are created only when the caller supplies a parent. With a null
				// parent1 the children are still laid out, but nothing is collected, so the method
				// returns null.
				if (parent1 != null) {
					dst = new TreeNode(child);
				}
				else {
					dst = null;
				}
				childTree = c1.layout(tree, dst);
				if (childTree != null && parent1 != null) {
					parent1.addChild(dst);
					// The first non-null child tree seeds output through the copy constructor, and
					// every child tree, the first included, is then merged into it.
					if (output == null) {
						output = new BomTree(childTree);
					}
					output.merge(childTree);
				}
			}
		}
		// Keys are collected only after all children have consumed the filtered tree.
		if (tree.flatten) {
			tree.collectKeys();
		}
		return output;
	}
	
	public void fromLines(ArrayList lines) {
		String curLine = "";
		String line1 = "";
		String key = "";
		int max = lines.size();
		ArrayList children = null;
		// Each block tag consumes its enclosed lines. For example, with <matrix> at i=3 and four
		// body lines, i becomes 8, the closing tag, and the loop's i++ moves on to 9.
		for (int i = 0; i < max; i++) {
			curLine = (String) lines.get(i);
			key = TextToolsApp2.extractTagValue(curLine);
			if (curLine.startsWith("<name>")) {
				name = key;
			}
			else if (curLine.startsWith("<id>")) {
				id = key;
				// Registering under the stored id lets other nodes resolve this header by id.
				TextToolsApp2.registerObject(id, this);
			}
			else if (curLine.startsWith("<matrix>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				matrix4.fromLines(children);
				i = i + children.size() + 1;
			}
			else if (curLine.startsWith("<filter>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				filter.fromLines(children);
				i = i + children.size() + 1;
			}
			else if (curLine.startsWith("<objects>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				loadChildren(children);
				i = i + children.size() + 1;
			}
			else if (curLine.startsWith("<idList>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				// The id list is replaced as a whole, not appended to.
				names = new ArrayList();
				for (int c = 0; c < children.size(); c++) {
					line1 = TextToolsApp2.extractTagValue((String) children.get(c));
					names.add(line1);
				}
				i = i + children.size() + 1;
			}
		}
	}
	
	private void loadChildren(ArrayList lines) {
		String curLine = "";
		int max = lines.size();
		HeaderGroup header = null;
		ArrayList children = null;
		IdentifiedMatrix textBlock;
		Region region;
		int colCount = matrix4.columnCount;
		int rowCount = matrix4.rowCount;
		for (int i = 0; i < max; i++) {
			curLine = (String) lines.get(i);
			TextToolsApp2.extractTagValue(curLine);
			// Exact tag matches are used here; unrecognised tags are skipped. Each child gets this
			// header as owner along with the matrix's current column and row counts.
			if (curLine.equals("<region>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				region = new Region(this, colCount, rowCount);
				region.fromLines(children);
				addItem(region);
				i = i + children.size() + 1;
			}
			else if (curLine.equals("<text>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				textBlock = new IdentifiedMatrix(this, colCount, rowCount);
				textBlock.fromLines(children);
				addItem(textBlock);
				i = i + children.size() + 1;
			}
			else if (curLine.equals("<header>")) {
				children = TextToolsApp2.collectChildren(lines, i);
				header = new HeaderGroup(this, colCount, rowCount);
				header.fromLines(children);
				addItem(header);
				i = i + children.size() + 1;
			}
		}
	}
	
	public ArrayList toLines() {
		ArrayList lines = new ArrayList();
		
		// getName allocates and registers an id if none exists yet, so a saved header always
		// carries one.
		lines.add(TextToolsApp2.wrapStringInTag(getName(), "<id>"));
		lines.add(TextToolsApp2.wrapStringInTag(name, "<name>"));
		
		lines.add("<matrix>");
		lines.addAll(matrix4.toLines());
		lines.add(TextToolsApp2.closingTag("<matrix>"));
		
		lines.add("<filter>");
		lines.addAll(filter.toLines());
		lines.add(TextToolsApp2.closingTag("<filter>"));
		
		lines.add("<objects>");
		DocumentNode child = null;
		LineSerializable k1 = null;
		String childTag = "";
		for (int i = 0; i < size(); i++) {
			child = getItem(i);
			// Each child is wrapped in a tag built from its key, which is the tag loadChildren
			// dispatches on when reading.
			childTag = "<" + child.getKey() + ">";
			k1 = (LineSerializable) child;
			lines.add(childTag);
			lines.addAll(k1.toLines());
			lines.add(TextToolsApp2.closingTag(childTag));
		}
		lines.add(TextToolsApp2.closingTag("<objects>"));
		
		lines.add("<idList>");
		for (int i = 0; i < names.size(); i++) {
			lines.add(TextToolsApp2.wrapStringInTag((String) names.get(i), "<id>"));
		}
		lines.add(TextToolsApp2.closingTag("<idList>"));
		
		return lines;
	}
	
	public HeaderGroup(DocumentNode owner, int colCount, int rowCount) {
		parent = owner;
		// The matrix is linked back to this header as its owner.
		matrix4 = new GridTable(colCount, rowCount, this);
		filter = new FilterGroup();
	}
	
	public GridTable getRoot() {
		return matrix4;
	}
	
	public void setRoot(GridTable matrix4) {
		this.matrix4 = matrix4;
	}
	
	public String getDisplayName() {
		String name = "";
		name += "header";
		name += "region";
		name += "text";
		return name;
	}
	
	public void onItemChanged(int dir) {
		matrix4.setColumnCount(dir);
		// ItemList children recurse with the same count. Any exception from that call falls
		// through to resizing the child's root matrix directly.
		for (int i = 0; i < items.size(); i++) {
			try {
				((ItemList) items.get(i)).onItemChanged(dir);
			} catch (Exception e) {
				// items that are not lists only resize their own matrix
				try {
					TableModel t = (TableModel) items.get(i);
					GridTable g = t.getRoot();
					g.setColumnCount(dir);
				} catch (Exception e1) {
					
				}
			}
		}
	}
	
	public String getKey() {
		return typeName;
	}
	
	public DocumentNode getParent() {
		return parent;
	}
	
	/**
	 * Stores the given node as this header's parent; no child is added to the list.
	 */
	@Override
	public void addChild(DocumentNode owner) {
		parent = owner;
	}
	
	public String getType() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void removeItem(String name) {
		super.removeItem(name);
		// After removal, the enclosing header chain is notified so that the owning table block
		// refreshes its page.
		notifyParent();
	}
	
	public boolean hasRegion() {
		DocumentNode child = null;
		HeaderGroup h2 = null;
		String name = "";
		// Depth-first search: a region found directly or inside any nested header returns true,
		// and text items never count.
		for (int i = 0; i < items.size(); i++) {
			child = (DocumentNode) items.get(i);
			name = child.getKey();
			if (name.equals("region")) {
				return true;
			}
			else if (name.equals("header")) {
				h2 = (HeaderGroup) child;
				if (h2.hasRegion()) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected void notifyParent() {
		DocumentNode parent2 = null;
		HeaderGroup parent1 = null;
		TableBlock parent0 = null;
		parent2 = parent;
		// Climbs through header parents until one keyed "table0" refreshes its page; any other
		// parent key ends the walk without action. parent must be non-null.
		if (parent2.getKey().equals("header")) {
			parent1 = (HeaderGroup) parent2;
			parent1.notifyParent();
		}
		else if (parent2.getKey().equals("table0")) {
			parent0 = (TableBlock) parent2;
			parent0.refreshPage();
		}
	}
	
	public double[] fillRange(ArrayList plot, double[] xs, String viewMode) {
		// The range is threaded through the items in order: the matrix computes first, then each
		// child receives the previous result and returns the next.
		double[] mtxRange = matrix4.computeLayout(plot, xs, viewMode);
		DocumentNode child = null;
		TableModel t1 = null;
		for (int i = 0; i < size(); i++) {
			child = getItem(i);
			t1 = (TableModel) child;
			mtxRange = t1.fillRange(plot, mtxRange, viewMode);
		}
		return mtxRange;
	}
	
	public double getScaleX() {
		// The parent must implement TableModel; nested headers keep delegating upward until a node
		// answers.
		TableModel t1 = (TableModel) parent;
		return t1.getScaleX();
	}
	
	public double getScaleY() {
		TableModel t1 = (TableModel) parent;
		return t1.getScaleY();
	}
	
	public int getLineWidth() {
		TableModel t1 = (TableModel) parent;
		return t1.getLineWidth();
	}
	
	public double getDefaultRowHeight() {
		TableModel t1 = (TableModel) parent;
		return t1.getDefaultRowHeight();
	}
	
	public double[] getColumnWidths() {
		TableModel t1 = (TableModel) parent;
		return t1.getColumnWidths();
	}
	
	public String getName() {
		// The id is assigned and registered on first call and reused afterwards.
		if (id == null) {
			id = TextToolsApp2.registerWithNewId(this);
		}
		return id;
	}
	
	public TableBlock getLayout() {
		TableModel t = (TableModel) parent;
		return t.getLayout();
	}

	public ArrayList getValues() {
		ArrayList rows = new ArrayList();
		TableItem2 header = null;
		ArrayList children = new ArrayList();
		
		header = createHeaderRow();
		
		// When the modified flag is set, the header row is filtered against the current CAD
		// element and empty text blocks are pruned. Otherwise the header and all child rows are
		// returned unchanged, and empty is left untouched.
		if (TextToolsApp2.modified) {
			CadElement diagram = TextToolsApp2.cadEngine.getOwner().cad;
			// A drawing container is replaced by its first child before filtering.
			if (diagram.getKey().equals("cadDrw")) {
				diagram =  (CadElement) ((CadDrawing) diagram).getChild(0);
			}
			header.applyFilter(diagram);
			
			TableModel t1 = null;
			TableModel t2 = null;
			ArrayList cells = null;
			for (int i = 0; i < items.size(); i++) {
				t1 = (TableModel) getItem(i);
				// getValues runs before isEmpty, so a nested header's empty flag reflects this
				// pass.
				cells = t1.getValues();
				// an empty text block is dropped when it comes first or follows another empty block
				if (t2 != null) {
					if (t1.getKey().equals("text") && t2.isEmpty() && t1.isEmpty()) {
						cells.clear();
					}
				}
				else {
					if (t1.getKey().equals("text") && t1.isEmpty()) {
						cells.clear();
					}
				}
				// t2 holds the previous item. For children text(empty), text(empty), region, the
				// first is dropped because it comes first and the second because it follows an
				// empty block.
				t2 = t1;
				children.addAll(cells);
			}
			// With no surviving child rows and keepEmpty false, the header row is left out as
			// well.
			if (children.size() != 0 || keepEmpty) {
				rows.add(header);
			}
			rows.addAll(children);
			// Empty is true only when nothing was emitted, so with keepEmpty set it is always
			// false.
			empty = (rows.size() == 0);
		}
		else {
			rows.add(header);
			for (int i = 0; i < items.size(); i++) {
				children = ((TableModel) getItem(i)).getValues();
				rows.addAll(children);
			}
		}
		return rows;
	}
	
	public TableItem2 getItem() {
		return createHeaderRow();
	}

	public TableItem2 createHeaderRow() {
		// A new row is built from the matrix on every call, so callers never share one instance.
		TableItem2 header = new TableItem2(matrix4);
		return header;
	}
}
