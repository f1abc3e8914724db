/*
 * Holds a drawing model together with the list of models it references. fromLines reads the base
 * fields from <model>, each reference from <models> as a name and a file name, and properties from
 * <modelData>. toLines writes the same three blocks back. A reference is resolved through
 * CadFiles.document: a model already known by its name is reused, and otherwise its file is
 * loaded. save writes the drawing first and then the root of every referenced model.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.ItemOrder;
import com.dravilix.ttools.cad.chooser.CadFiles;

import java.util.ArrayList;
import java.util.Collections;

public class ElementData extends MockupEditor {

  /**
   * Referenced models, in the order toLines writes them. resetChildren re-sorts this list in
   * place, and clearCache empties it.
   */
  public ArrayList models = new ArrayList();

  public ElementData() {
    fileExtension = ".mdraw.xml";
    flags = 1;
    getName();
  }

  public void clearCache() {
    super.clearCache();
    // Emptied so that reading the file again through fromLines does not append every reference a
    // second time.
    models.clear();
  }

  public void resetChildren() {
    CadElement model = null;
    // Sorting before the loop fixes both the reset order and the order of the <models> block on
    // the next save.
    Collections.sort(models, new ItemOrder());
    for (int i = 0; i < models.size(); i++) {
      model = ((CadElement) models.get(i));
      model.resetChildren();
    }
  }

  public void addModel(MockupEditor model) {
    models.add(model);
  }

  /**
   * Compares each model name ignoring case and returns the first hit, or null when no model
   * matches.
   */
  public MockupEditor findModel(String key) {
    MockupEditor capt = null;
    MockupEditor current = null;
    for (int i = 0; i < models.size(); i++) {
      current = (MockupEditor) models.get(i);
      if (current.name.equalsIgnoreCase(key)) {
        capt = current;
        break;
      }
    }
    return capt;
  }

  public void save(String targetDir) {
    super.save(targetDir);
    MockupEditor model = null;
    MockupEditor capt = null;
    for (int i = 0; i < models.size(); i++) {
      capt = (MockupEditor) models.get(i);
      // Each model's root is saved rather than the model itself. MockupEditor.save skips any
      // editor already stamped in this pass, so a root shared by several references is written
      // only once.
      model = (MockupEditor) (capt.getRoot());
      model.save(targetDir);
    }
  }

  public void fromLines(ArrayList textRows) {
    ArrayList tempRows = null;
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<model>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        super.fromLines(tempRows);
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<models>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadModels(tempRows);
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<modelData>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadProperties(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  private void loadModels(ArrayList textRows) {
    ArrayList tempRows = null;
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<model>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadModelRef(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  private void loadModelRef(ArrayList textRows) {
    MockupEditor model = null;
    String line = "";
    String value = "";
    int count = textRows.size();
    String name = null;
    String fileName = null;
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      value = TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<name>")){
        name = value;
      } else if (line.startsWith("<fileName>")){
        fileName = value;
      }
    }
    // If a model is already registered under this name it is reused; otherwise the model is loaded
    // from the <fileName> value.
    if (CadFiles.document.findPart(name) == null) {
      model = CadFiles.document.loadModel(fileName);
    } else {
      model = (MockupEditor)CadFiles.document.findPart(name);
    }
    models.add(model);
  }

  public ArrayList toLines() {
    ArrayList textRows = new ArrayList();
    MockupEditor model = null;
    textRows.add("<model>");
    textRows.addAll(super.toLines());
    textRows.add(TextToolsApp2.closingTag("<model>"));
    textRows.add("<models>");
    for (int i = 0; i < models.size(); i++) {
      model = (MockupEditor) (models.get(i));
      textRows.add("<model>");
      // name and extraName are written as <name> and <fileName>, the two rows loadModelRef reads
      // back.
      textRows.add(TextToolsApp2.wrapStringInTag(model.name, "<name>"));
      textRows.add(TextToolsApp2.wrapStringInTag(model.extraName, "<fileName>"));
      textRows.add(TextToolsApp2.closingTag("<model>"));
    }
    textRows.add(TextToolsApp2.closingTag("<models>"));
    textRows.addAll(buildModelData());
    return textRows;
  }

  public String getKey() {
    return "cadDrw";
  }

  public int getModelCount() {
    return models.size();
  }

  public DocumentNode getModelAt(int index) {
    return (DocumentNode)models.get(index);
  }

}
