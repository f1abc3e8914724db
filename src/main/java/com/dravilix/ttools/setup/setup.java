package com.dravilix.ttools.setup;

import com.dravilix.ttools.TextToolsApp2;

public class setup {

	public static void main(String[] args) {
		TextToolsApp2.setupInfo = new SetupWizardPage();
		// Run the SWT event loop until the wizard signals exit.
		while (!TextToolsApp2.exitRequested) {
			if (!TextToolsApp2.display.readAndDispatch())
				TextToolsApp2.display.sleep();
		}
		// Disposing the display releases the shell and all its widgets.
		TextToolsApp2.display.dispose();
	}

}
