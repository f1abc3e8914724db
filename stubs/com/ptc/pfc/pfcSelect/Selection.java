// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSelect.Selection): a selection.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcView2D.View2D;

/** A picked item: the component path it lies on and the drawing view it was picked in. */
public class Selection {
	private final ModelItem item;
	private final ComponentPath path;
	private final View2D view;

	public Selection(ModelItem item, ComponentPath path, View2D view) {
		this.item = item;
		this.path = path;
		this.view = view;
	}

	public ModelItem GetSelItem() throws jxthrowable {
		return item;
	}

	public ComponentPath GetPath() throws jxthrowable {
		return path;
	}

	public View2D GetSelView2D() throws jxthrowable {
		return view;
	}

	public void UnHighlight() throws jxthrowable {
	}
}
