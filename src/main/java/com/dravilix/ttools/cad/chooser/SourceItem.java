/*
 * Assembly node bound to a MockupEditor that persists itself through CadFiles. afterUpdate and
 * mergeTParams share the level field as a marker of the last IdGenerator.counter handled, so
 * within one counter value only the first of the two calls does its work.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.MockupEditor;

public class SourceItem extends CadAssembly
  {
  public SourceItem(MockupEditor dataObj)
    {
    userData = dataObj;
    flags = 2;
    }

  public void afterUpdate()
    {
    if (IdGenerator.counter == level)
      return;

    level = IdGenerator.counter;
    super.afterUpdate();
    CadFiles.saveNode(this);
    }

  public Object getUserData()
    { return userData; }

  public void setUserData(Object object)
    { userData = object; }

  public void applyId()
    {
    // Snapshots the state into data before the inherited id assignment runs.
    data = CadFiles.copyState(this);
    super.applyId();
    }

  public void mergeTParams()
    {
    if (IdGenerator.counter == level)
      return;
    level = IdGenerator.counter;
    String path = name.toLowerCase();
    // Forms the progress text: the name in lower case with each separator character replaced by a
    // dot.
    path = path.replace(IdGenerator.separator.charAt(0), '.');

    TextToolsApp2.progressWindow.setMessage(path);
    super.mergeTParams();
    // Instances are merged but never saved.
    if (!hasFlag(CadFlags.FLAG_INSTANCE))
      CadFiles.saveState(this);
    }
  }
