/*
 * Reads and writes the fields shared by every model kind and saves a model as a hashed XML file.
 * fromLines reads <type>, <name>, <params> and <instances>, building a child editor for each
 * instance and registering it through CadFiles.document. toLines writes the same rows, recursing
 * into the children. save stamps level, wraps the toLines output in the getKey() tag, adds a hash
 * header and writes the file in the layout that MockupDocument.readModelFile checks.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.chooser.CadFiles;
import com.dravilix.ttools.model.LineSerializable;
import com.dravilix.ttools.param.ModelParam;

import java.util.ArrayList;

/**
 * Base of the three model kinds. It reads and writes type, name, parameters and nested instances,
 * and saves itself to extraName under targetDir.
 */
public abstract class MockupEditor extends CadElement implements LineSerializable {

  /**
   * Set by each subclass constructor, for example ".mdraw.xml" for ElementData.
   */
  public String fileExtension = null;

  public void fromLines(ArrayList textRows){
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      String s = TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<type>")){
        // The stored type replaces the flags set by the subclass constructor. A non-numeric value
        // throws NumberFormatException.
        flags = Integer.parseInt(s);
      } else if (line.startsWith("<name>")){
        name = s;
      } else if (line.startsWith("<params>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadParams(tempRows);
        // With <params> at row 2 and four child rows, i becomes 7 and the loop resumes at row 8,
        // just past the closing tag that toLines writes after the parameters.
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<instances>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadInstances(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  private void loadInstances(ArrayList textRows) {
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<instance>")){
        ArrayList tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadInstance(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  private void loadInstance(ArrayList textRows) {
    String name = "";
    String line;
    for (int i = 0; i < textRows.size(); i++){
      line = (String)textRows.get(i);
      String s = TextToolsApp2.extractTagValue(line);
      // name takes each row's value until a <name> row stops the loop. With the layout toLines
      // writes, this gives the instance's name; without such a row, it is the last row's value.
      name = s;
      if (line.startsWith("<name>"))
        break;
    }
    MockupEditor child = (MockupEditor)CadFiles.document.findPart(name);
    // The child's class follows this editor's flags, not the instance rows. An existing child is
    // cleared first so that fromLines rebuilds its lists instead of appending to them.
    if (child == null) {
      if (hasFlag(CadFlags.FLAG_ASSEMBLY)) {
        child = new ListData();
      } else if (hasFlag(CadFlags.FLAG_PART)) {
        child = new CompData();
      }
    } else {
      if (hasFlag(CadFlags.FLAG_ASSEMBLY)) {
        ( (ListData) child).clearCache();
      } else if (hasFlag(CadFlags.FLAG_PART)) {
        ( (CompData) child).clearCache();
      }
    }
    children.addItem(child);
    // Instances are stored inside the owner's file, so each child takes the owner's extraName.
    child.extraName = extraName;
    child.fromLines(textRows);
    CadFiles.document.insertPart(child);
  }

  private void loadParams(ArrayList textRows) {
    ModelParam param = null;
    String line = "";
    int count = textRows.size();
    ArrayList tempRows = null;
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<param>")){
        param = new ModelParam();
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        param.fromLines(tempRows);
        updateParamRefs(param);
        addPair(param);
        i += (tempRows.size() + 1);
      }
    }
  }

  public ArrayList toLines(){
    ArrayList textRows = new ArrayList();
    textRows.add(TextToolsApp2.wrapInTag( flags, "<type>" ));
    textRows.add(TextToolsApp2.wrapStringInTag(name, "<name>"));
    textRows.add("<params>");
    ModelParam clone = null;
    for (int i = 0; i < paramList.size(); i++){
      ModelParam current = (ModelParam)paramList.get(i);
      // hidden parameters are not written
      if (current.hidden) {
        continue;
      }
      // Each kept parameter is written from a new ModelParam constructed from the stored one.
      clone = new ModelParam(current);
      textRows.add("<param>");
      textRows.addAll(clone.toLines());
      textRows.add(TextToolsApp2.closingTag("<param>"));
    }
    textRows.add(TextToolsApp2.closingTag("<params>"));
    // The <instances> block is written only when there is at least one child. Each child nests its
    // own full toLines output, so instances of instances recurse.
    if (children != null) {
      Object[] children = this.children.getItemList().toArray();
      if (children.length > 0) {
        textRows.add("<instances>");
        for (int i = 0; i < children.length; i++) {
          MockupEditor child = (MockupEditor) children[i];
          textRows.add("<instance>");
          textRows.addAll(child.toLines());
          textRows.add(TextToolsApp2.closingTag("<instance>"));
        }
        textRows.add(TextToolsApp2.closingTag("<instances>"));
        return textRows;
      }
    }
    return textRows;
  }

  public void loadProperties(ArrayList textRows) {
    ArrayList tempRows = null;
    String str = "";
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      String s = TextToolsApp2.extractTagValue(line);
      // <id> is a single row, while <docs> and <tParams> are multi-row blocks. Their inner rows
      // are joined with line feeds into one string stored in data.
      if (line.startsWith("<id>")) {
        data.put("<id>", s);
      } else {
        if (line.startsWith("<docs>")) {
          tempRows = TextToolsApp2.collectChildren(textRows, i);
          str = TextToolsApp2.joinLinesLf(tempRows);
          data.put("<docs>", str);
          i += (tempRows.size() + 1);
        } else {
          if (line.startsWith("<tParams>")) {
            tempRows = TextToolsApp2.collectChildren(textRows, i);
            str = TextToolsApp2.joinLinesLf(tempRows);
            data.put("<tParams>", str);
            i += (tempRows.size() + 1);
          }
        }
      }
    }

  }

  public void save(String targetDir) {
    // already saved in this pass
    if (IdGenerator.counter == level)
      return;
    // Stamped before writing, so a part reached again through another owner in the same pass is
    // skipped. MockupDocument.findPart compares this same field with its load count.
    level = IdGenerator.counter;
    ArrayList textRows = toLines();
    String filePath = targetDir + extraName;
    String tagName = getKey();
    // The hash is taken after the root tag is added and before the two header rows are added,
    // which matches the rows readModelFile hashes after it drops its first two.
    textRows.add(0,"<" + tagName + ">");
    textRows.add("</" + tagName + ">");
    String hash = TextToolsApp2.computeHash(textRows);
    String content = "<?ides appname=\"TextTools\" version=\"1.1\" hash=\"_md5_\" ?>";
    content = TextToolsApp2.replaceAll(content, "_md5_", hash);
    textRows.add(0, content);
    textRows.add(0,"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    // Rows are joined with CRLF and written as UTF-8, and only after that is the editor marked as
    // saved.
    String data = TextToolsApp2.joinLinesCrlf( textRows );
    TextToolsApp2.saveTextUtf8(data, filePath);
    markSaved();
  }

}
