// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAssembly.Assembly): an assembly.
package com.ptc.pfc.pfcAssembly;

import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcSolid.Solid;

/** An assembly; its components are its component features. */
public class Assembly extends Solid {
	public Assembly(String fileName) {
		this(fileName, null);
	}

	private Assembly(String fileName, Assembly generic) {
		super(fileName, ModelType.MDL_ASSEMBLY, generic);
	}

	protected Solid newInstance(String instanceName) {
		return new Assembly(instanceName + ".asm", this);
	}
}
