/*
 * A grid table cell that adds horizontal and vertical span counts to the base cell and compares
 * its formatting with another text element. A size or width scale of 0, and a line width of -1,
 * stand for the table default. isSameAs resolves these defaults through the owning GridTable's
 * TableBlock settings. Spans are saved only when non-zero, and they are read before the base cell
 * parses the same lines.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public class TableCell extends Cell
{
	int horizontalSpan = 0;
	int verticalSpan = 0;

	public boolean isSameAs(TextElement c)
	{
		TableCell ce = this;
		// The owner must be a GridTable. Defaults are resolved on both sides before comparing, so
		// a cell with size 0 under a table scale Y of 2.5 equals a cell with an explicit size of
		// 2.5.
		TableBlock settings = ((GridTable) ce.owner).getSettings();

		double s1 = ce.size;
		if (s1 == 0)
			s1 = settings.getScaleY();

		double s2 = ce.widthScale;
		if (s2 == 0)
			s2 = settings.getScaleX();

		double s3 = ce.lineWidth;
		if (s3 == -1)
			s3 = settings.getLineWidth();

		double s1s = c.size;
		if (s1s == 0)
			s1s = settings.getScaleY();

		double s2s = c.widthScale;
		if (s2s == 0)
			s2s = settings.getScaleX();

		double s3s = c.lineWidth;
		if (s3s == -1)
			s3s = settings.getLineWidth();

		if (s1s != s1)
			return false;
		if (s2s != s2)
			return false;
		if (s3s != s3)
			return false;

		if (c.hAlign != ce.hAlign)
			return false;
		if (c.vAlign != ce.vAlign)
			return false;

		if (c.style != ce.style)
			return false;
		if (c.direction != ce.direction)
			return false;
		if (c.multiLine != ce.multiLine)
			return false;

		if (c.content.equals("\u2192") && ce.content.length() == 0)
			return true;
		if (!c.content.equals(ce.content))
			return false;

		return true;
	}

	public TableCell(DocumentNode owner)
	{
		super(owner);
		// Only this constructor sets content to empty; the others leave content as the base
		// constructor sets it.
		this.content = "";
		this.lineWidth = -1;
		this.widthScale = 0;
	}

	public TableCell(DocumentNode owner, String type)
	{
		super(owner, type);
		this.lineWidth = -1;
		this.widthScale = 0;
	}

	public TableCell(double firstClickX, double firstClickY, DocumentNode o)
	{
		super(firstClickX, firstClickY, o);
		this.lineWidth = -1;
		this.widthScale = 0;
	}

	public String getKey()
	{
		return "tCell";
	}

	public Object clone()
	{
		// The new cell shares the owner, copies the fields one by one, and writes size2's
		// coordinates into the new cell's own point instead of assigning the reference.
		TableCell res = new TableCell(this.owner);
		res.hAlign = this.hAlign;
		res.vAlign = this.vAlign;
		res.style = this.style;
		res.direction = this.direction;
		res.size = this.size;
		res.content = this.content;
		res.lineWidth = this.lineWidth;
		res.widthScale = this.widthScale;
		res.altStyle = this.altStyle;
		res.changed = this.changed;
		res.multiLine = this.multiLine;
		res.weight = this.weight;

		res.size2.x = this.size2.x;
		res.size2.y = this.size2.y;
		res.horizontalSpan = this.horizontalSpan;
		res.verticalSpan = this.verticalSpan;

		return res;
	}

	public int getHorizontalSpan()
	{
		return horizontalSpan;
	}

	public int getVerticalSpan()
	{
		return verticalSpan;
	}

	public ArrayList toLines()
	{
		ArrayList value = super.toLines();

		// Zero spans are omitted, which matches the field defaults, so plain cells load back with
		// 0.
		if (horizontalSpan != 0)
			value.add(TextToolsApp2.wrapInTag(horizontalSpan, "<hSpan>"));
		if (verticalSpan != 0)
			value.add(TextToolsApp2.wrapInTag(verticalSpan, "<vSpan>"));

		return value;
	}

	public boolean isMerged()
	{
		boolean result = false;

		// Only a positive span in either direction counts as merged; negative values are reported
		// separately by hasNegativeSpan.
		if (horizontalSpan > 0 || verticalSpan > 0)
			result = true;

		return result;
	}

	public boolean hasNegativeSpan()
	{
		boolean result = false;
		if (horizontalSpan < 0 || verticalSpan < 0)
			result = true;

		return result;
	}
	public void setHorizontalSpan(int horizontalSpan)
	{
		this.horizontalSpan = horizontalSpan;
	}
	public void setVerticalSpan(int verticalSpan)
	{
		this.verticalSpan = verticalSpan;
	}

	public void fromLines(ArrayList value)
	{
		String tagValue = "",  line = "";

		for (int i = 0, lim_i = value.size(); i < lim_i; i++)
		{
			line = (String) value.get(i);
			tagValue = TextToolsApp2.extractTagValue(line);
			// Integer.parseInt throws NumberFormatException for a non-numeric span value.
			if (line.startsWith("<hSpan>"))
				horizontalSpan = Integer.parseInt(tagValue);
			else if (line.startsWith("<vSpan>"))
				verticalSpan = Integer.parseInt(tagValue);
		}

		super.fromLines(value);
	}
}
