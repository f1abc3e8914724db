/*
 * Holds one cell's text formatting: size, width scale, line width, alignment, style bits,
 * direction and multi-line flag, along with its content and owner. It compares and copies these
 * values, and toLines and fromLines convert them to and from tagged lines. Static helpers step
 * direction and mode values through fixed cycles.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public abstract class TextElement implements DocumentNode, LineSerializable {
	public int lineWidth = 0;
	public double size = 0;
	public double widthScale = 0;
	public int direction = 0;
	public int vAlign = 1;
	public int hAlign = 0;
	public int style = 0;
	public String content = "";
	public DocumentNode owner;
	public DocumentNode altStyle = null;
	public boolean changed=false;
	public boolean dirty=false;
	public boolean multiLine=true;

	public TextElement(DocumentNode parent) {
		owner = parent;
	}

	/**
	 * Cycles 0, 90, 180, 270 and back to 0. Any other value, such as 45, is returned unchanged
	 * because no entry matches.
	 */
	public static int nextRotation(int direction) {
		int[] directions = { 0, 90, 180, 270, 0 };
		for (int i = 0; i < directions.length - 1; i++) {
			if (direction == directions[i]) {
				direction = directions[i + 1];
				break;
			}
		}
		return direction;
	}

	/**
	 * Cycles 0, 1, 2 and back to 0; other values are returned unchanged.
	 */
	public static int nextFlip(int direction) {
		int[] flipStates = { 0, 1, 2, 0 };
		for (int i = 0; i < flipStates.length - 1; i++) {
			if (direction == flipStates[i]) {
				direction = flipStates[i + 1];
				break;
			}
		}
		return direction;
	}

	/**
	 * Cycles 1, 2, 0 and back to 1; other values are returned unchanged.
	 */
	public static int nextMode(int direction) {
		int[] modes = { 1, 2, 0, 1 };
		for (int i = 0; i < modes.length - 1; i++) {
			if (direction == modes[i]) {
				direction = modes[i + 1];
				break;
			}
		}
		return direction;
	}

	/**
	 * Compares every formatting field and the content, but not owner, altStyle, changed or dirty.
	 * As a special case, an item whose content is "→" matches when this element's content is
	 * empty.
	 */
	public boolean isSameAs(TextElement item) {
		if (item.hAlign != hAlign)		return false;
		if (item.vAlign != vAlign) 		return false;
		if (item.style != style) 		return false;
		if (item.direction != direction)return false;
		if (item.size != size)			return false;
		if (item.lineWidth != lineWidth)return false;
		if (item.widthScale != widthScale)return false;
		if (item.multiLine !=multiLine)	return false;

		if (item.content.equals("→")){
			if (content.length()==0) return true;
		}
		if (!item.content.equals(content))return false;
		return true;
	}

	public String getContent() {
		return content;
	}

	public int getDirection() {
		return direction;
	}

	public int getHAlign() {
		return hAlign;
	}

	public String getType() {
		return null;
	}

	public DocumentNode getParent() {
		return owner;
	}

	public int getStyle() {
		return style;
	}

	public double getSize() {
		return size;
	}
	
	public int getVAlign() {
		return vAlign;
	}

	public double getWidthScale() {
		return widthScale;
	}

	/**
	 * style is a bit set: 1 bold, 2 italic, 4 underline, 8 strike. Example: style 5 is bold and
	 * underlined.
	 */
	public boolean isBold() {
		return (style & 1) > 0;
	}

	public boolean isItalic() {
		return (style & 2) > 0;
	}

	public boolean isUnderline() {
		return (style & 4) > 0;
	}

	public boolean isStrike() {
		return (style & 8) > 0;
	}

	/**
	 * multiLine is always written. lineWidth is written unless it is -1; the other fields are
	 * written only when they differ from their initial values.
	 */
	public ArrayList toLines() {
		ArrayList list = new ArrayList();
		String item = "";

		item = TextToolsApp2.wrapInTag(multiLine, "<multiLine>");
		list.add(item);
		if (lineWidth != -1) {
			item = TextToolsApp2.wrapInTag(this.lineWidth, "<lineW>");
			list.add(item);
		}
		if (size != 0) {
			item = TextToolsApp2.wrapInTag(this.size, "<size>");
			list.add(item);
		}
		if (widthScale != 0) {
			item = TextToolsApp2.wrapInTag(this.widthScale, "<wScale>");
			list.add(item);
		}
		if (hAlign != 0) {
			item = TextToolsApp2.wrapInTag(hAlign, "<hAlign>");
			list.add(item);
		}
		if (vAlign != 1) {
			item = TextToolsApp2.wrapInTag(vAlign, "<vAlign>");
			list.add(item);
		}
		if (style != 0) {
			item = TextToolsApp2.wrapInTag(style, "<style>");
			list.add(item);
		}
		if (direction != 0) {
			item = TextToolsApp2.wrapInTag(direction, "<dir>");
			list.add(item);
		}
		if (content.length() > 0) {
			item = TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(content), "<content>");
			list.add(item);
		}
		return list;
	}

	/**
	 * Copies formatting, content and the changed and dirty flags, but not owner or altStyle.
	 */
	public void copyFrom(TextElement item) {
		hAlign = item.hAlign;
		vAlign = item.vAlign;
		style = item.style;
		direction = item.direction;
		size = item.size;
		content = item.content;
		lineWidth = item.lineWidth;
		widthScale = item.widthScale;
		multiLine = item.multiLine;
		changed=item.changed;
		dirty=item.dirty;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public void setDirection(int dir) {
		this.direction= dir;
	}

	public void setWidthScale(double value) {
		this.widthScale = value;
	}

	public void setHAlign(int dir) {
		this.hAlign = dir;
	}

	public void setName(String name) {
	}

	/**
	 * Replaces owner with the given node rather than adding a child.
	 */
	public void addChild(DocumentNode node) {
		this.owner = node;
	}

	public void setStyle(int dir) {
		this.style= dir;
	}

	public void setSize(double dir) {
		this.size= dir;
	}

	public void setVAlign(int dir) {
		this.vAlign= dir;
	}
	/**
	 * Unknown tags are ignored. A malformed number is caught and skipped, so the field keeps its
	 * earlier value. multiLine becomes true only for "true" in any letter case.
	 */
	public void fromLines(ArrayList lines) {
		int count = lines.size();
		String item = "";
		String value = "";

		for (int i = 0; i < count; i++) {
			item = (String) lines.get(i);
			value = TextToolsApp2.extractTagValue(item);
			try {
				if (item.startsWith("<size>")) {
					size = Double.parseDouble(value);
				} else if (item.startsWith("<wScale>")) {
					widthScale = Double.parseDouble(value);
				} else if (item.startsWith("<lineW>")) {
					lineWidth = Integer.parseInt(value);
				} else if (item.startsWith("<hAlign>")) {
					hAlign = Integer.parseInt(value);
				} else if (item.startsWith("<vAlign>")) {
					vAlign = Integer.parseInt(value);
				} else if (item.startsWith("<style>")) {
					style = Integer.parseInt(value);
				} else if (item.startsWith("<dir>")) {
					direction = Integer.parseInt(value);
				} else if (item.startsWith("<content>")) {
					content = TextToolsApp2.unescapeXml(value);
				} else if (item.startsWith("<multiLine>")) {
					if (value.equalsIgnoreCase("true")) multiLine=true;
					else multiLine=false;
				}
			} catch (NumberFormatException e) {
			}
		}
	}

}
