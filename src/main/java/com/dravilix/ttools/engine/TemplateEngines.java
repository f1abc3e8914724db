package com.dravilix.ttools.engine;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.FileSelectDialog;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.ui.ModelTab;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class TemplateEngines implements DocumentNode {
	protected ArrayList engines;
	public TemplateEngine activeDocument = null;

    public void setActiveDocument(TemplateEngine p1) {
        this.activeDocument = p1;
    }

    public TemplateEngine getActiveDocument() {
        return activeDocument;
    }	
	
	public TemplateEngines() {
		engines = new ArrayList();		
	}

	public EngineBase open(Shell shell) {
        TemplateEngine engine2 = null;
		TextToolsApp2.ensureDirExists(TextToolsApp2.templatesDir);
        FileSelectDialog dialog = new FileSelectDialog(shell, "Открыть", null);
        dialog.setDocumentTypeCad(null);
        String path = dialog.showModal();
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(TextToolsApp2.SEP);
        String s1 = path.substring(index + 1);
        TemplateEngine engine = (TemplateEngine) findEngine(s1);
        if (engine != null) {
			ModelTab tab = (ModelTab)engine.getView();
            if (tab != null) {
                if (engine.modified) {
                    if (TextToolsApp2.askConfirm("Предупреждение!", "Файл " + s1 + " уже открыт и изменен! \n" + "Перезагрузить? ") == 64) {
                        TemplateEngine reloaded = reloadDocument(engine);
                        if (reloaded != null) {
                        removeEngine(engine);
                        engine = reloaded;
                        setActiveDocument(engine);
						engine.markUnmodified();
						tab.replaceModel(engine);
                        }
						
                    }
                }
            }
            setActiveDocument(engine);
            return engine;
        } else {
            engine2 = loadDocument(s1, true);
            setActiveDocument(engine2);
        }
        
        return engine2;
    }

	public void addEngine(EngineBase b1) {
		if (!engines.contains(b1))
			engines.add(b1);		
	}	
	
	public void removeEngine(EngineBase b1) {
		engines.remove(b1);
	}
	
	public void addDocument(TemplateEngine p1) {
		addEngine(p1);
		setActiveDocument(p1);
	}

	public EngineBase getOrLoad(String s) {
		EngineBase engine = findEngine(s);
		if (engine == null) {
			engine = loadDocument(s, true);
			if (engine != null)
				addEngine(engine);
		}
		return engine;
	}	
	
	public void disposeCad() {
		com.dravilix.ttools.ui.BaseTab tab = null;
		EngineBase engine = null;
		for (int i = (engines.size() - 1); i >= 0; i--) {
			engine = (EngineBase)engines.get(i);
			String s = engine.getKey();
			if (s.equals("cadEngine")) {
				tab = engine.getView();				
				if (tab != null)
					tab.tabItem.dispose();
				engines.remove(i);
				engine.model = null;
				engine = null;
			}				
		}
	}
	
	public EngineBase findEngine(String p0) {
		EngineBase result = null;
		EngineBase engine = null;
		String value_1;
		int j = p0.indexOf(".");
		if (j >= 0)
		value_1 = p0.substring(0, j); else
		value_1 = p0;
		for (int i = 0; i < engines.size(); i++) {
			engine = (EngineBase)engines.get(i);
            engine.getKey();
            if (engine.model.fileName.equals(value_1)) {
                String key_3 = engine.model.getKey();
                if (key_3.equals("block")) {
                    if (p0.indexOf("blk") > 0) {
                        result = engine;
                        break;
                    }
                }
                if (key_3.equals("format")) {
                    if (p0.indexOf("fmt") > 0) {
                        result = engine;
                        break;
                    }
                }
                if (key_3.equals("document")) {
                	if (p0.indexOf("dot") > 0) {
                        result = engine;
                        break;
                    }
                }                
			}
		}
		return result;
	}
	
	public TemplateEngine loadDocument(String fileName, boolean flag) {
		String item = null;
		TemplateEngine engine = null;
        item = TextToolsApp2.templatesDir + fileName;
        File docFile = new File(item);
        if (!docFile.exists()) {
        	item = TextToolsApp2.cacheDir + fileName;
        	docFile = new File(item);
        	if (!docFile.exists()) {
        		new MessageDialog("Ошибка!\nФайл " + item + "\nне найден!").show();
        		return null;
        	}        	
        }
        
        ArrayList list = TextToolsApp2.readXmlLines(item);
		if (list == null) {
			return null;
		}
		list.remove(0);
		if (flag) {
			String str2 = (String)list.remove(0);
			String hash = TextToolsApp2.computeHash(list);
			if (str2.indexOf(hash) < 0) {
                if (TextToolsApp2.askConfirm("Ошибка!", "Неправильный hash-код файла " + fileName + "\nПродолжить?") == 128) {
                    return null;
                }
			}
		}
		engine = new TemplateEngine(list);
		addEngine(engine);
		int index2 = fileName.indexOf(".");
		engine.model.fileName = fileName.substring(0, index2);
		return engine;
	}
	
	public TemplateEngine reloadDocument(TemplateEngine engine) {
		return loadDocument(engine.getFullFileName(), true);
	}
	
	public void exportXml(String fileName) {
		EngineBase engine = getOrLoad(fileName);
		if (engine == null)
			return;
		ContainerNode c1 = engine.model;
		String name = c1.getKey();
		String item = TextToolsApp2.cacheDir;
		TextToolsApp2.ensureDirExists(item);
		item += fileName;
        ArrayList list = c1.toLines();
        list.add(0, "<" + name + ">");		
        list.add("</" + name + ">");
		String str1 = TextToolsApp2.computeHash(list);
        String str2 = "<?ides appname=\"TextTools\" version=\"1.1\" hash=\"_md5_\" ?>";
        list.add(0, TextToolsApp2.replaceAll(str2, "_md5_", str1));
        str2 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        list.add(0, str2);		
        str2 = TextToolsApp2.joinLinesCrlf(list);
        TextToolsApp2.saveTextUtf8(str2, item);
	}	

	public void saveEngine(EngineBase p0) {
		TemplateEngine engine = null;
		TemplateEngine engine1_2 = null;
		String s = p0.getKey();
		String s1 = null;
		if (s.equals("cadEngine")) {
			CadEngine cadEngine = (CadEngine)p0;
			engine = cadEngine.activeDoc;
		} else if (s.equals("tmplEngine")) {
			engine1_2 = (TemplateEngine)p0;
			engine = engine1_2;
		} else return;
		s1 = engine.model.getKey();
		String s2 = TextToolsApp2.templatesDir;
		FileSelectDialog dialog = new FileSelectDialog(TextToolsApp2.mainShell, "Сохранить Как", engine.model);
        dialog.setDocumentType(s1);
        String s4 = dialog.showModal();
        if (s4 == null) {
            return;
        } else {
            s2 = s4.substring(s4.lastIndexOf(TextToolsApp2.SEP) + 1);
            if (s2.equalsIgnoreCase(engine.model.fileName + engine.getFileSuffix())) {
                new MessageDialog("Ошибка!\nИспользуйте \"Сохранить\"").show();
                return;
            } else {
                File file = new File(s4);
                if (file.exists()) {
                    int i = TextToolsApp2.askConfirm("Предупреждение!", "Файл " + s4 + " уже существует!" + "\nЗаменить его?");
                    if (i == 128) {
                        return;
                    }
                }
            }
        }
		
		engine.saveTo(s2);
		TemplateEngine engine2 = (TemplateEngine)findEngine(s2);
		ModelTab tab = null;
		if (engine2 != null) {
			tab = (ModelTab)engine2.getView();
			removeEngine(engine2);
		}
		engine2 = loadDocument(s2, true);
		if (tab != null)
		tab.replaceModel(engine2);
		
		setActiveDocument(engine2);
		
		p0.view.onEvent(new ToolEvent(engine2, 21));
	}	
	
	public String getKey() {
		return "tmplEngines";
	}

	public String getName() {
		return null;
	}

	public void setName(String p0) {
	}

	public String getType() {
		return null;
	}

	public DocumentNode getParent() {
		return null;
	}

	public void addChild(DocumentNode p0) {
	}
	

}
