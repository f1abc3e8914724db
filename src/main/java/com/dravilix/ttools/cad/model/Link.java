/*
 * Represents one component placed in an assembly. It holds an id, a reference to the model it
 * places (kept in parent) and a list of parameters. fromLines reads the <id>, <model> and <params>
 * blocks and resolves the model through CadFiles.document. toLines writes these back inside a
 * <comp> element, the tag ListData looks for when it reads its components.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.cad.chooser.CadFiles;
import com.dravilix.ttools.cad.chooser.ComponentNode;
import com.dravilix.ttools.model.LineSerializable;
import com.dravilix.ttools.param.ClassParam;

import java.util.ArrayList;

public class Link extends ComponentNode implements LineSerializable {

  public Link(){
  }

  public Link(CadElement owner,CadElement userData){
    super(owner,userData);
  }

  public void register(){
    CadFiles.saveNode(this);
  }

  private void loadModel(ArrayList textRows) {
    String fileName = null;
    String name = null;
    String line;
    int count = textRows.size();
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      String s = TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<name>")){
        name = s;
      } else if (line.startsWith("<fileName>")){
        fileName = s;
      }
    }
    // The referenced file is loaded first, and parent is then looked up by the <name> value. If
    // either row is absent, its variable stays null.
    CadFiles.document.loadModel(fileName);
    this.parent = CadFiles.document.findPart(name);
  }

  private void loadParams(ArrayList textRows) {
    ClassParam param = null;
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<param>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        param = new ClassParam();
        param.fromLines(tempRows);
        // Each <param> block becomes a new ClassParam, added with addPair in file order.
        addPair(param);
        i += (tempRows.size() + 1);
      }
    }
  }

  public void fromLines(ArrayList textRows){
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      String s = TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<id>")){
        this.id = s;
        // The node's key (its prefix, as a feature id is in a CAD session) is kept equal to its id.
        prefix = this.id;
      } else if (line.startsWith("<model>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadModel(tempRows);
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<params>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadParams(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  public ArrayList toLines(){
    ArrayList textRows = new ArrayList();
    // The <comp> wrapper is written here rather than by the caller, so ListData.toLines can append
    // these rows as they are.
    textRows.add("<comp>");
    textRows.add(TextToolsApp2.wrapStringInTag(id, "<id>"));
    // Writes the same layout fromLines reads back. parent must be set, or this throws
    // NullPointerException.
    textRows.add("<model>");
    textRows.add(TextToolsApp2.wrapStringInTag(parent.name, "<name>"));
    textRows.add(TextToolsApp2.wrapStringInTag(parent.extraName, "<fileName>"));
    textRows.add(TextToolsApp2.closingTag("<model>"));
    textRows.add("<params>");
    ClassParam clone = null;
    // Each parameter is written from a new ClassParam constructed from the stored one, in its own
    // <param> block, which loadParams reads back into new objects.
    for (int i = 0; i < paramList.size(); i++){
      ClassParam current = (ClassParam)paramList.get(i);
      clone = new ClassParam(current);
      textRows.add("<param>");
      textRows.addAll(clone.toLines());
      textRows.add(TextToolsApp2.closingTag("<param>"));
    }
    textRows.add(TextToolsApp2.closingTag("<params>"));
    textRows.add(TextToolsApp2.closingTag("<comp>"));
    return textRows;
  }


}
