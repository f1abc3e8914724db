// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModel.Model): a model of the session.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExternal.ExternalDataAccess;
import com.ptc.pfc.pfcModelItem.ParamTable;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.Parameters;
import com.ptc.pfc.pfcView.View;

/**
 * A model of the session: its file name ("frame.asm"), its instance name (the file name up to the
 * first dot, upper-case), its parameters and its external data.
 */
public abstract class Model implements ParameterOwner {
	protected final String fileName;
	protected final String instanceName;
	private final ModelType type;
	private final ParamTable params = new ParamTable();
	private final ExternalDataAccess externalData = new ExternalDataAccess();
	private final View view = new View(1.0);

	protected Model(String fileName, ModelType type) {
		this.fileName = fileName.toLowerCase();
		int dot = this.fileName.indexOf('.');
		this.instanceName = (dot > 0 ? this.fileName.substring(0, dot) : this.fileName).toUpperCase();
		this.type = type;
	}

	public ModelDescriptor GetDescr() throws jxthrowable {
		return new ModelDescriptor(fileName);
	}

	public String GetFileName() throws jxthrowable {
		return fileName;
	}

	/** null for a model that is no family table instance. */
	public String GetGenericName() throws jxthrowable {
		return null;
	}

	public String GetInstanceName() throws jxthrowable {
		return instanceName;
	}

	public ModelType GetType() throws jxthrowable {
		return type;
	}

	public ExternalDataAccess AccessExternalData() throws jxthrowable {
		return externalData;
	}

	public Parameters ListParams() throws jxthrowable {
		return params.list();
	}

	public Parameter CreateParam(String name, ParamValue value) throws jxthrowable {
		return params.create(name, value);
	}

	public View GetCurrentView() throws jxthrowable {
		return view;
	}

	/** The stand-in's own access to the parameters. */
	public ParamTable params() {
		return params;
	}
}
