/*
 * A contract for objects that take a caption and report a title and a subtitle.
 */
package com.dravilix.ttools.model;

public interface Captioned
{
	public	void setCaption(String value);
	public String getTitle();
	public String getSubtitle();
}
