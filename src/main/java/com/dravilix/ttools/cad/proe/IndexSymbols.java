/*
 * Places item-number symbols on an assembly drawing and keeps their numbers in step with an index
 * table stored in the model's external data. initialize picks the drawing and its root assembly,
 * loads the index table and the symbol table from the drawing or else from the assembly, refreshes
 * the existing symbols through updateSheetPositions and updateSheetItems, and saves the rebuilt
 * symbol table. runAll then calls placeSymbol until the user cancels, taking each number from
 * resolveIndex, and writes the symbol table back. All methods share the static fields, so
 * initialize must succeed before symbols are placed or resolved. Tables are stored as text split
 * into numbered string slots by buildChunks and writeIndexMap, and rebuilt by readIndexMap and
 * parseIndexMap.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadContainer;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadEngine;
import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcBase.Point3D;
import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcDetail.Attachment;
import com.ptc.pfc.pfcDetail.AttachmentType;
import com.ptc.pfc.pfcDetail.Attachments;
import com.ptc.pfc.pfcDetail.DetailItems;
import com.ptc.pfc.pfcDetail.DetailLeaders;
import com.ptc.pfc.pfcDetail.DetailSymbolDefItem;
import com.ptc.pfc.pfcDetail.DetailSymbolInstInstructions;
import com.ptc.pfc.pfcDetail.DetailSymbolInstItem;
import com.ptc.pfc.pfcDetail.DetailType;
import com.ptc.pfc.pfcDetail.DetailVariantText;
import com.ptc.pfc.pfcDetail.DetailVariantTexts;
import com.ptc.pfc.pfcDetail.FreeAttachment;
import com.ptc.pfc.pfcDetail.ParametricAttachment;
import com.ptc.pfc.pfcDetail.SymbolDefAttachmentType;
import com.ptc.pfc.pfcDetail.pfcDetail;
import com.ptc.pfc.pfcDisplay.GraphicsMode;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExternal.ExternalData;
import com.ptc.pfc.pfcExternal.ExternalDataAccess;
import com.ptc.pfc.pfcExternal.ExternalDataClass;
import com.ptc.pfc.pfcExternal.ExternalDataSlot;
import com.ptc.pfc.pfcExternal.ExternalDataSlots;
import com.ptc.pfc.pfcExternal.pfcExternal;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSelect.SelectionOptions;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSelect.pfcSelect;
import com.ptc.pfc.pfcSession.MouseButton;
import com.ptc.pfc.pfcSession.MouseStatus;
import com.ptc.pfc.pfcView2D.View2D;
import com.ptc.pfc.pfcWindow.Window;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IndexSymbols {

  /**
   * indexMap maps a component-path key to its item number, and resolveIndex reads its values as
   * strings. symbolEntries maps a symbol instance id, as text, to a TextMessage whose name is the
   * shown number and whose first param is the key that matched. Both are null until initialize
   * replaces them.
   */
  private static HashMap
    symbolEntries = null,
    indexMap = null;
  /**
   * The drawing being worked on, set by initialize and used by the sheet, symbol and view methods.
   */
  private static Drawing drawing = null;
  /**
   * assemblyModel is the root assembly of the drawing's first model. currentModel is whichever of
   * the drawing or the assembly the tables were read from, and updateSelectedSymbol looks up the
   * container for it.
   */
  private static Model
    assemblyModel = null,
    currentModel = null;
  /**
   * SYMBOLS_KEY and INDEXES_KEY name the external-data classes that hold the two tables.
   * SYMBOL_NAME is the symbol definition that is placed and matched by path suffix, PROMPT_NAME is
   * the variant-text prompt that carries the number, and CHUNK_PREFIX starts each slot name.
   */
  private final static String
    SYMBOLS_KEY = "_itt_symbols_",
    INDEXES_KEY = "_itt_indexes_",
    SYMBOL_NAME = "itt_index",
    PROMPT_NAME = "index",
    CHUNK_PREFIX = "s";
  /**
   * Set by placeSymbol, rubberBandToClick or waitForPick when the user stops; the loop in runAll
   * ends on it.
   */
  private static boolean cancelled = false;
  protected static CadEngine context = null;
  /**
   * Holds the text of the last message shown by initialize or updateSheetPositions.
   */
  private static String lastMessage = "";

  /* Интерактивная расстановка символов позиций на чертеже
     до отмены пользователем.
   */
  public static void runAll() {
    // Reset so that a cancel from an earlier run does not end this run at once.
    cancelled = false;
    if (!initialize(null)) {
      return;
    }
    // Each pass places one symbol. Any exception also ends the loop, and the table is still saved
    // below.
    for (;!cancelled;) {
      try {
        placeSymbol();
      } catch (Exception e) {
        break;
      }
    }
    // The collected table goes to the drawing even when initialize read it from the assembly; the
    // container for currentModel is then refreshed from its stored table.
    writeIndexMap(drawing, symbolEntries, SYMBOLS_KEY);
    updateSelectedSymbol();
  }

  /* Обновляет список позиций контейнера, соответствующего
     текущей модели.
   */
  public static void updateSelectedSymbol() {
    ProeModelReader modelReader = null;
    CadContainer container = null;
    // The app's current CAD document must be a ProeModelReader, or this cast throws.
    modelReader = (ProeModelReader) TextToolsApp2.cadDocument;
    String containerId = ProeTextTools.readId(currentModel);
    // A model with no stored id, or an id with no matching part, leaves every container unchanged.
    if (containerId == null) {
      return;
    }
    container = (CadContainer)modelReader.findPart(containerId);
    if (container == null) {
      return;
    }
    collectSymbols(container);
  }

  /* Запись индексной карты в модель.
   */
  public static void saveIndexes(Model model, HashMap indexes) {
    // buildChunks serializes and splits the map. A null map writes no chunks and deletes every
    // s-numbered slot of the class.
    writeIndexMap(model, indexes, INDEXES_KEY);
  }

  /**
   * Returns true when the drawing is ready for placement, with indexMap, symbolEntries and
   * currentModel set and the existing symbols refreshed. A null model means the session's active
   * model, and in that case the window is not switched. An empty index table only shows a message
   * and the method goes on, so every symbol then resolves to ??.
   */
  public static boolean initialize(Model selectedModel) {
    Window window = null;
    Model selectedItem = null;
    boolean showWindow = true;
    boolean showList = false;

    try {
      if (selectedModel == null) {
        /* Без указанной модели берём активную модель сессии.
         */
        selectedModel = ProeTextTools.session.GetCurrentModel();
        showWindow = false;
        if (selectedModel == null) {
          new MessageDialog (" Нет активной модели! ").show();
          return false;
        }
      }
      /* Обрабатываем только чертежи (тип 2) сборок (тип 0).
       */
      if (selectedModel.GetType().getValue() != 2) {
        lastMessage = new String("Активная модель - не чертеж!");
        new MessageDialog(lastMessage).show();
        return false;
      }
      drawing = (Drawing) selectedModel;
      // Only the first model listed by the drawing is used, and the result of getRootModel is what
      // must be an assembly.
      assemblyModel = drawing.ListModels().get(0);
      assemblyModel = ProeTextTools.getRootModel(assemblyModel);
      if (assemblyModel.GetType().getValue() != 0) {
        lastMessage = new String("Активный чертеж - не чертеж сборки!");
        new MessageDialog(lastMessage).show();
        return false;
      }

      /* Выбор источника сохранённой индексной карты:
         сначала ищем в чертеже, затем в связанной сборке.
       */
      selectedItem = drawing;
      indexMap = readIndexMap(selectedItem, INDEXES_KEY);
      symbolEntries = readIndexMap(selectedItem, SYMBOLS_KEY);
      // Example: a drawing with symbols but no index table gets its index slots rewritten as
      // empty, and both tables are then taken from the assembly, so the drawing's own symbol table
      // is not loaded.
      if (indexMap.size() == 0) {
        if (symbolEntries.size() > 0) {
          /* Очищаем таблицу индексов в чертеже.
           */
          writeIndexMap(drawing, new HashMap(), INDEXES_KEY);
        }
        selectedItem = assemblyModel;
        indexMap = readIndexMap(selectedItem, INDEXES_KEY);
        symbolEntries = readIndexMap(selectedItem, SYMBOLS_KEY);
      }
      // The chosen model receives the refreshed symbol table at the end, and updateSelectedSymbol
      // looks up its container.
      currentModel = selectedItem;
      if (indexMap.size() == 0) {
        lastMessage = "Отсутствует таблица индексов.\n\n";
        lastMessage += "Для расстановки позиций необходимо\n";
        lastMessage += "сохранить спецификацию в чертеже или в сборке";
        new MessageDialog(lastMessage).show();
      }
      /* Переводим активное окно сессии на данный чертеж.
       */
      if (showWindow) {
        window = ProeTextTools.session.GetModelWindow(drawing);
        if (window == null) {
          window = ProeTextTools.session.CreateModelWindow(drawing);
        }
        ProeTextTools.session.SetCurrentWindow(window);
        window.Activate();
        window.Repaint();
      }
      // A progress window is created only when none is open, and it is closed only in that case,
      // so a window opened by a caller stays open.
      if (TextToolsApp2.progressWindow == null) {
        showList = true;
        TextToolsApp2.progressWindow = new ProgressWindow();
      }
      // This also returns true when the symbol definition cannot be found, so initialize succeeds
      // and placeSymbol later cancels on the same lookup.
      boolean updated = updateSheetPositions();
      if (showList) {
        TextToolsApp2.progressWindow.close();
      }
      // After an API error the partly rebuilt entries are not saved over the stored ones.
      if (!updated) {
        return false;
      }

      // symbolEntries now holds one entry per refreshed symbol id and replaces the stored table of
      // the chosen model.
      writeIndexMap(selectedItem, symbolEntries, SYMBOLS_KEY);
    } catch (jxthrowable e) {
      e.printStackTrace();
      return false;
    }
    // It returns false for the checks that show a message and after an API error caught above.
    return true;
  }

  /* Собирает в контейнер имена компонентов, к которым
     привязаны символы позиций.
   */
  public static void collectSymbols(CadContainer container) {
    // Reads the symbol table of the model held in container.userData and fills
    // container.visibleNames with the matched keys stored in its entries.
    Model readerModel = null;
    HashMap symbolMap = null;
    Object[] entries = null;
    ArrayList deps = null;
    DocumentNode containerItem = null;
    int j = 0;

    readerModel = (Model)container.userData;
    symbolMap = readIndexMap(readerModel, SYMBOLS_KEY);

    /* Если символов нет, читаем их из дочерней сборки.
     */
    if (symbolMap.size() == 0 &&
        container.hasFlag(CadFlags.FLAG_DRAWING) && (container.docList.hasActiveDocument() == false)) {
      containerItem = container.getChild(0);
      if (containerItem.getKey().equals("cadAsm")) {
        container = (CadContainer)containerItem;
        readerModel = (Model)container.userData;
        symbolMap = readIndexMap(readerModel, SYMBOLS_KEY);
      }
    }

    // Only the container finally chosen is cleared and refilled, so a drawing container that fell
    // back to its assembly keeps its old list.
    container.visibleNames.clear();
    entries = symbolMap.values().toArray();
    for (int i = 0; i < entries.length; i++) {
      // A symbol that matched no key was saved as id|??| and reads back as a plain string; it adds no
      // name.
      if (!(entries[i] instanceof TextMessage)) {
        continue;
      }
      // params holds the key that resolveIndex matched, for example *$12$7, so the list names
      // matched component paths.
      deps = ((TextMessage)entries[i]).params;
      for (j = 0; j < deps.size(); j++) {
        container.visibleNames.add(deps.get(j));
      }
    }
  }

  /* Обновляет значения всех символов позиций на листах чертежа.
   */
  private static boolean updateSheetPositions() {
    // Rebuilds symbolEntries from the symbol instances on every sheet and refreshes their numbers.
    // It returns false only after a pfc error while listing or updating, and it tries to restore
    // the sheet that was current.
    boolean updated = true;
    int
      i = 0, count = 0,
      effectSheet = 0;
    DetailItems details = null;
    ArrayList effectSheets = new ArrayList();
    DetailSymbolDefItem symbolDef = null;

    try {
      // The definition is looked up with the last argument false first and, if that throws, with
      // true. If both fail, a message is shown and the method returns true with symbolEntries
      // untouched.
      symbolDef = drawing.RetrieveSymbolDefinition(SYMBOL_NAME, ".", null, new Boolean(false));
    } catch (jxthrowable e) {
      try {
        symbolDef = drawing.RetrieveSymbolDefinition(SYMBOL_NAME, ".", null, new Boolean(true));
      } catch (jxthrowable e2) {
        lastMessage = "Отсутствует символ " + SYMBOL_NAME + ".sym\n\n";
        lastMessage += "Для расстановки позиций необходимо разместить\n";
        lastMessage += "символ " + SYMBOL_NAME + ".sym в каталоге pro_symbol_dir";
        new MessageDialog(lastMessage).show();
        return true;
      }
    }

    try {
      count = drawing.GetNumberOfSheets();
      effectSheet = drawing.GetCurrentSheetNumber();
      // Cleared before listing, so after an error midway the map holds only the symbols handled so
      // far; initialize then skips the save.
      symbolEntries.clear();
      /* Собираем экземпляры символов каждого листа.
       */
      for (i = 0; i < count; i++) {
        details = drawing.ListDetailItems(DetailType.DETAIL_SYM_INSTANCE, new Integer(i + 1));
        if (details == null) {
          details = DetailItems.create();
        }
        effectSheets.add(details);
      }

      // This needs the progress window that initialize sets up; it advances once for each symbol
      // whose number changes.
      TextToolsApp2.progressWindow.reset("Обновление позиций", true);
      TextToolsApp2.progressWindow.setLabel("Позиций:");
      for (i = 0; i < effectSheets.size(); i++) {
        updateSheetItems (i + 1, (DetailItems)effectSheets.get(i));
      }
    } catch (jxthrowable e) {
      e.printStackTrace();
      updated = false;
    }

    try {
      // Runs even after an error so the user is returned to their sheet; a failure here is
      // ignored.
      drawing.SetCurrentSheetNumber(effectSheet);
    } catch (jxthrowable e) {
    }
    return updated;
  }

  /**
   * Makes the given sheet current and keeps only instances whose definition path ends with
   * SYMBOL_NAME, ignoring case. For each one whose first variant text has the index prompt, it
   * resolves the number again from its parametric leaders, rewrites the text when it differs and
   * records the instance in symbolEntries.
   */
  private static void updateSheetItems (int sheet, DetailItems details)
    throws jxthrowable
  {
    DetailSymbolInstItem symbolInstance = null;
    DetailSymbolDefItem symbolDef = null;
    boolean regen = false;
    DetailSymbolInstInstructions symbolIns = null;
    DetailSymbolInstInstructions newIns = null;
    DetailVariantTexts textValues = null;
    DetailVariantText variantText = null;
    Selection selection = null;
    ParametricAttachment paramAttachment = null;
    DetailLeaders leaders = null;
    String
      value, prevValue,
      assemblyName = "",
      indexName = "";
    ArrayList itemList = new ArrayList();
    Attachments attachments = null;
    Attachment attachment = null;
    TextMessage message = null;
    ComponentPath componentPath = null;
    Assembly assembly =  null;
    intseq intseq = null;
    String[] indexes = null;

    drawing.SetCurrentSheetNumber(sheet);

    for (int i = 0, count = details.getarraysize(); i < count; i++) {
      symbolInstance = (DetailSymbolInstItem)details.get(i);
      symbolDef = symbolInstance.GetInstructions().GetSymbolDef();
      assemblyName = symbolDef.GetInstructions().GetFullPath();
      // Example: a definition path ending in ITT_INDEX matches, whatever directory comes before
      // it.
      if (assemblyName.toUpperCase().endsWith(SYMBOL_NAME.toUpperCase())) {
        itemList.add(symbolInstance);
      }
    }

    for (int i = 0, count = itemList.size(); i < count; i++) {
      symbolInstance = (DetailSymbolInstItem)itemList.get(i);
      symbolIns = symbolInstance.GetInstructions();
      // Only the first variant text is checked. A symbol whose first prompt is not index is
      // skipped and stays out of symbolEntries.
      variantText = symbolIns.GetTextValues().get(0);
      if (variantText.GetPrompt().equalsIgnoreCase(PROMPT_NAME)) {
        value = variantText.GetValue();
        leaders = symbolIns.GetInstAttachment();
        attachments = leaders.GetLeaders();
        // Each parametric leader is resolved in turn and compared with the number read before this
        // loop.
        for (int j = 0, count2 = attachments.getarraysize(); j < count2; j++) {
          attachment = attachments.get(j);
          if (attachment != null && attachment.GetType().equals(AttachmentType.ATTACH_PARAMETRIC)) {
            paramAttachment = (ParametricAttachment) attachment;
            selection = paramAttachment.GetAttachedGeometry();
            selection.GetSelItem();
            componentPath = selection.GetPath();
            // The path's root assembly and its chain of component ids form the lookup key in
            // resolveIndex.
            assembly = componentPath.GetRoot();
            intseq = componentPath.GetComponentIds();
            indexes = resolveIndex(intseq, assembly);
            indexName = indexes[0];
            prevValue = indexes[1];
            // An unchanged number needs no edit, but the entry below is still recorded.
            if (value.equals(indexName) == false) {
              variantText = pfcDetail.DetailVariantText_Create(PROMPT_NAME, indexName);
              textValues = DetailVariantTexts.create();
              textValues.append(variantText);
              // The new instructions copy the definition, attachment type and both attachments,
              // and replace only the text values.
              newIns = pfcDetail.DetailSymbolInstInstructions_Create(symbolIns.GetSymbolDef());
              newIns.SetTextValues(textValues);
              newIns.SetAttachOnDefType(symbolIns.GetAttachOnDefType());
              newIns.SetDefAttachment(symbolIns.GetDefAttachment());
              newIns.SetInstAttachment(symbolIns.GetInstAttachment());
              // If Modify is rejected, the instance is deleted and recreated from the same
              // instructions, which gives it a new id, and regen makes the drawing regenerate once
              // after the sheet is done.
              try {
                symbolInstance.Modify(newIns);
              } catch (jxthrowable e2) {
                symbolInstance.Delete();
                regen = true;
                symbolInstance = (DetailSymbolInstItem)drawing.CreateDetailItem(newIns);
                symbolInstance.Show();
              }
              TextToolsApp2.progressWindow.advance();
            }
            // The entry is keyed by the instance id as text and keeps the shown number and the
            // matched key, for example id 57 with number 3 and key *$12$7.
            message = new TextMessage();
            message.type = new StringBuffer().append(symbolInstance.GetId()).toString();
            message.name = indexName;
            message.params.add(prevValue);
            symbolEntries.put(message.type, message);
          }
        }
      }
    }

    if (regen) {
      drawing.Regenerate();
    }
  }

  /**
   * Builds two keys from the component id chain, one starting with the root's upper-case instance
   * name (or * when it has no generic name) and one starting with <all>. It looks each up in
   * indexMap, dropping the last $id until a key matches, and returns the number and the matched
   * key. Example: ids 12 and 7 under instance ASM try ASM$12$7, ASM$12, ASM, then <all>$12$7,
   * <all>$12, <all>.
   */
  private static String[] resolveIndex(intseq intseq, Assembly assembly) throws jxthrowable {
    String prevValue = "", value = "";
    String []indexes = new String[] {"", ""};
    int id = 0;
    String assemblyID_partID = "", assemblyID_partID_all = "";
    String assemblyID = "<all>";

    // The chain must hold at least one id or intseq.get(0) throws; placeSymbol checks this before
    // calling.
    id = intseq.get(0);
    assemblyID_partID = "";
    assemblyID_partID_all = assemblyID;
    if (assembly.GetGenericName() != null) {
      assemblyID = assembly.GetInstanceName().toUpperCase();
    } else {
      assemblyID = "*";
    }
    assemblyID_partID += assemblyID + "$" + id;
    assemblyID_partID_all += ("$" +  id);
    for (int i = 1; i < intseq.getarraysize(); i++) {
      id = intseq.get(i);
      assemblyID_partID += ("$" + id);
      assemblyID_partID_all += ("$" +  id);
    }
    // The full named path is tried first, and a match returns that key as the second element.
    value = (String) indexMap.get(assemblyID_partID);
    if (value == null) {
      /* В карте индексов позиция записана привязанной
         к пути компонента в сборке; укорачиваем путь до совпадения.
       */
      for (;;) {
        id = assemblyID_partID.lastIndexOf("$");
        if (id <= 0) {
          break;
        }
        assemblyID_partID = assemblyID_partID.substring(0, id);
        value = (String) indexMap.get(assemblyID_partID);
        if (value != null) {
           prevValue = assemblyID_partID;
           break;
        }
      }
    } else {
      prevValue = assemblyID_partID;
    }
    // The <all> form is tried only when no prefix of the named path matched, so a named entry at
    // any depth wins over a generic one.
    if (value == null) {
      value = (String) indexMap.get(assemblyID_partID_all);
      if (value == null) {
        /* Ищем по пути без имени сборки (<all>).
         */
        for (;;) {
          id = assemblyID_partID_all.lastIndexOf("$");
          if (id <= 0) {
            // An unresolved path gives ?? and leaves the returned key empty.
            value = "??";
            break;
          }
          assemblyID_partID_all = assemblyID_partID_all.substring(0, id);
          value = (String) indexMap.get(assemblyID_partID_all);
          if (value != null) {
            prevValue = assemblyID_partID_all;
            break;
          }
        }
      } else {
        prevValue = assemblyID_partID_all;
      }
    }
    indexes[0] = value;
    indexes[1] = prevValue;
    return indexes;
  }

  /**
   * Asks the user for a surface and then for the symbol position by rubber band, resolves the
   * number for the picked component, and creates one symbol instance with a leader to the pick,
   * adding it to symbolEntries. It sets cancelled when the definition is missing, nothing is
   * selected, or the placement click is not the left button. A pick outside any component returns
   * without cancelling, so runAll asks again.
   */
  private static void placeSymbol() throws jxthrowable {
    DetailSymbolInstInstructions symbolIns = null;
    DetailSymbolInstItem symbolInstance = null;
    DetailVariantTexts textValues = null;
    DetailVariantText variantText = null;
    DetailSymbolDefItem symbolDef = null;
    SelectionOptions selectOptions = null;
    Selections selections = null;
    Selection selection = null;
    Point3D position = null;
    Point3D leaderPosition = null;
    ParametricAttachment parametricAttachment = null;
    ComponentPath componentPath = null;
    Assembly assembly = null;
    String value = "";
    String[] indexes = new String[] {"",""};
    FreeAttachment freeAttachment = null;
    DetailLeaders detailLeaders = null;
    Attachments attachments = null;
    View2D view2D = null;
    TextMessage message = null;
    intseq intseq = null;

    try {
      symbolDef = drawing.RetrieveSymbolDefinition(SYMBOL_NAME, ".", null, new Boolean(false));
    } catch (jxthrowable e) {
      try {
        symbolDef = drawing.RetrieveSymbolDefinition(SYMBOL_NAME, ".", null, new Boolean(true));
      } catch (jxthrowable e2) {
        cancelled = true;
        return;
      }
    }
    /* Создаём инструкции для нового экземпляра символа.
     */
    symbolIns = pfcDetail.DetailSymbolInstInstructions_Create(symbolDef);
    ProeTextTools.showMessage("msgTT", "Укажите компонент");
    selectOptions = pfcSelect.SelectionOptions_Create("surface");
    selectOptions.SetMaxNumSels(new Integer(1));
    selections = ProeTextTools.session.Select(selectOptions, null);
    // The mouse position read right after the selection is the leader start and the anchor of the
    // rubber band.
    position = ProeTextTools.session.UIGetCurrentMouseStatus(false).GetPosition();
    if (selections == null) {
      cancelled = true;
      return;
    }
    // Only one selection is allowed, so element 0 is the pick, and its 2D view is reused for the
    // free attachment.
    selection = selections.get(0);
    view2D = selection.GetSelView2D();
    componentPath = selections.get(0).GetPath();
    assembly = componentPath.GetRoot();
    intseq = componentPath.GetComponentIds();
    /* Проверяем, что выбран компонент сборки.
     */
    try {
      intseq.get(0);
    } catch (jxthrowable e2) {
      selection.UnHighlight();
      return;
    }

    ProeTextTools.showMessage("msgTT", "Разместите символ");
    // A click that is not the left button sets cancelled here; the number is still resolved before
    // the flag is checked, and no symbol is created.
    leaderPosition = rubberBandToClick(position);
    selection.UnHighlight();
    indexes = resolveIndex(intseq, assembly);
    value = indexes[0];
    if (cancelled) {
      return;
    }

    // Сторона выноски зависит от положения символа относительно точки выбора.
    if (position.get(0) > leaderPosition.get(0)) {
      symbolIns.SetAttachOnDefType(SymbolDefAttachmentType.SYMDEFATTACH_LEFT_LEADER);
    } else {
      symbolIns.SetAttachOnDefType(SymbolDefAttachmentType.SYMDEFATTACH_RIGHT_LEADER);
    }
    // The symbol body sits freely at the placement point in the picked view, and its single leader
    // ends on the picked geometry.
    freeAttachment = pfcDetail.FreeAttachment_Create(leaderPosition);
    freeAttachment.SetView(view2D);
    parametricAttachment = pfcDetail.ParametricAttachment_Create(selection);
    detailLeaders = pfcDetail.DetailLeaders_Create();
    detailLeaders.SetItemAttachment(freeAttachment);
    attachments = Attachments.create();
    attachments.insert(0, parametricAttachment);
    detailLeaders.SetLeaders(attachments);
    symbolIns.SetInstAttachment(detailLeaders);

    // Устанавливаем значение позиции
    variantText = pfcDetail.DetailVariantText_Create(PROMPT_NAME, value);
    textValues = DetailVariantTexts.create();
    textValues.append(variantText);
    symbolIns.SetTextValues(textValues);
    symbolInstance = (DetailSymbolInstItem) drawing.CreateDetailItem(symbolIns);
    symbolInstance.Show();

    // Recorded like the refreshed symbols and keyed by the new instance id, so the final save in
    // runAll includes it.
    message = new TextMessage();
    message.type = new StringBuffer().append(symbolInstance.GetId()).toString();
    message.name = value;
    message.params.add(indexes[1]);
    symbolEntries.put(message.type, message);
  }

  /**
   * Reads every slot of the external-data class named cadKey into a name-to-string map and passes
   * it to parseIndexMap. A missing class gives an empty map, and a pfc error stops reading and
   * parses the slots read so far; the result is never null, which initialize relies on when it
   * calls size.
   */
  private static HashMap readIndexMap(Model model, String cadKey) {
    HashMap descriptions = new HashMap();
    ExternalDataClass externalDataClass = null;
    ExternalDataAccess dataAccess = null;
    ExternalDataSlots dataSlots = null;
    ExternalDataSlot dataSlot = null;
    ExternalData externalData = null;

    try {
      dataAccess = model.AccessExternalData();
      externalDataClass = ProeTextTools.findClass(cadKey, dataAccess);
      if (externalDataClass != null) {
        dataSlots = externalDataClass.ListSlots();
        for (int i = 0; i < dataSlots.getarraysize(); i++) {
          dataSlot = dataSlots.get(i);
          externalData = dataSlot.GetValue();
          descriptions.put(dataSlot.GetName(), externalData.GetStringValue());
        }
      }
    } catch (jxthrowable e) {
    }
    return parseIndexMap(descriptions);
  }

  /* Таблица сериализуется в текст и делится на части не длиннее
     511 байт в UTF-8, которые сохраняются под именами s0, s1 ...
   */
  private static ArrayList buildChunks(HashMap map) {
    ArrayList result = new ArrayList();
    Iterator iterator = null;
    String key = "";
    byte[] keyBytes = null;
    String[] dataItem = null;
    String objectBuffer = "";
    int keyIndex = 0, chunkIndex = 0, chunkStart = 0, chunkEnd = 0;
    int maxKeySize = 511;
    int shiftSize = 16;
    String chunk = "";
    int size = 0;

    iterator = map.keySet().iterator();
    objectBuffer = "";
    while (iterator.hasNext()) {
      key = (String) iterator.next();
      try {
        objectBuffer += ((TextMessage)map.get(key)).serialize();
        objectBuffer += "\n";
      } catch (Exception e) {
        objectBuffer += key;
        objectBuffer += IdGenerator.separator;
        objectBuffer += (String)map.get(key);
        objectBuffer += "\n";
      }
    }

    size = objectBuffer.length();
    for (chunkStart = 0; true; chunkStart = chunkEnd, chunkIndex++) {
      // Chunks are cut at 511 characters and then shortened by a third of the UTF-8 byte excess,
      // but by no less than 16 characters, until they fit. For example, 511 characters holding 20
      // two-byte letters give 531 bytes, so the chunk is cut back 16 characters, and again while
      // it is still too long.
      chunkEnd = chunkStart + maxKeySize;
      if (chunkEnd >= size) {
        chunkEnd = size;
      }
      chunk = objectBuffer.substring(chunkStart, chunkEnd);
      try {
        keyBytes = chunk.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
      // Only the final piece leaves the loop. A final piece that is too long in bytes is trimmed
      // and written inside the loop, and the remainder becomes the next piece.
      if (chunkEnd == size && keyBytes.length <= maxKeySize) {
        break;
      }
      keyIndex = keyBytes.length - maxKeySize;
      while (keyIndex > 0) {
        keyIndex = (keyIndex + 2) / 3;
        if (keyIndex < shiftSize) {
          keyIndex = shiftSize;
        }
        chunkEnd -= keyIndex;
        chunk = objectBuffer.substring(chunkStart, chunkEnd);
        try {
          keyBytes = chunk.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        keyIndex = keyBytes.length - maxKeySize;
      }
      // Piece names are CHUNK_PREFIX plus a running index, which parseIndexMap reads back in the
      // same order.
      dataItem = new String[2];
      dataItem[0] = CHUNK_PREFIX + chunkIndex;
      dataItem[1] = chunk;
      result.add(dataItem);
    }
    // The remainder after the last cut, up to the end of the text.
    dataItem = new String[2];
    dataItem[0] = CHUNK_PREFIX + chunkIndex;
    dataItem[1] = objectBuffer.substring(chunkStart);
    result.add(dataItem);
    return result;
  }

  /* Собирает части s0, s1 ... и разбирает записи таблицы.
  */
  private static HashMap parseIndexMap(HashMap descriptions) {
    HashMap indexes = new HashMap();
    ArrayList
      items = null,
      tokens = null;
    String chunkName = "";
    int chunkIndex = 0;
    StringBuffer chunkData = null;
    String item = null;
    TextMessage message = null;

    /* Если чтение этого параметра вернёт null,
       значит, данных больше нет.
     */
    chunkName = CHUNK_PREFIX + chunkIndex++;
    chunkData = new StringBuffer();
    while ((item = (String)descriptions.get(chunkName)) != null) {
      chunkData.append(item);
      chunkName = CHUNK_PREFIX + chunkIndex++;
    }
    items = TextToolsApp2.splitLinesLoose(chunkData.toString());
    for (int i = 0; i < items.size(); i++) {
      item = ((String) items.get(i)).trim();
      // Blank lines, such as the one after the final newline, are skipped.
      if (item.length() == 0) {
        continue;
      }
      tokens = TextToolsApp2.tokenize(item, IdGenerator.separator);
      if (tokens.size() > 2) {
        message = new TextMessage();
        message.parse(tokens);
        indexes.put(message.type, message);
      } else {
        indexes.put(tokens.get(0), tokens.get(1));
      }
    }
    return indexes;
  }

  /**
   * Creates the class when it is absent and writes each chunk into the slot of the same name,
   * creating that slot when needed. It then deletes s-slots numbered after the last one written: a
   * table that used s0 to s3 and now needs two chunks writes s0 and s1 and deletes s2 and s3. A
   * failing SetValue is printed and the remaining chunks are still written, while other pfc errors
   * end the write silently.
   */
  public static void writeIndexMap(Model  workModel, HashMap indexMap, String classKey) {
    ArrayList indexes = null;
    ExternalDataClass dataClass = null;
    ExternalData externalData = null;
    ExternalDataAccess dataAccess = null;
    ExternalDataSlot dataSlot = null;
    int chunkIndex = 0;

    if (indexMap != null) {
      indexes = buildChunks(indexMap);
    } else {
      indexes = new ArrayList();
    }

    /* Записываем части таблицы в слоты класса внешних данных.
     */
    try {
      dataAccess = workModel.AccessExternalData();
      dataClass = ProeTextTools.findClass(classKey, dataAccess);
      if (dataClass == null) {
        dataClass = dataAccess.CreateClass(classKey);
      }
      for (String[] item : (ArrayList<String[]>) indexes) {
        chunkIndex++;
        externalData = pfcExternal.CreateStringExternalData(item[1]);
        dataSlot = ProeTextTools.findSlot(dataClass, item[0]);
        if (dataSlot == null) {
          dataSlot = dataClass.CreateSlot(item[0]);
        }
        try {
          dataSlot.SetValue(externalData);
        } catch (jxthrowable e) {
          e.printStackTrace();
        }
      }
      dataSlot = ProeTextTools.findSlot(dataClass, CHUNK_PREFIX + chunkIndex++);
      /* Удаляем слоты, оставшиеся от прежней, более длинной записи.
       */
      while (dataSlot != null) {
        dataSlot.Delete();
        dataSlot = ProeTextTools.findSlot(dataClass, CHUNK_PREFIX + chunkIndex++);
      }
    } catch (jxthrowable e) {
    }
  }

  /**
   * Maps a point through the inverse of the current view's transform.
   */
  private static Point3D toModelPoint(Point3D screenPoint)
    throws jxthrowable {
    Transform3D viewTransform = drawing.GetCurrentView().GetTransform();
    viewTransform.Invert();
    return viewTransform.TransformPoint(screenPoint);
  }

  /* Рисует резиновую линию от точки выбора до курсора, пока не нажата
     кнопка мыши; нажатие не левой кнопки отменяет расстановку.
   */
  private static Point3D rubberBandToClick(Point3D boxPoint)
    throws jxthrowable
  {
    Point3D result  = null;
    GraphicsMode defaultMode = null;
    MouseStatus mouse = null;
    MouseButton button = null;

    // The mode in effect before the loop is restored after each draw.
    defaultMode = ProeTextTools.session.GetCurrentGraphicsMode();
    mouse = ProeTextTools.session.UIGetCurrentMouseStatus(false);
    for (;;) {
      ProeTextTools.session.SetPenPosition(boxPoint);
      result = mouse.GetPosition();
      ProeTextTools.session.SetCurrentGraphicsMode(GraphicsMode.DRAW_GRAPHICS_COMPLEMENT);
      ProeTextTools.session.DrawLine(result);
      ProeTextTools.session.SetCurrentGraphicsMode(defaultMode);

      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
      }

      mouse = ProeTextTools.session.UIGetCurrentMouseStatus(true);
      // The second draw repeats the first in complement mode, which removes it, so only the
      // current line stays on screen.
      ProeTextTools.session.SetPenPosition(boxPoint);
      ProeTextTools.session.SetCurrentGraphicsMode(GraphicsMode.DRAW_GRAPHICS_COMPLEMENT);
      ProeTextTools.session.DrawLine(result);
      ProeTextTools.session.SetCurrentGraphicsMode(defaultMode);

      button = mouse.GetSelectedButton();
      if (button != null) {
        break;
      }
    }

    // Any other button sets cancelled, but the last point is still returned, and placeSymbol
    // checks the flag.
    if (button != MouseButton.MOUSE_BTN_LEFT) {
      cancelled = true;
    }
    return result;
  }

  /**
   * Polls the mouse status until a button is reported and returns that position; a button other
   * than the left one sets cancelled.
   */
  private static Point3D waitForPick(Point3D cursor)
    throws jxthrowable {
    Point3D mousePosition = null;
    MouseStatus mouseStatus = null;
    MouseButton button = null;

    for (;;) {
      mouseStatus = ProeTextTools.session.UIGetCurrentMouseStatus(false);
      mousePosition = mouseStatus.GetPosition();
      button = mouseStatus.GetSelectedButton();
     if (button != null) {
        break;
      }
    }
    if (button != MouseButton.MOUSE_BTN_LEFT) {
      cancelled = true;
    }
    return mousePosition;
  }
}
