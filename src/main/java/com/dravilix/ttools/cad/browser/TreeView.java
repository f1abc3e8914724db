/*
 * Keeps one SWT Tree in step with the session chosen by showSession. showSession rebuilds the
 * TreeNode data, recreates the items through addTreeItem, restores a remembered selection and
 * calls onSelectionChanged directly. onSelectionChanged picks the detail panel for the selected
 * node and records it: in session.nextNode for a document session, in session.previousNode
 * otherwise, so the next showSession can reselect it. Edits in a ParamsPanel revalidate the CAD
 * model, relabel the tree in place and emit 510, and a double-click emits 506.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.catalog.CadTable;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.TreeNode;
import com.dravilix.ttools.d.textformat.DocumentPanel;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows either the CAD model (a "cadEngine" session, tree built by populateNode) or a document (a
 * "cadDocEngine" session, tree taken from doc.props). It fills detailHost with a DocumentPanel
 * or a ParamsPanel for the selected node.
 */
public class TreeView implements ToolListener {
  Tree tree;
  public TreeItem selectedItem;
  TreeItem rootItem;
  public DocumentPanel docView=null;
  ParamsPanel itemPanel=null;
  TreeNode rootData;
  CadElement rootElement;
  CadEngine engine;
  Composite detailHost;
  EngineBase session;
  private boolean expandAll=false;
  private boolean expandChildren=false;
  
  // ----------------------------------------------
  public TreeView(Composite parent,Composite detailHost,CadEngine engine) {
    this.engine=engine; 
    // The view starts on the engine's own session; showSession switches it later.
    this.session=this.engine;
    this.rootElement=engine.cad;
    this.detailHost=detailHost;
    parent.setVisible(false);
    createTree(parent);
    parent.setVisible(true);
    // Publishes this view on the engine through viewer2.
    engine.viewer2=this;    
  }
  
  public void createTree(Composite parent) {
    tree = new Tree(parent, SWT.SINGLE | SWT.BORDER);
    tree.setData(engine.model);
    tree.setBackground(TextToolsApp2.editBackground);
    tree.setFont(TextToolsApp2.uiFont);
            
    tree.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {onSelectionChanged();}
      public void widgetDefaultSelected(SelectionEvent e) {
        TreeItem[] items=tree.getSelection();
        // An empty selection is ignored; SWT.SINGLE already rules out more than one item.
        if(items==null || items.length!=1) return;
        TreeItem item=items[0];selectedItem=item;
        
        // The 506 source is the TreeItem itself, not its DocumentNode.
        ToolEvent e2=new ToolEvent(selectedItem,506);
        onEvent(e2);
      }
    });

    tree.addListener(SWT.Expand, new Listener() {
      public void handleEvent(Event event) {
        TreeItem ti=(TreeItem)event.item;
        // Item data is the TreeNode stored by addTreeItem; items whose TreeNode has no node are
        // skipped.
        TreeNode treeNode=(TreeNode)ti.getData(); if(treeNode.node==null) return;
        String scad=treeNode.node.getKey();
        
        if(scad.equals("cadComps")) {
        }
        else if(scad.equals("cadPrt")) {}
        else if(scad.equals("cadAsm")) {}
        else if(scad.equals("cadDrw")) {}
      }
    });
    tree.addListener(SWT.Collapse, new Listener() {
      public void handleEvent(Event event) {
      }
    });

    showSession(engine);
  }
  
  private void rebuildDetail() {
    // Whatever detail panel currently fills detailHost is disposed before the DocumentPanel is
    // built.
    Control[] ctrls=detailHost.getChildren();
    for(int i=0; i<ctrls.length; i++) ctrls[i].dispose();
    
    detailHost.setVisible(false);  
    // The cast holds only for a document session, which is the only case in which
    // onSelectionChanged calls this method.
    docView=new DocumentPanel(detailHost,(CadDocEngine)session);
    session.bindListeners();
    docView.initialize();
    detailHost.layout(); detailHost.setVisible(true);
  }

  private void onSelectionChanged() {
    TreeItem[] items=tree.getSelection();
    if(items==null || items.length!=1) return;
    TreeItem item=items[0];
    selectedItem=item;
    
    TreeNode treeNode=(TreeNode)item.getData(); 
    if(treeNode.node==null) return;
    DocumentNode node=treeNode.node;  
    String scad=node.getKey(); 
    
    // nextNode lets showSession reselect this node when the same document session is shown again.
    if(session.getKey().equals("cadDocEngine")) session.nextNode=node;
           
    if(session.getKey().equals("cadDocEngine")) {
      // Component, assembly and part nodes fall through to the ParamsPanel path below. Every other
      // node in a document session goes to the DocumentPanel, which is rebuilt only when it is
      // absent or disposed.
      if(scad.equals("cadComps") || scad.equals("cadComp") || scad.equals("cadAsm") || scad.equals("cadPrt")) ;
      else {
        if(itemPanel!=null) { itemPanel.rebuild();  itemPanel=null; }
        if(docView==null || docView.isDisposed()) rebuildDetail();
        docView.showNode(null,node);
        return; 
      }
    }

    if(docView!=null) {docView.dispose();docView=null;}
    // A children table is edited through the element that owns it.
    if(scad.equals("cadTable")) node=((CadTable)node).owner;
    
    // mode stays 3 except for component nodes in a document session. A cadComps node whose element
    // has flag 16 gets 2; otherwise it gets 1 and the node is replaced by its assembly. A cadComp
    // node is replaced by its parent and keeps 3.
    int mode=3;
    if(session.getKey().equals("cadDocEngine")) {
      CadElement ce = (CadElement)node;
      if(node.getKey().equals("cadComps")) {
        CadComponent comp=(CadComponent)node;
        if(ce.hasFlag(16)) {mode=2; }
        else { mode=1; node=comp.assembly; }
      }
      else if(node.getKey().equals("cadComp")) node=ce.parent;
    }
    else session.previousNode=node;
        
    // The old panel gets rebuild() before a new one is created on the same detailHost.
    if(itemPanel!=null) itemPanel.rebuild(); 
    itemPanel=new ParamsPanel(detailHost,node,mode);
    itemPanel.addChangeListener(new ChangeListener() {
      public void changed(ToolEvent event) {
        // Validation and the 510 event use the owner of the application-wide CadEngine, which need
        // not be this view's engine.
        CadEngine e2=TextToolsApp2.cadEngine.getOwner();
        e2.cad.validate();
        // Only existing item labels are refreshed; nodes added or removed appear after the next
        // showSession.
        refreshTree();
        onEvent(new ToolEvent(e2,510));
      }
    });
  }
  

  public void refreshTree() {
    // Start from the tree root
    refreshItemText(rootItem);
  }
  
  /**
   * Refresh a TreeItem
   */
  public void refreshItemText(TreeItem tItem) {
    TreeItem[] items = tItem.getItems();
    // A parent is relabelled before its children, depth first, from each TreeNode's current label.
    tItem.setText( ((TreeNode)tItem.getData()).getLabel() );
    for (int i = 0; i < items.length; i++) refreshItemText(items[i]);
  }

  /**
   * Recursively builds TreeNode children from the model by node key: a drawing gets all its
   * children, an assembly its components, a component the components of its assembly, and a table
   * its items. When an assembly, part or component's element carries FLAG_HAS_CHILDREN, the
   * element's children table is added last and expanded through the cadTable branch. For example,
   * an assembly with two components and that flag gets three children: the two components, then
   * the table.
   */
  public void populateNode(TreeNode treeNode) {
    String scad=treeNode.node.getKey(); DocumentNode node=treeNode.node; 
    ArrayList<CadComponent> comps=null;
    CadElement element=null;
    if(scad.equals("cadDrw")) {
      CadDrawing drw=(CadDrawing)node;
      
      for(DocumentNode jr:(ArrayList<DocumentNode>)drw.getChildren()) {
        TreeNode child=new TreeNode(jr);
        treeNode.addChild(child); populateNode(child);
      }
    }
    else if(scad.equals("cadAsm")) {
      CadAssembly assm=(CadAssembly)node; element=assm;
      comps=assm.getChildren();
      for(CadComponent jr:comps) {
        TreeNode child=new TreeNode(jr);
        treeNode.addChild(child); populateNode(child);
      }
    }
    else if(scad.equals("cadPrt")) {
      CadPart prt=(CadPart)node; element=prt;
    }
    else if(scad.equals("cadComps")) {
      CadComponent comp=(CadComponent)node;
      element=comp.assembly;
      // The component's assembly is used only when it is itself an assembly node, but the flag
      // check below still applies to it.
      if(element.getKey().equals("cadAsm")) {
        CadAssembly assm=(CadAssembly)element;
        comps=assm.getChildren();
        for(CadComponent jr:comps) {
          TreeNode child=new TreeNode(jr);
          treeNode.addChild(child); populateNode(child);
        }
      }
    }
    else if(scad.equals("cadTable")) {
      CadTable table=(CadTable)node;
      for(int i=0; i<table.itemCount(); i++) {
        CadElement el=table.getItem(i);
        TreeNode child=new TreeNode(el);
        treeNode.addChild(child); populateNode(child);
      }
    }

    if (element!=null && element.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) {
      CadTable table=element.children;
      TreeNode child = new TreeNode(table);
      treeNode.addChild(child); populateNode(child);
    }
  }

  // =====================================
  void showSession(EngineBase session) {
    TreeItem[] scrItems=(TreeItem[])null;
    if(session==null) return; this.expandAll=false;
    // this.session still holds the previous session here; it is replaced only once the new tree
    // data is ready.
    if(session!=this.session && docView!=null) {docView.dispose();docView=null;}

    if(session.getKey().equals("cadDocEngine")) {
      CadDocEngine docEngine=(CadDocEngine)session;
      
      Document2 doc=(Document2)docEngine.model;
      // TextToolsApp2.modified reads true while clearLog runs and is restored after, so the
      // global flag is left as it was.
      boolean isModified2=TextToolsApp2.modified; TextToolsApp2.modified=true;
      docEngine.clearLog(); TextToolsApp2.modified=isModified2;

      CadEngine cadEngine=docEngine.engine; 
      // The result of validate becomes the CAD engine's modified flag, and a true result also
      // marks the document modified.
      cadEngine.modified=cadEngine.cad.validate();
      if(cadEngine.modified) docEngine.markModified();
      
      // A document session reuses the TreeNode tree kept in doc.props instead of building one.
      rootData=doc.props;
    }
    else if(session.getKey().equals("cadEngine")) {
      // A CAD session rebuilds its whole TreeNode tree from rootElement on every call.
      rootData=new TreeNode(rootElement); 
      populateNode(rootData);
      expandAll=false;
      CadEngine cadEngine=(CadEngine)session;

      CadElement element=cadEngine.cad; cadEngine.modified=element.validate();      
      // A drawing root turns on expansion of the first level below the root.
      if(element.getKey().equals("cadDrw")) expandChildren=true;
    }

    this.session=session;    
    if(itemPanel!=null) {itemPanel.rebuild(); itemPanel=null;}
    
    // Disposing the old root item disposes every item under it, so the tree is recreated from
    // rootData.
    if(this.rootItem!=null) rootItem.dispose();
    addTreeItem(null,rootData);

    rootItem.setExpanded(true);
    if(this.expandChildren) { //one level deep
      scrItems=rootItem.getItems(); 

      // In a document session the last top-level item stays collapsed: with four items, only the
      // first three are expanded.
      int c=scrItems.length; if(session.getKey().equals("cadDocEngine")) --c;
      for(int i=0; i<c; i++) scrItems[i].setExpanded(true);
    }

    // Set a default selection
    scrItems=new TreeItem[1];
    scrItems[0]=null;
    if(session.getKey().equals("cadEngine")) {
      // A CAD session restores previousNode and a document session restores nextNode; when nothing
      // is found, the root is selected.
      if(session.previousNode!=null) scrItems[0]=findItem(rootItem,session.previousNode);
    }
    else if(session.nextNode!=null) scrItems[0]=findItem(rootItem,session.nextNode);
    
    if(scrItems[0]==null) scrItems[0]=rootItem;
    tree.setSelection(scrItems);
    
    onSelectionChanged(); //doesn't fire Listener
  }
  
  /**
   * Searches depth first, parent before children, comparing nodes with equals; it returns the
   * first match or null.
   */
  private TreeItem findItem(TreeItem ti,DocumentNode searchNode) {
    TreeNode data=(TreeNode)ti.getData();
    if(data.node!=null && data.node.equals(searchNode)) return ti;
    else {
      TreeItem[] ca=ti.getItems();
      for(int i=0; i<ca.length; i++) {
        TreeItem ti2=findItem(ca[i],searchNode);
        if(ti2!=null) return ti2;
      } return null;
    }
  }

  private void addTreeItem(TreeItem item,TreeNode treeNode) {
    TreeNode child=null;
    TreeItem item2=null;
    // A null parent marks the root item, which is kept in rootItem for later disposal and
    // searches.
    if (item==null) {rootItem=new TreeItem(tree,SWT.NONE);
      item2=rootItem;
    }
    else {item2=new TreeItem(item,SWT.NONE);}

    item2.setData(treeNode);
    item2.setImage(treeNode.getImage());
    item2.setText(treeNode.getLabel());
    
    // Child items mirror the TreeNode children recursively, in list order.
    int sizeChildren=treeNode.children.size();
    for (int i=0; i<sizeChildren; i++) {
      child=(TreeNode)treeNode.children.get(i);
      addTreeItem(item2,child);
    }
    if(sizeChildren>0 && this.expandAll) item2.setExpanded(true);
  }
  
  // ------------------------------------------------------
  private ArrayList listeners=new ArrayList();
  /**
   * Listeners receive the 506 and 510 events; BrowserPanel registers its handleCommand here.
   */
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * A new list replaces the old one, so an onEvent already running keeps iterating the old list.
   */
  public void removeAllChangeListeners() {
    listeners=new ArrayList();
  }

  /**
   * Listeners are called synchronously in registration order; one that throws stops the rest.
   */
  public void onEvent(ToolEvent evt) {
    Iterator iterator=listeners.iterator();
    while(iterator.hasNext()) {
      ChangeListener l=(ChangeListener)iterator.next();
      l.changed(evt);
    }
  }
}
