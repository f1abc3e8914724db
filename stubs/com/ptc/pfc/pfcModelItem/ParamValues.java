// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParamValues): a sequence of ParamValue.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.Seq;

public class ParamValues extends Seq<ParamValue> {
}
