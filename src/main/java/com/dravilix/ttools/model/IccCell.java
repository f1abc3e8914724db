/*
 * A table cell that also carries a source id and a path, serialized as extra tags after the base
 * cell's lines. The two composite keys join the path with the cell's own id or with its source id.
 * The cell's id is assigned lazily through registration the first time getName is called.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;

import java.util.ArrayList;

public class IccCell extends Cell {
  public String sourceId = null;  
  public String iccPath = null;
  public boolean visible = false;
  public IccCell(DocumentNode page) {
    super(page);
  }
  
  /**
   * The copy gets no id, so getName registers it under a new id when it is first used.
   */
  public Object clone() {
    IccCell copy = new IccCell(owner);
    copy.hAlign = this.hAlign;
    copy.vAlign = this.vAlign;
    copy.style = this.style;
    copy.direction = this.direction;
    copy.size = this.size;
    copy.content = this.content;
    copy.lineWidth = this.lineWidth;
    copy.widthScale = this.widthScale;
    copy.altStyle = this.altStyle;
    copy.changed = this.changed; 
    copy.dirty = this.dirty; 
    copy.multiLine = this.multiLine;
    copy.weight = this.weight;
    copy.size2.x = this.size2.x;
    copy.size2.y = this.size2.y;  
    copy.sourceId = this.sourceId;
    copy.iccPath= this.iccPath;
    return copy;
  }
  
  public String getId() {
    return id;
  }

  /**
   * This is Java string concatenation, so for example path "p" and id "c3" give "p-c3", and a null
   * part appears as "null".
   */
  public String getIccKey() {
    return iccPath+"-"+id;
  }
  
  public String getSourceKey() {
    return iccPath+"-"+sourceId;
  }
  
  public String getKey() {
    return "cCell";
  }  
  
  /**
   * srcId is always written, and iccPath only when it is set.
   */
  public ArrayList toLines() {
    ArrayList lines = super.toLines();
    lines.add(TextToolsApp2.wrapStringInTag(sourceId,"<srcId>"));
    if (iccPath != null)
      lines.add(TextToolsApp2.wrapStringInTag(iccPath,"<iccPath>"));
    return lines;
  }
  
  /**
   * The extra tags are read before the base cell parses the same lines; if a tag repeats, the last
   * line wins.
   */
  public void fromLines(ArrayList lines) {
    String str = "";
    String subStr = "";
    for (int i=0;i<lines.size();i++) {
      str = (String) lines.get(i);
      subStr = TextToolsApp2.extractTagValue(str);
      if (str.startsWith("<srcId>")) 
        sourceId = subStr; 
      else if (str.startsWith("<iccPath>")) 
        iccPath = subStr; 
    }
    super.fromLines(lines);    
  }
  
  /**
   * The first call registers the cell and keeps the returned id, so later calls return the same
   * id.
   */
  public String getName() {
    if (id == null)
      id = TextToolsApp2.registerWithNewId(this);
    return id;  
  }
}
