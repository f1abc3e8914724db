// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcCommand.UICommandActionListener): what a menu command runs.
package com.ptc.pfc.pfcCommand;

public interface UICommandActionListener {
	void OnCommand();
}
