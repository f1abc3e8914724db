/*
 * Holds references to a tree view, layout composites, sashes, an engine, a document node and a CAD
 * element, and relays each ToolEvent passed to onEvent to every registered ChangeListener in
 * registration order.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.engine.CadEngine;

import java.util.ArrayList;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class BasePanel implements ToolListener {
	TreeView host;
	Composite topComposite;
	Composite leftComposite;
	Composite rightComposite;
	Composite bottomComposite;
	SashForm  leftSash;
	SashForm  rightSash;
	CadEngine  docEditor;	
	protected DocumentNode document; 
	protected CadElement cadModel;
	
	/**
	 * Raw list; onEvent casts every element to ChangeListener, so only ChangeListener instances
	 * may be added.
	 */
	private ArrayList listeners = new ArrayList();
	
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
		// Assigns a fresh list instead of clearing the old one, so a loop in onEvent already
		// iterating the old list runs to its end.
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
