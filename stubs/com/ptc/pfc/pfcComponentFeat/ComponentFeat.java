// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcComponentFeat.ComponentFeat): a component feature of an assembly.
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ParamTable;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.Parameters;

/** One component of an assembly: the model it places, and its own parameters. */
public class ComponentFeat extends Feature implements ParameterOwner {
	private final ModelDescriptor modelDescr;
	private final boolean bulkItem;
	private final ParamTable params = new ParamTable();

	public ComponentFeat(int id, FeatureStatus status, ModelDescriptor modelDescr, boolean bulkItem) {
		super(id, FeatureType.FEATTYPE_COMPONENT, status);
		this.modelDescr = modelDescr;
		this.bulkItem = bulkItem;
	}

	public ModelDescriptor GetModelDescr() throws jxthrowable {
		return modelDescr;
	}

	public boolean GetIsBulkitem() throws jxthrowable {
		return bulkItem;
	}

	public Parameters ListParams() throws jxthrowable {
		return params.list();
	}

	public Parameter CreateParam(String name, ParamValue value) throws jxthrowable {
		return params.create(name, value);
	}

	public ParamTable params() {
		return params;
	}
}
