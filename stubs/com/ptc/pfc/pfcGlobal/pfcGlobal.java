// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcGlobal.pfcGlobal): the session and arguments of the CAD program that runs the plug-in.
package com.ptc.pfc.pfcGlobal;

import com.ptc.cipjava.jxthrowable;
import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcSession.Session;

/** The session that runs the plug-in; read from the session file on first use. */
public class pfcGlobal {
	private static Session session = null;

	public static synchronized Session GetProESession() throws jxthrowable {
		if (session == null) {
			session = SessionFile.load(System.getProperty(SessionFile.PROPERTY));
		}
		return session;
	}

	public static stringseq GetProEArguments() throws jxthrowable {
		stringseq result = stringseq.create();
		result.items().addAll(GetProESession().arguments());
		return result;
	}
}
