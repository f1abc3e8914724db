/*
 * Builds a bill-of-materials view over a CAD element in a mode of TABLE when the root has
 * children, ASSY for a single assembly, or PART for a part, where only items are kept. The
 * constructor stages components per assembly, expanding selected subassemblies recursively with
 * path-prefixed instance suffixes. It then re-keys them into entriesByKey and keeps one row per
 * distinct instance name. Lookups join an item name and a row name with SEPARATOR. prune,
 * removeMatching, removeCollected and releaseCollected trim or reconcile entries, using
 * IdGenerator.collected as a key set shared between trees.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class BomTree implements com.dravilix.ttools.DocumentNode {
	
	public static final String TYPE_TABLE="TABLE";
	public static final String TYPE_ASSY ="ASSY";
	public static final String TYPE_PART ="PART"; 
	public static final String SEPARATOR = "$";
	
	public ArrayList items=new ArrayList();
	public ArrayList rows=new ArrayList();
	/**
	 * Maps item-name$row-name keys to components; null in PART mode.
	 */
	public HashMap entriesByKey=new HashMap();
	/**
	 * Staging map used during construction, keyed by assembly name, "$" and component name;
	 * cleared once its values are registered.
	 */
	private HashMap newEntries=new HashMap();
	/**
	 * Names already present in rows, so each instance name is listed once.
	 */
	private HashSet rowKeys=new HashSet();
	public int count=0;
	/**
	 * When set, prune collapses a table to its unique entries, and getItems, iterator and setItems
	 * work on rows.
	 */
	public boolean flatten=false;
	public CadElement root=null;
	
	private String mode="";

    
    /**
     * The copy gets its own shallow copy of the entry map, so adding or removing keys in one tree
     * leaves the other's keys alone; the component objects stay shared.
     */
    public Object clone(){
    	BomTree o = new BomTree(this);
    	if(entriesByKey!=null)
    		o.entriesByKey=(HashMap)entriesByKey.clone();
    	return o;
    }
    
    /**
     * Shares root and copies the rows and items lists shallowly for TABLE or ASSY; entriesByKey
     * stays a new empty map unless clone replaces it.
     */
    public BomTree(BomTree n){
    	root=n.root;
    	mode=n.mode;
    	flatten=n.flatten;
    	if(isMode(TYPE_TABLE)||isMode(TYPE_ASSY)){
    		rows=(ArrayList)n.rows.clone();
    		items=(ArrayList)n.items.clone();
    	} else if(isMode(TYPE_PART)){
    		entriesByKey=null;
    		rows=null;
    		rowKeys=null;
    	}
    }
	
	public BomTree(CadElement root){
	    this.root=root;
		CadComponent component;
		
		// flag 64: the root stands for a table of elements
		if(root.hasFlag(CadFlags.FLAG_HAS_CHILDREN)){
			// A table root contributes its flattened children as items; any other root is itself
			// the single item.
			items.addAll(root.flattenChildren());
			this.setMode(TYPE_TABLE);
		} else {
			setMode(TYPE_ASSY);
			items.add(root);
		}

		// flag 4: the root is a part, no entries are kept
		if(root.hasFlag(CadFlags.FLAG_PART)){
			setMode(TYPE_PART);
			entriesByKey=null;
			rows=null;
			rowKeys=null;
			return;
		}

		
		// Every item is cast to CadAssembly here, so a TABLE root's children must all be
		// assemblies.
		for(int i=0, limit=items.size(); i<limit; i++){
			CadAssembly asm=(CadAssembly)items.get(i);
			ArrayList children=asm.children2;
			
			for (int j = 0; j<children.size(); j++) {
				component=(CadComponent)children.get(j);
				
				// expand stages the subassembly's components under this assembly's name, so they
				// are listed as if they sat directly in it.
				if(TextToolsApp2.matchesSelectedAsm(((CadComponent2)component.getChild(0)).parent)){
					expand(component, asm, "");
				}
				
				// Components without flag 16 are staged as clones; flag-16 components are staged
				// as they are.
				if(!component.hasFlag(16)){
					component=(CadComponent)component.clone();
				}
				registerNode(component, asm);
			}
		}
		
		HashMap savedComponents=((CadContainer)TextToolsApp2.cadEngine.getOwner().cad).savedComponents;
		ArrayList params;
		Object[] array;
		// The staged values are taken out before the map and rowKeys are cleared, because register
		// rebuilds rows from scratch.
		array=newEntries.values().toArray();
		
		newEntries.clear();
		rowKeys.clear();
		
		for(int i=0; i<array.length; i++){
			component=(CadComponent)array[i];
			
			component.rebuildParams();
			// register re-keys by parent name and type, so two staged components of one type under
			// one parent end up under a single key.
			register(component);
			
			// Saved values are looked up by component name and applied after the parameters are
			// rebuilt.
			params=(ArrayList)savedComponents.get(component.getName());
			
			if(params!=null){
				component.applyValues(params);
			}
		}
		
		Collections.sort(rows, new NodeOrderComparator());
	}
	
	
	/**
	 * Expands the subassembly behind sourceEntry's first instance into sourceAsm. Example: top
	 * assembly 'A' has an instance with prefix 'p1' of a subassembly holding 'bolt' with a row
	 * suffix '1'. That gives staging key 'A$bolt' and row suffix 'p1$1', and a selected nested
	 * level with prefix 'p2' gives 'p1$p2$1'.
	 */
	public void expand(CadComponent sourceEntry, CadAssembly sourceAsm, String pPath){
		CadComponent component, sourceComponent;	
		CadAssembly subAsm;
		CadComponent2 row;
		CadComponent2 instance;
		ArrayList values, rowChildren;
		
		subAsm=(CadAssembly)((CadComponent2)sourceEntry.getChild(0)).parent;
		rowChildren=subAsm.children2;
		String key, path;
		
		
		// First pass stages one copy per non-flag-16 component unless its key is already staged,
		// reparented to the top assembly, so the second pass finds a target for addInstances.
		for(int i=0, limit=rowChildren.size(); i<limit; i++){
			sourceComponent=(CadComponent)rowChildren.get(i);
			if(!sourceComponent.hasFlag(16)){
				key=sourceAsm.name+"$"+sourceComponent.name;
				if(!newEntries.containsKey(key)){
					component=new CadComponent(sourceComponent, false);
					component.parent=sourceAsm;
					newEntries.put(key, component);
				}
			}
		}
		
		
		// Each instance of sourceEntry repeats the subassembly's rows, told apart by its prefix in
		// the path.
		for(int i=0, limit=sourceEntry.childCount(), limit2=rowChildren.size(); i<limit; i++){
			instance=(CadComponent2)sourceEntry.getChild(i);
			path=pPath+(pPath.length()==0?"":SEPARATOR)+instance.prefix;

			for(int j=0; j<limit2; j++){
				sourceComponent=(CadComponent)rowChildren.get(j);
				
				if(sourceComponent.hasFlag(16)){
					continue;
				}

				key=sourceAsm.name+"$"+sourceComponent.name;
				component=(CadComponent)newEntries.get(key);
				
                values=sourceComponent.getChildren();
				
				for (int k = 0, size=values.size(); k <size; k++) {
					// Rows are cloned before suffix and parent2 change, and each clone replaces
					// its original in the list passed to addInstances.
					row=(CadComponent2)((CadComponent2)values.get(k)).clone();
					row.suffix=path+SEPARATOR+row.suffix;
					row.parent2=sourceAsm;
					values.set(k, row);
				}
				
				component.addInstances(values);
				
				if(TextToolsApp2.matchesSelectedAsm(sourceComponent)){
					// Recursion keeps the same top assembly, so deeper levels also stage under
					// sourceAsm's name.
					expand(sourceComponent, sourceAsm, path);
				}
			}
		}
	}	
	
	/**
	 * Keeps the first row seen for each name and drops later ones.
	 */
	private void addRow(CadComponent2 row){
		if(!rowKeys.contains(row.name)){
			rowKeys.add(row.name);
			rows.add(row);
		}
	}
	
	/**
	 * Stages the component under parent$name. If that key is already staged, clones of its rows,
	 * tied to parent through parent2, are added to the staged entry instead.
	 */
	private void registerNode(CadComponent component, CadAssembly parent){
		String key;
		CadComponent node;
		CadComponent2 row;
		ArrayList values;
		key=parent.name+"$"+component.name;

		if(newEntries.containsKey(key)){
			node=(CadComponent)newEntries.get(key);
			
			values=component.getChildren();
			
			for (int i = 0, limit=values.size(); i <limit; i++) {
				row=(CadComponent2)((CadComponent2)values.get(i)).clone();
				row.parent2=parent;
				values.set(i, row);
			}

			node.addInstances(values);
		} else {
			newEntries.put(key, component);
		}
	}
	
	/**
	 * PART trees append the other tree's items. Other trees copy in its entries, which replace
	 * this tree's entries on equal keys; rows are not merged.
	 */
	public void merge(BomTree boms){
		if(isMode(TYPE_PART)){
			items.addAll(boms.items);
		}else{
			entriesByKey.putAll(boms.entriesByKey);
		}
	}
	
	public void registerAll(ArrayList nodes){
		CadComponent node;
		int i;
		
		for(i=0; i<nodes.size(); i++){
			node=(CadComponent)nodes.get(i);
			register(node);
		}
	}
	
	
	/**
	 * Stores the component under parent-name$type and adds its first instance as a row. Example:
	 * parent 'A' and type 'EA' give key 'A$EA'.
	 */
	public void register(CadComponent sourceNode){
		CadElement parent=sourceNode.parent;
		String uom=sourceNode.getType();
		String key=parent.name+"$"+uom;
		CadComponent2 row;
		
		try{
			// get(0) runs before the put, so when it throws the map is left unchanged.
			row=(CadComponent2)sourceNode.getChildren().get(0);
			entriesByKey.put(key, sourceNode);
			addRow(row);
		} catch(RuntimeException e){
			// components without instances are skipped
		}
	}
	
	public void addAllItems(ArrayList items){
		this.items.addAll(items);
	}
	
	public void addItem(CadElement item){
		this.items.add(item);
	}
	
	
	/**
	 * Adds every entry key, and in PART mode every item name, to the shared IdGenerator.collected
	 * set.
	 */
	public void collectKeys(){
		String key;
		ArrayList nodes;  
		CadElement node;
		int i;
		
		if(entriesByKey!=null){
			for(Iterator it=entriesByKey.entrySet().iterator();it.hasNext();){
				key=(String)((Map.Entry)it.next()).getKey();
				IdGenerator.collected.add(key);
			}
		}
		
		if(mode.equals(TYPE_PART)){
			for(i=0, nodes=items; i<nodes.size(); i++){
			    node=(CadElement)nodes.get(i);    
			    IdGenerator.collected.add(node.name);
			}
		}
	}
	
	public void prune(){
		if(isMode(TYPE_PART))
			return;
		
		
		String baseKey, key;
		CadComponent entry;
		CadElement row;
		CadElement child;
		HashSet reserved; 
		
		boolean valid;
		
		baseKey="";
		key="";
		
		if(isMode(TYPE_TABLE)){
			if(flatten){
				// Marks keys collected, then selects each entry reachable through an item and a
				// row and keeps it once, in item-then-row order. The map and rows are then rebuilt
				// from those entries.
				collectKeys();
				
				reserved=new HashSet();
				
				ArrayList entries=new ArrayList();
				CadComponent entry_;
				
				
				for (int i = 0; i < items.size(); i++) {
					child=(CadElement)items.get(i);
					baseKey=child.name+SEPARATOR;
					for (int j = 0; j<rows.size(); j++) {
						row=(CadElement)rows.get(j);
						key=baseKey+row.name;
						entry_=(CadComponent)entriesByKey.get(key);
						if(entry_!=null && !entries.contains(entry_)){
							reserved.add(row.name);
							entry_.selected=true;
							entries.add(entry_);
							
						}
					}
				}
				
				// Removes this tree's current keys from the shared set before the map is cleared.
				releaseCollected();
				entriesByKey.clear();
				rows.clear();
				rowKeys.clear();
				// Re-registering re-keys each entry by parent name and type and rebuilds rows.
				registerAll(entries);
				reserved.clear();
				entries.clear();
				
				CadComponent2 row2;
				
				
				// reserved was cleared, so here it tracks only row names and keeps the first row
				// of each.
				for (int i = 0; i < rows.size(); i++) {
					row2=(CadComponent2)rows.get(i);
					key=row2.name;
					if(!reserved.contains(key)){
						reserved.add(key);
						entries.add(row2);
					}
				}
				
				rows.clear();
				rows.addAll(entries);
				
				releaseCollected();
				return;
			}
			
			// Walks backward so removals do not shift unvisited indices. An item with no entry for
			// any row is dropped, except the first item, which is kept.
			for (int i = items.size()-1; i >= 0; i--) {
				valid=false;
				child=(CadElement)items.get(i);
				baseKey=child.name+SEPARATOR;
				for (int j = rows.size()-1; j >=0; j--) {
					row=(CadElement)rows.get(j);
					key=baseKey+row.name;
					if(entriesByKey.get(key)!=null){
						valid=true;
						break;
					}	
				}
				if(!valid&&i!=0){
					items.remove(i);
				}
			}
		}
		
		// A tree left with one item, a fresh ASSY tree included, becomes ASSY and drops rows that
		// item has no entry for. Example: item 'A' keeps row 'bolt' only if 'A$bolt' is mapped.
		if(items.size()==1){
			setMode(TYPE_ASSY);
			child=(CadElement)items.get(0);
			baseKey=child.name+SEPARATOR;
			
			for(int i=rows.size()-1; i>=0; i--){
				row=(CadElement)rows.get(i);
				key=baseKey+row.name; // create the bomEntry key
				entry=(CadComponent)entriesByKey.get(key);
				if(entry==null){
					rows.remove(i);
				}
									
			}
		}
	}

	
	/**
	 * Drops every entry key, and in PART mode every item, named in IdGenerator.collected. Keys are
	 * stashed first because removing from a HashMap while iterating its entry set throws
	 * ConcurrentModificationException.
	 */
	public void removeCollected(){
		ArrayList stash=new ArrayList();
		String key;
		int i;
		
		if(entriesByKey!=null){			
			for(Iterator it=entriesByKey.entrySet().iterator();it.hasNext();){
				key=(String)((Map.Entry)it.next()).getKey();
				if(IdGenerator.collected.contains(key)){
					stash.add(key);
				}
			}
			
			for(i=0;i<stash.size();i++){
				key=(String)stash.get(i);
				entriesByKey.remove(key);
			}
		}
		
		if(mode.equals(TYPE_PART)){
			CadElement item;
			
			for(i=items.size()-1; i>=0; i--){
				item=((CadElement)items.get(i));
				key=item.name;
				if(IdGenerator.collected.contains(key)){
					items.remove(i);
				}
			}
		}

	}
	
	public String getKey(){
		return "tcm";
	}
	
	/**
	 * Returns rootNode's entries in row order, skipping rows without one; empty when rows is null.
	 */
	public ArrayList rowsFor(CadElement rootNode){
		ArrayList nodes=new ArrayList();
		
		CadComponent node;
		
		if(rows==null)
			return nodes;
		
		for(int i=0; i<rows.size(); i++){
			node=findEntry(rootNode, (CadElement)rows.get(i));
			if(node!=null){
				nodes.add(node);
			}
		}
		
		return nodes;
	}
	
	/**
	 * Looks up rootNode$row, then the bare row name; a null rootNode means the first item.
	 * Example: item 'T1' and row 'bolt' try 'T1$bolt', then 'bolt'.
	 */
	public CadComponent findEntry(CadElement rootNode, CadElement row){
		
		if(items.size()==0)
			return null;
		
		if(rootNode==null){
			rootNode=(CadElement)items.get(0);
		}
		
		String key;
		CadComponent node;
		
		key=rootNode.name+SEPARATOR+row.name;
		
		node=(CadComponent)entriesByKey.get(key);
		if(node==null)
			node=(CadComponent)entriesByKey.get(row.name);
		return node;
	}


	
	/**
	 * flatten takes precedence and returns the first item's entries. ASSY returns root's entries,
	 * TABLE and PART return the live items list, and any other mode gives null.
	 */
	public ArrayList getItems(){
		ArrayList items=null;
		
		if(flatten)
			items=rowsFor((CadElement)this.items.get(0));
		else if(isMode(TYPE_ASSY))
			items=rowsFor(root);
		else if(isMode(TYPE_TABLE)||isMode(TYPE_PART))
			items=this.items;
		
		return items;
	}
    
	public String getName(){
		return null;
	}
    
	/**
	 * Rows for ASSY or for column iteration of a flattened tree; items for TABLE or PART;
	 * otherwise null.
	 */
	public Iterator iterator(boolean columns){
		
		Iterator it=null;
		
		if(isMode(TYPE_ASSY)||(columns&&flatten)){
			it=rows.iterator();
		} else if(isMode(TYPE_TABLE)||isMode(TYPE_PART)) {
			it=items.iterator();
		}
		
		return it;
	}
    
    public String getType(){
		return root.name;
	}
    
    public DocumentNode getParent(){
		return null;
	}

	public boolean isMode(String what){
		if(mode.equals(what)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * For each parent item and row, an entry found here under item$row, or else under the bare row
	 * name, is replaced by the parent's entry for that key when there is one. Otherwise it is
	 * removed.
	 */
	public void removeMatching(BomTree parent){
		CadElement child, row;
		String baseKey="";
		String key="";
		Object subNode;
		Object parentItem;

		if(isMode(TYPE_PART)){
			return;
		}
		
		for(int i=0; i<parent.items.size(); i++){
			child=(CadElement)parent.items.get(i);
			baseKey=child.name+SEPARATOR;
			for(int j=0; j<parent.rows.size(); j++){
				row=(CadElement)parent.rows.get(j);
				key=baseKey+row.name; // create the bomEntry key
				subNode=entriesByKey.get(key);
				if(subNode==null){
					key=row.name; // create the bomEntry key
					subNode=entriesByKey.get(key);
				}
				parentItem=parent.entriesByKey.get(key);
				if(subNode!=null&&parentItem!=null){
					entriesByKey.put(key, parentItem); // replace self entry with parent table entry
				} else if(subNode!=null){
					entriesByKey.remove(key);
				}
			}
		}
	}
	
	/**
	 * The counterpart of removeCollected: instead of dropping entries, it removes this tree's
	 * entry keys, and in PART mode its item names, from IdGenerator.collected.
	 */
	public void releaseCollected(){
		ArrayList stash=new ArrayList();
		String key="";
		int i;
		
		if(entriesByKey!=null){
			for(Iterator it=entriesByKey.entrySet().iterator();it.hasNext();){
				key=(String)((Map.Entry)it.next()).getKey();
				if(IdGenerator.collected.contains(key)){
					stash.add(key);
				}
			}

			for(i=0;i<stash.size();i++){
				key=(String)stash.get(i);
				IdGenerator.collected.remove(key);
			}
		}
		
		if(mode.equals(TYPE_PART)){
			CadElement item;
			
			for(i=items.size()-1; i>=0; i--){
				item=((CadElement)items.get(i));
				key=item.name;
				if(IdGenerator.collected.contains(key)){
					IdGenerator.collected.remove(key);
				}
			}
		}

	}
    
	/**
	 * Assigns the list without copying: to rows for ASSY or flatten trees, to items for TABLE or
	 * PART.
	 */
	public void setItems(ArrayList items){
		if(isMode(TYPE_ASSY)||flatten)
			this.rows=items;
		else if(isMode(TYPE_TABLE)||isMode(TYPE_PART))
			this.items=items;
	}
    
    public void setName(String newVal){
    }
    
    public void addChild(DocumentNode child){
        
    }
	
	public void setMode(String what){
		mode=what;
	}
	
	/**
	 * Counts entries when the map exists and caches the result in count; PART trees count items.
	 */
	public int size(){
		if(entriesByKey!=null){
			return count=entriesByKey.size();
		} else if(mode=="PART"){
			return items.size();
		}
		return 0;		
	}
}
