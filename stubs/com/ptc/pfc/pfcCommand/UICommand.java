// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcCommand.UICommand): a menu command.
package com.ptc.pfc.pfcCommand;

/** A command registered with the session: its action. */
public class UICommand {
	private final UICommandActionListener action;

	public UICommand(UICommandActionListener action) {
		this.action = action;
	}

	public UICommandActionListener action() {
		return action;
	}
}
