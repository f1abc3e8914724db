/*
 * Base for Pro/Engineer UI command handlers that exchange ChangeListener events with the shared
 * cadDocument in both directions. Each instance routes document changes to onEvent3. It also adds
 * its own listener that forwards every event raised through onEvent to cadDocument.setStructure.
 * Subclasses override OnCommand.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.Itt;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.ptc.pfc.pfcCommand.UICommandActionListener_u;

import java.util.ArrayList;
import java.util.Iterator;

class CommandBase extends UICommandActionListener_u implements ToolListener {
	public int mode = 0;
	public static int priority = 1;	
	public int level = 1;	
	private ArrayList listeners = new ArrayList();	
	protected static Itt textTools;
	
	public CommandBase() {				
		// TextToolsApp2.cadDocument must exist before any command is constructed.
		TextToolsApp2.cadDocument.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent m) {
				onEvent3(m);
			}
		});
		
		// Being registered in the constructor, this forwarder comes before any listener added
		// later.
		addChangeListener(new ChangeListener() {
			public void changed(ToolEvent m) {
				TextToolsApp2.cadDocument.setStructure(m);
			}
		});
	};
	
	public void OnCommand () {}
	
	public void onEvent3(ToolEvent m) {
	}
	
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	};

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	};

	public void removeAllChangeListeners() {
		// Also drops the forwarder to cadDocument that the constructor added.
		listeners = new ArrayList();
	};

	public void onEvent(ToolEvent m) {
		Iterator ic = listeners.iterator();
		while (ic.hasNext()) {
			ChangeListener next = (ChangeListener)ic.next();
			next.changed(m);
		}
	}	
}
