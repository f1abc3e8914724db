// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcAssembly.ComponentPath): the path of a component in an assembly.
package com.ptc.pfc.pfcAssembly;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;

/** A component in an assembly: the root assembly and the component ids from the root down. */
public class ComponentPath {
	private final Assembly root;
	private final intseq ids;

	public ComponentPath(Assembly root, intseq ids) {
		this.root = root;
		this.ids = ids;
	}

	public Assembly GetRoot() throws jxthrowable {
		return root;
	}

	public intseq GetComponentIds() throws jxthrowable {
		return ids;
	}
}
