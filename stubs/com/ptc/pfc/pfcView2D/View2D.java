// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcView2D.View2D): a drawing view.
package com.ptc.pfc.pfcView2D;

public class View2D {
	private final int sheet;

	public View2D(int sheet) {
		this.sheet = sheet;
	}

	/** The drawing sheet (1-based) the view is on. */
	public int sheet() {
		return sheet;
	}
}
