// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcFamily.FamilyMember): a member of a family table.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;

/** A model that may own a family table and may be an instance of a generic. */
public interface FamilyMember {
	/** The generic of an instance; null for a model that is no instance. */
	FamilyMember GetParent() throws jxthrowable;

	FamilyTableRows ListRows() throws jxthrowable;

	FamilyTableColumns ListColumns() throws jxthrowable;

	ParamValue GetCell(FamilyTableColumn column, FamilyTableRow row) throws jxthrowable;

	void SetCell(FamilyTableColumn column, FamilyTableRow row, ParamValue value) throws jxthrowable;

	void RemoveColumn(FamilyTableColumn column) throws jxthrowable;

	FamilyTableColumn CreateColumn(FamilyColumnType type, String symbol) throws jxthrowable;

	void AddColumn(FamilyTableColumn column, ParamValues values) throws jxthrowable;
}
