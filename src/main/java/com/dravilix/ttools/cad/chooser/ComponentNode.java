/*
 * Component entry linking an owner to a built child element. ModelManager stores its Link, and
 * afterUpdate saves it through CadFiles at most once per IdGenerator.counter value.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.Link;

public class ComponentNode extends CadComponent2 {
	Link link = null;

	public ComponentNode() {
	}

	public ComponentNode(CadElement owner, CadElement child) {
		super(owner, child);
	}
	
    public void afterUpdate() {
        if (IdGenerator.counter == level)
            return;
        level = IdGenerator.counter;
        CadFiles.saveNode(this);
    }
}
