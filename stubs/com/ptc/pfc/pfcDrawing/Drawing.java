// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDrawing.Drawing): a drawing.
package com.ptc.pfc.pfcDrawing;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcDetail.DetailCreateInstructions;
import com.ptc.pfc.pfcDetail.DetailItem;
import com.ptc.pfc.pfcDetail.DetailItems;
import com.ptc.pfc.pfcDetail.DetailSymbolDefItem;
import com.ptc.pfc.pfcDetail.DetailSymbolInstInstructions;
import com.ptc.pfc.pfcDetail.DetailSymbolInstItem;
import com.ptc.pfc.pfcDetail.DetailType;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;

import java.util.ArrayList;

/**
 * A drawing: the models it shows, its sheets, the symbol definitions it holds and the symbol
 * instances placed on its sheets.
 */
public class Drawing extends Model {
	private final ArrayList<Model> models = new ArrayList<Model>();
	private final ArrayList<DetailSymbolDefItem> symbolDefs = new ArrayList<DetailSymbolDefItem>();
	private final ArrayList<DetailItem> items = new ArrayList<DetailItem>();
	private final int sheets;
	private int currentSheet = 1;
	private int nextId = 1;

	public Drawing(String fileName, int sheets) {
		super(fileName, ModelType.MDL_DRAWING);
		this.sheets = Math.max(sheets, 1);
	}

	public Models ListModels() throws jxthrowable {
		Models result = Models.create();
		result.items().addAll(models);
		return result;
	}

	/** Only definitions that the drawing holds are found; a missing one throws. */
	public DetailSymbolDefItem RetrieveSymbolDefinition(String name, String path, Integer version, Boolean update)
			throws jxthrowable {
		for (DetailSymbolDefItem def : symbolDefs) {
			if (def.name().equalsIgnoreCase(name)) {
				return def;
			}
		}
		throw new jxthrowable("no symbol definition " + name + " in " + fileName);
	}

	public int GetNumberOfSheets() throws jxthrowable {
		return sheets;
	}

	public int GetCurrentSheetNumber() throws jxthrowable {
		return currentSheet;
	}

	public void SetCurrentSheetNumber(int sheet) throws jxthrowable {
		if (sheet < 1 || sheet > sheets) {
			throw new jxthrowable("no sheet " + sheet);
		}
		currentSheet = sheet;
	}

	/** The symbol instances of one sheet (of all sheets for null); null when there are none. */
	public DetailItems ListDetailItems(DetailType type, Integer sheet) throws jxthrowable {
		DetailItems result = DetailItems.create();
		for (DetailItem item : items) {
			if (type == DetailType.DETAIL_SYM_INSTANCE && item instanceof DetailSymbolInstItem
					&& (sheet == null || ((DetailSymbolInstItem) item).sheet() == sheet.intValue())) {
				result.append(item);
			}
		}
		return (result.getarraysize() == 0) ? null : result;
	}

	/** Places a symbol instance on the current sheet. */
	public DetailItem CreateDetailItem(DetailCreateInstructions instructions) throws jxthrowable {
		if (!(instructions instanceof DetailSymbolInstInstructions)) {
			throw new jxthrowable("only symbol instances can be created");
		}
		DetailSymbolInstInstructions symbolInstructions = (DetailSymbolInstInstructions) instructions;
		if (!symbolDefs.contains(symbolInstructions.GetSymbolDef())) {
			throw new jxthrowable("symbol definition is not in " + fileName);
		}
		DetailSymbolInstItem item = new DetailSymbolInstItem(this, nextId++, currentSheet, symbolInstructions);
		items.add(item);
		return item;
	}

	public void Regenerate() throws jxthrowable {
	}

	/** The stand-in's own access. */
	public void addModel(Model model) {
		models.add(model);
	}

	public DetailSymbolDefItem addSymbolDef(String name, String fullPath) {
		DetailSymbolDefItem def = new DetailSymbolDefItem(nextId++, name, fullPath);
		symbolDefs.add(def);
		return def;
	}

	public ArrayList<DetailItem> items() {
		return items;
	}

	public void removeItem(DetailItem item) {
		items.remove(item);
	}
}
