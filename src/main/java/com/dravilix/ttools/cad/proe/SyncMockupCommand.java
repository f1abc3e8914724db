/*
 * Handles the mockup command. In synchronous mode (busy set) it makes sure the Itt worker runs,
 * waits until it has started, raises event 408, then blocks in 100 ms steps until verboseLog turns
 * true. If exitRequested was set meanwhile, it disposes the UI. Otherwise it just raises event
 * 408.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.Itt;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.IdGenerator;

public class SyncMockupCommand extends CommandBase {
	public void OnCommand() {		
		if (TextToolsApp2.busy) {
			if (IdGenerator.worker == null) {
				textTools = new Itt();
				IdGenerator.worker = new Thread(textTools);
				IdGenerator.worker.start();
			}		
			ProeTextTools.showMessage("msgTT", "Sync Mockup call ok!");
			try {
				while (!textTools.started) {
					Thread.sleep(50);
				}
				// Both flags are cleared before the event, so the wait below ends only when
				// verboseLog is set again after this event.
				TextToolsApp2.exitRequested = false;
				TextToolsApp2.verboseLog = false;
				onEvent(new ToolEvent(this, 408));
				while (!TextToolsApp2.verboseLog) {
					Thread.sleep(100);
				}				
			} catch (InterruptedException e1) {e1.printStackTrace();}
			ProeTextTools.showMessage("msgTT", "Sync TextTools sleep!");				
			// When exitRequested is set, the UI is disposed and the current document dropped.
			if (TextToolsApp2.exitRequested) {
				TextToolsApp2.display.dispose();
				TextToolsApp2.mainFrame = null;
				ProeTextTools.showMessage("msgTT", "Sync TextTools closed!");				
			}
		} else {
			ProeTextTools.showMessage("msgTT", "Async Mockup call ok!");  		
			onEvent(new ToolEvent(this, 408));
		}		  
	}
}
