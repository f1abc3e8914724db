/*
 * Sets up synchronous Pro/Engineer use. start initializes the home directory and config, then
 * scans the session arguments. If any contains ASYNC_TAG, the process belongs to an
 * AsyncTextSession and nothing more is done. Otherwise it takes the current session, sets busy and
 * registers menus in synchronous mode. stop does nothing.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ProgressWindow;
import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcGlobal.pfcGlobal;

public class SyncProe {
	public static void start() {			
		TextToolsApp2.initTextToolsHome();
		TextToolsApp2.loadConfigFile();		
		// With waitSeconds at 0 the countdown window is skipped. A positive value shows it and
		// ticks once per second down to 0.
		int waitSeconds = 0;
		if (waitSeconds > 0) {
			TextToolsApp2.progressWindow = new ProgressWindow();
			TextToolsApp2.progressWindow.reset("Ждем дебуггер...", true);
			while (waitSeconds > 0) {
				try {
					java.lang.Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				waitSeconds--;
				TextToolsApp2.progressWindow.setLabel(waitSeconds + "  / ");
				TextToolsApp2.progressWindow.advance();
			}
			TextToolsApp2.progressWindow.close();
		}		
		try {
			stringseq args = pfcGlobal.GetProEArguments();
			int count = args.getarraysize();					
			for (int i = 0; i < count; i ++) {
				String str = args.get(i);
				if (str.indexOf(AsyncTextSession.ASYNC_TAG) >= 0) {
					return;
				}
			}
			ProeTextTools.session = pfcGlobal.GetProESession();		
			TextToolsApp2.busy = true;
			TextToolsApp2.cadSystemName = "Pro/Engineer";
			ProeTextTools.registerMenus(true);
		} catch (Exception err) {
			// Any failure shows the full stack trace in a dialog, one frame per line, and the rest
			// of the setup is skipped.
			StackTraceElement[] frames = err.getStackTrace();
			String stack = "";
			for (int j = 0; j < frames.length; j++) {
				StackTraceElement frame = frames[j];
				stack += frame.toString() + "\n";
			}
			new MessageDialog("Error!\n" + stack).show();		
			err.printStackTrace();
			return; 			
		}
	}
	
	public static void stop() {}
}
