/*
 * A container node whose constructor always sets its type string to "cadPrtDoc", and whose display
 * name is always null.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class CadPartDocument extends ContainerNode
{
	public CadPartDocument(DocumentNode owner2, String type2)
	{
		super(owner2, type2);
		type = "cadPrtDoc";
	}

	public String getDisplayName()
	{
		String res = null;
		return res;
	}
}
