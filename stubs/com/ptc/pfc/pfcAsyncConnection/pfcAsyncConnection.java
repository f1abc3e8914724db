// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection): starts a CAD session for an external program.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcGlobal.SessionFile;
import com.ptc.pfc.pfcSession.Session;

public class pfcAsyncConnection {
	/**
	 * Starts a session with the models of the session file (SessionFile.PROPERTY); its program
	 * arguments are the blank-separated words of the command line.
	 */
	public static AsyncConnection AsyncConnection_Start(String cmdLine, String textPath) throws jxthrowable {
		Session session = SessionFile.load(System.getProperty(SessionFile.PROPERTY));
		for (String arg : cmdLine.trim().split("\\s+")) {
			session.arguments().add(arg);
		}
		return new AsyncConnection(session);
	}
}
