// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParameterOwner): what holds parameters (models and component features).
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

public interface ParameterOwner {
	Parameters ListParams() throws jxthrowable;

	Parameter CreateParam(String name, ParamValue value) throws jxthrowable;
}
