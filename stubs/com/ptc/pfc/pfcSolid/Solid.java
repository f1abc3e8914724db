// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSolid.Solid): a solid model (part or assembly) with its family table.
package com.ptc.pfc.pfcSolid;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFamily.FamColDimension;
import com.ptc.pfc.pfcFamily.FamColParam;
import com.ptc.pfc.pfcFamily.FamilyColumnType;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.pfcModelItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A part or an assembly: it owns a family table (columns and rows) and features. An instance made
 * from a row knows its generic, shares the generic's features, and takes its parameters from the
 * generic with the row's cells put over them.
 */
public abstract class Solid extends Model implements FamilyMember {
	private final Solid generic;
	private final ArrayList<FamilyTableColumn> columns = new ArrayList<FamilyTableColumn>();
	private final ArrayList<FamilyTableRow> rows = new ArrayList<FamilyTableRow>();
	private final ArrayList<Feature> features;
	private final HashMap<FamilyTableRow, Solid> instances = new HashMap<FamilyTableRow, Solid>();

	protected Solid(String fileName, ModelType type, Solid generic) {
		super(fileName, type);
		this.generic = generic;
		this.features = (generic == null) ? new ArrayList<Feature>() : generic.features;
	}

	/** Makes the model of an instance of this generic. */
	protected abstract Solid newInstance(String instanceName);

	public String GetGenericName() throws jxthrowable {
		return (generic == null) ? null : generic.instanceName;
	}

	public FamilyMember GetParent() throws jxthrowable {
		return generic;
	}

	public FamilyTableRows ListRows() throws jxthrowable {
		FamilyTableRows result = FamilyTableRows.create();
		result.items().addAll(rows);
		return result;
	}

	public FamilyTableColumns ListColumns() throws jxthrowable {
		FamilyTableColumns result = FamilyTableColumns.create();
		result.items().addAll(columns);
		return result;
	}

	/** A cell left empty holds the generic's value of a parameter column; other empty cells throw. */
	public ParamValue GetCell(FamilyTableColumn column, FamilyTableRow row) throws jxthrowable {
		check(column, row);
		ParamValue value = row.cell(column);
		if (value != null) {
			return value.copy();
		}
		if (column instanceof FamColParam) {
			return ((FamColParam) column).GetRefParam().GetValue();
		}
		throw new jxthrowable("cell " + column.symbol() + " of " + row.name() + " holds no value");
	}

	public void SetCell(FamilyTableColumn column, FamilyTableRow row, ParamValue value) throws jxthrowable {
		check(column, row);
		row.setCell(column, value);
	}

	public void RemoveColumn(FamilyTableColumn column) throws jxthrowable {
		check(column, null);
		columns.remove(column);
		for (FamilyTableRow row : rows) {
			row.setCell(column, null);
		}
	}

	/** A parameter column names the parameter of this model with that symbol, or a new one. */
	public FamilyTableColumn CreateColumn(FamilyColumnType type, String symbol) throws jxthrowable {
		if (symbol == null || symbol.length() == 0) {
			throw new jxthrowable("column has no symbol");
		}
		if (type == FamilyColumnType.FAM_USER_PARAM || type == FamilyColumnType.FAM_SYSTEM_PARAM) {
			Parameter param = params().find(symbol);
			if (param == null) {
				param = Parameter.detached(symbol, pfcModelItem.CreateStringParamValue(""));
			}
			return new FamColParam(type, symbol, param);
		}
		if (type == FamilyColumnType.FAM_DIMENSION) {
			return new FamColDimension(symbol);
		}
		return new FamilyTableColumn(type, symbol);
	}

	/** The values, when given, go into the rows' cells in row order. */
	public void AddColumn(FamilyTableColumn column, ParamValues values) throws jxthrowable {
		for (FamilyTableColumn c : columns) {
			if (c == column || c.symbol().equalsIgnoreCase(column.symbol())) {
				throw new jxthrowable("column " + column.symbol() + " exists");
			}
		}
		columns.add(column);
		if (values != null) {
			for (int i = 0; i < rows.size() && i < values.getarraysize(); i++) {
				rows.get(i).setCell(column, values.get(i));
			}
		}
	}

	public Features ListFeaturesByType(Boolean visibleOnly, FeatureType type) throws jxthrowable {
		Features result = Features.create();
		for (Feature f : features) {
			if (f.type() == type) {
				result.append(f);
			}
		}
		return result;
	}

	/** The instance of one of this model's rows, made on first use and brought up to date with the row. */
	public Model instance(FamilyTableRow row) throws jxthrowable {
		check(null, row);
		Solid result = instances.get(row);
		if (result == null) {
			result = newInstance(row.name());
			instances.put(row, result);
		}
		for (Parameter p : params().list().items()) {
			put(result, p.GetName(), p.GetValue()).SetIsDesignated(p.GetIsDesignated());
		}
		for (FamilyTableColumn c : columns) {
			ParamValue value = row.cell(c);
			if (c instanceof FamColParam && value != null) {
				put(result, ((FamColParam) c).GetRefParam().GetName(), value);
			}
		}
		return result;
	}

	/** The stand-in's own access: adds a column, a row, a feature. */
	public void addColumn(FamilyTableColumn column) {
		columns.add(column);
	}

	public FamilyTableRow addRow(String instanceName, boolean locked) {
		FamilyTableRow row = new FamilyTableRow(this, instanceName, locked);
		rows.add(row);
		return row;
	}

	public FamilyTableRow findRow(String instanceName) {
		for (FamilyTableRow row : rows) {
			if (row.name().equalsIgnoreCase(instanceName)) {
				return row;
			}
		}
		return null;
	}

	public FamilyTableColumn findColumn(String symbol) {
		for (FamilyTableColumn c : columns) {
			if (c.symbol().equalsIgnoreCase(symbol)) {
				return c;
			}
		}
		return null;
	}

	public ArrayList<Feature> features() {
		return features;
	}

	private static Parameter put(Solid model, String name, ParamValue value) throws jxthrowable {
		Parameter p = model.params().find(name);
		if (p == null) {
			return model.params().create(name, value);
		}
		p.SetValue(value);
		return p;
	}

	private void check(FamilyTableColumn column, FamilyTableRow row) throws jxthrowable {
		if (column != null && !columns.contains(column)) {
			throw new jxthrowable("column is not in the table of " + fileName);
		}
		if (row != null && !rows.contains(row)) {
			throw new jxthrowable("row is not in the table of " + fileName);
		}
	}
}
