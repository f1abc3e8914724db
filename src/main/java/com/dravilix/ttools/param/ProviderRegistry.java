/*
 * Keeps one shared ordered list of ParamSet providers. findParam returns the first ClassParam that
 * any provider, in registration order, finds for the name. findProvider matches provider names
 * exactly, including case. markUsedParams merges the matching provider into a component and marks
 * linked entries on its children.
 */
package com.dravilix.ttools.param;

import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;

import java.util.ArrayList;

public class ProviderRegistry {
	private ArrayList providers;
	public static final ProviderRegistry instance = new ProviderRegistry();

	private ProviderRegistry() {
		providers = new ArrayList();
	}

	public ParamBase findParam(String name) {
		ParamSet p = null;
		ClassParam p1 = null;
		for (int i = 0; i < providers.size(); i++) {
			p = (ParamSet) providers.get(i);
			p1 = p.findCParam(name);
			if (p1 != null) {
				return p1;
			}
			continue;
		}
		return null;
	}

	public void addProvider(ParamSet prov) {
		providers.add(prov);
	}

	public ParamSet findProvider(String key) {
		ParamSet p = null;
		for (int i = 0; i < providers.size(); i++) {
			p = (ParamSet) providers.get(i);
			if (key.equals(p.name)) {
				return p;
			}
			continue;
		}
		return null;
	}

	public void markUsedParams(CadComponent b) {
		CadComponent2 cb = null;
		ParamBase p = null;
		ParamBase p1 = null;
		String name = "";
		ArrayList al = null;
		ArrayList clist = null;

		name = b.name;
		// The component name must contain "$". The part before the first "$" names the provider,
		// so "Bolt$3" looks up "Bolt". A name without "$" throws StringIndexOutOfBoundsException.
		name = name.substring(0, name.indexOf("$"));
		ParamSet prov = findProvider(name);
		if (prov != null) {
			prov.mergeInto(b);
		}

		// Each child entry whose name equals, ignoring case, any parameter name in the assembly's
		// list gets linked set to true. Nothing ever sets linked back to false.
		clist = (ArrayList) b.assembly.paramList.clone();
		p = null;
		p1 = null;
		int childCount = b.childCount();
		for (int i = 0; i < childCount; i++) {
			cb = (CadComponent2) b.getChild(i);
			name = "";
			al = cb.entryList;
			for (int j = 0; j < clist.size(); j++) {
				p = (ParamBase) clist.get(j);
				name = p.name;
				for (int k = al.size() - 1; k >= 0; k--) {
					p1 = (ParamBase) al.get(k);
					if (p1.name.equalsIgnoreCase(name)) {
						p1.linked = true;
					}
				}
			}
		}
	}
}
