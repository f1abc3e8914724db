// Plays the CAD program that hosts the TextTools plug-in, on the stand-in for the CAD system's Java API
// (stubs/com/ptc): the models come from the session file named by -Dptc.session=<file>.
// Usage: ExampleHost [command], command one of ProeTextToolsEditor (default), ProeTextToolsOpen,
// ProeTextToolsMockup, ProeTextToolsPosSymbol.
package com.dravilix.ttools.host;

import com.dravilix.ttools.cad.proe.SyncProe;
import com.ptc.pfc.pfcGlobal.pfcGlobal;

public class ExampleHost {
	public static void main(String[] args) throws Exception {
		String command = (args.length > 0) ? args[0] : "ProeTextToolsEditor";
		SyncProe.start();
		pfcGlobal.GetProESession().runCommand(command);
		SyncProe.stop();
		System.exit(0);
	}
}
