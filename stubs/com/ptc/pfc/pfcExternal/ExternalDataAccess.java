// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcExternal.ExternalDataAccess): the external data store of a model.
package com.ptc.pfc.pfcExternal;

import com.ptc.cipjava.jxthrowable;

import java.util.ArrayList;

/** The external data of one model: named classes holding named slots. */
public class ExternalDataAccess {
	private final ArrayList<ExternalDataClass> classes = new ArrayList<ExternalDataClass>();

	public ExternalDataClasses ListClasses() throws jxthrowable {
		ExternalDataClasses result = ExternalDataClasses.create();
		result.items().addAll(classes);
		return result;
	}

	public ExternalDataClass CreateClass(String name) throws jxthrowable {
		for (ExternalDataClass c : classes) {
			if (c.GetName().equals(name)) {
				throw new jxthrowable("class " + name + " exists");
			}
		}
		ExternalDataClass result = new ExternalDataClass(this, name);
		classes.add(result);
		return result;
	}

	void remove(ExternalDataClass c) {
		classes.remove(c);
	}
}
