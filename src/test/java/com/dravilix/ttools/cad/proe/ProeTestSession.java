package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadEngines;
import com.ptc.pfc.pfcGlobal.SessionFile;

import java.io.File;

import org.eclipse.swt.widgets.Display;

/** The stand-in CAD session of the tests (session.txt) and the state that the plug-in's reader uses. */
class ProeTestSession {
	static String path() throws Exception {
		return new File(ProeTestSession.class.getResource("session.txt").toURI()).getPath();
	}

	/** A fresh session from session.txt and a new reader as the CAD document. */
	static ProeModelReader open() throws Exception {
		TextToolsApp2.display = Display.getDefault();
		if (TextToolsApp2.progressWindow == null) TextToolsApp2.progressWindow = new ProgressWindow();
		TextToolsApp2.cadEngine = new CadEngines();
		TextToolsApp2.defaultParams.init();
		ProeTextTools.session = SessionFile.load(path());
		ProeModelReader reader = new ProeModelReader();
		TextToolsApp2.cadDocument = reader;
		return reader;
	}

	/** Reads the session's current model as a new pass, as the editor command does. */
	static CadElement read(ProeModelReader reader) throws Exception {
		IdGenerator.counter++;
		return reader.load(ProeTextTools.session.GetCurrentModel());
	}
}
