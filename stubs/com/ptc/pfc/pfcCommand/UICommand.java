// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcCommand.UICommand): a menu command.
package com.ptc.pfc.pfcCommand;

/** A command registered with the session: its name, its action and the button label that shows it. */
public class UICommand {
	private final String name;
	private final UICommandActionListener action;
	private String label = null;

	public UICommand(String name, UICommandActionListener action) {
		this.name = name;
		this.action = action;
	}

	public String name() {
		return name;
	}

	public UICommandActionListener action() {
		return action;
	}

	public String label() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
