package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class CadDocument extends ContainerNode
{
	public CadDocument (DocumentNode par, String name)
	{	super (par, name);
		type = "cadDrwDoc";
	}

	public String getDisplayName ()
		{	return null;
		}
}
