/*
 * Wakes the shared Itt worker, starting it once if needed, then raises event 406 and blocks the
 * command until verboseLog is set elsewhere.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.Itt;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.IdGenerator;

public class SyncTextToolsCommand2 extends CommandBase {

    public void OnCommand() {
        if (TextToolsApp2.busy) {
            // The worker thread is created only once and then reused on later commands through
            // IdGenerator.worker.
            if (IdGenerator.worker == null) {
                textTools = new Itt();
                IdGenerator.worker = new Thread(textTools);
                IdGenerator.worker.start();                
            }
            ProeTextTools.showMessage("msgTT", "Sync TextTools call ok!");
            try {
                // Polls every 50 ms until the worker reports it has started.
                while (textTools.started == false) {
                    Thread.sleep(50);
                }
                TextToolsApp2.exitRequested = false;
                TextToolsApp2.verboseLog = false;
                onEvent(new ToolEvent(this, 406));
                // Waits in 100 ms steps; an interrupt ends either wait silently and goes straight
                // to the final message.
                while (TextToolsApp2.verboseLog == false) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {
            }
            ProeTextTools.showMessage("msgTT", "Sync TextTools sleep!");
        }
    }

}
