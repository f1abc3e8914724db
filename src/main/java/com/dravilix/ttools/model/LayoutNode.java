/*
 * Contract for nodes that lay out a filtered tree and refresh their children.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.catalog.BomTree;

public interface LayoutNode {

	public BomTree layout(BomTree source, TreeNode parent);
	
	public void refreshChildren();
}
