// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailItem): an item placed on a drawing.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcModelItem.ModelItem;

public class DetailItem extends ModelItem {
	protected final Drawing drawing;
	private boolean deleted = false;

	protected DetailItem(Drawing drawing, int id) {
		super(id);
		this.drawing = drawing;
	}

	public void Delete() throws jxthrowable {
		check();
		drawing.removeItem(this);
		deleted = true;
	}

	protected void check() throws jxthrowable {
		if (deleted) {
			throw new jxthrowable("item " + id + " was deleted");
		}
	}
}
