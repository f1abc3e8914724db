// Stand-in for the CAD system's Java API (com.ptc.cipjava.intseq): a sequence of ints; get throws on a bad index, also on an empty sequence.
package com.ptc.cipjava;

public class intseq extends Seq<Integer> {
	public static intseq create() throws jxthrowable {
		return new intseq();
	}
}
