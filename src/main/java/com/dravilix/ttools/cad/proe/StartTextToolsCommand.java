/*
 * Handles the start command. When TextToolsApp2.busy is set and no worker exists yet, it starts an
 * Itt on IdGenerator.worker and waits in 50 ms steps until it reports started. It then marks the
 * tool loaded and raises event 508.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.Itt;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.IdGenerator;

public class StartTextToolsCommand extends CommandBase {
	public void OnCommand() {		
		if (TextToolsApp2.busy) {
			if (IdGenerator.worker == null) {
				textTools = new Itt();
				IdGenerator.worker = new Thread(textTools);
				IdGenerator.worker.start();
				try {
					while (!textTools.started) {
						Thread.sleep(50);
					}				
				} catch (InterruptedException e1) {}
			}
		} 
		TextToolsApp2.loaded = true;
		onEvent(new ToolEvent(this, 508));
	}
}
