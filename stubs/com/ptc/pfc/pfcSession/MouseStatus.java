// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSession.MouseStatus): the position of the mouse and the button pressed.
package com.ptc.pfc.pfcSession;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.Point3D;

public class MouseStatus {
	private final Point3D position;
	private final MouseButton button;

	public MouseStatus(Point3D position, MouseButton button) {
		this.position = position;
		this.button = button;
	}

	public Point3D GetPosition() throws jxthrowable {
		return position;
	}

	/** null while no button is pressed. */
	public MouseButton GetSelectedButton() throws jxthrowable {
		return button;
	}
}
