/*
 * Wraps a Pro/Engineer Model as a CadAssembly node, with the same once-per-counter guards as the
 * other model wrappers. afterUpdate runs the inherited update before refreshing this model.
 * applyId loads data and collects index symbols before the inherited numbering. mergeTParams saves
 * data, and the indexes when a document supplies active params, skipping both for instances.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;

public class PartModel extends CadAssembly {
	protected ModelDescriptor descriptor = null;

	public PartModel(Model o) {		
		userData = o;
		try {
			this.descriptor = o.GetDescr();
		} catch (jxthrowable err) {err.printStackTrace();}
	}

	public void afterUpdate() {
		if (IdGenerator.counter == this.level) {
			return;
		}           
		this.level = IdGenerator.counter;
		// level is set before this call, so re-entry during the inherited update returns at once.
		// This model is refreshed only after it.
		super.afterUpdate();
        ProeTextTools.updateModel(this);
	}	
	
	public Object getUserData() {
		if (this.hasFlag(CadFlags.FLAG_INSTANCE) && this.parent != null) {
			userData = ProeTextTools.getRowInstance(this);
		} else {
			userData = ProeTextTools.resolveModel(userData, descriptor);
		} 
		return userData;		
	}
		
	public void setUserData(Object data) {
		userData = (Model)data;		
	}

	public void applyId() {
		data = ProeTextTools.loadData(this);
		IndexSymbols.collectSymbols(this);
		super.applyId();
	}
	
	/**
	 * Collects symbols only, without loading data or numbering as applyId does.
	 */
	public void registerComponents() {
		IndexSymbols.collectSymbols(this);
	};

	public void mergeTParams() {
		if (IdGenerator.counter == this.level) {
			return;
		}
		this.level = IdGenerator.counter;
		super.mergeTParams();
		// Instances are saved through their generic.
		if (!hasFlag(CadFlags.FLAG_INSTANCE)) {
			ProeTextTools.saveData(this);
			// Only a document that numbered the items gives new indexes; else the table stays.
			if (docList.getActiveParams() != null) {
				IndexSymbols.saveIndexes((Model) getUserData(), docList.getActiveParams());
			}
		}				
	}	
}
