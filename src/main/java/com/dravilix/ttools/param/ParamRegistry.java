/*
 * Holds one shared set of ModelParam templates, plus name sets and maps that drive how a
 * document's parameters are completed and flagged. Registration methods store names upper-cased,
 * and lookups in the template list compare names ignoring case. The sets and maps must be filled
 * before syncWithDocument, which reads all of them. It first copies missing templates into the
 * document, then adjusts values, link, edit, export and mandatory flags on each entry.
 */
package com.dravilix.ttools.param;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ParamRegistry {
	public static final ParamRegistry instance = new ParamRegistry();
	private ArrayList params;
	private HashMap cacheMap;
	private HashMap choiceMap;
	private HashMap aliasMap;
	private Set deleteNames;
	private Set pdmNames;
	private Set uniqueNames;
	public ModelParam currentParam = null;
	public CadElement currentElement = null;

	private ParamRegistry() {
		params = new ArrayList();
		cacheMap = new HashMap();
		choiceMap = new HashMap();
		aliasMap = new HashMap();
		deleteNames = new HashSet();
		pdmNames = new HashSet();
		uniqueNames = new HashSet();
	}

	public ArrayList getParamNames() {
		ArrayList list = new ArrayList();
		ModelParam p = null;
		for (int i = 0; i < this.params.size(); i++) {
			p = (ModelParam) this.params.get(i);
			list.add(p.name);
		}
		return list;
	}

	public ArrayList getParamNameList() {
		ArrayList list = new ArrayList();
		ModelParam p = null;
		for (int i = 0; i < this.params.size(); i++) {
			p = (ModelParam) this.params.get(i);
			list.add(p.name);
		}
		return list;
	}

	public ArrayList getReferences() {
		ArrayList list = new ArrayList();
		ModelParam p = null;
		for (int i = 0; i < this.params.size(); i++) {
			p = (ModelParam) this.params.get(i);
			list.add(p.getReference());
		}
		return list;
	}

	/**
	 * Returns a clone of the first template whose name matches ignoring case, so the caller can
	 * change it without touching the registry. Returns null when no name matches.
	 */
	public ModelParam findParam(String name) {
		ModelParam p = null;
		ModelParam p0 = null;
		for (int i = 0; i < this.params.size(); i++) {
			p0 = (ModelParam) this.params.get(i);
			if (p0.name.equalsIgnoreCase(name)) {
				p = (ModelParam) p0.clone();
				break;
			}
		}
		return p;
	}

	public boolean hasParam(String name) {
		ModelParam p = null;
		for (int i = 0; i < this.params.size(); i++) {
			p = (ModelParam) this.params.get(i);
			if (p.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike findParam, this returns the stored template itself, so changes to it affect the
	 * registry.
	 */
	public ParamBase findParamItem(String name) {
		ParamBase p = null;
		for (int i = 0; i < this.params.size(); i++) {
			p = (ParamBase) this.params.get(i);
			if (p.name.equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Matching relies on names having been upper-cased when added through addPdmName.
	 */
	public boolean isPdmName(String name) {
		return pdmNames.contains(name.toUpperCase());
	}

	/**
	 * An empty presets list is stored as null. Templates added here are read-only.
	 */
	public void addParam(String name, int type, ArrayList presets) {
		if (presets != null && presets.size() == 0) {
			presets = null;
		}
		ModelParam p = new ModelParam(name, type, null, presets);
		p.readOnly = true;
		this.params.add(p);
	}

	public void setCurrent(CadElement element) {
		currentElement = element;
	}

	/**
	 * Replaces any earlier choices for the same alias, ignoring case. putChoices below does the
	 * same.
	 */
	public void setChoices(String alias, ArrayList choices) {
		choiceMap.put(alias.toUpperCase(), choices);
	}

	public void putChoices(String alias, ArrayList choices) {
		choiceMap.put(alias.toUpperCase(), choices);
	}

	/**
	 * Besides the alias mapping, the first token of the alias split on "." is added to
	 * deleteNames. syncWithDocument later makes a parameter with that name editable.
	 */
	public void addQualifiedAlias(String alias, String name) {
		addAlias(alias, name);
		ArrayList elems = TextToolsApp2.tokenize(alias, ".");
		String s = (String) elems.get(0);
		deleteNames.add(s.toUpperCase());
	}

	/**
	 * Only the alias key is upper-cased. The target name is stored as given, and syncWithDocument
	 * compares targets ignoring case.
	 */
	public void addAlias(String alias, String name) {
		aliasMap.put(alias.toUpperCase(), name);
	}

	public void addDeleteName(String name) {
		deleteNames.add(name.toUpperCase());
	}

	public void addPdmName(String name) {
		pdmNames.add(name.toUpperCase());
	}

	public void addUniqueName(String name) {
		uniqueNames.add(name.toUpperCase());
	}

	/**
	 * Синхронизация параметров документа с реестром
	 */
	public void syncWithDocument(CadElement doc) {
		String name1 = null;
		String name3 = null;
		String name1n = null;
		boolean lck = doc.hasFlag(CadFlags.FLAG_INSTANCE);
		ModelParam p;
		ModelParam p1;
		ModelParam p3;

		// First pass: every template is cloned, so the registry's copy is never put into the
		// document. A template the document already has only passes its presets on as a cloned
		// list.
		for (int i = 0; i < params.size(); i++) {
			p = (ModelParam) params.get(i);
			p = (ModelParam) p.clone();
			doc.updateParamRefs(p);
			boolean ok = true;
			if ((ModelParam) doc.findParam(p.name) != null) {
				p1 = (ModelParam) doc.findEntryAny(p.name);
				if (p.presets != null) {
					p1.presets = (ArrayList) p.presets.clone();
				}
				continue;
			}

			// For an instance document, a missing template is added only if a tabled, non-editable
			// entry has an alias to the template's name. That entry's value is copied in. Without
			// such a match the template is skipped.
			if (lck) {
				ok = false;
				p3 = null;
				for (int i1 = 0; i1 < doc.entryList.size(); i1++) {
					p3 = (ModelParam) doc.entryList.get(i1);
					if (!p3.tabled || p3.editable) {
						continue;
					}
					name1n = p3.name;
					String aliasName = (String) aliasMap.get(name1n
							.toUpperCase());
					if (aliasName != null) {
						if (doc.findParam(aliasName) != null && aliasName.equalsIgnoreCase(p.name)) {
							p.setValue(p3.getValue());
							ok = true;
							break;
						}
					}
				}
				if (!ok) {
					continue;
				}
			}
			p.tabled = lck;
			doc.addCopy(p);
			doc.markFlagged();
		}
		// Second pass covers every document entry, including those added in the first pass.
		for (ModelParam param : (ArrayList<ModelParam>) doc.entryList) {
			name1 = param.name.toUpperCase();
			// Without presets, the entry's value is copied from the document parameter named by an
			// alias key that points to this entry. HashMap order is not fixed, so when several
			// aliases match, which one wins is not fixed either.
			if (param.presets == null) {
				for (Iterator it = aliasMap.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					name1n = (String) entry.getValue();
					if (name1n.equalsIgnoreCase(name1)) {
						name3 = (String) entry.getKey();
						if (name3 == null) {
							continue;
						}
						p1 = (ModelParam) doc.findParam(name3);
						if (p1 == null) {
							continue;
						}
						param.setValue(p1.getValue());
						break;
					}
				}
			} else {
				// With presets, for each preset value v, aliases pointing to NAME.v are checked.
				// Their key is split at the first "." into a parameter name and a value. For
				// example, key "GRADE.S235" mapped to "MATERIAL.STEEL" sets MATERIAL to STEEL when
				// GRADE's value equals "s235" ignoring case. break leaves only the alias loop, so
				// a later matching preset overwrites an earlier one. A matching key without "."
				// throws StringIndexOutOfBoundsException.
				for (int i1 = 0; i1 < param.presets.size(); i1++) {
					String pValue = (String) param.presets.get(i1);
					name3 = name1 + "." + pValue;
					for (Iterator it = aliasMap.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						name1n = (String) entry.getValue();
						if (!name1n.equalsIgnoreCase(name3)) {
							continue;
						}
						name1n = (String) entry.getKey();
						if (name1n == null) {
							continue;
						}
						String pName = name1n.substring(0, name1n.indexOf('.'));
						String keyValue = name1n.substring(name1n.indexOf('.') + 1);
						p1 = (ModelParam) doc.findParam(pName);
						if (p1 != null) {
							if (p1.getValue().equalsIgnoreCase(keyValue)) {
								param.setValue(pValue);
								break;
							}
							continue;
						}
					}
				}
			}
			param.linked = choiceMap.containsKey(name1);
			// editable is only ever switched on here, never off.
			if (!param.editable) {
				param.editable = deleteNames.contains(name1);
			}
			param.global = uniqueNames.contains(name1);
			if (doc.hasFlag(CadFlags.FLAG_DRAWING) && param.hidden && !param.locked
					&& !TextToolsApp2.drwParamsCreate) {
				param.editable = true;
			} else if ((doc.hasFlag(CadFlags.FLAG_ASSEMBLY) || doc
					.hasFlag(CadFlags.FLAG_PART))
					&& param.hidden
					&& !param.locked
					&& !TextToolsApp2.mdlParamsCreate) {
				param.editable = true;
			}
			if (doc.hasFlag(16) && param.hidden && !param.locked
					&& !TextToolsApp2.bulkParamsCreate) {
				param.editable = true;
			}
			// Editable entries are left out of the export, mandatory and default updates below.
			if (param.editable) {
				continue;
			}
			if (!doc.getKey().equals("cadComp")) {
				param.exportToPdm = pdmNames.contains(name1);
			} else {
				param.exportToPdm = false;
			}
			p1 = (ModelParam) doc.findParam(param.name);
			if (p1 == null) {
				continue;
			}
			// mandatory is set when the entry's value differs from the value of the document
			// parameter found under the same name.
			param.mandatory = !p1.getValue().equals(param.getValue());
			if (!param.tabled) {
				param.hasDefault = p1.exportToPdm != param.exportToPdm;
			}
			if (param.isRequired()) {
				doc.markFlagged();
			}
		}
	}
}
