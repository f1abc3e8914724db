/*
 * Abstract base for document nodes that hold placed children (tables, pages, blocks, cells) and a
 * map of IccCell objects. Each child sits in the items list wrapped in a PlacedInstance, and the
 * names list holds child ids in the order that toLines writes them. fromLines rebuilds this state
 * from tagged text lines and toLines writes it back in the same tag layout. Ids go through
 * TextToolsApp2's registry so that parents, children and names entries can be found again by id.
 * Edits report a change to the nearest EngineBase owner up the parent chain, and the geometry
 * methods hit-test points and compute bounds by pushing cell corners through nested
 * rotate/translate transforms.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.engine.EngineBase;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/*
 * Класс же, как можно понять, является представителем 
 * всех типов, у которых в качестве дочерних элементов есть блоки или таблицы.
 */ 
public abstract class ContainerNode extends ItemList implements
		Captioned, DocumentNode,LineSerializable {

	/**
	 * Running extremes filled by expandBounds during measureBounds; resetBounds must run first, or
	 * points from an earlier measurement would stay inside the result.
	 */
	private double minX = 0;
	private double maxX = 0;
	private double minY = 0;
	private double maxY = 0;

	public boolean visible2 = false;
	public boolean expanded = false;
    /**
     * Set by the constructor or by the <parentId> lookup in fromLines, and also overwritten by
     * addChild(DocumentNode).
     */
    public DocumentNode parent;
    public String path = null;
    /**
     * Stays null until fromLines reads an <id> tag or getName assigns a fresh registered id.
     */
    public String id   = null;
    protected String parentId = null;
    public String fileName = "";

	/**
	 * True as soon as one table1 child reports isHidden(); every table1 child must be a
	 * ShiftedTable or the cast fails.
	 */
	public boolean hasMarkedTable() {
		Iterator iter = this.getTable1Children().iterator();
		while (iter.hasNext()) {
			ShiftedTable t = (ShiftedTable) iter.next();
			if (t.isHidden())
				return true;
		}
		return false;
	}

	/**
	 * Looks only at direct children, in item order, and does not recurse into pages.
	 */
	public ArrayList getTable0Children() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			DocumentNode nd = this.getItem(i);
			if (nd.getKey().equals("table0"))
				ret.add(nd);
		}
		return ret;
	}

	public ArrayList getTable1Children() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			DocumentNode nd = this.getItem(i);
			if (nd.getKey().equals("table1"))
				ret.add(nd);
		}
		return ret;
	}

	/**
	 * Looks up this node by path rather than id, takes the registered node's parent, and returns
	 * this if that parent equals root; otherwise it repeats from the parent, whose own path must
	 * also resolve in the registry.
	 */
	public DocumentNode resolveFrom(ContainerNode root) {
		DocumentNode top = this;
		while (top.getParent() != null)
			top = top.getParent();
		ContainerNode pg = (ContainerNode) TextToolsApp2.getRegistered(this.path).getParent();
		if (pg.equals(root))
			return this;
		return pg.resolveFrom(root);
	}

	public void setCaption(String nm) {
		path = nm;
	}

	public String getTitle() {
		return path;
	}

	public String getSubtitle() {
		// Plain string concatenation, so path "A" with id "7" gives "A7", and a null id is
		// appended as the text "null".
		return path + id;
	}

	/**
	 * Children are refreshed before this node's own cells, so when a child and this node both have
	 * a cell with the same source key, this node's cell is the one left in paramsByKey. Children
	 * that are not ContainerNodes fail the cast and are skipped by the empty catch, which also
	 * hides any other exception thrown by a child's refresh.
	 */
	public void refreshAll() {
		String srcKey = "";
		IccCell cell = null;
		for (int i = 0; i < items.size(); i++) {
			PlacedInstance pi = (PlacedInstance) items.get(i);
			try {
				ContainerNode node = (ContainerNode) pi.child;
				node.refreshAll();
			} catch (Exception x) {
			}
		}

		Iterator iter = cells.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			cell = (IccCell) entry.getValue();
			cell.visible = false;
			srcKey = cell.getSourceKey();
			TextToolsApp2.paramsByKey.put(srcKey, cell);
		}
	}
    /**
     * Keyed by each cell's ICC key, so putting a second cell with an existing key replaces the
     * first.
     */
    protected HashMap cells;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Continues a running counter so numbering can carry on across containers. With start0 = 3 and
	 * two table0 children, they become "Таблица3" and "Таблица4" and 5 is returned.
	 */
	public int renumberTables(int start0) {
		int start = start0;
		DocumentNode nd = null;
		String nm = null;
		for (int i = 0; i < size(); i++) {
			nd = this.getItem(i);
			if (nd.getKey().equals("table0")) {
				nm = "Таблица" + start;
				start++;
				((TableBlock) nd).setName(nm);
			}
		}
		return start;
	}

	public ContainerNode(DocumentNode top, String caption) {
        path = caption;
        parent = top;
        cells = new HashMap();
	}

	/**
	 * Only a node at the top of a parent chain needs an owner; notifyChanged climbs parents until
	 * it finds one.
	 */
	public EngineBase owner = null;
	public void setOwner(EngineBase engine) {
		owner = engine;
	}

    /**
     * While loading is true, addChild skips notifyChanged, so building a node from lines marks
     * nothing as modified.
     */
    public void fromLines(ArrayList lns) {
        int i = 0;
        int j = 0;
        String voice = "";
        String data = "";

        int size = lns.size();
        loading = true;

        for (i = 0; i < size; i++) {
            data = (String) lns.get(i);
            voice = TextToolsApp2.extractTagValue(data);

            // Each tag is matched by prefix except <cCells>, which must match the whole line,
            // ignoring case.
            if (data.startsWith("<name>")) {
                this.name = TextToolsApp2.unescapeXml(voice);
            } else if (data.startsWith("<descr>")) {
                this.description = TextToolsApp2.unescapeXml(voice);
            } else if (data.startsWith("<id>")) {
                // Registering here lets nodes read later resolve this one through their
                // <parentId>; a parent id is only found if that node was registered earlier.
                this.id = voice;
                TextToolsApp2.registerObject(this.id, this);
            } else if (data.startsWith("<parentId>")) {
                this.parentId = voice;
                this.parent = TextToolsApp2.getRegistered(this.parentId);
            } else if (data.startsWith("<fileName>")) {
            	// The stored name gets a type-specific segment and then ".xml", so type "block"
            	// with value "a" gives "a.blk.xml". A null type fails on the equals call.
            	this.fileName = voice;
            	fileName += ".";
            	if (type.equals("document"))
            		fileName += "dot";
            	else 
            	if (type.equals("format"))
            		fileName += "fmt";
            	else
                if (type.equals("block"))
                	fileName += "blk";
            	fileName += ".xml";                
            } else if (data.startsWith("<idList>")) {
                // Replaces the whole names list with the tag values of the nested lines.
                ArrayList nibbles = TextToolsApp2.collectChildren(lns, i);
                this.names = new ArrayList();
                for (j = 0; j < nibbles.size(); j++) {
                    String str = (String) nibbles.get(j);
                    str = TextToolsApp2.extractTagValue(str);
                    this.names.add(str);
                }
                // Skips the nested block: with the opening tag at i = 4 and three collected lines,
                // i becomes 8 and the loop increment resumes at 9.
                i += nibbles.size() + 1;
            } else if (data.startsWith("<objects>")) {
                ArrayList nibbles = TextToolsApp2.collectChildren(lns, i);

                for (j = 0; j < nibbles.size(); j++) {
                    voice = TextToolsApp2.extractTagValue((String) nibbles
                            .get(j));
                    ArrayList ab = TextToolsApp2.collectChildren(nibbles, j);
                    PlacedInstance itm = new PlacedInstance(this);
                    itm.fromLines(ab);
                    itm.getName();
                    // Entries whose child did not resolve are dropped. Accepted ones go through
                    // addChild, which also appends table and page ids to names.
                    if (itm.child != null)
                        this.addChild(itm);
                    j += ab.size() + 1;
                }
                i += nibbles.size() + 1;

            } else if (data.equalsIgnoreCase("<cCells>")) {
                ArrayList nibbles = TextToolsApp2.collectChildren(lns, i);
                for (j = 0; j < nibbles.size(); j++) {
                    voice = TextToolsApp2.extractTagValue((String) nibbles
                            .get(j));
                    ArrayList ab = TextToolsApp2.collectChildren(nibbles, j);
                    // Empty cell blocks are skipped; a later cell with the same ICC key replaces
                    // an earlier one in the map.
                    if (ab.size() > 0) {
                        IccCell cell = new IccCell(this);
                        cell.fromLines(ab);
                        cells.put(cell.getIccKey(), cell);
                    }
                    j += ab.size() + 1;
                }
                i += nibbles.size() + 1;
            }
        }
        loading = false;
    }

	public ArrayList toLines() {
		String line = "";

		ArrayList serie = new ArrayList();

		// getName assigns and registers an id if none exists yet, so serializing a new node gives
		// it an identity.
		line = TextToolsApp2.wrapStringInTag(getName(), "<id>");
		serie.add(line);
		if (path != null) {
			line = TextToolsApp2.wrapStringInTag(path, "<iPath>");
			serie.add(line);
		}
		line = TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(name), "<name>");
		serie.add(line);
		String desc = TextToolsApp2.xmlEscape(description);
		line = TextToolsApp2.wrapStringInTag(desc, "<descr>");
		serie.add(line);

		if (parent != null) {
			line = TextToolsApp2.wrapStringInTag(parent.getName(), "<parentId>");
			serie.add(line);
		}

		serie.add("<objects>");
		ArrayList children = (ArrayList) items.clone();

		DocumentNode node = null;
		// Children listed in names are written first in that order and removed from the copy.
		// Whatever is left, such as blocks and cells that addChild keeps out of names, follows in
		// items order.
		for (int i = 0; i < names.size(); i++) {
			node = TextToolsApp2.getRegistered((String) names
					.get(i));
			LineSerializable plc = this.findChildByKey(node);
			children.remove(plc);
			serie.addAll(plc.toLines());
		}

		for (int i = 0; i < children.size(); i++) {
			PlacedInstance pi = (PlacedInstance) children.get(i);
			serie.addAll(pi.toLines());
		}
		serie.add(TextToolsApp2.closingTag("<objects>"));

		serie.add("<idList>");
		for (int i = 0; i < names.size(); i++) {
			line = TextToolsApp2.wrapStringInTag((String) names.get(i), "<id>");
			serie.add(line);
		}
		serie.add(TextToolsApp2.closingTag("<idList>"));

		serie.add("<cCells>");
		ArrayList toClear = new ArrayList();
		// Cells come out in HashMap iteration order, not insertion order. A cell is left out when
		// its iccPath is null or is the literal text "null".
		Iterator iter = cells.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			IccCell cl = (IccCell) entry.getValue();
			if ((cl.iccPath == null) || (cl.iccPath.equals("null"))) {
			} else {
				serie.add("<cCell>");
				serie.addAll(cl.toLines());
				serie.add(TextToolsApp2.closingTag("<cCell>"));
			}
		}
		for (int i = 0; i < toClear.size(); i++) {
			removeCell((IccCell) toClear.get(i));
		}
		serie.add(TextToolsApp2.closingTag("<cCells>"));
		return serie;
	}

	/**
	 * Keyed by getIccKey after sourceId and iccPath are set, so an existing cell with the same key
	 * is replaced.
	 */
	public IccCell addCell(String sourceId, String iccKey) {
		IccCell cell = new IccCell(this);
		cell.sourceId = sourceId;
		cell.iccPath = iccKey;
		cell.getName();
		cells.put(cell.getIccKey(), cell);
		return cell;
	}

	public boolean hasCell(String key) {
		return cells.containsKey(key);
	}

	public void putCell(IccCell cell) {
		cells.put(cell.getIccKey(), cell);
	}

	public void removeCell(IccCell cl) {
		cells.remove(cl.getIccKey());
	}

    private boolean loading = false;

	public String getKey() {
		return type;
	}

	public DocumentNode getParent() {
		return parent;
	}

	/**
	 * Only sets parent and adds nothing to items; children are appended by
	 * addChild(PlacedInstance).
	 */
	public void addChild(DocumentNode node) {
		parent = node;
	}

	public String getType() {
		return name;
	}

	public void setName(String nm) {
		this.name = nm;
	}

	/**
	 * Matches table0 children by name rather than by identity and searches page0 and page1
	 * children recursively; other child keys are not searched.
	 */
	public boolean containsNode(DocumentNode nd) {

		DocumentNode dn = null;
		for (int i = 0; i < size(); i++) {
			dn = this.getItem(i);
			String key = dn.getKey();
			if (key.equals("table0")) {
				if (dn.getName().equals(nd.getName()))
					return true;
			} else if (key.equals("page0")) {
				if (((ContainerNode) dn).containsNode(nd))
					return true;
			} else if (key.equals("page1")) {
				if (((ContainerNode) dn).containsNode(nd))
					return true;
			}
		}
		return false;
	}

	protected String name = "";
	protected String description = "";
    protected String type = null;

	/**
	 * Compares the target with each wrapper's child using equals and returns the first match, or
	 * null when none matches.
	 */
	public PlacedInstance findChildByKey(Object target) {
		PlacedInstance target0 = null;
		for (int i = 0; i < getChildCount(); i++) {
			PlacedInstance pi = (PlacedInstance) this.items.get(i);
            if (target.equals(pi.getChild())) {
				target0 = pi;
				break;
			}
		}
		return target0;
	}

	/*
	 * Returns null when i is past the last child.
	 */
	public PlacedInstance getChild(int i) {
		if (i >= this.getChildCount())
			return null;
		return (PlacedInstance) items.get(i);
	}

	public int getChildCount() {
		return items.size();
	}

	/**
	 * The id is inserted in order into names, but the wrapper is appended to the end of items.
	 * Output order in toLines follows names, so the insert position is what counts there.
	 */
	public void insertItemAfter(String item, String existing) {
		ListOps.insertAfter(this.names, item, existing);
		DocumentNode tn = TextToolsApp2.getRegistered(item);
		PlacedInstance n = new PlacedInstance(tn, this);
		this.items.add(n);
		notifyChanged();
	}

	public void removeItem(String tid) {
		this.names.remove(tid);
		Object nd = TextToolsApp2.getRegistered(tid);
		PlacedInstance item = this.findChildByKey(nd);
		items.remove(item);
		notifyChanged();
	}

	/**
	 * Only table and page children enter names; blocks and cells are kept only in items.
	 */
	public void addChild(PlacedInstance n) {
		DocumentNode pg = n.getChild();
		if (pg.getKey().equals("table0") || pg.getKey().equals("table1")
				|| pg.getKey().equals("page0") || pg.getKey().equals("page1"))
			this.names.add(pg.getName());
		this.items.add(n);
		if (!loading) 
			notifyChanged();
	}

	public void addItem(DocumentNode nd) {
		this.names.add(nd.getName());
		PlacedInstance n = new PlacedInstance(nd, this);
		this.items.add(n);
		if (!loading) 
			notifyChanged();
	}

	/**
	 * Every parent on the way must be a ContainerNode for the cast to hold, and some node on the
	 * chain must have an owner. Example: a page with no owner inside an owned document marks the
	 * document's engine.
	 */
	protected void notifyChanged() {
		EngineBase target = owner;
		ContainerNode node = this;
		while (target == null) {
			node = (ContainerNode) node.parent;
			target = node.owner;
		}
		target.markModified();
	}

	/**
	 * A match on either the wrapper's name or the child's name counts. Only the first match is
	 * removed, and it does so without calling notifyChanged.
	 */
	public void removeChildByName(String name) {
		PlacedInstance item = null;
		for (int i = 0; i < items.size(); i++) {
			item = (PlacedInstance) items.get(i);
			if (item.getName().equals(name) || item.child.getName().equals(name)) {
				this.names.remove(item.child.getName());
				items.remove(item);
				break;
			}
		}
	}

	public void removeNode(Object target) {
		DocumentNode del = null;
		DocumentNode nd = null;
		// Compares against getItem results with equals and stops at the first match, removing the
		// child from both names and items.
		for (int i = 0; i < this.size(); i++) {
			nd = this.getItem(i);
			if (nd.equals(target)) {
				del = nd;
				this.names.remove(del.getName());
				this.items.remove(this.findChildByKey(del));
				break;
			}
		}

		// After removal the detached node is unlinked by kind: a table0 resets its pages and a
		// table1 loses its main object.
		if (del != null) {
			String key = del.getKey();
			if (key.equals("table0")) {
				((TableBlock) del).resetPages();
			} else if (key.equals("table1")) {
				((ShiftedTable) del).setMainObject(null);
			} else if (key.equals("page0")) {
				PageTableRegion ptr = (PageTableRegion) del;
			} else if (key.equals("page1")) {
				// When a page1 is removed, each remaining page0 child is also asked to drop the
				// same target.
				for (int i = 0; i < this.size(); i++) {
					nd = this.getItem(i);
					if (nd.getKey().equals("page0")) {
						((PageTableRegion) nd).removeNode(target);
					}
				}
				return;
			}
		}
	}

	public void clearItems() {
		DocumentNode nd = null;

		// Drains names from the front, resolving each id through the registry. Children present
		// only in items, such as blocks and cells, stay in place.
		while (names.size() > 0) {
			nd = TextToolsApp2.getRegistered((String) names.remove(0));
			items.remove(this.findChildByKey(nd));
			if (nd.getKey().equals("table1"))
				((ShiftedTable) nd).setMainObject(null);
		}
	}

	public Vector hitTestList(Point2D.Double pnt) {
		Vector containers = null;
        DocumentNode nd = null;
		PlacedInstance child = null;
		Rectangle2D.Double measure = null;
		Rectangle2D.Double rect = new Rectangle2D.Double();
        Cell pc = null;
        String key = null;

		containers = new Vector();
		final HashMap sizes = new HashMap();
		for (int i = 0; i < this.getChildCount(); i++) {
			child = this.getChild(i);
			nd = child.getChild();
			key = nd.getKey();

			// Each child gets a box that starts at its placed position.
			rect.x = child.position.x;
			rect.y = child.position.y;
            if (key.equals("table0")) {
				TableBlock shape = (TableBlock) nd;
				rect.width = shape.getPosition().x;
				rect.height = shape.getPosition().y;
				// Table boxes take their size from the table's getPosition() and extend from y
				// minus the height up to y. Example: position (10, 50) with size (30, 20) covers x
				// 10–40 and y 30–50.
				rect.y = rect.y - rect.height;
			} else if (key.equals("table1")) {
				ShiftedTable shape = (ShiftedTable) nd;
				rect.width = shape.getPosition().x;
				rect.height = shape.getPosition().y;
				rect.y = rect.y - rect.height;
			} else if (key.equals("format") || key.equals("block")) {
				// Format and block children use their own measured bounds, shifted by the
				// placement position.
				measure = ((ContainerNode) nd).measureBounds();
				rect.x += measure.x;
				rect.y += measure.y;
				rect.width = measure.width;
				rect.height = measure.height;
			} else if (key.equals("cell")) {
				pc = (Cell) nd;
				rect.width = pc.size2.x;
				rect.height = pc.size2.y;
			}
			if (rect.contains(pnt)) {
				containers.add(child);
				// Boxes are ranked by width plus height. Collections.sort is stable, so equal
				// sizes keep item order.
				sizes.put(child, new Double(rect.width + rect.height));
			}
		}
		// Returns null rather than an empty vector when nothing is hit; hits are sorted by the
		// size (width plus height) of their box, smallest first.
		if (containers.size() > 0) {
			Collections.sort(containers, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Double) sizes.get(o1)).compareTo((Double) sizes.get(o2));
				}
			});
			return containers;
		}
		return null;
	}

	private void expandBounds(Point2D.Double p0) {
		minX = p0.x < minX ? p0.x : minX;
		maxX = p0.x > maxX ? p0.x : maxX;
		minY = p0.y < minY ? p0.y : minY;
		maxY = p0.y > maxY ? p0.y : maxY;
	}

	/**
	 * Uses -Double.MAX_VALUE for the maxima because Double.MIN_VALUE is the smallest positive
	 * value, not the most negative one; the first point then sets both min and max.
	 */
	private void resetBounds() {
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
	}

	private Rectangle2D.Double makeBounds() {
		Rectangle2D.Double rect = new Rectangle2D.Double();
		rect.x = minX;
		rect.y = minY;
		rect.width = maxX - minX;
		rect.height = maxY - minY;
		return rect;
	}

	/**
	 * One createCell entry per direct child is wrapped in a root Placement and walked with the
	 * identity transform. With no children the result is an empty rectangle at (0, 0).
	 */
	public Rectangle2D.Double measureBounds() {
		resetBounds();
		ArrayList boundList = new ArrayList();
		collectBounds(boundList, null);
		Placement ph = new Placement();
		ph.list = boundList;
		
		if (boundList.size() == 0) {
			return new Rectangle2D.Double();
		}
		AffineTransform transform = new AffineTransform();
		accumulateBounds(ph, transform);
		return makeBounds();
	}

	private void accumulateBounds(Placement ph, AffineTransform transform) {
        Point2D.Double p = null;
        Point2D.Double q = null;
        Point2D.Double r = null;
        Point2D.Double s = null;
        Cell cell = null;
		ArrayList previous = ph.list;
		// A root placement with no list is treated as a single leaf: its Cell is looked up by name
		// and its four corners are added.
		if (previous == null) {
			cell = (Cell) TextToolsApp2.getRegistered(ph.name);

			p = new Point2D.Double(ph.position.x, ph.position.y);
			q = new Point2D.Double(ph.position.x + cell.size2.x, ph.position.y);
			r = new Point2D.Double(ph.position.x, ph.position.y + cell.size2.y);
			s = new Point2D.Double(ph.position.x + cell.size2.x, ph.position.y
					+ cell.size2.y);
			transform.transform(p, p);
			transform.transform(q, q);
			transform.transform(r, r);
			transform.transform(s, s);

			expandBounds(p);
			expandBounds(q);
			expandBounds(r);
			expandBounds(s);

			return;
		}

		for (int i = 0; i < previous.size(); i++) {
			ph = (Placement) previous.get(i);
			if (ph.list != null) {
				// Nested placements copy the parent transform, then rotate about their position
				// and translate to it, so deeper children inherit every enclosing placement.
				AffineTransform t2 = new AffineTransform(transform);
				t2.rotate(ph.getAngleRadians(), ph.position.x, ph.position.y);
				t2.translate(ph.position.x, ph.position.y);
				accumulateBounds(ph, t2);
			} else {
				cell = (Cell) ph.content;

				p = new Point2D.Double(ph.position.x, ph.position.y);
				q = new Point2D.Double(ph.position.x + cell.size2.x,
						ph.position.y);
				r = new Point2D.Double(ph.position.x, ph.position.y
						+ cell.size2.y);
				s = new Point2D.Double(ph.position.x + cell.size2.x,
						ph.position.y + cell.size2.y);
				// All four corners are transformed because rotation can move any of them to an
				// extreme. Example: a cell of size (2, 1) at (0, 0) inside a placement at (0, 0)
				// turned 90° maps to (0, 0), (0, 2), (-1, 0) and (-1, 2), giving bounds x -1 to 0
				// and y 0 to 2.
				transform.transform(p, p);
				transform.transform(q, q);
				transform.transform(r, r);
				transform.transform(s, s);

				expandBounds(p);
				expandBounds(q);
				expandBounds(r);
				expandBounds(s);
			}
		}
	}

	/**
	 * TextToolsApp2.resetMaps runs first. refreshAll then hides every cell in the tree and
	 * re-registers each in paramsByKey, and finally one createCell result per direct child is
	 * appended.
	 */
	public void collectCells(ArrayList collection, String imagePath) {
		TextToolsApp2.resetMaps();
		this.refreshAll();
		this.collectBounds(collection, imagePath);
	}

	public void collectBounds(ArrayList boundList, String imagePath) {

		PlacedInstance node = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			node = this.getChild(i);
			boundList.add(node.createCell(imagePath));
		}
	}

	/**
	 * Checks only direct children by equals, unlike containsNode, which compares names and
	 * recurses into pages.
	 */
	public boolean containsChild(DocumentNode node) {
		for (int i = 0; i < items.size(); i++) {
			PlacedInstance pi = (PlacedInstance) items.get(i);
			if (pi.child.equals(node))
				return true;
		}
		return false;
	}

	public Cell cellAt(Point2D.Double p) {
		PlacedInstance pi = null;
		Point2D.Double p2 = null;
        ArrayList cells = null;
        AffineTransform transform = null;
        DocumentNode nd = null;
		Positioned pdn = null;
		Cell cell0 = null;
		cells = new ArrayList();

		for (int i = 0; i < this.items.size(); i++) {
			pi = (PlacedInstance) this.items.get(i);
			transform = new AffineTransform();
			// Rebuilds each child's placement transform and inverts it to bring the point into the
			// child's local frame. With angle 0 and the child at (10, 0), point (12, 5) becomes
			// (2, 5).
			transform.rotate(pi.getAngleRadians(), pi.position.x, pi.position.y);
			transform.translate(pi.position.x, pi.position.y);

			p2 = new Point2D.Double();
			try {
				transform.inverseTransform(p, p2);
			} catch (NoninvertibleTransformException ex) {
				// If inversion fails, p2 stays at (0, 0) and the lookup still runs there.
				ex.printStackTrace();
			}

			nd = pi.getChild();
			pdn = (Positioned) nd;

			cell0 = pdn.cellAt(p2);
			if (cell0 != null)
				cells.add(cell0);
		}
		if (cells.size() == 0)
			return null;
		else {
			// A hit whose key is "tCell" is preferred; otherwise the first hit in item order is
			// returned.
			for (int i = 0; i < cells.size(); i++) {
				nd = (DocumentNode) cells.get(i);
				if (nd.getKey().equals("tCell"))
					return (Cell) nd;
			}
			return (Cell) cells.get(0);
		}
	}

    /**
     * The first call registers this node and stores the new id, so reading the name has that
     * lasting side effect.
     */
    public String getName() {
		if (this.id == null)
            this.id = TextToolsApp2.registerWithNewId(this);
		return this.id;
	}
}
