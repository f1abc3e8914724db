package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * container element that holds child elements and saved component params
 */
public abstract class CadContainer extends CadElement {
  // list of child elements
  protected ArrayList children2 = new ArrayList();

  public HashSet visibleNames = new HashSet();

  public HashMap cache = null;

  // saved component params: name -> list of param lines
  public HashMap savedComponents = new HashMap();


  /**
   * Drops the child list as well as the superclass cache, so children must be added again before
   * getChild or findChildByName can find them.
   */
  public void clearCache(){
    super.clearCache();
    children2.clear();
  }

  public void validate2(){
  }

  public void clearChildren(){ children2.clear(); }

  //--- implements

  public DocumentNode getChild(int i){ return (DocumentNode)children2.get(i); }

  public void postValidate(){}


  /**
   * finds child component by name
   * @return child with name 'name' or null
   */
  public CadElement findChildByName(String name){
    CadElement cc = null;

    for (int i = 0; i < children2.size(); i++){
      cc = (CadElement)children2.get(i);

      // Matching ignores case, and the first match in list order wins.
      if (cc.name.equalsIgnoreCase(name)) return cc;
    }//for

    return null;
  }//()


  public ArrayList getChildren(){ return children2; }


  /**
   * finds a component by name
   * @return NULL here, subclasses may return a component
   */
  public CadComponent findComponent(String name){
    return null;
  }//()


  /**
   * saves the component's parameters under its name
   */
  public void addChild(CadComponent child){
    ArrayList list;
    String name = child.getName();

    // get list of user-input params
    list = child.buildParamBlock();

    // The first line of the block is the component name. It is removed so the map holds only the
    // param lines. An empty block removes the entry, so no stale params stay in the map.
    if (list.size() > 0){
      // skip name
      list.remove( 0 );

      savedComponents.put(name, list);
      return;
    }//if

    // no params

    // delete from map
    savedComponents.remove(name);
  }//()



  public void onInit(){
    ArrayList list = new ArrayList();
    CadElement cc, child;
    ArrayList treeList;

    BomTree mark = createMark();

    for (Iterator it = mark.items.iterator(); it.hasNext();){
      // selected container 
      cc = (CadElement)it.next();

      // get comps' params for this container
      treeList = new ArrayList();

      for (Iterator it1 = mark.rowsFor(cc).iterator(); it1.hasNext();){
        child = (CadElement)it1.next();

        // Only children keyed "cadComps" add params. Every other row is skipped.
        if (!child.getKey().equals("cadComps")) continue;

        list = ((CadComponent)child).buildParamBlock();

        // Each component gets its own "<comps>" ... closing-tag pair. A component with no params
        // adds nothing.
        if (list.size() > 0){// opening marker
          treeList.add("<comps>");

          // add comp.params
          treeList.addAll( list );

          // add END marker
          treeList.add( TextToolsApp2.closingTag("<comps>") );
        }//if
      }//for all children


      if (treeList.size() > 0){
        String buf = TextToolsApp2.joinLinesLf( treeList );

        // With flag 1 set, every selected container writes the same key on this element, so the
        // last non-empty block wins.
        if (!hasFlag(CadFlags.FLAG_DRAWING)) cc.data.put("<tParams>", buf);
        else data.put("<tParams>", buf);
      }
      else cc.data.remove("<tParams>");

    }//for

    // Rebuilds savedComponents from the "<tParams>" text that was just stored.
    onReset();
  }//()



  // builds a type parameters list from map and stores as tags attribute
  public void buildTypeParamsFromMap(){
    ArrayList list = new ArrayList();
    ArrayList al;

    for (Iterator it = savedComponents.keySet().iterator(); it.hasNext(); ){
      String key = (String)it.next();
      al = (ArrayList)savedComponents.get(key);

      // Empty lists produce no block. Blocks follow HashMap key order, not the order they were
      // added.
      if (al.size() > 0){// comp.name
        list.add("<comps>");
        list.add( TextToolsApp2.wrapStringInTag(key, "<id>") );

        // comp.params
        list.addAll( al );

        // add END marker
        list.add( TextToolsApp2.closingTag("<comps>") );
      }
    }//for

    // With no blocks the tag is removed, so a later onReset leaves the map empty.
    if (list.size() > 0){
      String buf = TextToolsApp2.joinLinesLf( list );

      // store component params block in tag attribute
      data.put("<tParams>", buf);
    }
    else data.remove("<tParams>");
  }//()



  public void applyId(){
    super.applyId();
    onReset();
  }//()


  public void updateDocs(){
    super.updateDocs();

    // if editing current container
    if (this.equals(TextToolsApp2.cadEngine.getOwner().cad)) onInit();
  }//()


  public void loadComponentParams(ArrayList list){
    // The first line is removed from the caller's list, and that same list object is stored, not a
    // copy.
    String name = TextToolsApp2.extractTagValue( (String)list.remove(0) );

    savedComponents.put(name, list);
  }//()



  /**
   * loads all children components' params
   */
  public void loadNamedComponents(ArrayList list){
    String name = "";
    String key = "";
    int cnt = list.size();
    CadContainer cc = null;

    for (int i = 0; i < cnt; i++){
      key = (String)list.get(i);

      name = TextToolsApp2.extractTagValue(key);

      if (key.startsWith("<name>")){// component
        // Each "<comps>" block goes to the container named by the most recent "<name>" line.
        cc = (CadContainer)children.findItem(name);
      }
      else if (key.startsWith("<comps>")){// component params
        ArrayList params = TextToolsApp2.collectChildren(list, i);

        cc.loadComponentParams( params );

        // go to next position
        i += (params.size() + 1);
      }//else

    }//for
  }//loadNamedComponents()



  public void onReset(){
    // The map is always cleared first, so a missing "<tParams>" leaves it empty.
    savedComponents.clear();

    // get prev saved map value
    String buf = (String)data.get("<tParams>");

    if (buf == null){
      return;
    }
    ArrayList list = TextToolsApp2.splitLinesLoose(buf);
    ArrayList obs = null;
    int cnt = list.size();

    if (cnt > 0){
      //-- parse contents

      for (int i = 0; i < cnt; i++){
        if ( ((String)list.get(i)).startsWith("<comps>") ){
          obs = TextToolsApp2.collectChildren(list, i);

          // skip subblock
          i += (obs.size() + 1);

          loadComponentParams( obs );
        }//if
      }//for

    }//if
  }//()


}//class
