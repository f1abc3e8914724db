/*
 * Holds the template parameters in three lists: model parameters, component parameters and extra
 * parameters. init fills them and must run before any copy, build or find call, since the lists
 * stay null until then. copyModelParams and copyCompParams clone the templates for one node and
 * set it as owner. buildParamList collects references in model, component, extra order, and
 * findParam returns a clone of the first template whose name matches.
 */
package com.dravilix.ttools.param;

import com.dravilix.ttools.catalog.CadNode;
import com.dravilix.ttools.catalog.IdGenerator;

import java.util.ArrayList;

public class ParamSchema {
	public static final ParamSchema instance = new ParamSchema();
	private ArrayList modelParams;
	private ArrayList compParams;
	private ArrayList extraParams;
	/**
	 * Only note, format and zones are added here; qty and index are not.
	 */
	public ArrayList paramNames;
	//own parameters for text tools 
	public static final String indexKey = "index";
	public static final String modelNameKey = "modelname";
	public static final String modelTypeKey = "modeltype";
	public static final String qtyKey = "qty";
	public static final String cpageKey = "&t.cpage";
	public static final String pagesKey = "&t.pages";
	/**
	 * A standalone index template set to 1, separate from the index entry added to compParams.
	 */
	public TableParam indexParam;
	
	private ParamSchema() { }
	
	public void init() {
		TableParam param = null;
		modelParams = new ArrayList();
		compParams = new ArrayList();
		extraParams = new ArrayList();
		paramNames = new ArrayList();
		indexParam = new TableParam();
		indexParam.name = indexKey;
		indexParam.type = 2;
		indexParam.setValue(1);
		//предопределенные параметры таблицы
		param = new TableParam();
		param.name = "note";
		param.type = 0;
		compParams.add(param);
		paramNames.add(param.name);
		
		param = new TableParam();
		param.name = "format";
		param.type = 0;
		compParams.add(param);
		paramNames.add(param.name);
		
		param = new TableParam();
		param.name = "zones";
		param.type = 0;
		compParams.add(param);
		paramNames.add(param.name);
		
		// qty is linked, starts at 0 and, like index, is kept out of paramNames.
		param = new TableParam();
		param.name = qtyKey;
		param.type = 2;
		param.linked = true;
		compParams.add(param);
		param.setValue(0);

		//служебные параметры
		param = new TableParam();
		param.name = "pages";
		param.value = "0";
		param.type = 0;
		extraParams.add(param);
		param = new TableParam();
		param.name = "cpage";
		param.type = 0;
		extraParams.add(param);
		param.clearValue();
		
		// Added last, so copied component inputs come in the order note, format, zones, qty,
		// index.
		param = new TableParam();
		param.name = indexKey;
		param.type = 2;
		param.setValue(1);
		compParams.add(param);
		
		//параметры модели
		param = new TableParam();
		param.name = modelNameKey;
		param.type = 0;
		param.linked = true;
		modelParams.add(param);
		param = new TableParam();
		param.name = modelTypeKey;
		param.type = 2;
		param.linked = true;
		param.setValue(0);
		modelParams.add(param);
		// The presets list is attached after the value is set, and it holds six labels.
		param.presets = new ArrayList();
		
		param.presets.add("Сборка");
		param.presets.add("Деталь");
		param.presets.add("Мастер");
		param.presets.add("Бланк");
		param.presets.add("Компонент");
		param.presets.add("Исполнение");
		
		// Adds 40 extras after pages and cpage, interleaved as s0, i0, d0, b0, s1 and so on, for
		// 42 entries in all.
		for (int i = 0; i < 10; i++) {
			param = new TableParam();
			param.name = new StringBuffer("s").append(i).toString();
			param.type = 0;
			extraParams.add(param);
			param = new TableParam();
			param.name = new StringBuffer("i").append(i).toString();
			param.type = 2;
			extraParams.add(param);
			param.setValue(0);
			param = new TableParam();
			param.name = new StringBuffer("d").append(i).toString();
			param.value = "0";
			param.type = 1;
			extraParams.add(param);
			param = new TableParam();
			param.name = new StringBuffer("b").append(i).toString();
			param.value = "false";
			param.type = 3;
			extraParams.add(param);
		}
		
	}
	
	public ArrayList getExtraParams() {
		return extraParams;
	}

	public ArrayList copyModelParams(CadNode node) {
		ArrayList ret = new ArrayList();
		TableParam param = null;
		String str = "";
		for (int i = 0; i < modelParams.size(); i++) {
			param = (TableParam) ((TableParam) modelParams.get(i)).clone();
			param.owner = node;
			if (param.name.equals(modelNameKey)) {
				// The model name is the node name lowercased, with each occurrence of the
				// separator's first character replaced by '.'. The model type takes the node's
				// flags.
				str = node.name.toLowerCase().replace(IdGenerator.separator.charAt(0) , '.');
				param.setValue(str);
			}
			else if (param.name.equals(modelTypeKey)) {
				param.setValue(node.getFlags());
			}
			ret.add(param);
		}
		return ret;
	}

	public ArrayList copyCompParams(CadNode node) {
		ArrayList ret = new ArrayList();
		TableParam param = null;
		for (int i = 0; i < compParams.size(); i++) {
			param = (TableParam) ((TableParam) compParams.get(i)).clone();
			param.owner = node;
			ret.add(param);
		}
		return ret;
	}

	public ArrayList buildParamList() {
		ArrayList ret = new ArrayList();
		TableParam param = null;
		RefDocParam param3 = null;
		String str = "";
		for (int i = 0; i < modelParams.size(); i++) {
			param = (TableParam) modelParams.get(i);
			ret.add(param.getReference());
		}
		for (int i = 0; i < compParams.size(); i++) {
			param = (TableParam) compParams.get(i);
			str = param.getKey();
			// A "tParam" adds its reference, a "refDoc" adds its attribute names followed by its
			// reference, and any other key adds nothing.
			if (str.equals("tParam")) {
				ret.add(param.getReference());
			}
			else if (str.equals("refDoc")) {
				param3 = (RefDocParam) param;
				ret.addAll(param3.getAttributeNames());
				ret.add(param3.getReference());
			}
		}
		for (int i = 0; i < extraParams.size(); i++) {
			param = (TableParam) extraParams.get(i);
			ret.add(param.getReference());
		}
		return ret;
	}
	
	public ParamBase findParam(String name) {
		ParamBase param = null;
		ParamBase param2 = null;
		String str = "";
		// Model parameters are searched first, then extras, then component parameters, each by
		// case-insensitive name, and the first match is returned as a clone.
		for (int i = 0; i < modelParams.size(); i++) {
			param = (ParamBase) modelParams.get(i);
			if (param.name.equalsIgnoreCase(name)) {
				param2 = (TableParam) ((TableParam) param).clone();
			}
			if (param2 != null) return param2; 
		}
		for (int i = 0; i < extraParams.size(); i++) {
			param = (ParamBase) extraParams.get(i);
			if (param.name.equalsIgnoreCase(name)) {
				param2 = (TableParam) ((TableParam) param).clone();
			}
			if (param2 != null) return param2; 
		}
		for (int i = 0; i < compParams.size(); i++) {
			param = (ParamBase) compParams.get(i);
			str = param.getKey();
			if (str.equals("tParam") && param.name.equalsIgnoreCase(name)) {
				param2 = (TableParam) ((TableParam) param).clone();
			}
			else if (str.equals("refDoc") && name.startsWith("refdoc")) {
				param2 = (RefDocParam) ((RefDocParam) param).clone();
			}
			if (param2 != null) return param2; 
		}
		// Reaching here means nothing matched, so the result is null.
		return param2;
	}
}
