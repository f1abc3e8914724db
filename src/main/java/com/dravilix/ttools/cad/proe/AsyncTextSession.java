/*
 * Runs TextTools as a separate process linked to Pro/Engineer through an asynchronous connection.
 * The constructor connects at once. connect temporarily rewrites known config files, starts the
 * connection with the ASYNC_TAG argument and restores the files. It then publishes the session in
 * ProeTextTools, registers menus and adds this object as action listener. run polls EventProcess
 * until finished is set. OnTerminate disconnects, closing every window, and notifies the
 * ChangeListeners with event 404.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAsyncConnection.AsyncActionListener_u;
import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcAsyncConnection.TerminationStatus;
import com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection;
import com.ptc.pfc.pfcWindow.Windows;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AsyncTextSession extends AsyncActionListener_u implements Runnable, ToolListener {
	public AsyncConnection connection;
	/**
	 * Set by disconnect or by a failed start, and ends the polling loop in run.
	 */
	public boolean finished = false;
	private String baseDir = "";
	String title = "";

	/**
	 * Marker appended to the start command line. SyncProe.start looks for it among the session
	 * arguments and skips the synchronous setup when it finds it.
	 */
	public static final String ASYNC_TAG = "AsyncTextTools";

	/**
	 * While true, run skips EventProcess. connect holds it during startup.
	 */
	private boolean busy = false;
	private ArrayList listeners = new ArrayList();	

	public void setBusy(boolean value){
		this.busy = value;
	}

	public AsyncTextSession(String installDir) throws jxthrowable {
		 this.baseDir = installDir;
		 connect(baseDir);		
		 TextToolsApp2.mainFrame.minimizeRestore();
	}

	public void run() {
		while (!finished) {
			try {
				if (!busy) {
					connection.EventProcess();
				}
				// Sleeps 100 ms on every pass, busy or not. An exception in one pass is printed
				// and polling goes on.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void connect(String cadHome) throws jxthrowable {
 		ProeTextTools.session = null;		  
 		// Example: a cadHome of /opt/proe/bin/proe gives "/opt/proe/bin/proe -AsyncTextTools".
 		String argsStr = cadHome + " -" + ASYNC_TAG;
 		System.out.print(argsStr + "\n"); 		
 		ProeTextTools.textToolsFile = TextToolsApp2.texttoolsHome + "text" + TextToolsApp2.SEP + "texttools.txt";
 		System.out.print(ProeTextTools.textToolsFile + "\n");
 		// The config files are rewritten only for the start call and are restored on both the
 		// failure and the success path.
 		busy = true;			 
 		updateConfigFiles(true);
 		try {
 			connection = pfcAsyncConnection.AsyncConnection_Start(argsStr, ProeTextTools.textToolsFile);	
 		} catch (jxthrowable err) {
 			// After a failed start, finished makes run exit at once, and no session or listener is
 			// set up.
 			err.printStackTrace();
 			updateConfigFiles(false);
 			busy = false;
 			finished = true;			
 			return;
 		}
 		updateConfigFiles(false);		
 		ProeTextTools.session = connection.GetSession();
 		ProeTextTools.registerMenus(false);
 		busy = false;
 		attachListener();				
	}

	public void disconnect() throws jxthrowable {
		try {
			if (connection != null) {
				Windows wnds = ProeTextTools.session.ListWindows();
				int size = wnds.getarraysize();
				// Closes windows from the last index down to 0.
				for (int ind = size-1; ind >=0 ; ind--) {
					wnds.get(ind).Close();
				}				
				ProeTextTools.session = null;
				connection.End();
			}
		} finally {
			// finished is set even if closing a window or ending the connection throws.
			finished = true;
		}
	}

	void attachListener() throws jxthrowable {
		connection.AddActionListener(this);
	}
	
	public void OnTerminate(TerminationStatus status) {
		try {
			disconnect();
		} catch (jxthrowable e) {
			e.printStackTrace();
		}
		// Listeners get event 404 after the disconnect attempt, whether or not it succeeded.
		onEvent(new ToolEvent(this, 404));			
	}

	/**
	 * Change or restore Pro/Engineer configuration files before/after TextTools connection.
	 * 
	 * @param update true to update files, false to restore files from temporary *.tmp files       
	 */
	void updateConfigFiles(boolean update) {
		// Five candidates are handled in turn, each only if it exists: protk.dat, config.sup and
		// config.pro under cadHome/text, then protk.dat and config.pro in the current directory.
		String filePath = TextToolsApp2.cadHome + TextToolsApp2.SEP + "text" + TextToolsApp2.SEP + "protk.dat";
		if (new File(filePath).exists()) {
			processConfigFile(filePath, update);
		}
		
		filePath = TextToolsApp2.currentDirPath() + TextToolsApp2.SEP + "protk.dat";
		if (new File(filePath).exists()) {
			processConfigFile(filePath, update);
		}

		filePath = TextToolsApp2.cadHome + TextToolsApp2.SEP + "text" + TextToolsApp2.SEP + "config.sup";
		if (new File(filePath).exists()) {
			processConfigFile(filePath, update);
		}

		filePath = TextToolsApp2.cadHome + TextToolsApp2.SEP + "text" + TextToolsApp2.SEP + "config.pro";
		if (new File(filePath).exists()) {
			processConfigFile(filePath, update);
		}
		
		filePath = TextToolsApp2.currentDirPath() + TextToolsApp2.SEP + "config.pro";
		if (new File(filePath).exists()) {
			processConfigFile(filePath, update);
		}
	}

	/**
	 * On update, edits matching lines and keeps the untouched original as filePath.tmp. On
	 * restore, puts the .tmp copy back if one exists. Example: "delay_start FALSE" becomes
	 * "delay_start true", and "toolkit_registry_file x" becomes "!TextTools_comment!
	 * toolkit_registry_file x".
	 */
	void processConfigFile(String filePath, boolean update) {
		ArrayList proeSettings = TextToolsApp2.readLinesFromFile(filePath);
		String path = filePath + ".tmp";
		File oFile = new File(filePath);
		File tFile = new File(path);		
		boolean changed = false;
		int i;
		if (update) {
			// A leftover .tmp is removed first so renameTo can move the current original there.
			if (tFile.exists()) {
				tFile.delete();
			}
			for (i = 0; i < proeSettings.size(); i ++) {					
				String ln = (String)proeSettings.get(i);
				// Matching uses the trimmed, lower-cased line, while commented lines keep their
				// original text.
				String str = ln.trim().toLowerCase();
				if (str.startsWith("autobuildz_enabled") && str.endsWith("yes") ) {					
					proeSettings.set(i, "!TextTools_comment! " + ln);
					changed = true;										
				} else if (str.startsWith("toolkit_registry_file")) {
					proeSettings.set(i, "!TextTools_comment! " + ln);
					changed = true;
				} else if (str.startsWith("delay_start") && str.endsWith("false")) {
					proeSettings.set(i, "delay_start true");
					changed = true;									
				}					
			}
			// If nothing matched, the file stays as it is and no .tmp is made, so a later restore
			// leaves it alone.
			if (changed) {
				oFile.renameTo(tFile);
				TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(proeSettings), filePath);
			}
		} else {
			if (tFile.exists()) {
				oFile.delete();
				tFile.renameTo(oFile);									
			}
		}		
	}
	
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	};

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	};

	public void removeAllChangeListeners() {
		listeners = new ArrayList();
	};
	
	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	public void onEvent(ToolEvent e) {
		Iterator ic = listeners.iterator();
		while (ic.hasNext()) {
			ChangeListener next = (ChangeListener) ic.next();
			next.changed(e);
		}
	}
}
