// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcWindow.Windows): a sequence of Window.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Windows extends Seq<Window> {
	public static Windows create() throws jxthrowable {
		return new Windows();
	}
}
