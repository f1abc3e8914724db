// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailCreateInstructions): what a drawing creates a detail item from.
package com.ptc.pfc.pfcDetail;

public abstract class DetailCreateInstructions {
}
