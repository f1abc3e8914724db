/*
 * A cell with a caption label, keyed "iCell", whose title is the label and whose subtitle joins
 * label and id with a hyphen.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;

public class InlineCell extends Cell implements Captioned 
{
	public String label = null;

	public String getKey()
	{
		return "iCell";
	}

	public InlineCell(DocumentNode owner, String label)
	{
		super(owner);
		this.label = label;
	}

	public Object clone()
	{
		InlineCell copy = new InlineCell(owner, label);

		copy.hAlign = hAlign;
		copy.vAlign = vAlign;
		copy.style = style;
		copy.direction = direction;
		copy.size = size;
		copy.content = content;
		copy.lineWidth = lineWidth;
		copy.widthScale = widthScale;

		copy.altStyle = altStyle;
		copy.changed = changed;
		copy.dirty = dirty;
		copy.multiLine = multiLine;
		copy.weight = weight;

		copy.size2.x = size2.x;
		copy.size2.y = size2.y;

		return copy;
	}

	public void setCaption(String text)
	{
		label = text;
	}

	public String getTitle()
	{
		return label;
	}

	public String getSubtitle()
	{
		// id is read directly rather than through getName, so before an id exists the subtitle
		// ends in "null".
		return label + "-" + id;
	}

}
