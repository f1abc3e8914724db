// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAsyncConnection.AsyncActionListener_u): the base class of connection listeners.
package com.ptc.pfc.pfcAsyncConnection;

/** The base that an external program's listener extends. */
public class AsyncActionListener_u implements AsyncActionListener {
	public AsyncActionListener_u() {
	}

	public void OnTerminate(TerminationStatus status) {
	}
}
