/*
 * Mockup CAD backend that turns an opened MockupEditor tree into chooser nodes and reports the
 * result to change listeners. connect creates a FileChooser whose events arrive at setStructure.
 * Code 405 opens the chosen path through CadFiles.document, builds nodes via load, rebuilds the
 * top node and fires 405 and 407. Built nodes are cached by name and id, and each load bumps
 * IdGenerator.counter, so a node whose level equals it counts as built in the current pass.
 * connect must run before activate or disconnect.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadApplication;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.CompData;
import com.dravilix.ttools.cad.model.MockupDocument;
import com.dravilix.ttools.cad.model.ElementData;
import com.dravilix.ttools.cad.model.Link;
import com.dravilix.ttools.cad.model.ListData;
import com.dravilix.ttools.cad.model.MockupEditor;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ModelManager implements CadApplication {
	private FileChooser fileChooser = null;
	/**
	 * Lookup caches filled by insertPart; findPart tries the key as a name first, then as an id.
	 */
	private HashMap nodesById = new HashMap();
	private HashMap nodesByName = new HashMap();
	private ArrayList listeners = new ArrayList();
	
	public ModelManager() {
		CadFiles.document = new MockupDocument();
		TextToolsApp2.cadSystemName = "mockup";
	}
	
	public String getName() {
		return "mockup";
	}

	public void setStructure(ToolEvent e) {
		String path;
		Object source;
		CadElement topGroup = null;
		switch (e.getCode()) {
			case 404:
				onEvent(new ToolEvent(this, 404));
				break;
			case 405:
				source = e.getSource();
				path = (String) source;
	            // Cuts the file name after the last separator and before its first dot: "dir" +
	            // SEP + "box.mdraw.xml" gives "box".
	            int k1 = path.lastIndexOf(TextToolsApp2.SEP);
	            String fn = path.substring(k1 + 1);
	            int k = fn.indexOf(".");
				if (k >= 0) fn = fn.substring(0, k);
				TextToolsApp2.progressWindow = new ProgressWindow();
				TextToolsApp2.progressWindow.reset("Загрузка параметров", true);
				TextToolsApp2.progressWindow.setLabel("Моделей:");
				MockupEditor valid = CadFiles.document.open(path);
				// The progress window closes on success or failure; an exception leaves topGroup
				// null, so the method returns without firing events.
				try {
					topGroup = load(valid);	
			        TextToolsApp2.progressWindow.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					TextToolsApp2.progressWindow.close();
				}
				if (topGroup == null) return;
				topGroup.rebuild();
				// Drawing parameters are pulled from the model only when the global
				// drwParamsFromModel switch is on.
				if (topGroup.hasFlag(CadFlags.FLAG_DRAWING) && TextToolsApp2.drwParamsFromModel) ((CadDrawing) topGroup).syncParams();
				onEvent(new ToolEvent(topGroup, 405));
				onEvent(new ToolEvent(this, 407));
				break;
		}
	}

	public CadElement load(Object data) throws Exception {
		CadElement topGroup = null;
		// Bumping the counter makes every cached node stale, so buildElement refreshes old nodes
		// yet reuses ones built earlier in this same load.
		IdGenerator.counter++;
		topGroup = buildElement((MockupEditor) data, 0);
		IdGenerator.cache.clear();
        topGroup.resetChildren();
        return topGroup;
	}

	// Reuses a node already built in this pass, otherwise creates or refreshes one by its flags
	private CadElement buildElement(MockupEditor view, int level) {
		CadElement body = null;
		CadElement node = findPart(view.name);
        // Reusing a node stamped in this pass ends recursion when the same view is reached again,
        // as instance parents and shared children are.
        if (node != null && node.level == IdGenerator.counter) return node;
		body = node;
		// A cached node is rebound to the new view and its cache cleared instead of being
		// recreated; its class must match the flag branch below for the cast.
		if (body != null) body.setUserData(view);
		if (view.hasFlag(CadFlags.FLAG_DRAWING))
			if (body == null)
				node = new GroupNode(view);
			else
				((GroupNode) body).clearCache();
		else if (view.hasFlag(CadFlags.FLAG_ASSEMBLY))
			if (body == null)
				node = new SourceItem(view);
			else
				((SourceItem) body).clearCache();
		else if (view.hasFlag(CadFlags.FLAG_PART))
			if (body == null)
				node = new BodyNode(view);
			else
				((BodyNode) body).clearCache();
	    else
	        return null;
		node.getName();
		initElement(node, level);
		TextToolsApp2.paramRegistry.syncWithDocument(node);
		if (!node.hasFlag(CadFlags.FLAG_INSTANCE)) node.applyId();
		return node;
	}
	
	private void initElement(CadElement view, int level) {
		MockupEditor child = (MockupEditor) view.userData;
		copyHeader(view);
		// Registering before any recursion stamps the node's level, so nested buildElement calls
		// that reach it return it rather than building it again.
		insertPart(view);
		if (view.hasFlag(CadFlags.FLAG_DRAWING)) {
			buildGroupItems(view);
		} else if (view.hasFlag(CadFlags.FLAG_ASSEMBLY)) {
			buildComponents(view, level);
		} else if (view.hasFlag(CadFlags.FLAG_PART)) {
			buildBody(view, level);
		}
		// attach the node to the model it belongs to
		if (view.hasFlag(CadFlags.FLAG_INSTANCE)) {
	        // The parent view is found in the document by the child's parent name and built one
	        // level deeper.
	        MockupEditor group = (MockupEditor) CadFiles.document.findPart(child.getParentName());
	        CadElement parent = buildElement(group, level + 1);
	        parent.children.addItem(view);
	    }
		// Children are expanded only from level 0; buildChildren keeps level 0, so every
		// descendant of a non-drawing top node is expanded too.
		if (!view.hasFlag(CadFlags.FLAG_DRAWING) && level == 0) buildChildren(view, level);
		// The node's parameter list is replaced with the view's, in the view's order.
		view.paramList.clear();
		MockupEditor body = (MockupEditor) view.getUserData();
	    int count = body.paramList.size();
	    for (int i = 0; i < count; i++) {
	        ModelParam p = (ModelParam) body.paramList.get(i);
	        view.addPair(p);
	    }
	    TextToolsApp2.progressWindow.setMessage(view.extraName);
	}

	private void buildGroupItems(CadElement node) {
		GroupNode group = null;
		ElementData data = null;
		CadElement sub = null;
		group = (GroupNode) node;
		data = (ElementData) node.getUserData();
		// Only the drawing's first model is built, at level 0, and added as its component.
		sub = buildElement((MockupEditor) data.getModelAt(0), 0);
		group.addComponent(sub);
	}
	
	private void buildComponents(CadElement node, int level) {
		Link link = null;
		ComponentNode comp = null;
		CadElement elem = null;
		SourceItem owner = null;
		ClassParam param = null;
		ListData data = null;
		owner = (SourceItem) node;
		data = (ListData) node.getUserData();
		int count = data.components.size();
		for (int i = 0; i < count; i++) {
			link = (Link) data.components.get(i);
			// Each link's target is built one level deeper and wrapped in a ComponentNode holding
			// the Link, its prefix and suffix, and a new list of its parameters.
			elem = buildElement((MockupEditor) link.parent, level + 1);
			comp = new ComponentNode(owner, elem);
			comp.link = link;
			comp.prefix = link.prefix;
			comp.suffix = link.suffix;
			comp.paramList = new ArrayList();
			int count2 = link.paramList.size();
			for(int j = 0; j < count2; j++) {
				param = (ClassParam) link.paramList.get(j);
				comp.addPair(param);
			}
			owner.addComponent(comp);
		}
	}
	
	private void buildBody(CadElement node, int level) {
		BodyNode body = null;
		CompData data = null;
		body = (BodyNode) node;
		data = (CompData) node.getUserData();
	}

	private void buildChildren(CadElement node, int level) {
		MockupEditor view = (MockupEditor) node.getUserData();
		CadElement part = null;
		MockupEditor child = null;
		int count = view.children.itemCount();
		for (int i = 0; i < count; i++) {
			child = (MockupEditor) view.children.getItem(i);
			part = buildElement(child, level);
			node.children.addItem(part);
		}
	}

	private void copyHeader(CadElement node) {
		MockupEditor view = (MockupEditor) node.getUserData();
		node.name = view.name;
		node.extraName = view.extraName;
		node.setFlags(view.getFlags());
		node.inputList =  TextToolsApp2.defaultParams.copyModelParams(node);
	}

	public CadElement findPart(String name) {
		CadElement node = null;
		node = (CadElement) nodesByName.get(name);
		if (node == null) node = (CadElement) nodesById.get(name);
		return node;
	}

	public void insertPart(CadElement node) {
		String id = node.id;
		nodesByName.put(node.name, node);
		nodesById.put(id, node);
		// Stamping level with the current counter is what marks the node as built in this load.
		node.level = IdGenerator.counter;
	}

	public void removePart(CadElement node) {
		nodesByName.remove(node.name);
		nodesById.remove(node.id);
	}
	
	public void activate() {
		fileChooser.shell.setActive();
	}


	public boolean connect() {
        fileChooser = new FileChooser(TextToolsApp2.mainFrame.mainShell, null);
        fileChooser.addChangeListener(new ChangeListener() {
            public void changed(ToolEvent e) {
                ModelManager.this.setStructure(e);
            }
        });
        return true;
	}

	public void showMessage(String name) {
		
	}

	public boolean disconnect() {
		// fileChooser must already exist, which connect ensures. Always returns true.
		fileChooser.closeDialog();
		return true;
	}

	public void setVisible(boolean flag) {
		
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void removeAllChangeListeners() {
		listeners = new ArrayList();
	}

	/**
	 * Listeners are called in order on the caller's thread; one that adds or removes listeners
	 * meanwhile makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public void onEvent(ToolEvent e) {
		ChangeListener listener;
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			listener = (ChangeListener) it.next();
			listener.changed(e);
		}
	}

	public void close() {
		
	}

	public MockupEditor getView(CadElement node) {
		return null;
	}

	public boolean isDirty() {
		return true;
	}

	public void refresh() {
	}
}
