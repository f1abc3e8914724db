package com.dravilix.ttools.param;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.model.LineSerializable;

import java.util.ArrayList;

/**
 * Base of all parameters. Type codes: 0 string, 1 real, 2 integer, 3 boolean. The owner is the
 * node the parameter belongs to; addChild sets it and getParent reads it.
 */
public abstract class ParamBase implements DocumentNode, LineSerializable {
	// params.itt type words, by type code
	private static final String[] TYPE_WORDS = { "string", "real", "integer", "yesno" };
	// type names shown in the parameter table, by type code
	private static final String[] TYPE_NAMES = { "Строка", "Вещественное", "Целое", "Да/Нет" };

	public String name = null;
	public String value = "";
	public int type = 0;
	public String kind = null;
	public ArrayList presets = null;
	public DocumentNode owner = null;

	public boolean linked = false;
	public boolean mandatory = false;
	public boolean editable = false;
	public boolean hidden = false;
	public boolean readOnly = false;
	public boolean locked = false;
	public boolean tabled = false;
	public boolean exportToPdm = false;
	public boolean hasDefault = false;
	public boolean global = false;
	public String description = null;
	public int version = 0;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = Integer.toString(value);
	}

	public void setIntValue(int value) {
		setValue(value);
	}

	public void clearValue() {
		value = "";
	}

	public boolean isValueEmpty() {
		return value == null || value.length() == 0;
	}

	/**
	 * Integers and reals are summed, strings are appended; any other type keeps its value.
	 */
	public String addValue(String arg) {
		// Example: type 2, value "7", arg "2.9": parseInt fails on "2.9", toInt falls back to
		// (int) 2.9 = 2, so the result is "9"; a yes/no value ignores arg.
		if (type == 2) return Integer.toString(toInt(value) + toInt(arg));
		// Double.toString writes whole sums with a fraction, so "1" plus "2" gives "3.0".
		if (type == 1) return Double.toString(toDouble(value) + toDouble(arg));
		if (type == 3) return value;
		return value + arg;
	}

	/**
	 * Integers and reals are subtracted; any other type keeps its value.
	 */
	public String subtractValue(String arg) {
		if (type == 2) return Integer.toString(toInt(value) - toInt(arg));
		if (type == 1) return Double.toString(toDouble(value) - toDouble(arg));
		return value;
	}

	public String add(String arg) {
		value = addValue(arg);
		return value;
	}

	public String subtract(String arg) {
		value = subtractValue(arg);
		return value;
	}

	public String multiply(String arg) {
		// Yes/no and string values are left as they are; only the current value is returned.
		if (type == 2) value = Integer.toString(toInt(value) * toInt(arg));
		else if (type == 1) value = Double.toString(toDouble(value) * toDouble(arg));
		return value;
	}

	// empty or unreadable text counts as 0
	private static double toDouble(String s) {
		try {
			// Trimming lets " 2.5 " parse; empty text throws NumberFormatException and null throws
			// NullPointerException, both caught as RuntimeException and read as 0.
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		try {
			// parseInt rejects "3.7" and numbers beyond int range; the fallback truncates the
			// double, so "3.7" gives 3 and "-3.7" gives -3.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return (int) toDouble(s);
		}
	}

	public int getType2() {
		return type;
	}

	public boolean isType(int type) {
		return this.type == type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Brings the value into the form of the type.
	 */
	public void normalize() {
		// Example: an integer "12.9" becomes "12"; a yes/no value becomes "true" only for "true"
		// in any case with spaces around it, so "yes" becomes "false".
		if (type == 2) value = Integer.toString(toInt(value));
		else if (type == 1) value = Double.toString(toDouble(value));
		else if (type == 3) value = Boolean.toString(value.trim().equalsIgnoreCase("true"));
	}

	public String getReference() {
		return name;
	}

	public String getKey() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The display name from TYPE_NAMES, or the empty string for a code outside 0 to 3.
	 */
	public String getType() {
		return typeNameOf(type);
	}

	public DocumentNode getParent() {
		return owner;
	}

	public void addChild(DocumentNode node) {
		// Only records the node as owner, replacing any earlier one; nothing is kept as a list of
		// children.
		owner = node;
	}

	/**
	 * Each kind returns a copy of its own class.
	 */
	public abstract Object clone();

	/**
	 * A null value keeps the default value. A single preset becomes the value.
	 */
	protected void init(String name, int type, String value, ArrayList presets) {
		this.name = name;
		this.type = type;
		if (value != null) {
			this.value = value;
		}
		// The caller's list is copied, so later changes to it leave this parameter alone; an empty
		// list leaves presets as they were, and exactly one preset overrides the given value.
		if (presets != null && presets.size() != 0) {
			this.presets = (ArrayList) presets.clone();
			if (this.presets.size() == 1) {
				this.value = (String) this.presets.get(0);
			}
		}
	}

	public void copyFrom(ParamBase p) {
		name = p.name;
		value = p.value;
		type = p.type;
		// Presets get a list copy of their own, while owner is shared with the source parameter.
		presets = p.presets == null ? null : (ArrayList) p.presets.clone();
		owner = p.owner;
		linked = p.linked;
		mandatory = p.mandatory;
		editable = p.editable;
		hidden = p.hidden;
		readOnly = p.readOnly;
		locked = p.locked;
		tabled = p.tabled;
		exportToPdm = p.exportToPdm;
		hasDefault = p.hasDefault;
		global = p.global;
		description = p.description;
		version = p.version;
	}

	/**
	 * Drops the reference parameter and the delete mark.
	 */
	public void reset() {
		description = null;
		editable = false;
	}

	public void removePreset(String preset) {
		if (presets != null) presets.remove(preset);
	}

	public void setPresets(ArrayList presets) {
		// Unlike init, a null list here throws NullPointerException and an empty list is kept.
		this.presets = (ArrayList) presets.clone();
	}

	public boolean isRequired() {
		return mandatory || hasDefault;
	}

	public ArrayList toLines() {
		ArrayList lines = new ArrayList();
		// Text fields are escaped before tagging and unescaped again by fromLines.
		lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(name), "<name>"));
		lines.add(TextToolsApp2.wrapInTag(type, "<type>"));
		lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(value), "<value>"));
		if (presets != null) {
			for (int i = 0; i < presets.size(); i++) {
				lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape((String) presets.get(i)), "<preset>"));
			}
		}
		if (description != null) {
			lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(description), "<description>"));
		}
		// version is not among the written fields, so fromLines leaves it as it was.
		lines.add(TextToolsApp2.wrapInTag(getFlags(), "<flags>"));
		return lines;
	}

	public void fromLines(ArrayList lines) {
		String line, s;
		for (int i = 0; i < lines.size(); i++) {
			line = (String) lines.get(i);
			// Lines without a tag value are skipped, as are lines whose tag matches none below.
			s = TextToolsApp2.extractTagValue(line);
			if (s == null) continue;
			// A non-numeric type or flags value makes Integer.parseInt throw
			// NumberFormatException.
			if (line.startsWith("<name>")) name = TextToolsApp2.unescapeXml(s);
			else if (line.startsWith("<type>")) type = Integer.parseInt(s);
			else if (line.startsWith("<value>")) value = TextToolsApp2.unescapeXml(s);
			else if (line.startsWith("<description>")) description = TextToolsApp2.unescapeXml(s);
			else if (line.startsWith("<flags>")) setFlags(Integer.parseInt(s));
			else if (line.startsWith("<preset>")) {
				// Presets are appended, so reading into a parameter that already has presets adds
				// to them.
				if (presets == null) presets = new ArrayList();
				presets.add(TextToolsApp2.unescapeXml(s));
			}
		}
	}

	// the flag fields as bits, in field order, for toLines and fromLines
	private int getFlags() {
		// Array index i becomes bit i; mandatory and hidden alone give 2 + 8 = 10.
		boolean[] b = { linked, mandatory, editable, hidden, readOnly, locked, tabled, exportToPdm, hasDefault, global };
		int flags = 0;
		for (int i = 0; i < b.length; i++) {
			if (b[i]) flags |= 1 << i;
		}
		return flags;
	}

	private void setFlags(int flags) {
		linked = (flags & 1) != 0;
		mandatory = (flags & 2) != 0;
		editable = (flags & 4) != 0;
		hidden = (flags & 8) != 0;
		readOnly = (flags & 16) != 0;
		locked = (flags & 32) != 0;
		tabled = (flags & 64) != 0;
		exportToPdm = (flags & 128) != 0;
		hasDefault = (flags & 256) != 0;
		global = (flags & 512) != 0;
	}

	/**
	 * Reads a params.itt type word or a type name from the parameter table; -1 if it is neither.
	 */
	public static int typeOf(String token) {
		// The index of the matching word is the type code, so both tables must keep the same
		// order; "Integer" gives 2, a null token matches nothing and gives -1.
		for (int i = 0; i < TYPE_WORDS.length; i++) {
			if (TYPE_WORDS[i].equalsIgnoreCase(token) || TYPE_NAMES[i].equalsIgnoreCase(token)) return i;
		}
		return -1;
	}

	public static String typeNameOf(int type) {
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
	}

	public static String[] typeNames() {
		// A copy, so callers cannot change the shared table.
		return TYPE_NAMES.clone();
	}
}
