/*
 * Models one catalog node: a drawing, assembly, part or instance, as set by its flag bits. Each
 * node keeps base parameters, matching entries, table inputs and a map of tagged strings.
 * Parameters are added as a base/entry pair, and refreshParam and validate compare each entry with
 * its base. The flagged mark passes upward from children, components and drawing children. Ids
 * come from the "<id>" data entry and are registered with the application document. Documents are
 * written into the "<docs>" entry and parsed back from it, and instance "<tParams>" are merged
 * into the root's data.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.TableParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CadElement extends CadNode {
  /**
   * Created in the constructor only for the three recognised keys, or later by parseDocs; either
   * way it is registered with the global TextToolsApp2.cadEngine.
   */
  public CadEngine docList = null;
  public String extraName = null;
  /**
   * Maps tag keys such as "<id>", "<docs>" and "<tParams>" to string values; it stays null unless
   * the constructor created it, and applyId, putId, collectDocs and buildModelData dereference it.
   */
  public HashMap data = null;
  public Object userData = null;
  /**
   * Stays null for "cadDrw" and for keys other than the three; every method that loops over
   * children expects it to exist.
   */
  public CadTable children = null;
  /**
   * Set by markChanged and cleared only by markSaved.
   */
  private boolean changed = false;

  public CadElement() {

    super();

    paramList = new ArrayList();
    entryList = new ArrayList();

    // Any subclass override of getKey runs here, before that subclass's own field initializers.
    String key = this.getKey();

    if (key.equals("cadDrw") || key.equals("cadAsm")
      || key.equals("cadPrt")) {

      // a drawing has no child table
      if (!key.equals("cadDrw"))
        children = new CadTable(this);

      data = new HashMap();
      docList = new CadEngine(this);

      TextToolsApp2.cadEngine.addEngine(docList);
    }
  }

  // adds the value of the current registry parameter to the presets of a parameter with the same name
  public void updateParamRefs(ParamBase n_param) {

    // Only assemblies react, and only when the registry has a current parameter whose name matches
    // case-insensitively; the value joins the presets at most once, and null presets are left
    // untouched.
    if (this.hasFlag(FLAG_ASSEMBLY) &&
      TextToolsApp2.paramRegistry.currentParam != null &&
      n_param.name.equalsIgnoreCase(TextToolsApp2.paramRegistry.currentParam.name)) {

      if (n_param.presets != null && !n_param.presets.contains(TextToolsApp2.paramRegistry.currentParam.getValue()))
        n_param.presets.add(TextToolsApp2.paramRegistry.currentParam.getValue());
    }
  }

  /**
   * Copies a parameter into entryList as a hidden entry owned by this element; returns null and
   * adds nothing when an entry already matches the name or reference.
   */
  public ParamBase addCopy(ParamBase _param) {

    ParamBase basePar;

    if (this.findEntryAny(_param.name) == null) {

      basePar = (ParamBase)_param.clone();
      basePar.addChild(this);
      basePar.hidden = true;
      // Instance copies are treated as ModelParam and marked tabled, which later makes resetParam
      // keep their export flag.
      if (this.hasFlag(CadFlags.FLAG_INSTANCE))(( ModelParam )basePar).tabled = true;

      this.entryList.add(basePar);
      return basePar;
    }
    return null;
  }

  /**
   * Adds two separate clones: the base goes to paramList and the editable entry to entryList.
   * Nothing is added when a base with that name (case-insensitive) already exists.
   */
  public void addPair(ParamBase _param) {

    ParamBase basePar = null, tail = null;

    if (this.findParam(_param.name) == null) {

      basePar = (ParamBase)_param.clone();
      tail = (ParamBase)_param.clone();
      basePar.addChild(this);
      tail.addChild(this);

      this.paramList.add(basePar);
      this.entryList.add(tail);
      };
  };

  /**
   * Same pairing as addPair, but the base is built from scratch; "mParam", "cParam" and "tParam"
   * choose the parameter class and the entry is its clone.
   */
  public void addParam(String _pair, String _name
    , int flags, String _value, ArrayList _presets) {
    {
    ParamBase basePar = null, tail = null;

    if (this.findParam(_name) == null) {

      if (_pair.equals("mParam")) {

        basePar = new ModelParam(_name, flags, _value, _presets);
        tail = (ModelParam)(( ModelParam )basePar).clone();//tail
      } else if (_pair.equals("cParam")) {

        basePar = new ClassParam(_name, flags, _value, _presets);
        tail = (ClassParam)(( ClassParam )basePar).clone();//tail
      } else if (_pair.equals("tParam")) {

        basePar = new TableParam(_name, flags, _value, _presets);
        tail = (TableParam)(( TableParam )basePar).clone();//tail
      }

      basePar.addChild(this);
      tail.addChild(this);

      this.paramList.add(basePar);
      this.entryList.add(tail);
    }
   }
  }

  /**
   * Recurses depth-first through components, child tables and drawing children; a flagged
   * descendant flags this element, and no flag is cleared here.
   */
  public void rebuild() {

    CadElement elem = null;

    // Makes this element the registry's current one before any descendant is processed.
    this.select();//setting of application environmnet

    //1. assembly components
    if (this.hasFlag(CadNode.FLAG_ASSEMBLY)) {

      // An assembly-flagged element is cast to CadAssembly. Each component is refreshed, then its
      // own assembly is rebuilt recursively.
      for (CadComponent comp : (ArrayList<CadComponent>)(( CadAssembly )this).getChildren()) {
        comp.refresh();
        if (comp.isFlagged())
          this.markFlagged();
        //recursive call
        elem = comp.assembly;
        elem.rebuild();
        if (elem.isFlagged())
          this.markFlagged();
      }

      CadTable tab = this.children;
      for (int c = 0; c < tab.itemCount(); c++) {
        elem = tab.getItem(c);
        elem.rebuild();
      }
    }
    else if (hasFlag(this.FLAG_DRAWING)) {
      for (CadElement assem : (ArrayList<CadElement>)(( CadDrawing )this).getChildren()) {

        assem.rebuild();
        if (assem.isFlagged())
          this.markFlagged();
      }
    }

    //2. rebuild children
    if (hasFlag(this.FLAG_HAS_CHILDREN)) {

      int count = this.children.itemCount();

      for (int c = 0; c < count; c++) {
        elem = this.children.getItem(c);
        elem.rebuild();
        if (elem.isFlagged())
          this.markFlagged();
      }
    }
  };

  // compares an entry with its base parameter and marks this element when they differ
  public void refreshParam(String _name) {

    ParamBase param = this.findParam(_name);
    ParamBase n_param = this.findEntryAny(_name);

    if (n_param != null) {

      if (n_param.getKey().equals("mParam")
        && param != null && param.getKey().equals("mParam")) {

        ModelParam m_param = (ModelParam)param;//base
        ModelParam o_param = (ModelParam)n_param;//dep

        if (m_param != null && o_param != null) {

          // Here mandatory means the entry's value differs from its base; for example, base "10"
          // and entry "12" give true, so the element is flagged.
          o_param.mandatory = !m_param.getValue().equals(o_param.getValue());
          o_param.hasDefault = m_param.exportToPdm
            != o_param.exportToPdm ? true : false;

          // && binds tighter than ||, so an instance skips only the export-flag difference; a
          // changed value or an editable entry still flags it.
          if (o_param.mandatory
            || o_param.editable
            || o_param.hasDefault && !this.hasFlag(CadFlags.FLAG_INSTANCE)) {

              this.markFlagged();
              };
        }
      }//end processing m_param

      else if (n_param.getKey().equals("cParam")
        && param != null && param.getKey().equals("cParam")) {

        ClassParam bp = (ClassParam)param;//base
        ClassParam dp = (ClassParam)n_param;//dep

        if (bp != null && dp != null) {
          // Class parameters compare only values; there is no export-flag check.
          dp.mandatory = !bp.getValue().equals(dp.getValue());

          if (dp.mandatory || dp.editable)
            this.markFlagged();
        }
      }//end processing c_param
    }
  };

  public void checkInput(String _name) {
    TableParam bp = (TableParam)this.findInput(_name);

    if (bp != null && bp.mandatory)
      return;
  };

  /**
   * Returns the accumulated flagged state; because nothing here clears it, every later call
   * returns true until clearFlagged runs.
   */
  public boolean validate() {
    int count;
    CadElement elem;
    // Any modified document of the owner engine flags this element, but only when that engine's
    // cad is this element.
    CadEngine cad = TextToolsApp2.cadEngine.getOwner();

    //check modification flag in document
    if (cad != null && cad.cad.equals(this)) {
      for (CadDocEngine eng : (ArrayList<CadDocEngine>)cad.getDocuments()) {
        if (eng.modified) {
          this.markFlagged();
          break;
        }
      }
    }
    //2. validate sets
    for (count = 0; count < paramList.size(); count++) {
      this.refreshParam(((ParamBase)paramList.get(count)).name);
    }

    if (inputList != null)
      for (count = 0; count < inputList.size(); count++) {
        this.checkInput(((ParamBase)inputList.get(count)).name);
      }

    //refresh instance entries
    ParamBase entry;
    // One hidden, non-editable entry (such as a copy from addCopy) is enough to flag the element.
    for (count = 0; count < entryList.size(); count++) {
      entry = ( ParamBase )entryList.get(count);
      if (entry.hidden && !entry.editable) {
        this.markFlagged();
        break;
      }
    }

    if (this.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) {

      for (int c = 0; c < children.itemCount(); c++) {

        elem = children.getItem(c);
        //marking changes after child processing
        elem.validate();
        if (elem.isFlagged())
          this.markFlagged();
      }
    }

    if (hasFlag( FLAG_ASSEMBLY ))
    {
      ArrayList<CadComponent> ae = (( CadAssembly )this).getChildren();

      for (int i = 0; i < ae.size(); i++)
      {
        CadComponent tc = ae.get(i);

        ArrayList<CadComponent2> ci = tc.getChildren();

        // The component's assembly and each sub-component are validated one by one with no
        // short-circuit, so all of them run even after the first flag.
        if (tc.assembly.validate())
          markFlagged();

        for (int j = 0; j < ci.size(); j++) {
          if (ci.get(j).validate()) {
            this.markFlagged();
          }
        }
      }
    }
    else if (hasFlag( FLAG_DRAWING )) {

      ArrayList<CadElement> de = (( CadDrawing )this).getChildren();

      // Every child of a drawing is validated, and any flagged child flags the drawing.
      for (int i = 0; i < de.size(); i++) {

        if (de.get(i).validate() == true) {
          this.markFlagged();
        }
      }
    }

    return isFlagged();
  };

  // drops base parameters and all entries that are not hidden
  public void clearCache() {

    paramList.clear();

    // Walks backwards so removing index c does not shift unvisited items; hidden entries such as
    // those from addCopy survive.
    for (int c = entryList.size() - 1; c >= 0; c--) {

      if (((ParamBase)entryList.get(c)).hidden == false) {

        entryList.remove(c);
      }
    }

    if (data != null)
      data.clear();

    if (this.children != null)
      this.children.clearItems();
  };

  public Object getUserData() {
    return userData;
  };

  public BomTree createMark() {
    // The shared static collection is emptied first, so each BomTree starts from nothing.
    IdGenerator.collected.clear();
    return new BomTree(this);
  };

  /**
   * Merges entries by exact name into a map, where later puts win: ancestors from farthest to
   * nearest, then own entries, then inputs. If the root entry "mass" is 1 and the instance entry
   * is 2, the result holds 2. Order follows the HashMap.
   */
  public ArrayList collectEntries() {

    HashMap<String, ParamBase> map = new HashMap();
    ArrayList<ParamBase> elist;
    ArrayList model = new ArrayList();

    //обрабатывает параметры вышестоящих узлов
    if (hasFlag(CadFlags.FLAG_INSTANCE)) {

      CadElement e = this;//get nearest non-instance node

      // Collects each instance ancestor and the first non-instance one, but not this element.
      while (e.hasFlag(CadFlags.FLAG_INSTANCE)) {
        e = e.parent;
        model.add(e);
      }

      // Puts the farthest ancestor first, so nearer ancestors override it in the map.
      Collections.reverse(model);

      for (CadElement e2 : (ArrayList<CadElement>)model) {
        elist = e2.entryList;
        for (ParamBase p : elist) {
          map.put(p.name, p);
        }
      }

    }

    elist = this.entryList;

    for (ParamBase p : elist) {

      map.put(p.name, p);
    }
    // inputList starts null in CadNode; iterating it then throws a NullPointerException, which
    // this catch absorbs so the entries already gathered are still returned.
    try {

      for (ParamBase p1 : (ArrayList<ParamBase>)this.inputList) {
        map.put(p1.name, p1);
      }
    }
    catch (RuntimeException ex2) {
      ex2.printStackTrace();
    } ;

    model.clear();
    model.addAll(map.values());
    return model;
  };

  /**
   * Returns the parent's name through getType for instances, and null otherwise.
   */
  public String getParentName() {

    String pName = null;

    if (this.hasFlag(CadFlags.FLAG_INSTANCE)) {

      pName = this.parent.getType();
    }

    return pName;
  };

  /**
   * "<id>" becomes one wrapped line, while any other key becomes an opening tag, the split lines
   * of its value, and a closing tag. An empty map yields an empty list with no "<modelData>"
   * wrapper.
   */
  public ArrayList buildModelData() {

    ArrayList model = new ArrayList();
    String s;
    ArrayList lines = new ArrayList();

    Iterator iter = data.entrySet().iterator();
    Map.Entry entry ;
    while (iter.hasNext()) {

      entry = (Map.Entry)iter.next();
      s = (String)entry.getKey();

      if (s.equals("<id>"))
       lines. add(TextToolsApp2.wrapStringInTag(
        (String)entry.getValue() , s));
      else {
        lines.add( s );
        lines.addAll( TextToolsApp2.splitLinesLoose(
          (String)entry.getValue()));
        lines.add( TextToolsApp2.closingTag(s));
      }
    }

    if (lines.size() > 0) {

      model.add("<modelData>");
      model.addAll(lines);
      model.add(TextToolsApp2.closingTag("<modelData>"));
    }

    return model;
  };

  /**
   * Returns the first base whose name matches case-insensitively, or null.
   */
  public ParamBase findParam(String _name) {

    ParamBase res = null;

    for (int c = 0; c < this.paramList.size(); c++) {

      ParamBase param = (ParamBase)this.paramList.get(c);

      if (param.name.equalsIgnoreCase( _name )) {
        res = param;
        break;
      };
    };//for

    return res;
  };

  /**
   * Entries are searched first; the inputs are searched only when no entry matches.
   */
  public ParamBase findEntry(String _name) {

    ParamBase res = findEntryAny(_name);

    if (res == null)
      res = findInput(_name);

    return res;
  };

  public ParamBase findInput(String _name) {

    TableParam res = null;

    for (int c2 = 0; c2 < this.inputList.size(); c2++) {

      TableParam tail = (TableParam)this.inputList.get(c2);

      if (tail.name.equalsIgnoreCase( _name )) {
        res = tail;
        break;
      };
    };//for


    return res;
  };

  /**
   * An entry matches on its name or on its reference, both compared case-insensitively.
   */
  public ParamBase findEntryAny(String _name) {

    ParamBase tail, res = null;

    for (int c = 0; c < this.entryList.size(); c++) {

      tail = ((ParamBase)this.entryList.get(c));

      if (tail.name.equalsIgnoreCase( _name )
        || tail.getReference().equalsIgnoreCase( _name )) {
        res = tail;
        break;
      }

    }//for

    return res;
  }

  // возвращает список дочерних деталей, собранный из всех уровней сборки
  public ArrayList flattenChildren() {

    ArrayList res = new ArrayList();
    CadElement elem;

    for (int c = 0; c < this.children.itemCount(); c++) {

      elem = this.children.getItem(c);

      if (elem.hasFlag(CadNode.FLAG_HAS_CHILDREN))
        res.addAll(elem.flattenChildren());
      else
        res.add(elem);
    }

    return res;
  };

  /**
   * Returns the first non-instance ancestor, or this element when it is not an instance.
   */
  public CadElement getRoot() {

    CadElement res = this;

    while (res.hasFlag(FLAG_INSTANCE)) {
      res = res.parent;
    }

    return res;
  }

  public void select() {

    // make this element the current one in the parameter registry
      TextToolsApp2.paramRegistry.setCurrent(this);
  }

  /**
   * The old id is unregistered before the change and registered again after. An id longer than
   * idLength is cut and the element flagged: with idLength 8, "ABCDEFGHIJ" becomes "ABCDEFGH".
   * parseDocs runs even without an "<id>".
   */
  public void applyId() {
    String newId;

    //1. take the id from data
    newId = (String)data.get("<id>");

    //2. limit the id length
    if (newId != null) {

      if (id != null)
        TextToolsApp2.cadDocument.removePart(this);

      if (newId.length() > TextToolsApp2.idLength) {
        this.markFlagged();
        newId = newId.substring(0, TextToolsApp2.idLength);
      }
      id = newId;
      //3. insert or update into document

      TextToolsApp2.cadDocument.insertPart(this);

      this.markChanged();
    }

    //4. parse documents
    this.parseDocs();
  }

  /**
   * newRoot defaults to this element's id and is passed unchanged into the recursion, so
   * grandchildren also get it as their prefix. For example, root "R" and a child named "bolt" plus
   * separator plus "3" give "R", separator, "bolt". Every child name must contain the separator,
   * or substring throws.
   */
  public void propagateId(CadApplication app, String newRoot) {

    if (newRoot == null)
      newRoot = id;

    int count = children.itemCount();

    for (int c = 0; c < count; c++) {

      CadElement node = children.getItem(c);

      //apply for child
      if (node.hasFlag(CadNode.FLAG_HAS_CHILDREN))
        node.propagateId(app, newRoot);

      //update
      app.removePart(node);
      //setting new name
      String tString = node.name.substring(0, node.name.indexOf(IdGenerator.separator));
      node.id = newRoot + IdGenerator.separator + tString;

      app.insertPart(node);
    }
  }

  // restores an entry from its base parameter
  public void resetParam(String _name) {

    ParamBase param = this.findParam(_name);
    ParamBase n_param = this.findEntryAny(_name);
    boolean keepExport = false;

    if (n_param == null)
      return;

    if (!n_param.readOnly && !n_param.locked) {

      if (param != null && n_param != null) {

        // tabled entries keep their own export flag
        if (n_param.tabled)
          keepExport = n_param.exportToPdm;

        n_param.copyFrom(param);

        if (n_param.tabled)
          n_param.exportToPdm = keepExport;

        this.refreshParam(_name);
      }
      else if (n_param != null) {

        n_param.editable = false;
        n_param.exportToPdm = TextToolsApp2.paramRegistry.isPdmName(_name);
      }
      return;
    }

    if (n_param.editable)
      n_param.editable = false;
  }

  public void updateDocs() {

    // The id is written first, before the documents are serialized.
    this.putId();
    this.collectDocs();

  }

  // serializes all documents into the "<docs>" entry of data
  public void collectDocs() {

    EngineBase doc;
    ArrayList lt;
    String tString;
    ArrayList lines = new ArrayList();
    Document2 doc_;

    // A document whose model fails to serialize is skipped and stays modified; only documents that
    // serialize are marked unmodified.
    for (EngineBase eng : (ArrayList<EngineBase>)docList.getDocuments()) {
      doc = eng;
      //get lines from document and add to lines vector
      doc_ = ( Document2 )doc.model;
      try {
        lt = doc_.toLines();
      }
      catch (Exception ex) {
        continue;
      }

      lines.add("<doc>");
      lines.addAll(lt);
      lines.add(TextToolsApp2.closingTag("<doc>"));

      //делаем элемент дерева неизмененным
        doc.markUnmodified();
    }

    docList.isModified();

    // With no documents the key is removed, so parseDocs finds nothing to rebuild.
    if (lines.size() > 0) {

      tString = TextToolsApp2.joinLinesLf(lines);
      data.put("<docs>", tString);
    } else
      data.remove("<docs>");

  }

  public void putId() {

    data.put("<id>", getName());
  }

  /**
   * A non-instance just refreshes its own id and documents. An instance appends its "<tParams>" to
   * the root's value as an "<instance>" block with a "<name>" line, joined by CRLF; each call
   * appends one more block.
   */
  public void mergeTParams() {

    if (!hasFlag(CadElement.FLAG_INSTANCE))
      this.updateDocs();
    else {

      CadElement root = this.getRoot();
      HashMap pd = root.data;
      String tString;
      String oldV = (String)root.data.get("<tParams>");
      String newV = (String)data.get("<tParams>");
      //collect and merge all instance options for part (instance)
      if (newV != null) {
        ArrayList lp = new ArrayList();

        if (oldV != null)
          lp.addAll(TextToolsApp2.splitLinesLoose(oldV));

        lp.add("<instance>");
        lp.add(TextToolsApp2.wrapStringInTag(name, "<name>"));
        lp.addAll(TextToolsApp2.splitLinesLoose(newV));
        lp.add(TextToolsApp2.closingTag("<instance>"));
        //create and save tag in map
        tString = TextToolsApp2.joinLinesCrlf(lp);
        pd.put("<tParams>", tString);
      }
    }

  }

  public void refreshAll() {

    ArrayList lt;
    CadElement elem;

    // Descends only when this element is flagged or unchanged, but mergeTParams runs in every
    // case, after the children.
    if (isFlagged() || !isChanged()) {

      if (hasFlag(FLAG_ASSEMBLY) || hasFlag(FLAG_PART)) {

        for (int c2 = 0; c2 < children.itemCount(); c2++) {
          elem = children.getItem(c2);
          elem.refreshAll();
        }
      }
      else if (hasFlag(CadNode.FLAG_DRAWING)) {

        lt = (( CadDrawing )this).getChildren();

        for (int e = 0; e < lt.size(); e++) {
          elem = (CadElement)lt.get(e);
          elem.refreshAll();
        }
      }
    }

    //update data entries to satisfy instance part
    this.mergeTParams();
  }

  public void afterUpdate() {
  }

  public void postProcess() {

    ArrayList lt;
    CadElement elem;

    // Children are processed before this element's afterUpdate hook, and only flagged elements do
    // anything.
    if (isFlagged()) {

      if (hasFlag(FLAG_ASSEMBLY) || hasFlag(FLAG_PART)) {

        for (int c2 = 0; c2 < children.itemCount(); c2++) {
          elem = children.getItem(c2);
          elem.postProcess();
        }
      }
      else if (hasFlag(CadNode.FLAG_DRAWING)) {

        lt = (( CadDrawing )this).getChildren();

        for (int e = 0; e < lt.size(); e++) {
          elem = (CadElement)lt.get(e);
          elem.postProcess();
        }
      }

      this.afterUpdate();
    }
  }

  public void onInit() {
  }

  public void setUserData(Object e) {
  };

  // rebuilds the document list from the "<docs>" entry of data
  public void parseDocs() {

    String docs_;
    ArrayList<String> ks = new ArrayList();
    int ind = -1;
    String s = "";

    docs_ = (String)data.get("<docs>");

    if (docs_ != null) {

      if (this.docList == null) {

        this.docList = new CadEngine(this);
        TextToolsApp2.cadEngine.addEngine(this.docList);
      }
      else
        this.docList.clearDocuments();

      // Text that does not end with a closing doc tag is dropped from data and a dialog is shown;
      // the document list has already been cleared by then.
      if (!docs_.trim().endsWith(TextToolsApp2.closingTag("<doc>"))) {
        data.remove("<docs>");
        new MessageDialog("Документ испорчен!").show();
        return;
      }

      ks.addAll(TextToolsApp2.splitLinesLoose(docs_));

      int size = ks.size();

      for (int c = 0; c < size; c++) {
        // Встретили новый doc
        s = ks.get(c);

        if (s.startsWith("<doc>")) {

          // The block is rebuilt with its tags, then c jumps past it: with three inner lines, ls
          // holds 5, ind is c+4 and the loop continues at c+5.
          ArrayList ls = TextToolsApp2.collectChildren(ks, c);

          ls.add(0, "<doc>");
          ls.add(TextToolsApp2.closingTag("<doc>"));

          CadDocEngine doce;

          // A document block that fails to parse is skipped without a message.
          try {
            doce = new CadDocEngine(ls, this.docList);
            this.docList.attachView(doce);
          }

          catch (RuntimeException ex2) {

          }

          ind = c + ls.size() - 1;
          c = ind;//finish scan loop at this point
        }

      };//end for
    }

  }

  /**
   * Propagates down through every child table. Only markSaved resets changed.
   */
  public void markChanged() {
    // Marks this element and, through the child tables, each descendant.
    changed = true;

    if (hasFlag(this.FLAG_HAS_CHILDREN)) {
      int count = children.itemCount();

      for (int c = 0; c < count; c++) {

        children.getItem(c).markChanged();
      };
    }
  }

  public boolean isChanged() {
    return changed;
  }

  public void markSaved() {
    changed = false;
  }

  public void onReset() {
  }

  public void resetChildren() {

    // Reordering and refreshing are done entirely by the child table.
    this.children.sortAndRefresh();
  }

}//end class
