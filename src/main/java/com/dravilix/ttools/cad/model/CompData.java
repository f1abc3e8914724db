/*
 * Reads and writes a part model. Its file holds a <model> block with the fields every model kind
 * shares, followed by a <modelData> block of properties. toLines emits the two blocks in that
 * order, and fromLines finds each one by its opening tag.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public class CompData extends MockupEditor {

  /**
   * Type 4 with the .mpart.xml extension. MockupDocument.loadModel picks this class by that extension.
   */
  public CompData() {
    fileExtension = ".mpart.xml";
    flags = 4;
  }

   public void fromLines(ArrayList textRows) {
    ArrayList tempRows = null;
    String line = "";
    int count = textRows.size();
    for (int i = 0; i < count; i++){
      line = (String)textRows.get(i);
      TextToolsApp2.extractTagValue(line);
      if (line.startsWith("<model>")){
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        super.fromLines(tempRows);
        // If collectChildren returns the three rows between <model> at row 0 and its closing tag
        // at row 4, i becomes 4 and the loop's i++ resumes at row 5, past that closing tag.
        i += (tempRows.size() + 1);
      } else if (line.startsWith("<modelData>")){
        tempRows = TextToolsApp2.collectChildren(textRows, i);
        super.loadProperties(tempRows);
        i += (tempRows.size() + 1);
      }
    }
  }

  public ArrayList toLines() {
    ArrayList textRows = new ArrayList();
    textRows.add("<model>");
    textRows.addAll(super.toLines());
    textRows.add(TextToolsApp2.closingTag("<model>"));
    textRows.addAll(buildModelData());
    return textRows;
  }

  /**
   * Root tag name that MockupEditor.save wraps the whole file in.
   */
  public String getKey() {
    return "cadPrt";
  }

}
