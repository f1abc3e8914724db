// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAsyncConnection.TerminationStatus): why the CAD session ended.
package com.ptc.pfc.pfcAsyncConnection;

public enum TerminationStatus {
	TERM_EXIT
}
