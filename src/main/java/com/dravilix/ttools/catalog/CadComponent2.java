package com.dravilix.ttools.catalog;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.param.TableParam;

import java.util.ArrayList;

/**
 * component instance of a parent element
 */
public class CadComponent2 extends CadElement {
  // component item in tree
  public CadElement parent2 = null;

  // default prefix and suffix
  public String prefix = "";
  public String suffix = "";
  public String label = "";



  /**
   * constructor
   */
  public CadComponent2(){
    // Every instance gets flag 32, including those built by the two-arg constructor through
    // this().
    addFlag(32);
  }//()


  /**
   * number, prefix, suffix empty
   * @param xparent component link
   * @param dparent component prototype link
   */
  public CadComponent2(CadElement xparent, CadElement dparent){
    this();

    getName();

    // assign parents
    this.parent2 = xparent;

    // dparent link
    this.parent = dparent;

    // set name
    name = this.parent.name;

    CadElement ce = dparent;

    inputList = new ArrayList();

    // copy parent's inputs
    if (this.parent.inputList != null){
      // Copies references only, so the TableParam objects are shared with the prototype.
      inputList.addAll( this.parent.inputList );
    }

    // add 'index' param if flag 16 is set
    if ( ce.hasFlag(16) ){
      addFlag(16);

      TableParam pb = (TableParam) TextToolsApp2.defaultParams.findParam("index");
      pb.owner = this;

      // The "index" param always sits at position 0 and is owned by this instance, so it is never
      // shared.
      inputList.add(0, pb);
    }//if
  }//()


  /**
   * clone components sharing parent
   */
  public Object clone(){
    // Rebuilding through the constructor re-copies the prototype's inputs and creates a fresh
    // "index" param. The param and entry lists are shallow copies.
    CadComponent2 ce = new CadComponent2(parent2, this.parent);
    ce.prefix = prefix;
    ce.suffix = suffix;

    // clone lists of parameters
    ce.paramList = (ArrayList)paramList.clone();
    ce.entryList = (ArrayList)entryList.clone();

    return ce;
  }//()


  /**
   * resets the 'index' input to 0
   */
  public void resetIndex(){
    TableParam ip = (TableParam) findInput("index");

    // Does nothing when there is no "index" input, which happens when the prototype lacks flag 16.
    if (ip != null) ip.setIntValue(0);
  }//resetIndex()


  public String getKey(){ return "cadComp"; }


}//class
