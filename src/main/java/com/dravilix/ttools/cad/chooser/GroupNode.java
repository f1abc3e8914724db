/*
 * Drawing node bound to a MockupEditor view, with the same data-map copying and once-per-counter
 * guards as the part node.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.MockupEditor;

import java.util.Iterator;

public class GroupNode extends CadDrawing {

	public GroupNode(MockupEditor view) {
		userData = view;
	}
	
    public void afterUpdate() {
        if (IdGenerator.counter == level)
            return;
        level = IdGenerator.counter;
        // After the node's own save, each child gets postProcess and then syncParams runs; the
        // guard above skips all three on a repeat call with the same counter value.
        CadFiles.saveNode(this);
        for (Iterator it = getChildren().iterator(); it.hasNext();)
            ((CadElement) it.next()).postProcess();
        syncParams();
    }
	
	public Object getUserData() {
		return userData;
	}
	
	public void setUserData(Object data) {
		userData = data;
	}

	public void applyId() {
		data = CadFiles.copyState(this);
		super.applyId();
	}

	public void mergeTParams() {
		if (IdGenerator.counter == level) return;
		level = IdGenerator.counter;
		super.mergeTParams();
		CadFiles.saveState(this);
	}
}
