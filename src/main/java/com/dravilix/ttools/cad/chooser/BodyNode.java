/*
 * Part node that keeps its MockupEditor view in userData. It copies the view's data map in before
 * id assignment and writes it back after parameter merging. Saving and merging each run at most
 * once per IdGenerator.counter value.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.MockupEditor;

public class BodyNode extends CadPart {

	public BodyNode(MockupEditor view) {
		userData = view;
	}

    public void afterUpdate() {
        if (IdGenerator.counter == level)
            return;
        level = IdGenerator.counter;
        CadFiles.saveNode(this);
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
