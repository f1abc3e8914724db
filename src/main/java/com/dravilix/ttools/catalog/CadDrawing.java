package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.param.ModelParam;

/**
 * drawing element (top level container)
 */
public class CadDrawing extends CadContainer {



  public CadDrawing(){
    // Flag 1 makes onInit store the params blocks on the drawing itself.
    flags = 1;
  }//()


  /**
   * validates the top assembly
   */
  public void validate2(){
    CadContainer asm = null;
    // Needs at least one child. On an empty list, get(0) throws IndexOutOfBoundsException.
    DocumentNode child = (DocumentNode)children2.get(0);

    if (child.getKey().equals("cadAsm")){
      asm = (CadContainer)child;
      asm.validate2();
    }//if
  }//()


  public void postValidate(){
    CadContainer asm = null;
    DocumentNode child = (DocumentNode)children2.get(0);

    if (child.getKey().equals("cadAsm")){
      asm = (CadContainer)child;
      asm.postValidate();
    }//if
  }//()


  public void addComponent(CadElement ce){
    children2.add(ce);
  }//()


  public String getKey(){ return "cadDrw"; }


  /* finds a component by name in the top assembly
     returns the component or NULL if no such component
  */
  public CadComponent findComponent(String name){
    CadComponent comp = null;
    CadElement topAsm = (CadElement)children2.get(0);

    // Only a top child with flag 2 is searched, and it is cast to CadAssembly.
    if ( topAsm.hasFlag(CadFlags.FLAG_ASSEMBLY) ){
      CadAssembly cc = (CadAssembly)topAsm;

      // With flag 64, each package in the table is searched in order and the first hit is
      // returned. The top assembly itself is not searched.
      if (cc.hasFlag(CadFlags.FLAG_HAS_CHILDREN)){
        // delegate to container packages
        CadTable cv = cc.children;

        for (int i = 0; i < cv.itemCount(); i++){
          cc = (CadAssembly)cv.getItem(i);

          comp = cc.findComponent(name);

          if (comp != null) return comp;
        }//for packages
      }//if
      else comp = cc.findComponent(name);
    }//if

    return comp;
  }//()


  public BomTree createMark(){
    CadElement root = (CadElement)children2.get(0);

    // clear collected ids
    IdGenerator.collected.clear();

    return (new BomTree(root));
  }//


  public void syncParams(){
    // Syncs only when there is exactly one root child. An empty list still reaches get(0) and
    // throws.
    if (children2.size() > 1) return;

    ModelParam camp = null, pp = null;
    String name = "";

    CadElement root = (CadElement)children2.get(0);

    for (int i = 0; i < entryList.size(); i++){
      camp = (ModelParam)entryList.get(i);

      name = camp.name;

      // check name is registered
      if (TextToolsApp2.paramRegistry.hasParam(name)){
        // The result is used without a null check, so registered names must exist on the root.
        pp = (ModelParam)root.findEntryAny(name);

        // set value
        camp.setValue( pp.getValue() );
      }//if

    }//for
  }//()


  /**
   * resets all children
   */
  public void resetChildren(){
    CadElement root = null;

    for (int i = 0; i < children2.size(); i++){
      root = (CadElement)children2.get(i);
      root.resetChildren();
    }//for
  }//()


}//class
