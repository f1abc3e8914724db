/*
 * A TableParam of kind "refDoc" with type 0. It answers the attributes "format", "content" and
 * "name" by case-insensitive name and returns null for any other. clone copies only these three
 * fields. Within this class only clone assigns format2 and content.
 */
package com.dravilix.ttools.param;

import java.util.ArrayList;

public class RefDocParam extends TableParam {
	private String format2 = "";
	private String content = "";

	public RefDocParam() {
		this.kind = "refDoc";
		this.type = 0;
	}

	public String getAttribute(String name) {
		String res = null;
		if (name.equalsIgnoreCase("format")) {
			res = this.format2;
		} else if (name.equalsIgnoreCase("content")) {
			res = this.content;
		} else if (name.equalsIgnoreCase("name")) {
			res = this.name;
		}
		return res;
	}

	public Object clone() {
		RefDocParam p = new RefDocParam();
		p.content = this.content;
		p.format2 = this.format2;
		p.name = this.name;
		return p;
	}

	public ArrayList getAttributeNames() {
		ArrayList list = new ArrayList();
		list.add("&t.refdoc.name");
		list.add("&t.refdoc.format");
		list.add("&t.refdoc.content");
		return list;
	}

	public String getReference() {
		return "&t.refdoc";
	}
}
