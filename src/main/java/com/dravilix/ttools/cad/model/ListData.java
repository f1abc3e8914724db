/*
 * Holds an assembly model and its components, each of which is a Link. The file has a <model>
 * block with the shared fields, a <comps> block with one <comp> element per component, and a
 * <modelData> block. fromLines and toLines read and write these in that order. Component models
 * are reached through each Link's parent.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.ItemOrder;
import com.dravilix.ttools.cad.chooser.ComponentNode;

import java.util.ArrayList;
import java.util.Collections;

public class ListData extends MockupEditor {

  public ArrayList components = new ArrayList();

  public ListData() {
    fileExtension = ".massy.xml";
    flags = 2;
  }

  public void clearCache() {
    super.clearCache();
    // Emptied so that reload, which calls clearCache before fromLines, does not add every
    // component a second time.
    components.clear();
  }

  /**
   * Components are sorted in place with ItemOrder, which also fixes the order toLines writes them
   * in. Each component's parent must be a CadElement.
   */
  public void resetChildren() {
    super.resetChildren();
    CadElement part = null;
    ComponentNode node = null;
    Collections.sort(components, new ItemOrder());
    for (int i = 0; i < components.size(); i++) {
      node = (ComponentNode) (components.get(i));
      part = node.parent;
      part.resetChildren();
    }
  }

  public void addComponent(Link component){
    components.add(component);
  }

  /**
   * Compares each link's name ignoring case. The first hit wins, and null means there was no
   * match.
   */
  public Link findComponent(String key){
    Link capt = null;
    Link current = null;
    for (int i = 0; i < components.size(); i++){
      current = (Link)components.get(i);
      if (current.name.equalsIgnoreCase(key)){
        capt = current;
        break;
      }
    }
    return capt;
  }

  public void save(String targetDir) {
    // save this assembly unless finite, then the root model of each component
    if (!hasFlag(CadFlags.FLAG_INSTANCE))
      super.save(targetDir);
    MockupEditor view = null;
    Link link = null;
    for (int i = 0; i < components.size(); i++) {
      link = (Link) (components.get(i));
      // link.parent is cast to MockupEditor, so every component must point at a loaded model.
      // MockupEditor.save then skips any root already written in this pass.
      view = (MockupEditor) (((MockupEditor) link.parent).getRoot());
      view.save(targetDir);
    }
  }

  public ArrayList toLines() {
    ArrayList textRows = new ArrayList();
    textRows.add("<model>");
    textRows.addAll(super.toLines());
    textRows.add(TextToolsApp2.closingTag("<model>"));
    textRows.add("<comps>");
    Link link = null;
    for (int i = 0; i < components.size(); i++) {
      link = (Link) (components.get(i));
      // Components are written in list order, which resetChildren sets by sorting.
      textRows.addAll(link.toLines());
    }
    textRows.add(TextToolsApp2.closingTag("<comps>"));
    textRows.addAll(buildModelData());
    return textRows;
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
        // super.fromLines takes flags from the <type> row, replacing the 2 set in the constructor.
        super.fromLines(tempRows);
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<comps>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadComponents(tempRows);
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<modelData>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        loadProperties(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  private void loadComponents(ArrayList textRows) {
    Link link = null;
    ArrayList tempRows = null;
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++) {
      line = (String) textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      // Each <comp> block becomes a new Link. Its parent model is resolved inside Link.fromLines,
      // so the referenced file is loaded while the assembly is still being read.
      if (line.startsWith("<comp>")) {
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        link = new Link();
        link.fromLines(tempRows);
        addComponent(link);
        i += (tempRows.size() + 1);
      }
    }
  }

  public String getKey() {
    return "cadAsm";
  }

  public int getComponentCount() {
    return components.size();
  }

  public DocumentNode getComponentAt(int index) {
    return (DocumentNode)components.get(index);
  }

}
