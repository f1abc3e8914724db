/*
 * Wraps a Pro/Engineer Model as a CadPart and keeps its descriptor for later resolution.
 * afterUpdate and mergeTParams run at most once per IdGenerator.counter value. applyId loads
 * stored data before the inherited numbering. mergeTParams writes data back except for instances.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.catalog.IdGenerator;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;

public class ModelWrapper extends CadPart {
	private ModelDescriptor descriptor = null;

	public ModelWrapper(Model o) {
		try {
			this.descriptor = o.GetDescr();
		} catch (jxthrowable e) {
			e.printStackTrace();
		}
		userData = o;
	}

	public void afterUpdate() {
		if (IdGenerator.counter == this.level) {
			return;
		}   
		this.level = IdGenerator.counter;
		ProeTextTools.updateModel(this);
	}	

	public Object getUserData() {		
		// An instance with a parent takes its model from ProeTextTools.getRowInstance. Anything
		// else is resolved from the descriptor. Either way the result is cached in userData.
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
		super.applyId();
	}	
	
	public void mergeTParams() {
		// Same once-per-counter guard as afterUpdate, so the inherited merge and the save happen
		// once per pass.
		if (IdGenerator.counter == this.level) {
			return;
		}
		this.level = IdGenerator.counter;
		super.mergeTParams();
		// Instances are saved through their generic.
		if (!hasFlag(CadFlags.FLAG_INSTANCE)) {
			ProeTextTools.saveData(this);
		}
	}
}
