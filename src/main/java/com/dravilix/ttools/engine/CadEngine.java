package com.dravilix.ttools.engine;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.browser.ToolbarPanel2;
import com.dravilix.ttools.cad.browser.TreeView;
import com.dravilix.ttools.cad.proe.ProeTextTools;
import com.dravilix.ttools.model.AsmDoc;
import com.dravilix.ttools.model.CadDocument;
import com.dravilix.ttools.model.CadPartDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CadEngine extends EngineBase {
    public CadElement cad;
    public DocumentNode cadRef;
    public TreeView viewer2;
	private ArrayList documents = null;
	public CadDocEngine activeDoc = null;
	private ToolbarPanel2 listener;
 
	public CadEngine(CadElement cad) {
		String key = cad.getKey();
		if (key.equals("cadDrw")) {
			model = new CadDocument(null, null);
		} else if (key.equals("cadAsm")) {
			model = new AsmDoc(null, null);
		} else if (key.equals("cadPrt")) {
			model = new CadPartDocument(null, null);
		}		
		model.setOwner(this);
		documents = new ArrayList();
		this.cad = cad;
		this.cadRef = cad;
	}

	public String getType() {
		return cad.name;
	}

	public String getTitle() {
		return cad.extraName;
	}

	public void removeDocument(CadDocEngine docEngine) {
		documents.remove(docEngine);
		activeDoc = null;
	}

	public void clearDocuments() {
		documents.clear();
	}

	public void attachView(CadDocEngine e1) {
		e1.engine = this;
		documents.add(e1);
	}		

	public ArrayList getDocuments() {
		return (ArrayList)documents.clone();
	}

	public CadDocEngine getDocument(int index) {
		if (documents == null) {
			return null;
		}
		if (documents.size() < (index + 1)) {
			return null;
		} else {
			return (CadDocEngine) documents.get(index);
		}
	}

	public boolean hasActiveDocument() {
		if (documents == null) {
			return false;
		}
		for (int i = 0; i < documents.size(); i++) {
			CadDocEngine engine = (CadDocEngine)documents.get(i);
			if (engine.isCurrent()) return true;
		}
		return false;
	}

	public HashMap getActiveParams() {
		if (documents == null) {
			return null;
		}
		for (int i = 0; i < documents.size(); i++) {
			CadDocEngine doc = (CadDocEngine)documents.get(i);
			if (doc.isCurrent()) return doc.params;
		}
		return null;
	}

	public CadDocEngine createDocument() {
		CadDocEngine document = new CadDocEngine(this);
		documents.add(document);
		activeDoc = document;
		return activeDoc;
	}

	public CadDocEngine openDocument(String path) {
		EngineBase tmplEngine = null;
		ArrayList list = null;
		int i = path.lastIndexOf(TextToolsApp2.SEP);
		String fileName = path.substring(i + 1);
         tmplEngine = TextToolsApp2.tmplEngine.findEngine(fileName);
         if (tmplEngine != null) {
         	list = tmplEngine.model.toLines();
         	list.add(0, "<document>");
         	list.add(TextToolsApp2.closingTag("<document>"));
         } else {
         	list = TextToolsApp2.readXmlLines(path);
         	list.remove(0);
         	list.remove(0);
         }
         TextToolsApp2.regenerateIds(list);
         tmplEngine = new CadDocEngine(list, this);
         documents.add(tmplEngine);		
         activeDoc = (CadDocEngine) tmplEngine;
		return activeDoc;
	}	

	public String getKey() {
		return "cadEngine";
	}

	public void save() {
		String key = cad.getKey();
		CadElement e1 = null;
		String s2 = null;
		if (TextToolsApp2.cadSystemName.equals("Pro/Engineer")) {
			ProeTextTools.setHandlerEnabled(true);
		}		
		if (cad.hasFlag(CadFlags.FLAG_DRAWING)) {
			e1 = cad;
		} else if (key.equals("cadComps")) {
			e1 = ((CadComponent)cad).assembly;
		} else {
			e1 = cad;
        }
		if (e1.hasFlag(CadFlags.FLAG_INSTANCE)) {
			e1 = e1.parent;
		}
		s2 = TextToolsApp2.replaceAll(e1.name, IdGenerator.separator, ".");
		TextToolsApp2.progressWindow = new ProgressWindow();
		TextToolsApp2.progressWindow.reset("Сохранение параметров", true);
		TextToolsApp2.progressWindow.setLabel("Моделей:");
		TextToolsApp2.cadDocument.showMessage("TextTools start updating " + s2);
		IdGenerator.counter++;
		e1.postProcess();
		TextToolsApp2.progressWindow.reset("Сохранение документов", true);
		if (TextToolsApp2.cadSystemName.equals("mockup")) {
						TextToolsApp2.progressWindow.setLabel("Документов:");
		} else if (TextToolsApp2.cadSystemName.equals("Pro/Engineer")) {
			TextToolsApp2.progressWindow.setLabel("Сегментов:");
		} else if (TextToolsApp2.cadSystemName.equals("CATIA")) {
            ;
        } else if (TextToolsApp2.cadSystemName.equals("Unigraphics")) {
            ;
        } else if (TextToolsApp2.cadSystemName.equals("SolidWorks")) {
            ;
        }
		IdGenerator.counter++;
		e1.refreshAll();
		TextToolsApp2.cadDocument.showMessage("TextTools finish updating " + s2);
		TextToolsApp2.progressWindow.close();
		isModified();
		if (TextToolsApp2.cadSystemName.equals("Pro/Engineer")) {
			ProeTextTools.setHandlerEnabled(false);
		}
	}

	public boolean markIfDocumentModified() {
		Iterator iter = documents.iterator();
		boolean modified = false; 
		while (iter.hasNext()) {
				CadDocEngine de = (CadDocEngine)iter.next();
			if (de.modified) {
				markModified();
				modified = true;
				break;
			}
		}
		return modified;
	}

	public void init() {}

	public boolean isModified() {
		cad.validate();
		if (viewer2 != null) {
			viewer2.refreshTree();
		}
		markUnmodified();
		if (cad.isFlagged()) {
			markModified();
		}
		if (documents != null) {
			markIfDocumentModified();
		}
		return modified;
	}	
}
