/*
 * Holds an ordered list of pages and keeps their order, sheet labels, table numbering and
 * visibility flags consistent. Main pages have the key "page0" and continuation pages have the key
 * "page1", each pointing to a main page. renumberPages is the central step: insertItemAfter,
 * fromLines, moveItemDown, moveItemUp and getCurrentPage on an empty document call it after
 * changing the page list, and it regroups every main page with its continuation pages and every
 * main table with its shifted tables. collectBounds calls updateSheetFlags to set visible2 on each
 * page group before turning pages into Placement entries. pageIndex is shared state, written by
 * indexOf and setPageIndex and read by getCurrentPage.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Document2 extends ContainerNode implements LayoutNode {

  public int pageIndex = 0;
  /**
   * These three flags are written by toLines only when they differ from their defaults, and
   * fromLines reads them back.
   */
  public String pdfSuffix = "";
  public boolean textInGraph = false;
  public boolean indexed = false;
  private static final TextSplitter defaultMode = TextSplitter.INSTANCE;
  /**
   * Tree that the last layout call appended to, or null.
   */
  public TreeNode props = null;

  public Document2(DocumentNode owner, String id) {
    super(owner, id);
    type = "document";
  }

  public void refreshChildren() {

  }

  // Lets every main page fill the tree, then appends one node per CAD element with its children.
  public BomTree layout(BomTree model, TreeNode props) {
    // The splitter is a shared singleton, so it is reset at the start of every layout pass.
    defaultMode.reset();
    this.props = props;
    for (int i = 0; i < getChildCount(); i++) {
      DocumentNode node = getChild(i).child;
      if (node.getKey().equals("page0")) {
        ((PageTableRegion) node).buildNested(model, this.props);
      }
    }
    // Main pages build into the tree before this check, so buildNested still runs when props is
    // null; the method returns null on every path.
    if (this.props == null) {
      return null;
    }
    // Element nodes go under a fresh root with a null payload, and each element node gets one
    // child node per row from rowsFor.
    TreeNode root = new TreeNode(null);
    this.props.addChild(root);
    model.prune();
    Iterator iterator = model.iterator(true);
    while (iterator.hasNext()) {
      CadElement element = (CadElement) iterator.next();
      ArrayList children = model.rowsFor(element);
      TreeNode elementNode = new TreeNode(element);
      for (int i = 0; i < children.size(); i++) {
        CadElement child = (CadElement) children.get(i);
        TreeNode childNode = new TreeNode(child);
        elementNode.children.add(childNode);
      }
      root.addChild(elementNode);
    }
    return null;
  }

  public Vector hitTestList(Point2D.Double p) {
    return this.getCurrentPage().hitTestList(p);
  }

  /**
   * Matches on getType, not on the name, and returns the first match in page order, or null when
   * no table matches.
   */
  public TableBlock findByName(String tableName) {
    TableBlock res = null;
    ArrayList<TableBlock> table0Children = this.getTable0Children();
    for (int i = 0; i < table0Children.size(); i++) {
      TableBlock tb = table0Children.get(i);
      if (tb.getType().equals(tableName)) {
        res = tb;
        break;
      }
    }
    return res;
  }

  /**
   * Casts every item to ContainerNode and concatenates each page's own table list in page order.
   */
  public ArrayList<TableBlock> getTable0Children() {
    ArrayList<TableBlock> res = new ArrayList<TableBlock>();
    for (int i = 0; i < size(); i++) {
      ContainerNode p = (ContainerNode) getItem(i);
      res.addAll(p.getTable0Children());
    }
    return res;
  }

  /**
   * The header tags come before the base lines so that fromLines can read them before reaching the
   * first <id> line.
   */
  public ArrayList toLines() {
    ArrayList lines = new ArrayList();
    if (indexed) {
      lines.add(TextToolsApp2.wrapStringInTag("1", "<indexed>"));
    }
    if (pdfSuffix.length() > 0) {
      lines.add(TextToolsApp2.wrapStringInTag(pdfSuffix, "<pdfSuffix>"));
    }
    if (expanded) {
      lines.add(TextToolsApp2.wrapInTag(expanded, "<func>"));
    }
    if (textInGraph) {
      lines.add(TextToolsApp2.wrapInTag(textInGraph, "<txtInGrph>"));
    }
    lines.addAll(super.toLines());
    return lines;
  }

  /**
   * Inserts the name after existing in names, relabels the pages, then wraps the registered node
   * in a PlacedInstance and announces the change.
   */
  public void insertItemAfter(String item, String existing) {
    ListOps.insertAfter(names, item, existing);
    renumberPages();
    DocumentNode dNode = TextToolsApp2.getRegistered(item);
    PlacedInstance pi = new PlacedInstance(dNode, this);
    items.add(pi);
    notifyChanged();
  }

  public void clearItems() {
  }

  public DocumentNode getParent() {
    return null;
  }

  /**
   * Visibility flags are refreshed first, because the branch below depends on visible2.
   */
  public void collectBounds(ArrayList bounds, String marksKey) {
    Placement placement = null;
    ArrayList itemBounds = null;
    ContainerNode page = null;
    this.updateSheetFlags();
    for (int i = 0; i < size(); i++) {
      page = (ContainerNode) getItem(i);
      if (page.visible2) {
        int flag = 0;
        for (;;) {
          itemBounds = new ArrayList();
          page.collectBounds(itemBounds, marksKey);
          // This reduces to stopping once flag is set and the page reports no marked table. The
          // first pass therefore always adds one placement, and further placements are added while
          // hasMarkedTable() stays true.
          if (!page.hasMarkedTable() && flag != 0 && (flag != 0 || TextToolsApp2.modified)) {
            break;
          }
          placement = new Placement(itemBounds);
          placement.content = page;
          bounds.add(placement);
          flag = 1;
        }
      }
      else {
        // A hidden page gets exactly one placement.
        itemBounds = new ArrayList();
        page.collectBounds(itemBounds, marksKey);
        placement = new Placement(itemBounds);
        placement.content = page;
        bounds.add(placement);
      }
    }
  }

  /**
   * Each "page0" starts a group and the "page1" pages after it join that group; pages with other
   * keys are ignored. In each group only the last page stays visible. For example, A(page0)
   * B(page1) C(page1) D(page0) gives A and B hidden, C visible, and D visible only if it has a
   * nested table.
   */
  public void updateSheetFlags() {
    DocumentNode page = null;
    ArrayList pageList = new ArrayList();
    ContainerNode firstPage = (ContainerNode) getItem(0);

    for (int i = 0; i < size(); i++) {
      page = getItem(i);
      if (page.getKey().equals("page0")) {
        if (pageList.size() > 0) {
          for (int j = 0; j < pageList.size() - 1; j++) {
            ContainerNode dn = (ContainerNode) pageList.get(j);
            dn.visible2 = false;
          }
          ContainerNode lastDn = (ContainerNode) pageList.get(pageList.size() - 1);
          lastDn.visible2 = true;
        }
        pageList.clear();
        pageList.add(page);
      }
      else if (page.getKey().equals("page1")) {
        pageList.add(page);
      }
    }
    // In the final group, a lone main page is shown only when it holds a nested table, unlike
    // earlier groups, where the last page is always shown.
    if (pageList.size() > 0) {
      for (int i = 0; i < pageList.size() - 1; i++) {
        ContainerNode dn = (ContainerNode) pageList.get(i);
        dn.visible2 = false;
      }
      ContainerNode lastDn = (ContainerNode) pageList.get(pageList.size() - 1);
      if (lastDn.getKey().equals("page0")) {
        PageTableRegion ptr = (PageTableRegion) lastDn;
        if (ptr.hasNestedTable()) {
          lastDn.visible2 = true;
        }
      }
      else {
        lastDn.visible2 = true;
      }
    }
  }

  /**
   * As a side effect this sets pageIndex to the match. When nothing matches, it returns the
   * previous pageIndex unchanged.
   */
  public int indexOf(DocumentNode page) {
    for (int i = 0; i < size(); i++) {
      DocumentNode p = getItem(i);
      if (p.equals(page)) {
        pageIndex = i;
        break;
      }
    }
    return pageIndex;
  }

  /**
   * Gives "page0", or "page0page1" when the current page is a main page with a nested table.
   */
  public String getDisplayName() {
    DocumentNode currentPage = null;
    String name = "";
    name += "page0";
    currentPage = this.getCurrentPage();
    if (currentPage.getKey().equals("page0")) {
      PageTableRegion ptr = (PageTableRegion) currentPage;
      if (ptr.hasNestedTable()) {
        name += "page1";
      }
    }
    return name;
  }

  public int getPageCount() {
    return size();
  }

  /**
   * An empty document gets one main page created on demand, and it is labelled before it is
   * returned.
   */
  public ContainerNode getCurrentPage() {
    ContainerNode page = null;
    if (getPageCount() == 0) {
      PlacedInstance instance = new PlacedInstance("page0", this);
      addChild(instance);
      page = (ContainerNode) getItem(pageIndex);
      renumberPages();
    }
    return (ContainerNode) getItem(pageIndex);
  }

  public ContainerNode setPageIndex(int i) {
    pageIndex = i;
    return (ContainerNode) getItem(pageIndex);
  }

  /**
   * Every main page in item order gets the next sheet number, immediately followed by the
   * continuation pages that point to it. For example, A(page0), C(page0), B(page1 of A) becomes
   * Лист1 for A, Лист2 for B and Лист3 for C. names is rebuilt in that order, so a continuation
   * page whose main page is absent drops out.
   */
  public void renumberPages() {
    int count = 1;
    ArrayList fixedOrder = new ArrayList();
    for (int i = 0; i < size(); i++) {
      DocumentNode child = getItem(i);
      if (child.getKey().equals("page0")) {
        PageTableRegion itemPage = (PageTableRegion) child;
        itemPage.setName("Лист" + count++);
        fixedOrder.add(child.getName());
        for (int j = 0; j < size(); j++) {
          DocumentNode child1 = getItem(j);
          if (child1.getKey().equals("page1")) {
            PageRegion itemPage1 = (PageRegion) child1;
            if (itemPage1.getMainObject().equals(itemPage)) {
              itemPage1.setName("Лист" + count++);
              fixedOrder.add(itemPage1.getName());
            }
          }
        }
      }
    }
    names = fixedOrder;
    // In the second pass, table numbering restarts at 1 and the running count flows through every
    // page in item order.
    count = 1;
    for (int i = 0; i < size(); i++) {
      DocumentNode child = getItem(i);
      if (child.getKey().equals("page1")) {
        PageRegion itemPage = (PageRegion) child;
        count = itemPage.renumberTables(count);
      }
      else if (child.getKey().equals("page0")) {
        PageTableRegion itemPage = (PageTableRegion) child;
        count = itemPage.renumberTables(count);
        // This is a copy because itemPage.names is replaced further down.
        ArrayList cLabel = (ArrayList) itemPage.names.clone();
        ArrayList pageTableChildren = new ArrayList();
        ArrayList table0Children = new ArrayList();
        ArrayList table1Children = new ArrayList();
        for (int j = 0; j < cLabel.size(); j++) {
          DocumentNode cNode = TextToolsApp2.getRegistered((String) cLabel.get(j));
          String type = cNode.getKey();
          // Each table1 name goes into two lists: one orders it after its main table on this page,
          // and the other later collects the shifted pages of each main table.
          if (type.equals("table0")) {
            pageTableChildren.add(cNode.getName());
          }
          else if (type.equals("table1")) {
            table0Children.add(cNode.getName());
            table1Children.add(cNode.getName());
          }
        }
        // The page's names become each table0 followed by its own table1 entries, and entries of
        // any other kind drop out.
        fixedOrder = new ArrayList();
        TableBlock mainObject = null;
        TableBlock table = null;
        ShiftedTable dependentObject = null;
        String tableName1 = "";
        for (int j = 0; j < pageTableChildren.size(); j++) {
          tableName1 = (String) pageTableChildren.get(j);
          table = (TableBlock) TextToolsApp2.getRegistered(tableName1);
          fixedOrder.add(tableName1);
          for (int k = 0; k < table0Children.size(); k++) {
            tableName1 = (String) table0Children.get(k);
            dependentObject = (ShiftedTable) TextToolsApp2.getRegistered(tableName1);
            if (dependentObject.getMainObject().equals(table)) {
              fixedOrder.add(tableName1);
            }
          }
        }
        itemPage.names = fixedOrder;
        // tables placed on any continuation page of the document
        for (int j = 0; j < size(); j++) {
          DocumentNode child1 = getItem(j);
          if (child1.getKey().equals("page1")) {
            PageRegion region = (PageRegion) child1;
            for (int k = 0; k < region.size(); k++) {
              DocumentNode regionItem = region.getItem(k);
              if (regionItem.getKey().equals("table0")) {
                pageTableChildren.add(regionItem.getName());
              }
              else if (regionItem.getKey().equals("table1")) {
                table1Children.add(regionItem.getName());
              }
            }
          }
        }
        // Each main table, including those on continuation pages, gets the list of shifted tables
        // pointing to it before labelPages runs. This is repeated for every main page.
        for (int j = 0; j < pageTableChildren.size(); j++) {
          ArrayList nestedTables = new ArrayList();
          tableName1 = (String) pageTableChildren.get(j);
          mainObject = (TableBlock) TextToolsApp2.getRegistered(tableName1);
          for (int k = 0; k < table1Children.size(); k++) {
            tableName1 = (String) table1Children.get(k);
            dependentObject = (ShiftedTable) TextToolsApp2.getRegistered(tableName1);
            if (dependentObject.getMainObject().equals(mainObject)) {
              nestedTables.add(dependentObject);
            }
          }
          mainObject.pages = nestedTables;
          mainObject.labelPages();
        }
      }
    }
  }

  public void fromLines(ArrayList lines) {
    int j = 0;
    String str;
    String subStr;
    j = lines.size();
    for (int i = 0; i < j; i++) {
      str = (String) lines.get(i);
      subStr = TextToolsApp2.extractTagValue(str);
      if (str.startsWith("<func>")) {
        if (subStr.equals("true")) {
          expanded = true;
        }
      }
      else if (str.startsWith("<indexed>")) {
        indexed = true;
      }
      else if (str.startsWith("<txtInGrph>")) {
        if (subStr.equals("true")) {
          textInGraph = true;
        }
      }
      else if (str.startsWith("<pdfSuffix>")) {
        pdfSuffix = subStr;
      }
      else if (str.startsWith("<id>")) {
        break;
      }
    }
    super.fromLines(lines);
    renumberPages();
  }

  /**
   * Continuation pages are stripped from names so that ListOps moves id among main pages only.
   * names is then rebuilt by appending each item's name followed by the continuation pages from
   * the saved order that point to it, so continuation pages travel with their main page.
   */
  public void moveItemDown(String id) {
    int i = 0;
    DocumentNode p0 = null;
    DocumentNode p1 = null;
    // The snapshot keeps the continuation page names that the next loop removes, so they can be
    // put back.
    ArrayList oldPositions = (ArrayList) names.clone();
    ArrayList fixedOrder = new ArrayList();
    for (i = size() - 1; i >= 0; i--) {
      p0 = getItem(i);
      if (!p0.getKey().equals("page0")) {
        names.remove(p0.getName());
      }
    }
    ListOps.moveDown(this.names, id);
    for (i = 0; i < size(); i++) {
      p0 = (PageTableRegion) getItem(i);
      fixedOrder.add(p0.getName());
      for (int j = 0; j < oldPositions.size(); j++) {
        p1 = TextToolsApp2.getRegistered((String) oldPositions.get(j));
        if (p1.getKey().equals("page1")) {
          PageRegion pr = (PageRegion) p1;
          if (pr.getMainObject().equals(p0)) {
            fixedOrder.add(pr.getName());
          }
        }
      }
    }
    names = fixedOrder;
    renumberPages();
    notifyChanged();
  }

  /**
   * Same regrouping as moveItemDown, but rootLabel is moved with ListOps.moveUp.
   */
  public void moveItemUp(String rootLabel) {
    int i = 0;
    DocumentNode p0 = null;
    DocumentNode p1 = null;
    ArrayList oldPositions = (ArrayList) names.clone();
    ArrayList fixedOrder = new ArrayList();

    for (i = size() - 1; i >= 0; i--) {
      p0 = getItem(i);
      if (!p0.getKey().equals("page0")) {
        names.remove(p0.getName());
      }
    }

    // Only main page names remain at this point, so moving up skips over continuation pages.
    ListOps.moveUp(this.names, rootLabel);
    for (i = 0; i < size(); i++) {
      p0 = (PageTableRegion) getItem(i);
      fixedOrder.add(p0.getName());
      for (int j = 0; j < oldPositions.size(); j++) {
        p1 = TextToolsApp2.getRegistered((String) oldPositions.get(j));
        if (p1.getKey().equals("page1")) {
          PageRegion pr = (PageRegion) p1;
          if (pr.getMainObject().equals(p0)) {
            fixedOrder.add(pr.getName());
          }
        }
      }
    }

    names = fixedOrder;
    // Relabelling follows the new order, and listeners are notified only after the sheets are
    // renumbered.
    renumberPages();
    notifyChanged();
  }

}
