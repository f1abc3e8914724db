// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSession.MouseButton): a mouse button.
package com.ptc.pfc.pfcSession;

public enum MouseButton {
	MOUSE_BTN_LEFT,
	MOUSE_BTN_MIDDLE,
	MOUSE_BTN_RIGHT
}
