/*
 * Keeps an in-memory registry of loaded models and reads them from XML files in one root
 * directory. open records the directory of the given path and loads the file named in it.
 * loadModel either reuses a registered model or reads the file, checks its hash header, picks the
 * model class from the extension and registers the result. findPart reloads any non-instance entry
 * stamped with an older load count, so models loaded before the latest open are read again on
 * their next lookup.
 */
package com.dravilix.ttools.cad.model;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadApplication;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MockupDocument implements CadApplication {

  /**
   * Incremented by each open. insertPart stamps parts with this value, and findPart treats any
   * other stamp as stale.
   */
  private int loadCount = 0;
  private String rootPath = null;
  private HashMap byKey = new HashMap();
  private HashMap byName = new HashMap();
  private HashMap byFileName = new HashMap();
  private ArrayList listeners = new ArrayList();

  public String getName() {
    return "mockup";
  }

  public void removePart(CadElement model) {
    String key = model.id;
    byName.remove(model.name);
    byKey.remove(key);
  }

  public MockupEditor reload(CadElement tmpModel) {
    MockupEditor model = (MockupEditor)tmpModel;
    // The cache is cleared first so that fromLines, which appends, rebuilds the lists instead of
    // adding to them.
    if (model.hasFlag(CadFlags.FLAG_DRAWING)) {
      ((ElementData) model).clearCache();
    } else if (model.hasFlag(CadFlags.FLAG_ASSEMBLY)) {
      ((ListData) model).clearCache();
    } else if (model.hasFlag(CadFlags.FLAG_PART)) {
      model.clearCache();
    }
    ArrayList textRows = new ArrayList();
    // extraName is resolved against rootPath from the latest open, not against the directory the
    // model first came from.
    readModelFile(tmpModel.extraName, textRows);
    model.fromLines(textRows);
    insertPart(model);
    return model;
  }

  private String readModelFile(String fileName, ArrayList textRows) {
    String model = null;
    String filePath = rootPath + fileName;
    File file = new File(filePath);
    if (!file.exists()) {
      MessageDialog msgBox = new MessageDialog(
          "\u041e\u0448\u0438\u0431\u043a\u0430!\n\u0424\u0430\u0439\u043b " + fileName + "\n\u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d!");
      msgBox.show();
      return null;
    }
    ArrayList allRows = TextToolsApp2.readXmlLines(filePath);
    if (allRows == null)
      return null;
    // the XML declaration is dropped; the next line is the header carrying the hash
    allRows.remove(0);
    String line = (String) allRows.remove(0);
    // The hash covers the rows after the header: the same rows MockupEditor.save hashed before
    // adding its two header lines. Any edit inside the root element therefore fails the check.
    String hash = TextToolsApp2.computeHash(allRows);
    boolean res = (line.indexOf(hash) >= 0);
    if (!res) {
      int msgAnswer = TextToolsApp2.askConfirm("\u041e\u0448\u0438\u0431\u043a\u0430!",
          "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 hash-\u043a\u043e\u0434 \u0444\u0430\u0439\u043b\u0430 " + fileName + "\n" +
          "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?"
          );
      // An answer of 128 from askConfirm abandons the load. Any other answer continues with the
      // unverified rows.
      if (msgAnswer == 128) {
        return null;
      }
    }
    // Only the rows inside the root element are kept. The loop returns the value of the first
    // <name> row it meets, or the value of the last row scanned if there is none; loadModel uses
    // this as a lookup key.
    ArrayList list = TextToolsApp2.collectChildren(allRows, 0);
    String line0 = "";
    for (int i = 0; i < list.size(); i++) {
      line0 = (String) allRows.get(i);
      model = TextToolsApp2.extractTagValue(line0);
      if (line0.startsWith("<name>"))
        break;
    }
    textRows.addAll(list);
    return model;
  }

  public MockupEditor open(String filePath) {
    loadCount++;
    // With SEP "/" and path "/data/a.mpart.xml", rootPath is "/data/" and the file name is
    // "a.mpart.xml". With no separator, rootPath is empty and the whole path is the file name.
    rootPath = filePath.substring(0,
            filePath.lastIndexOf(TextToolsApp2.SEP) + 1);
    MockupEditor result = loadModel(filePath.substring(filePath.
        lastIndexOf(TextToolsApp2.SEP) + 1));
    return result;
  }

  protected MockupEditor loadModel(String fileName) {
    String modelName = null;
    MockupEditor partEditor = null;
    // проверить, был ли ранее загружен вид данной детали
    partEditor = (MockupEditor) findPart(fileName);
    if (partEditor != null) {
      return partEditor;
    }
    // погрузить вид модели детали
    ArrayList lines = new ArrayList();
    modelName = readModelFile(fileName, lines);

    // проверить, был ли ранее загружен вид данной детали
    partEditor = (MockupEditor) findPart(modelName);
    if (partEditor != null) {
      return partEditor;
    }

    // тип модели
    if (partEditor == null) {
      if (fileName.endsWith(".mdraw.xml"))
        partEditor = new ElementData();
      else if (fileName.endsWith(".massy.xml"))
        partEditor = new ListData();
      else if (fileName.endsWith(".mpart.xml"))
        partEditor = new CompData();
    }
    partEditor.extraName = fileName;
    partEditor.fromLines(lines);
    // The id comes from the <id> row of <modelData>, which loadProperties stores. Without that
    // row, getName() is stored in data instead.
    partEditor.id = (String) partEditor.data.get("<id>");

    if (partEditor.id != null) {
      partEditor.markChanged();
    } else {
      partEditor.data.put("<id>", partEditor.getName());
    }

    if (partEditor.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !partEditor.hasFlag(CadFlags.FLAG_INSTANCE)) {
      partEditor.propagateId(this, null);
    }

    // зарегистрировать, если загружена в памяти
    insertPart(partEditor);

    return partEditor;
  }

  // проверить, был ли ранее загружен вид данной детали
  public CadElement findPart(String key) {
    // Keys are tried as a name, then a file name, then a key.
    CadElement capt = (CadElement)byName.get(key);
    if (capt == null)
      capt = (CadElement)byFileName.get(key);
    if (capt == null)
      capt = (CadElement)byKey.get(key);
    // An entry whose level differs from loadCount is re-read from its file. This happens after a
    // later open, or after save stamps the entry with IdGenerator.counter. Instances are never
    // reloaded.
    if (capt != null && capt.level != loadCount && !capt.hasFlag(CadFlags.FLAG_INSTANCE)) {
      capt = reload(capt);
    }
    return capt;
  }

  // зарегистрировать, если загружена в памяти
  public void insertPart(CadElement part) {
    String key = part.getName();
    // A later part with the same name, key or file name replaces the earlier entry in that map.
    byName.put(part.name, part);
    byKey.put(key, part);
    byFileName.put(part.extraName, part);
    part.level = loadCount;
  }

  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  public void removeAllChangeListeners() {
    // A new list is assigned rather than the old one cleared, so an onEvent loop that is already
    // running finishes over the old list.
    listeners = new ArrayList();
  }

  public void onEvent(ToolEvent evt) {
    for (ChangeListener listener : (ArrayList<ChangeListener>) listeners) {
      listener.changed(evt);
    }
  }

  public MockupEditor getView(CadElement userData) {
    return null;
  }

  public boolean connect() {
    return false;
  }

  public boolean disconnect() {
    return false;
  }

  public void setStructure(ToolEvent eve) {
  }

  public CadElement load(Object structure) throws Exception {
    return null;
  }

  public void showMessage(String name) {
  }

  public void setAutoUpdate(boolean value) {
  }

  public void close() {
  }

  public boolean isDirty() {
    return false;
  }

  public void refresh() {
  }


}
