/*
 * Wraps a Pro/Engineer Model as a CadDrawing node and keeps its ModelDescriptor so the model can
 * be resolved again through ProeTextTools. afterUpdate and mergeTParams run at most once per
 * IdGenerator.counter value, because each compares level with the counter. applyId loads stored
 * data, collects index symbols for cadAsm-keyed nodes, then runs the inherited numbering.
 * mergeTParams writes data and indexes back.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AssemblyModel  extends CadDrawing {
	private ModelDescriptor descriptor = null;

	public AssemblyModel(Model o) {
		userData = o;
		try {
			this.descriptor = o.GetDescr();
		}  catch (jxthrowable e) {};
	}

	public void afterUpdate() {
		// A repeat call under the same counter value returns at once, so re-entrant or repeated
		// visits update the model only once.
		if (IdGenerator.counter == this.level) {
			return;
		}
		this.level = IdGenerator.counter;		
		ProeTextTools.updateModel(this);
		// Once the model itself is updated, each child is post-processed in list order.
		Iterator ic = getChildren().iterator();
		CadElement ce = null;
		while (ic.hasNext()) {			
			ce = (CadElement)ic.next();			
			ce.postProcess();
		}		
	}

	public Object getUserData() {
		// Re-resolves the model from the descriptor on every call and caches the result in
		// userData.
		userData = ProeTextTools.resolveModel(userData, descriptor);
		return userData;
	}
	
	public void setUserData(Object data) {
		userData = (Model)data;
	}
	
	public void applyId() {
		// Stored data is loaded and symbols are registered before the inherited applyId runs.
		data = ProeTextTools.loadData(this);
		registerAssembly();
		super.applyId();
	}
	
	public void registerAssembly() {
		// Expects children2 to hold at least one entry. Symbols are collected only when the first
		// entry's key is cadAsm.
		if (((DocumentNode)children2.get(0)).getKey().equals("cadAsm")) {
			IndexSymbols.collectSymbols(this);
		}
	}	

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
