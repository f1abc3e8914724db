// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailVariantText): a variable text of a symbol instance.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;

public class DetailVariantText {
	private final String prompt;
	private final String value;

	DetailVariantText(String prompt, String value) {
		this.prompt = prompt;
		this.value = value;
	}

	public String GetPrompt() throws jxthrowable {
		return prompt;
	}

	public String GetValue() throws jxthrowable {
		return value;
	}
}
