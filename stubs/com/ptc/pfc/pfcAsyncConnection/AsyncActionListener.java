// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAsyncConnection.AsyncActionListener): what an external program is told by its CAD session.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.pfc.pfcAsyncConnection.TerminationStatus;

public interface AsyncActionListener {
	void OnTerminate(TerminationStatus status);
}
