// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDisplay.GraphicsMode): the graphics drawing mode.
package com.ptc.pfc.pfcDisplay;

public enum GraphicsMode {
	DRAW_GRAPHICS_DEFAULT,
	DRAW_GRAPHICS_COMPLEMENT
}
