/*
 * Shows a single-selection tree whose root item stands for the engine and whose children are its
 * documents, each labelled with its model type plus "*" when modified. Selecting or
 * default-selecting an item sends event code 505 with the chosen node to listeners, and a node
 * keyed "cadDocEngine" also gets a DocumentPanel built in the content panel. The displayed
 * document's code-601 events refresh the labels and are re-sent with this panel as source.
 * rebuildTree sets currentItem, which onSelectionChanged and showEditor rely on.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.model.TreeNode;
import com.dravilix.ttools.d.textformat.DocumentPanel;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreePanel implements ToolListener {
	Tree tree;
	TreeItem selectedItem;
	TreeItem currentItem;
	TreeItem rootItem;
	TreeNode selectedNode = null;
	DocumentPanel editor = null;
	CadEngine source;
	Composite contentPanel;
	TreeNode rootNode;
	private ArrayList listeners = new ArrayList();
	
	/**
	 * source and contentPanel are stored before createTree, because rebuildTree reads the engine
	 * and may open an editor in the content panel.
	 */
	public TreePanel(Composite parent, Composite editorPanel, CadEngine source) {
		// 1. Создать дерево
		this.source = source;
		this.contentPanel = editorPanel;
		createTree(parent);
	}


	public void createTree(Composite parent) {
		tree = new Tree(parent, SWT.BORDER | SWT.SINGLE); 
		tree.setData(source.model);
		tree.setBackground(TextToolsApp2.editBackground);
		tree.setFont(TextToolsApp2.uiFont);
		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent se) {
				onSelectionChanged();
			}
			public void widgetDefaultSelected(SelectionEvent se) {
				TreeItem[] treeItems = tree.getSelection();
				if (treeItems == null || treeItems.length != 1) return;
				selectedItem = treeItems[0];
				DocumentNode selectedDocument = ((TreeNode)selectedItem.getData()).node;
				onEvent(new ToolEvent(selectedDocument, 505));
			}
		});

		// On expansion, disposes leading child items that carry no data and stops at the first one
		// that does.
		tree.addListener(SWT.Expand, new Listener() {
        	public void handleEvent (Event event) {
        		TreeItem root = (TreeItem) event.item;
        		TreeItem [] items = root.getItems ();
        		for (int i = 0, length = items.length; i < length; i++) {
        			if (items[i].getData() != null) return;
					items[i].dispose();
       			}
        	}
        });
		
		tree.addListener(SWT.Collapse, new Listener() {
			public void handleEvent(Event event) {
				TreeItem root = (TreeItem) event.item;
	         }
       });

		// Runs last so the listeners above already exist when the initial items and selection are
		// made.
		rebuildTree();
	}


	/**
	 * Устанавливает данные для левого вида
	 * и панель для правого вида
	 */
	private void onSelectionChanged() {
		TreeItem[] treeItems = tree.getSelection();
		if (treeItems == null || treeItems.length != 1) return;
		
		selectedItem = treeItems[0];
		// Relies on currentItem being non-null, which rebuildTree guarantees by setting it to the
		// root first.
		if (!currentItem.equals(selectedItem)) {
			currentItem = selectedItem;
		}
		DocumentNode selectedDocument = ((TreeNode)selectedItem.getData()).node;
		if (selectedDocument.getKey().equals("cadDocEngine")) showEditor();
		onEvent(new ToolEvent(selectedDocument, 505));
	}
	
	
	/**
	 * Disposes every child of the content panel, detaches the document's previous listeners and
	 * routes its events to onEvent2. The panel stays hidden while the DocumentPanel is built,
	 * listeners bound and contents initialized, then is laid out and shown.
	 */
	public void showEditor() {
		Control[] conts = contentPanel.getChildren();
		for (int i=0; i<conts.length; ++i) 	conts[i].dispose();
		
		
		CadDocEngine doc = (CadDocEngine) ((TreeNode)currentItem.getData()).node; 
		doc.removeAllChangeListeners();
		doc.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent event) {
				onEvent2(event);
			}
		});
		
		contentPanel.setVisible(false);
		editor = new DocumentPanel(contentPanel, doc);
		doc.bindListeners();
		editor.initContents();
		contentPanel.layout();
		contentPanel.setVisible(true);
		
	}
	
	/**
	 * Only code 601 is acted on; other codes from the document are ignored.
	 */
	private void onEvent2(ToolEvent event) {
		switch (event.getCode()) {
		case 601:
			refreshRootItem();
			onEvent(new ToolEvent(this, 601));
			break;
			
		}
	}

	/**
	 * Updates the root label and icon, then every descendant, without recreating any items.
	 */
	void refreshRootItem() {
		
		rootItem.setImage(TextToolsApp2.getImageFor(source.cad));
		String name = source.model.getType();
		if (source.modified) {
			name = name + "*";
		}
		rootItem.setText(name);
		refreshItems(rootItem);

		
	}

	/**
	 * Recurses depth-first; each node below the root must hold a CadDocEngine for the cast to
	 * succeed.
	 */
	void refreshItems(TreeItem item) {
		TreeItem[] ti = item.getItems();
		for (int i=0; i<ti.length; ++i) {
			TreeItem item2 = ti[i];
			TreeNode node = (TreeNode) item2.getData();
			CadDocEngine doc = (CadDocEngine)node.node;
			String name = doc.model.getType();
			
			if (doc.modified) name = name + "*"; 
			
			item2.setText(name);
			item2.setImage(TextToolsApp2.getImageFor(doc));

			refreshItems(item2);
		}

	}
	
	/**
	 * Перестраивает дерево.
	 */	
	void rebuildTree() {
		// Replaces the whole tree: the old root is disposed and a new node model one level deep is
		// built from the engine's documents.
		String name = source.model.getType();
		if (source.modified) name = name + "*";

		if (rootItem != null) rootItem.dispose();
		rootItem = new TreeItem(tree, SWT.NULL);

		rootNode = new TreeNode(source);
		rootItem.setData(rootNode);
		ArrayList documents = source.getDocuments();
		for (int i=0; i<documents.size(); ++i) {
			DocumentNode doc = (DocumentNode)documents.get(i);
			rootNode.addChild(new TreeNode(doc));			
		}


		rootItem.setImage(TextToolsApp2.getImageFor(source.cad));
		rootItem.setText(name);
		// Reset to the root before addChildItems, which moves it to the active document's item and
		// opens its editor when it finds one.
		currentItem=rootItem;
		addChildItems(rootItem, rootNode);

		rootItem.setExpanded(true);
		// Selection defaults to the root and switches to the active document's item when findItem
		// locates it.
		TreeItem[] current = new TreeItem[] {rootItem};
		// соответствие окна редактора и иконки документа
		CadDocEngine activeDoc = source.activeDoc;
		if (activeDoc != null) {
			TreeItem item = null;
			item = findItem(rootItem, activeDoc);
			if (item != null) current = new TreeItem[] {item};
		}

		tree.setSelection(current);
		// SWT does not fire selection events for programmatic setSelection, so the handler is
		// called directly; for an active document the editor is therefore built twice, once here
		// and once in addChildItems.
		onSelectionChanged();
	}

	/**
	 * Depth-first search comparing each item's node with equals; returns the first match or null.
	 */
	private TreeItem findItem(TreeItem item, DocumentNode doc) {
		if (((TreeNode)item.getData()).node.equals(doc)) { 
			return item;
		}
		TreeItem[] y = item.getItems();
		for (int i=0; i<y.length; ++i) {
			TreeItem j = findItem(y[i], doc);
			if (j != null) return j;
		}
		return null;
	}




	/**
	 * Creates items for the node's direct children only; grandchildren are not added.
	 */
	void addChildItems(TreeItem parent, TreeNode node) {
		for (int i=0; i<node.children.size(); ++i) {
			TreeNode child = (TreeNode)node.children.get(i);
			// создавать для дочерних
			CadDocEngine doc = (CadDocEngine)child.node;
			String name = doc.model.getType();
			if (doc.modified) name = name + "*"; 

			TreeItem item = new TreeItem(parent, SWT.NULL);
			item.setData(child);
			item.setText(name);
			item.setImage(TextToolsApp2.getImageFor(doc));
			
			// соответствие окна редактора и иконки документа
			if (source.activeDoc != null && source.activeDoc.equals(doc)) {
				TreeItem[] current = new TreeItem[] {item};
				tree.setSelection(current);
				currentItem = item;
				showEditor();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dravilix.ttools.ToolListener#addChangeListener(com.dravilix.ttools.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	public void removeAllChangeListeners() { 
		listeners = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.dravilix.ttools.ToolListener#onEvent(com.dravilix.ttools.ToolEvent)
	 */
	public void onEvent(ToolEvent event) {
		for (Object listener : listeners) {
			((ChangeListener)listener).changed(event);
		}
	}

}
