/*
 * Base for catalog nodes: it holds id, name, level, parent link, flag bits and three parameter
 * lists, plus a separate flagged mark used in validation. Flag bits change through arithmetic
 * guarded by a bit test. getName builds an instance id from the nearest non-instance ancestor and
 * otherwise assigns a generated id once.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.DocumentNode;

import java.util.ArrayList;

public abstract class CadNode implements CadFlags, DocumentNode {
  private boolean flagged = false;
  public String id = null;
  protected int flags = 0;
  public int level = 0;
  public CadElement parent = null;
  public String name = null;
  public ArrayList paramList = null;
  public ArrayList entryList = null;
  public ArrayList inputList = null;

  public void markFlagged() {

    this.flagged = true;
  };

  public boolean isFlagged() {
      return flagged;
  };

  /**
   * Subtracts only when a bit of the mask is set: with flags 6 and FLAG_PART (4) the result is 2,
   * and removing 4 again still leaves 2.
   */
  public int removeFlag(int flag) {

    if ((flags & flag) > 0)
      flags = flags - flag;

    return flags;
  }

  // an instance takes its id from the nearest non-instance ancestor
  public String getName() {

    CadNode cn = this;
    String tString;

    if (this.hasFlag(CadElement.FLAG_INSTANCE)) {

      //1. получить наименованние состава для дочери
      try {

        while (cn.hasFlag(CadNode.FLAG_INSTANCE))
          cn = cn.parent;
      }
      catch (RuntimeException ex) {
        ex.printStackTrace();
      }

      //получить начальный фрагмент для дочери
      tString = this.name.substring(0, this.name.indexOf(IdGenerator.separator));
      //составить полное наименование компонента
      this.id = cn.getName() + IdGenerator.separator + tString;
    }

    // A non-instance keeps its first id, so the generator runs at most once per node.
    if (this.id == null)
      this.id = IdGenerator.nextId();

    return this.id;
  };

  public String getType() {
    return this.name;
  };

  public DocumentNode getParent() {
      return this.parent;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * True when any bit of the mask is set.
   */
  public boolean hasFlag(int flag) {

    if ((this.flags & flag) > 0)
      return true;
    else
      return false;
  }

  public void clearFlagged() {
    this.flagged = false;
  }

  public void setName(String name) {
    this.name = name;
  };

  /**
   * Makes the given node this node's parent; the cast requires a CadElement.
   */
  public void addChild(DocumentNode node) {

    this.parent = ( CadElement )node;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  };

  /**
   * Adds the bit only when it is absent: with flags 1, adding 4 gives 5, and adding 4 again stays
   * 5.
   */
  public int addFlag(int flag) {

    if ((this.flags & flag) == 0)
      this.flags = this.flags + flag;

    return this.flags;
  }

}//end class
