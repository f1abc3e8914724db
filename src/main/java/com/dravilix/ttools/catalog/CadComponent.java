/*
 * Groups the instances of one element into a single row whose qty input is kept equal to the
 * number of instances in children3. Each row clones the model and component parameters.
 * rebuildParams refills entryList from the row's inputs plus entries taken from the first instance
 * or from the assembly. getName builds and caches the row id, and buildParamBlock and applyValues
 * write and read the row's parameters as tagged lines.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.ParamSchema;
import com.dravilix.ttools.param.TableParam;

import java.util.ArrayList;

public class CadComponent extends CadElement {

	public CadElement assembly = null;
	public boolean locked = false;
	public boolean selected = false;
	/**
	 * Suffixes of the instances: rebuildIds refills them in instance order, removeInstance removes
	 * one at a time and removeInstances empties the list.
	 */
	public ArrayList paramIds = new ArrayList();
	private ArrayList children3 = new ArrayList();
	
	public CadComponent() {
		paramList = TextToolsApp2.modelParamStore.copyModelParams(this);
		inputList = TextToolsApp2.defaultParams.copyCompParams(this);
		id = null;
	} 

	public CadComponent(CadAssembly asm) {
		this();
		parent = asm;		
	}

	/**
	 * A copy shares paramList and the index input with the template, while every other input is
	 * cloned and re-owned. Instances are cloned only when asClone is true; otherwise the copy
	 * starts with none.
	 */
	public CadComponent(CadComponent template, boolean asClone) {
		ArrayList params = null;
		TableParam p = null;
		parent = template.parent;
		assembly = template.assembly;
		id = template.id;
		flags = template.flags;
		name = template.name;
		paramList = template.paramList;
		params = new ArrayList();
		for (int i = 0; i < template.inputList.size(); i++) {
			p = (TableParam) template.inputList.get(i);
			if (!p.name.equals(ParamSchema.indexKey)) {
				p = (TableParam) p.clone();
				p.owner = this;
			}
			params.add(p);
		}
		inputList = params;
		if (asClone) {
			for (int i = 0; i < template.children3.size(); i++) {
				CadComponent2 instance = (CadComponent2) template.children3.get(i);
				children3.add(instance.clone());
			}
		}
		rebuildParams();
	}
	
	public ArrayList collectEntries() {
		ArrayList list = super.collectEntries();
		CadComponent2 c2 = null;
		if (hasFlag(16)) {
			c2 = (CadComponent2) children3.get(0);
			list.addAll(c2.collectEntries());
		}  
		return list;
	}
	
	public void addInstance(CadComponent2 c) {
		children3.add(c);
		TableParam param = (TableParam) findInput(ParamSchema.qtyKey);
		// Only the first instance into an empty row sets its name, assembly and flags. The add of
		// one is then overwritten by updateQty, which counts children3 after the new instance was
		// appended.
		if (Integer.parseInt(param.getValue()) == 0) {
			name = c.name;
			assembly = c.parent;
			flags = assembly.getFlags(); 
		}
		param.add("1");
		updateQty();
	}
	
	public void addInstances(ArrayList list) {
		children3.addAll(list);
		updateQty();
	}

	public void refresh() {
		CadComponent2 c2 = null;
		int size = children3.size();
		for (int i = 0; i < size; i++) {
			c2 = (CadComponent2) children3.get(i);
			c2.validate();
			// One flagged instance is enough to mark the whole row.
			if (c2.isFlagged()) markFlagged();
		}
		rebuildParams();
		if (assembly.hasFlag(16)) {
			TextToolsApp2.bulkParamStore.markUsedParams(this);
		}
	}
	
	public Object clone() {
		return new CadComponent(this, true);
	}

	public void removeInstance(CadComponent2 c) {
		TableParam qty = null;
		children3.remove(c);
		paramIds.remove(c.suffix);
		qty = (TableParam) findInput(ParamSchema.qtyKey);
		// updateQty overwrites this subtraction, so qty ends equal to the remaining instance
		// count.
		qty.subtract("1");
		updateQty();
	}
	
	public void removeInstances(ArrayList list) {
		children3.removeAll(list);
		paramIds.clear();
		updateQty();
	}
	
	public void resetIndex() {
		findInput(ParamSchema.indexKey).setValue(0);
		if (hasFlag(16)) {
			CadComponent2 c2 = (CadComponent2) children3.get(0);
			c2.resetIndex();
		}
	}
	
	public DocumentNode getChild(int i) {
		return (DocumentNode) children3.get(i);
	}
	
	public String getKey() {
		return "cadComps";
	}
	
	public ArrayList getChildren() {
		return children3;
	}
	
	public void rebuildIds() {
		paramIds.clear();
		CadComponent2 c2 = null;
		for (int i = 0; i < children3.size(); i++) {
			c2 = (CadComponent2) children3.get(i);
			paramIds.add(c2.suffix);
		}
	}
	
	public String getName() {
		if (id != null) return id;
		CadComponent2 c2 = (CadComponent2) children3.get(0);
		CadElement p = c2.parent;
		// The id is cached and built in parts: the parent type plus "$" when the parent has
		// FLAG_INSTANCE, then the first instance's parent name, then "$" and the suffix for a
		// flag-16 instance. Type "T", name "plate" and suffix "3" give "T$plate$3".
		id = parent.hasFlag(CadFlags.FLAG_INSTANCE) ? new StringBuffer().append(parent.getType()).append("$").toString() : "";
		id = new StringBuffer().append(id).append(p.getName()).toString();
		if (c2.hasFlag(16)) {
			id = new StringBuffer().append(id).append("$").append(c2.suffix).toString();
		}
		return id;
	}
	
	public String getIndexValue() {
		return findInput(ParamSchema.indexKey).getValue();
	}
	
	public ArrayList getOutputParams() {
		return entryList;
	}

	public ArrayList buildParamBlock() {
		String name2 = "";
		TableParam param = null;
		String paramName = "";
		ArrayList block = new ArrayList();
		ArrayList params = TextToolsApp2.defaultParams.paramNames;
		int count = params.size();
		for (int i = 0; i < count; i++) {
			paramName = (String) params.get(i);
			param = (TableParam) findInput(paramName);
			// Only the default parameter names are written, and empty ones are skipped. The id
			// line goes at the front only when at least one parameter was written, so an all-empty
			// row yields an empty list.
			if (param.isValueEmpty()) continue;
			block.add("<param>");
			block.addAll(param.toLines());
			block.add(TextToolsApp2.closingTag("<param>"));
		}
		if (block.size() > 0) {
			name2 = getName();
			name2 = TextToolsApp2.wrapStringInTag(name2, "<id>");
			block.add(0, name2);
		}
		return block;
	}
	
	public void applyValues(ArrayList lines) {
		TableParam param = null;
		String n = null, v = null;
		String str0 = "", value = "";
		int i2 = lines.size();
		for (int i = 0; i < i2; i++) {
			str0 = (String) lines.get(i);
			value = TextToolsApp2.extractTagValue(str0);
			if (str0.startsWith("<name>")) {
				n = value;
			}
			else if (str0.startsWith("<value>")) {
				v = value;
			}
			// A name and a value are applied together once both have been read, in either order,
			// and then both are cleared. Names with no matching input are ignored.
			if (n != null && v != null) {
				param = (TableParam) findInput(n);
				if (param != null) param.setValue(v);
				n = null;
				v = null;
			}
		}		
	}
	
	public int updateQty() {
		int value = 0;
		TableParam qty = (TableParam) findInput(ParamSchema.qtyKey);
		qty.setValue(Integer.toString(children3.size()));
		value = Integer.parseInt(qty.getValue()); 
		return value;
	}
	
	public void setChildren(ArrayList list) {
		children3 = list;
	}
	
	public void resetParams() {
		ParamBase param = null;
		String str = "";
		for (int i = 0; i < TextToolsApp2.defaultParams.paramNames.size(); i++) {
			str = (String) TextToolsApp2.defaultParams.paramNames.get(i);
			param = findInput(str);
			// Only names in paramNames are cleared.
			param.clearValue();
		}
	}
	
	public void rebuildParams() {
		ArrayList list = null;
		ParamBase param = null; 
		// Entries are rebuilt from scratch: inputs first, then the first instance's entries for a
		// flag-16 row or the assembly's entries otherwise.
		entryList.clear();
		entryList.addAll(inputList);
		if (hasFlag(16)) {
			CadElement c = (CadElement) children3.get(0);
			list = c.collectEntries();
		}
		else {
			list = assembly.collectEntries();
		}
		for (int i = 0; i < list.size(); i++) {
			param = (ParamBase) list.get(i);
			entryList.add(param);
		}
		updateQty();
	}
	
	public int addFlag(int value) {
		// The value is added only when none of its bits are set yet, so flags 2 with addFlag(16)
		// gives 18, and a repeat call leaves 18.
		if ((flags & value) == 0) {
			flags += value;
		}
		return flags;
	}
	
	public void setFlags(int value) {
		markFlagged();
		flags = value;
	}
	
	public int childCount() {
		return children3.size();
	}
}
