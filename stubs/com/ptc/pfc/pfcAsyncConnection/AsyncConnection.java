// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAsyncConnection.AsyncConnection): a connection to a CAD session.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSession.Session;

import java.util.ArrayList;

/** The link of an external program to a CAD session; it ends with End or when the session exits. */
public class AsyncConnection {
	private final Session session;
	private final ArrayList<AsyncActionListener> listeners = new ArrayList<AsyncActionListener>();
	private boolean ended = false;

	AsyncConnection(Session session) {
		this.session = session;
	}

	public Session GetSession() throws jxthrowable {
		check();
		return session;
	}

	public void AddActionListener(AsyncActionListener listener) throws jxthrowable {
		check();
		listeners.add(listener);
	}

	/** Runs the next command queued in the session; "exit" ends the session and tells the listeners. */
	public void EventProcess() throws jxthrowable {
		check();
		String next = session.nextQueued();
		if (next == null) {
			return;
		}
		if (next.equals("exit")) {
			ended = true;
			for (AsyncActionListener listener : new ArrayList<AsyncActionListener>(listeners)) {
				listener.OnTerminate(TerminationStatus.TERM_EXIT);
			}
			return;
		}
		session.runCommand(next);
	}

	/** Ends the connection; after the session exited there is nothing left to end. */
	public void End() throws jxthrowable {
		ended = true;
	}

	private void check() throws jxthrowable {
		if (ended) {
			throw new jxthrowable("connection ended");
		}
	}
}
