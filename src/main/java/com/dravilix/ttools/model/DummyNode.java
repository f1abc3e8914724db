/*
 * A minimal DocumentNode whose key is set to "dummy" by the constructor. getType returns whatever
 * name was set through setName, while getName always returns null. addChild stores its argument in
 * the parent field.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class DummyNode implements DocumentNode
{

	protected DocumentNode parent;
	protected String kind = null;
	protected String name = null;

	public String getKey()
	{
		// возвращает строку-идентификатор
		return kind;
	}
	public DocumentNode getParent()
	{
		return parent;
	}

	public void addChild(DocumentNode cld_)
	{
		parent = cld_;
	}

	public DummyNode(DocumentNode parent)
	{
		this.parent = parent;
		kind = "dummy";
	}

	public String getType()
	{
		return name;
	}
	public void setName(String newName)
	{
		name = newName;
	}

	public String getName()
	{
		return null;
	}
}
