// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcView.View): the current view of a model.
package com.ptc.pfc.pfcView;

import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.cipjava.jxthrowable;

public class View {
	private final double scale;

	public View(double scale) {
		this.scale = scale;
	}

	/** A fresh copy each time, so inverting it leaves the view as it is. */
	public Transform3D GetTransform() throws jxthrowable {
		return new Transform3D(scale, 0, 0, 0);
	}
}
