// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcCommand.UICommandActionListener_u): the base class of command actions.
package com.ptc.pfc.pfcCommand;

/** The base that a command's action extends. */
public class UICommandActionListener_u implements UICommandActionListener {
	public UICommandActionListener_u() {
	}

	public void OnCommand() {
	}
}
