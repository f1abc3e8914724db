/*
 * Waits on its own thread for TextUtil.cacheLimit milliseconds, then notifies the change listeners
 * once, unless finished was set in the meantime; finished is volatile so another thread can set
 * it.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

public class DelayedNotifier implements Runnable, ToolListener {

    protected volatile boolean finished = false;
    
	private ArrayList listeners = new ArrayList();

	public void run() {
	
		long diff = 0;
		long startTime = System.currentTimeMillis();
		
		// Polls every 10 ms; with a limit of 500 the event fires after roughly 500 ms, and an
		// interrupt is printed but does not end the wait.
		while (diff < TextUtil.cacheLimit) {
			try {
				diff = System.currentTimeMillis()-startTime;
				Thread.sleep(10L);
			} catch (Exception e1) {
				e1.printStackTrace();
			}				
		}

		if (!finished) {
			onEvent(new ToolEvent(this));
		}
			
	}

	
	public void eventReceived(ToolEvent e) {}

	
    public void addChangeListener(ChangeListener l) {
    	listeners.add(l);         
    }
	
    public void removeChangeListener(ChangeListener l) {	
		listeners.remove(l);    
    }    

	/**
	 * Replaces the list rather than clearing it.
	 */
	public void removeAllChangeListeners() {
	     listeners = new ArrayList();
	}
	
	public void onEvent(ToolEvent event) {

		for (Iterator i = listeners.iterator(); i.hasNext(); ) {

            ChangeListener element = (ChangeListener) i.next();
            element.changed(event);

        }
	}
}
