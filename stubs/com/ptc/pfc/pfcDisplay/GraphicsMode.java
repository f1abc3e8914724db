// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDisplay.GraphicsMode): the graphics drawing mode.
package com.ptc.pfc.pfcDisplay;

public enum GraphicsMode {
	DRAW_GRAPHICS_DEFAULT(0),
	DRAW_GRAPHICS_COMPLEMENT(1);

	private final int value;

	GraphicsMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
