// Stand-in for the CAD system's Java API (com.ptc.cipjava.stringseq): a sequence of strings.
package com.ptc.cipjava;

public class stringseq extends Seq<String> {
	public static stringseq create() throws jxthrowable {
		return new stringseq();
	}
}
