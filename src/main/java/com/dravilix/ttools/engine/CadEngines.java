package com.dravilix.ttools.engine;

import com.dravilix.ttools.DocumentNode;

import java.util.ArrayList;

public class CadEngines implements DocumentNode {
	protected ArrayList engines = null;
	public CadEngine owner = null;

    /**
     * @param value the owner to set
     */
    public void setOwner(CadEngine value) {
        this.owner = value;
    }

    /**
     * @return the owner
     */
    public CadEngine getOwner() {
        return owner;
    }	
	
	public CadEngines() {
		engines = new ArrayList();		
	}

	public void addEngine(CadEngine b1) {
		if (!engines.contains(b1))
			engines.add(b1);		
	}	
	
	public void removeEngine(EngineBase b1) {
		engines.remove(b1);
	}

	public void disposeAll() {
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
	
	public CadEngine findEngine(String key) {
		CadEngine result = null;
		CadEngine engine = null;
		String value_1;
		int j = key.indexOf(".");
		if (j >= 0)
		value_1 = key.substring(0, j); else
		value_1 = key;
		for (int i = 0; i < engines.size(); i++) {
			engine = (CadEngine)engines.get(i);
            engine.getKey();
            if (engine.cad.name.equals(value_1)) {
                result = engine;
                break;
            }
		}
		return result;
	}	

	public String getKey() {
		return "cadEngines";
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
