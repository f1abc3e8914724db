// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSession.MouseButton): a mouse button.
package com.ptc.pfc.pfcSession;

public enum MouseButton {
	MOUSE_BTN_LEFT(1),
	MOUSE_BTN_MIDDLE(2),
	MOUSE_BTN_RIGHT(3);

	private final int value;

	MouseButton(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
