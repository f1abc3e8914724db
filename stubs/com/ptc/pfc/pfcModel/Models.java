// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModel.Models): a sequence of Model.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.Seq;
import com.ptc.cipjava.jxthrowable;

public class Models extends Seq<Model> {
	public static Models create() throws jxthrowable {
		return new Models();
	}
}
