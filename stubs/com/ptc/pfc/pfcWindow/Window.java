// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcWindow.Window): a window of the session showing a model.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;

public class Window {
	private final Session session;
	private final Model model;

	public Window(Session session, Model model) {
		this.session = session;
		this.model = model;
	}

	public void Activate() throws jxthrowable {
		session.SetCurrentWindow(this);
	}

	public void Repaint() throws jxthrowable {
	}

	public void Close() throws jxthrowable {
		session.closeWindow(this);
	}

	public Model model() {
		return model;
	}
}
