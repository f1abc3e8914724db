/*
 * A typed, named message with string params, written as one line joined by IdGenerator.separator.
 * Example: type A, name B and params [c] with separator ";" serialize to "A;B;c".
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.catalog.IdGenerator;

import java.util.ArrayList;

public class TextMessage {
	public String type = "";
	public String name = "??";
	public ArrayList params = new ArrayList();
	
	public String serialize() {
		String txt = type + IdGenerator.separator + name;
		for (int i = 0; i < params.size(); i ++) {
			txt += IdGenerator.separator + (String)params.get(i);
		}		
		return txt;
	}
	
	/**
	 * Consumes the caller's list: the first two tokens become type and name, and the rest are
	 * appended to params without clearing earlier entries.
	 */
	public void parse(ArrayList tokens) {
		type = (String)tokens.remove(0);
		name = (String)tokens.remove(0);
		params.addAll(tokens);
	}
}
