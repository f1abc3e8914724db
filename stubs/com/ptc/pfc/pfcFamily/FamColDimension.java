// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamColDimension): a dimension column of a family table.
package com.ptc.pfc.pfcFamily;

public class FamColDimension extends FamilyTableColumn {
	public FamColDimension(String symbol) {
		super(FamilyColumnType.FAM_DIMENSION, symbol);
	}
}
