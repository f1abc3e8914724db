// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcPart.Part): a part.
package com.ptc.pfc.pfcPart;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcSolid.Solid;

public class Part extends Solid {
	private final boolean skeleton;

	public Part(String fileName, boolean skeleton) {
		this(fileName, skeleton, null);
	}

	private Part(String fileName, boolean skeleton, Part generic) {
		super(fileName, ModelType.MDL_PART, generic);
		this.skeleton = skeleton;
	}

	protected Solid newInstance(String instanceName) {
		return new Part(instanceName + ".prt", skeleton, this);
	}

	public boolean GetIsSkeleton() throws jxthrowable {
		return skeleton;
	}
}
