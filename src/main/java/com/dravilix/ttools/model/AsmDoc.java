/*
 * A container node with the type key "cadAsmDoc" and no display name.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class AsmDoc extends ContainerNode {

    public AsmDoc(DocumentNode parent, String name) {
        super(parent, name);
        type="cadAsmDoc";
    }

    public String getDisplayName(){return null;}
}
