/*
 * Expands inline parameter markup in text. Each position of a string either matches a registered
 * parameter name (case-insensitive, in list order) and is replaced by its value, or starts an
 * &-construct such as &(...), &f(...), &h(...), &a(...), &o(...), &r(...) or &s(...) that is
 * evaluated or copied; every other character passes through. Names and their ParamBase objects
 * live in two pairs of parallel lists. The primary pair is built from the engine's current drawing
 * by initFromCurrent, which reset calls; the secondary pair is built from one element by
 * initFromDrawing; expandTo and collectElements choose which pair indexOfName searches.
 * Expressions inside groups can assign, add, multiply or increment values, keep exclusion lists
 * and draw numbers from digit patterns, and &t.index hands out numbered placeholders per assembly
 * into the document's parameter map. One shared instance keeps all this state between calls until
 * reset clears it.
 */
package com.dravilix.ttools.grid.text;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.WrappedException;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadContainer;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.TableParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

public class TextSplitter {
  public int       selectedIndex  = -1;
  /**
   * Status values returned by expandTo: each call starts at MODE_ZERO, and only the &t.index
   * branch raises it to MODE_TWO, dropping it back to MODE_ZERO as soon as a key it writes is
   * already in existingNames.
   */
  public final static int MODE_TWO  = 2;
  public final static int MODE_ONE  = 1;
  public final static int MODE_ZERO  = 0;
  
  private int  status = MODE_ZERO;
  
  /**
   * Key prefix used instead of the source-derived prefix when the component being indexed is
   * selected, giving keys like <all>$ref.
   */
  public final static String ALL_MARK = "<all>";
  
  /**
   * Prepended to placeholder numbers used as keys in placeholderMap, so a number key such as "\n3"
   * never collides with a parameter reference key.
   */
  private final static String LINE_BREAK = "\n";

  /**
   * Placeholder numbers already handed out for the current container; cleared only when &t.index
   * meets a container name different from currentSource, so an existing placeholder is reused only
   * while not yet handed out in that run.
   */
  private static HashSet usedPages = new HashSet();

  /**
   * Outcome of one expansion step: text is the produced output and consumed the number of source
   * characters it stands for; a consumed of 0 tells expandText that nothing was recognized and one
   * character should be copied instead.
   */
  class ExpandResult {
    
    String text = "";
    int    consumed = 0;
  }  
  
  /**
   * Name of the container last seen by &t.index; empty means none yet, and a different name starts
   * a new run and empties usedPages.
   */
  private String currentSource  = "";
  /*
   * Текущие списки параметров с учетом
   * принадлежности исходного текста и части конструктора
   */
  private CadElement rootObject = null;
  /**
   * Element whose component and parent assembly &t.index reads; expandTo sets it to rootObject or
   * subObject together with the matching name lists.
   */
  public CadElement currentObject = null;
  private CadElement subObject = null;
  
  /**
   * Parallel lists searched by indexOfName: the name at position i belongs to the element at
   * position i. They stay null until expandTo or collectElements points them at the primary or
   * secondary pair.
   */
  private ArrayList activeNames = null;
  private ArrayList activeElements = null;
  
  /**
   * Filled by initFromCurrent from the root drawing element.
   */
  private ArrayList primaryNames       = new ArrayList();
  private ArrayList primaryElements    = new ArrayList();
  /**
   * Filled by initFromDrawing from one element plus the extra default params and indexParam.
   */
  private ArrayList secondaryNames     = new ArrayList();
  private ArrayList secondaryElements  = new ArrayList();
  
  /**
   * Parameter reference to the list of values given after "!="; ++ and {pattern} expansion skip
   * values found in that list.
   */
  private HashMap   listParams = new HashMap();
  /**
   * Two-way map: reference to "\n"+number and "\n"+number back to reference; numbers reserved
   * through "!=" on indexParam map to themselves, and &t.index also maps component sub-references
   * to their placeholder.
   */
  private HashMap   placeholderMap = new HashMap();
  /**
   * The active document's parameter map, cleared in reset and filled by &t.index with
   * prefix$reference keys mapped to placeholder numbers.
   */
  private HashMap   resultMap = null;
  /**
   * Names already visible in the engine's container; a key written by &t.index that is found here
   * lowers the status to MODE_ZERO.
   */
  private HashSet   existingNames = null;
  
  HashMap pendingValues = null;
  
  /**
   * Pattern counters: template text up to and including ':' maps to a map from "&t." plus element
   * name to the TableParam holding the last number issued.
   */
  private HashMap   counterMaps = new HashMap();
  
//-----------------------------------------------------------------------------
  public static final TextSplitter INSTANCE = new TextSplitter();
  /**
   * Output prefix for &a(x), which expands to <+x>.
   */
  public static final String INSERT_PREFIX = "<+";
  
  /**
   * Group openers matched against a lowercased copy of the text, so &F( and &f( are treated alike.
   */
  private final String OPEN_GROUP   = "&(";
  private final String OPEN_FUNC    = "&f(";
  private final String OPEN_HIDDEN  = "&h(";
  private final String OPEN_ANCHOR  = "&a(";
  private final String OPEN_OUT     = "&o(";
  private final String OPEN_REF     = "&r(";
  private final String OPEN_SKIP    = "&s(";
  
  /**
   * Operator prefixes after a parameter name; expandToken tests -= before -, += before + and *=
   * before *, so the two-character forms win.
   */
  private final String OP_NOT_ASSIGN  = "!=";
  private final String OP_INCREMENT   = "++";
  private final String OP_ADD_ASSIGN  = "+=";
  private final String OP_DECREMENT   = "--";
  private final String OP_SUB_ASSIGN  = "-=";
  private final String OP_MUL_ASSIGN  = "*=";
  private final String OP_DIV_ASSIGN  = "/=";
  private final String OP_ADD         = "+";
  private final String OP_SUB         = "-";
  private final String OP_MUL         = "*";
  private final String OP_DIV         = "/";
  private final String OP_ASSIGN      = "=";
  
  /**
   * The only characters allowed after ':' in a {pattern}: # for any digit, a digit for itself, and
   * ~ followed by a digit for any digit but that one.
   */
  private static final char[] SPECIAL_CHARS = { '~', '#', '0',
    '1', '2', '3', '4', '5', '6', '7', '8', '9' };
  
  /**
   * Model of the active document; its expanded flag decides whether propagateValue writes mParam
   * and cParam values, and indexed is set once &t.index runs.
   */
  private Document2  pageState = null;
  
  /**
   * Elements of name expressions being evaluated at group level; a {pattern} reads the top one to
   * pick its counter and exclusion list.
   */
  private Stack elementStack = new Stack();
  
  /**
   * Error texts thrown as WrappedException; expandTo catches them and returns the message as the
   * whole output text.
   */
  private static final String ERROR_PARENS = "[Ошибка ()]";
  private static final String ERROR_BRACES = "[Ошибка {}]";
  private static final String ERROR_QUOTES = "[Ошибка \"\"]";
  
  
//-----------------------------------------------------------------------------  
  private TextSplitter() {}
  
  
//-----------------------------------------------------------------------------  
  public void reset() {
    // Clears per-pass state, restarts placeholder numbering at 1, binds pageState, existingNames
    // and resultMap to the engine's active document, then rebuilds the primary names.
    currentSource = "";
    
    listParams.clear();
    placeholderMap.clear();
    counterMaps.clear();
    
    TextToolsApp2.defaultParams.indexParam.setIntValue(1);
    CadEngine engine = TextToolsApp2.cadEngine.getOwner();
    
    pageState = (Document2)engine.activeDoc.model;
    
    // Any failure in these casts or lookups is ignored, leaving existingNames and resultMap as
    // they were, while initFromCurrent still runs.
    try {
      existingNames = ((CadContainer) engine.cad).visibleNames;      
      pageState.indexed = false;

      resultMap = engine.activeDoc.params;
      resultMap.clear();
      
    } catch (Exception ex) {}  
    initFromCurrent();
  }  
  
//----------------------------------------------------------------------------- 
  public void clearCollected(boolean isMain) {
    // Empties only one pair, so the other set of names survives.
    if (isMain) {
      primaryNames.clear();
      primaryElements.clear();
    } else {
      secondaryNames.clear();
      secondaryElements.clear();
    }  
  }
  
//-----------------------------------------------------------------------------  
  public int expandTo(boolean isPrimary, String[] rspExtended) {
    // rspExtended[0] holds the input and rspExtended[1] receives the output; the output starts as
    // a copy, so text without '&' comes back unchanged with status 0.
    ExpandResult result = new ExpandResult();
    
    String source = rspExtended[0];
    rspExtended[1] = source;
    this.status = this.MODE_ZERO;
    
    // The chosen pair stays active after return, so later indexOfName calls search the same set.
    if (isPrimary) {
      activeNames = primaryNames;
      activeElements = primaryElements;
      currentObject = rootObject;
    } else {
      activeNames = secondaryNames;
      activeElements = secondaryElements;
      currentObject = subObject;
    }  
    
    if (source.indexOf("&") < 0) {
      return 0;
    }

    // Cleared here because an exception in an earlier call can leave pushed elements behind.
    elementStack.clear();
    
    // Any exception, including the WrappedException error texts, replaces the output with its
    // message.
    try {
      result = expandText(source);
    } catch (Exception ex) {
      result.text = ex.getMessage();
    }
   
    rspExtended[1] = result.text;
    
    return status;
  }

  
//-----------------------------------------------------------------------------  
  public ArrayList collectElements(String source) {
    String word = "";
    ArrayList assignList = new ArrayList();
    int index = -1;
    int lineOffset = 0;
    
    // Always searches the secondary names, as built by initFromDrawing; elements are returned in
    // order of appearance and with repeats.
    activeNames = secondaryNames;
    activeElements = secondaryElements;
    currentObject = subObject;
    
    while (source.length() > 0) {
      
      if ((index = indexOfName(source)) >= 0) {
        word = (String)activeNames.get(index);
        assignList.add(activeElements.get(index));
        source = source.substring(word.length());
        
        continue;
      }
      
      // parseSegment returns the length of a group it consumed, or 0 when the position starts no
      // group, in which case one character is dropped.
      if ((lineOffset = parseSegment(assignList, source, true)) > 0) {
        source = source.substring(lineOffset);
        
      } else {
        source = source.substring(1);
      }
    }
    
    return assignList;
  }
  
  
//----------------------------------------------------------------------------- 
/*
 *  Разворачивает выражения присвоения и возвращает индекс окончания выражения
 */  
  private int parseSegment(ArrayList assignList, String line, boolean isRoot) {
    // At root only &(, &f(, &h(, &o( and &s( are entered, not &a( or &r(; their content is scanned
    // with isRoot false. Inside, a leading name is collected and the text after =, !=, +=, *=, *
    // or + is scanned again, so "a = b + c" collects a, b and c.
    String prefix = null;
    String name = "";
    int index = -1;
    
    prefix = line.toLowerCase();
       
    if (prefix.startsWith(OPEN_GROUP) ||
        prefix.startsWith(OPEN_FUNC)  ||
        prefix.startsWith(OPEN_HIDDEN)||
        prefix.startsWith(OPEN_OUT)   ||
        prefix.startsWith(OPEN_SKIP) ) {
      
      // findClosingParen returns 0 when the parentheses never balance; the group is then not
      // consumed and the text falls through to the name check below.
      index = findClosingParen(prefix);
      
      if (index > 0) {
        // The content starts after the first '(' of the original-case line and ends before the
        // matching ')'.
        name = line.substring(line.indexOf('(') + 1, index);
        parseSegment(assignList, name.trim(), false);
        return index + 1;
      }
      
    } else if (isRoot) {
      return 0;
    }
    
    index = indexOfName(line);
    
    if (index >= 0) {
      name = (String)activeNames.get(index);
      assignList.add(activeElements.get(index));
      line = line.substring(name.length()).trim();
      
      if (line.startsWith(OP_ASSIGN)) {
        line = line.substring(OP_ASSIGN.length()).trim();
        parseSegment(assignList, line, false);
        
      } else if (line.startsWith(OP_NOT_ASSIGN)) {
          line = line.substring(OP_NOT_ASSIGN.length()).trim();
          parseSegment(assignList,line, false);
      
      } else if (line.startsWith(OP_ADD_ASSIGN)) {
        line = line.substring(OP_ADD_ASSIGN.length()).trim();
        parseSegment(assignList, line, false);
                
      } else if (line.startsWith(OP_MUL_ASSIGN)) {
        line = line.substring(OP_MUL_ASSIGN.length()).trim();
        parseSegment(assignList, line, false);
                
      } else if (line.startsWith(OP_MUL)) {
        line = line.substring(OP_MUL.length()).trim();
        parseSegment(assignList, line, false);
                
      } else if (line.startsWith(OP_ADD)) {
        line = line.substring(OP_ADD.length()).trim();
        parseSegment(assignList, line, false);
              
      } else if (line.startsWith(OP_SUB)) {
          
      } else if (line.length() > 0) {
      }
    }  
    
    // Returns 0 for everything but a consumed group; nested calls ignore the value.
    return 0;
  }
  
  
  
//-----------------------------------------------------------------------------  
  private String allocatePlaceholder(String ref) {
    // Starts from indexParam's current value and calls add("1") until "\n"+value is not yet a key,
    // then records both directions. Example: with "\n1" and "\n2" already keys and add("1")
    // stepping by one, it returns 3.
    String value = TextToolsApp2.defaultParams.indexParam.getValue();
    
    while (placeholderMap.containsKey(LINE_BREAK + value)) {
      TextToolsApp2.defaultParams.indexParam.add("1");
      value = TextToolsApp2.defaultParams.indexParam.getValue();
    }

    // Writes the chosen value back so the next call starts there; since the number is now a key,
    // the next call moves past it.
    TextToolsApp2.defaultParams.indexParam.setValue(value);
    placeholderMap.put(ref, LINE_BREAK + value);
    placeholderMap.put(LINE_BREAK + value, ref);
    
    return value;
  }
  
  
//-----------------------------------------------------------------------------  
  private ExpandResult expandText(String source) throws WrappedException {
    ParamBase element = null;
    String word = "";
    
    // Walks source one token at a time: a registered name is replaced by its value after any
    // &t.index handling, a recognized &-construct by expandToken's text, and anything else is
    // copied one character at a time.
    ExpandResult result = new ExpandResult();
    int index = -1;
    
    // Сбрасывается, если источник компонента совпал с предыдущим
    boolean isNew = true;
    
    ExpandResult nested = null;
    
    while (source.length() > 0) {
      
      if ((index = indexOfName(source)) >= 0) {
        word = (String)activeNames.get(index);
        element = (ParamBase)activeElements.get(index);
        
        // &t.pages and &t.cpage are set to their own literal names, so the marker passes into the
        // output unchanged.
        if (word.equalsIgnoreCase("&t.pages")) {
          element.setValue("&t.pages");
          
        } else if (word.equalsIgnoreCase("&t.cpage")) {
          element.setValue("&t.cpage");
          
        } else if (word.equalsIgnoreCase("&t.index")) {
          // Gives the current component a placeholder number already held by its assembly ref or
          // by one of its sub-references, unless that number was handed out in this container run;
          // otherwise a new one is allocated.
          boolean isExist = false;
          CadComponent component = null;
          CadAssembly container = null;
          CadElement assembly = null;
          String prefix = "";
          ArrayList subrefs = null;
          String assemblyRef = null;
          
          // currentObject must be a CadComponent whose parent is a CadAssembly; otherwise the cast
          // fails and expandTo returns the exception message.
          container = (CadAssembly)currentObject.parent;
          component = (CadComponent)currentObject;
          
          // An empty currentSource is first set to this container, so the first index after reset
          // counts as not new; a matching container clears isNew for the rest of this call, a
          // different one becomes currentSource and empties usedPages.
          if (currentSource.length() == 0) {
            currentSource =container.getName();
            
          }
          
          if (currentSource.equals(container.getName())) {
            isNew = false;
            
          } else {
            currentSource = container.getName();
            
            usedPages.clear();
          }
          
          subrefs = component.paramIds;
          
          // An empty id list is rebuilt through rebuildIds before the lookups below.
          if (subrefs.size() == 0) {
            component.rebuildIds();
          }  
          
          assembly = ((CadComponent)currentObject).assembly;
          
          // With assembly flag 16 the component's own name is the key; otherwise the assembly's
          // name, so components of one assembly look up the same entry.
          if (assembly.hasFlag(16)) {
            assemblyRef = component.getName();
          } else {
            assemblyRef = assembly.getName();
          }
          
          String packref = assemblyRef;
          
          
          // packref becomes the key that already has a placeholder: the assembly ref first, then
          // the first sub-reference found in placeholderMap; with no hit it stays the assembly ref
          // and gets a fresh number.
          if (placeholderMap.containsKey(assemblyRef)) {
            isExist = true;
            
          } else {
            for (int i = 0; i < subrefs.size(); i++) {
              String subref = (String)subrefs.get(i);
              
              if (placeholderMap.containsKey(subref)) {
                isExist = true;
                packref = subref;
                break;
              }
            }
          }
          
          String placeholder = "";
          
          if (isExist) {
            placeholder = (String)placeholderMap.get(packref);
            // Stored values carry the LINE_BREAK prefix, which is stripped to get the bare number.
            placeholder = placeholder.substring(LINE_BREAK.length());
            
            // A number already handed out in this container run is not given again; a new one is
            // allocated for packref, overwriting that key's forward mapping.
            if (!usedPages.contains(placeholder)) {
              element.setValue(placeholder);
              
            } else {
              isExist = false;
            }  
          }  
          
          if (!isExist) { 
            placeholder = allocatePlaceholder(packref);
            element.setValue(placeholder);
          }
          
          //Запоминаем табличные параметры
          if (container.hasFlag(CadFlags.FLAG_INSTANCE)) {
            // For an instance container the prefix is <all>$ when the component is selected,
            // otherwise the part of currentSource before IdGenerator.separator plus $, so
            // currentSource must contain the separator; other containers use *$.
            if (component.selected == true) {
              prefix = ALL_MARK + "$";
              
            } else {  
              prefix = currentSource.substring(0, currentSource.indexOf(IdGenerator.separator)) + "$";
            }

          } else {
            prefix = "*$";
          }  
          
          // Raised here and lowered to MODE_ZERO as soon as one written key is already in
          // existingNames.
          status = this.MODE_TWO;
          
          //Запоминаем все параметры
          for (int i = 0; i < subrefs.size(); i++) {
            String reference2 = (String)subrefs.get(i);
          
            // Sub-references with no placeholder yet are mapped to this one, so later components
            // sharing a sub-reference reuse it; existing mappings are kept.
            if (!placeholderMap.containsKey(reference2)) {
              placeholderMap.put(reference2, LINE_BREAK + placeholder);
            }        
            
            // Example: prefix *$ and sub-reference W give the key *$W, mapped to the placeholder
            // number.
            String keyname = prefix + reference2;
            
            resultMap.put(keyname, placeholder);
            
            if (status == this.MODE_TWO && existingNames.contains(keyname)) {
              status = this.MODE_ZERO;
            }
          }
          
          // The assembly ref itself goes into resultMap only while isNew is still true.
          if (isNew) {
            resultMap.put(assemblyRef, placeholder);
          }  
          
          usedPages.add(placeholder);
          
          pageState.indexed = true;
          element.locked = true;
        }  

        // The name's current value is appended, and exactly the name's length of source is
        // consumed whatever follows.
        result.text += element.getValue();
        source = source.substring(word.length());
        
        continue;
      }
      
      
      // At root level expandToken recognizes only the &-group openers, so operators and plain text
      // outside groups are copied character by character.
      if ((nested = expandToken(null, source, true, false)).consumed > 0) {
        result.text += nested.text;
        source = source.substring(nested.consumed);
        
      } else {
        result.text += source.substring(0, 1);
        source = source.substring(1);
      }        
    }
    
    return result;
  }
  
  
//-----------------------------------------------------------------------------  
  private ExpandResult expandToken(ParamBase currentElement, String scope, boolean root, boolean current) throws WrappedException {
    // Group openers return their evaluated or copied text with consumed set just past the closing
    // parenthesis; with root true nothing else is tried. Below root, a leading name starts an
    // expression, a leading + adds to currentElement, {...} draws a pattern number, a quoted
    // literal seeds a copy of currentElement, and other text is returned as is. current marks
    // operand evaluation.
    ParamBase element = null;
    ParamBase copy = null;
    
    String reference = "";
    int index = -1;
    boolean functionFlag = false;
    
    ExpandResult result = new ExpandResult();
    String curent = scope.toLowerCase();
    String nested = null;
    
    if (curent.startsWith(OPEN_GROUP)) {
      nested = OPEN_GROUP;
    } else if (curent.startsWith(OPEN_FUNC)) {
      nested = OPEN_FUNC;
    }
    
    
    // &h( is rewritten to &f( in the lowercased copy only; both openers have three characters, so
    // the closing index found there also fits scope. Its content is evaluated for side effects and
    // its text discarded.
    if (curent.startsWith(OPEN_HIDDEN)) {
      functionFlag = true;
      reference = curent.substring(OPEN_HIDDEN.length());
      // Строка заменена
      curent = OPEN_FUNC + reference;
      nested = OPEN_FUNC;
    }
    
    if (nested != null) {
      index = findClosingParen(curent);
      
      if (index > 0) {
        // Example: scope "&(x = 5)" gives content "x = 5", evaluated below root, and consumed 8.
        nested = scope.substring(nested.length(), index).trim();
        result = expandToken(currentElement, nested, false, false);
        result.consumed = index + 1;        
        
        if (functionFlag) {
          result.text = "";
        }
        
        return result;
        
      } else {
        throw new WrappedException(ERROR_PARENS);
      }
    }  
        
        
    
    if (curent.startsWith(OPEN_ANCHOR)) {
      index = findClosingParen(curent);
      
      if (index > 0) {
        reference = scope.substring(OPEN_ANCHOR.length(), index);
        // &a(x) becomes <+x>, with x taken verbatim from the original-case text.
        result.text = INSERT_PREFIX + reference + ">";
        result.consumed = index + 1;
        
        return result;
        
      } else {
        throw new WrappedException(ERROR_PARENS);
      }
    
    } 
    
    if (curent.startsWith(OPEN_OUT)) {
      index = findClosingParen(curent);
      
      if (index > 0) {
        // &o(...) is copied whole, opener and parentheses included.
        result.text = scope.substring(0, index + 1);
        result.consumed = index + 1;
        return result;
        
      } else {
        throw new WrappedException(ERROR_PARENS);
      }
    }
    
    
    // &r(...) and &s(...) are likewise copied whole.
    if (curent.startsWith(OPEN_REF)) {
      index = findClosingParen(curent);
      
      if (index > 0) {
        result.text = scope.substring(0, index + 1);
        result.consumed = index + 1;
        
        return result;
        
      } else {
        throw new WrappedException(ERROR_PARENS);
      }
    }
    
    if (curent.startsWith(OPEN_SKIP)) {
      index = findClosingParen(curent);
      
      if (index > 0) {
        result.text = scope.substring(0, index + 1);
        result.consumed = index + 1;
        
        return result;
        
      } else {
        throw new WrappedException(ERROR_PARENS);
      }
    }
    
    
    // At root only the openers above count; consumed stays 0 so expandText copies one character.
    if (root) {
      return result;
    }
    
    
    if ((index = indexOfName(scope)) >= 0) {
      reference = (String)activeNames.get(index);
      element = (ParamBase)activeElements.get(index);

      // Only names met outside operand evaluation are pushed, so in "x = {A:##}" the pattern uses
      // x, the name being assigned.
      if (!current) {
        elementStack.push(element);
      }  
      
      
      // Consumed defaults to the whole remaining scope; only a bare name resets it to the name's
      // length.
      result.consumed = scope.length();      
      scope = scope.substring(reference.length()).trim();
      // The clone gives operators a working value, so * and + compute without changing the element
      // itself.
      copy = (ParamBase)element.clone();      
      
      if (scope.length() == 0) {
        result.text = element.getValue();
        result.consumed = reference.length();
        
      } else if (scope.startsWith(OP_SUB_ASSIGN)) {
        scope = scope.substring(OP_SUB_ASSIGN.length()).trim();
        
        copy.clearValue();
        result = expandToken(copy, scope, false, true);
        result.text = element.subtract(result.text);
      
      } else if (scope.startsWith(OP_SUB)) {
        scope = scope.substring(OP_SUB.length()).trim();
        
        copy.clearValue();
        result = expandToken(copy, scope, false, true);
        result.text = element.subtractValue(result.text);
      
      } else if (scope.startsWith(OP_ASSIGN)) {
        // Assignment goes through propagateValue, whose per-kind rules decide whether the value is
        // stored; the text is the element's value afterwards, which may be unchanged.
        scope = scope.substring(OP_ASSIGN.length()).trim();
        
        copy.clearValue();
        result = expandToken(copy, scope, false, true);
        
        propagateValue(element, result.text);
        
        result.text = element.getValue();
      
      } else if (scope.startsWith(OP_INCREMENT)) {
        // Post-increment: the text is the value before adding 1. With an exclusion list it repeats
        // until the returned value is not listed; with value 3, list [3, 4] and add("1") stepping
        // by one, it returns 5 and leaves the element at 6.
        ArrayList list = (ArrayList)listParams.get(element.getReference());
        
        if (list != null) {
          do {
            result.text = element.getValue();
            element.add("1");
            
          } while (list.contains(result.text));
          
        } else {
          result.text = element.getValue();
          element.add("1");
        }  
        
      } else if (scope.startsWith(OP_DECREMENT)) {
        ArrayList list = (ArrayList)listParams.get(element.getReference());
        
        if (list != null) {
          do {
            result.text = element.getValue();
            element.subtract("1");
            
          } while (list.contains(result.text));
          
        } else {
          result.text = element.getValue();
          element.subtract("1");
        }  
        
      } else if (scope.startsWith(OP_NOT_ASSIGN)) {
        // Stores the comma-separated rest as the exclusion list, or as reserved placeholder
        // numbers for indexParam, and outputs that raw text.
        scope = scope.substring(OP_NOT_ASSIGN.length()).trim();
        storeListParam(element, scope);
        result.text = scope;
        
      } else if (scope.startsWith(OP_ADD_ASSIGN)) {
        // += and *= change the element itself and return its new value.
        scope = scope.substring(OP_ADD_ASSIGN.length()).trim();
        
        copy.clearValue();
        result = expandToken(copy, scope, false, true);
        
        element.add(result.text);
        result.text = element.getValue();
      
      } else if (scope.startsWith(OP_MUL_ASSIGN)) {
        scope = scope.substring(OP_MUL_ASSIGN.length()).trim();
        
        copy.clearValue();
        result = expandToken(copy, scope, false, true);
        element.multiply(result.text);        
        result.text = element.getValue();
      
      } else if (scope.startsWith(OP_MUL)) {
        // Multiplies only the clone and returns its value, leaving the element unchanged.
        scope = scope.substring(OP_ADD.length()).trim();
        
        ParamBase copy2 = (ParamBase)copy.clone();
        copy2.clearValue();
        result = expandToken(copy2, scope, false, current);
        copy.multiply(result.text);        
        result.text = copy.getValue();
      
      } else if (scope.startsWith(OP_ADD)) {
        // The operand is evaluated into a cleared second clone and its text added to the first
        // clone, whose value is returned; the element itself is unchanged.
        scope = scope.substring(OP_ADD.length()).trim();
        
        ParamBase copy2 = (ParamBase)copy.clone();
        copy2.clearValue();
        
        if (currentElement != null) {
          rootObject.findEntryAny(currentElement.name);
        }
        
        String previous = null;
        
        do {
          result = expandToken(copy2, scope, false, current);
          String v = copy.addValue(result.text);
          
          if (previous == null) {
            copy.add(result.text);
            break;
            
          } else if (v.compareTo(previous) > 0) {
            copy.add(result.text);
            break;
          }
        } while (true);
        
        result.text = copy.getValue();
            
      } else if (scope.length() > 0) {
        // Any other text after the name is evaluated with the clone as currentElement, so a
        // literal or {pattern} there works on the copy.
        result = expandToken(copy, scope, false, current);
      }
                  
      
      // Pops what this branch pushed; an exception in between leaves the entry, which expandTo
      // clears on its next call.
      if (!current) {
        elementStack.pop();
      }  
      
      return result;
      
    } else if (scope.startsWith(OP_ADD)) {
      // A leading + with no name adds the evaluated operand to currentElement, which must not be
      // null here, and returns its new value.
      scope = scope.substring(OP_ADD.length()).trim();
      
      copy = (ParamBase)currentElement.clone();
      copy.setValue("");
      
      result = expandToken(copy, scope, false, current);
      
      currentElement.add(result.text);
      
      result.consumed += OP_MUL_ASSIGN.length();
      result.text = currentElement.getValue();
    
      return result;
      
    } else if (scope.startsWith("{")) {
      // The pattern runs to the first '}', so braces do not nest; consumed covers both braces.
      index = scope.indexOf("}");
      
      if (index < 0) {
        throw new WrappedException(ERROR_BRACES);
      }
        
      scope = scope.substring(1, index);
      ParamBase element2;
      // The top of elementStack supplies the counter name and exclusion list; an empty stack makes
      // peek throw.
      element2 = (ParamBase)elementStack.peek();
      ArrayList list = (ArrayList)listParams.get(element2.getReference());
      
      // With an exclusion list, numbers are drawn until the result ends with no listed value,
      // except values the pattern text itself ends with. Example: list [3] and pattern A:## reject
      // 03 and take 04.
      if (list != null) {
        // Повторяем, пока значение не перестанет оканчиваться на элемент списка
        do {
          boolean flag = true;
          String listElement;
        
          result.text = nextPatternValue(element2, scope);
            
          for (int i = 0; i < list.size(); i++) {
            listElement = (String)list.get(i);
          
            if (!scope.endsWith(listElement) && result.text.endsWith(listElement)) {
              flag = false;
              break;
            }
          }
          
          if (flag) {
            break;
          }
        } while (true);
        
        
      } else {
        result.text = nextPatternValue(element2, scope);
      }  
      
      result.consumed = index + 1;
      // The drawn value is also stored in currentElement, so the enclosing operator sees it.
      currentElement.setValue(result.text);
      
      return result;
      
    } else if (scope.startsWith("\"") || scope.startsWith("'")) {
      // The literal ends at the next quote of the same kind, so a single-quoted literal may
      // contain double quotes and the reverse.
      index = scope.indexOf(scope.charAt(0) + "", 1);

      if (index < 0) {
        throw new WrappedException(ERROR_QUOTES);
      }
        
      String value = scope.substring(1, index);
      scope = scope.substring(index + 1).trim();
      
      
      // Text after the literal is evaluated with a copy of currentElement holding the literal, so
      // in '5' + x the value of x is added to that copy.
      if (scope.length() > 0) {
        copy = (ParamBase)currentElement.clone();
        copy.setValue(value);
        
        result = expandToken(copy, scope, false, current);
        result.consumed = index + 1;

        return result;
        
      } else {
        result.text = value;
        result.consumed = value.length();
      }
    } else {
      // Anything else is returned verbatim and consumes the whole scope.
      result.text = scope;
      result.consumed = scope.length();
    }
    
    return result;
  }
  
  
//----------------------------------------------------------------------------- 
  private String nextPatternValue(ParamBase currentElement, String scope) throws WrappedException {
    // Turns "template:pattern" into the next counter number matching the pattern, zero-padded to
    // the pattern's position count. Example: for A:1# successive calls give 10, 11 up to 19, then
    // 110, since only the last two digits are checked.
    if (currentElement == null) {
      throw new WrappedException(ERROR_PARENS);
    }  
    
    // A trailing ~ has no digit to exclude and is rejected, as is ~ followed by #.
    if (scope.endsWith("~")) {
      throw new WrappedException(ERROR_PARENS);
    }  
    
    int index = scope.indexOf(':');
    
    if (index < 0) {
      throw new WrappedException(ERROR_PARENS);
    }  
    
    String content = "";
    // The template, up to and including ':', selects the counter set, so different templates count
    // independently for the same element.
    String template = scope.substring(0, index + 1);
    
    scope = scope.substring(index + 1);
    
    HashMap inners = (HashMap)counterMaps.get(template);
    
    if (inners == null) {
      inners = new HashMap();
      counterMaps.put(template, inners);  
    }
    
    char[] chars = scope.toCharArray();
    int count = 0;
    // Количество позиций шаблона; пара "~x" занимает одну позицию
    int positions = 0;
    
    String[] rspPatterns;
    
    // Every character must be one of SPECIAL_CHARS, so count must equal the length; positions
    // counts one slot per digit or #, so ~5# has count 3 and two positions.
    for (int i = 0; i < chars.length; i++) {
      char currentChar = chars[i];
      
      for (int j = 0; j < SPECIAL_CHARS.length; j++) {
        char specialChar = SPECIAL_CHARS[j];
        
        if (currentChar == specialChar) {
          count++;
          
          if (currentChar != '~') {
            positions++;
          
          } else if (chars[i + 1] == '#') {
            throw new WrappedException(ERROR_PARENS);
          }

          break;
        }  
      }  
    }

    if (count != chars.length) {
      throw new WrappedException(ERROR_PARENS);
    }
    
    rspPatterns = new String[positions];
    
    int j = 0;
    
    // Builds one entry per position, joining each ~ with the digit after it: ~5# becomes ["~5",
    // "#"].
    for (int i = 0; i < rspPatterns.length; i++) {
      rspPatterns[i] = String.valueOf(chars[j]); 
      
      if (chars[j] == '~') {
        j++;
        rspPatterns[i] += chars[j];
      }  
      
      j++;
    }  

    
    String elementName = "&t." + currentElement.name;
    TableParam counterElement = (TableParam)inners.get(elementName);
    
    // A new counter starts at -1, so the first search begins at 0.
    if (counterElement == null) {
      counterElement = new TableParam(currentElement.name, 2, "-1");
      inners.put(elementName, counterElement);
    }
    
    int cellNumber = Integer.parseInt(counterElement.getValue());
    int nextCell = cellNumber + 1;
    
    int counterNo = findNextMatching(rspPatterns, nextCell);   
    
    if (counterNo < 0) {
      throw new WrappedException(ERROR_PARENS);
    }
    
    content = Integer.toString(counterNo);    
    // Stored back through propagateValue, whose key check decides whether the counter is updated;
    // the next call searches from one past the counter's value.
    propagateValue(counterElement, content);
    
    // Pads with leading zeros up to the position count: pattern ### and number 7 give 007.
    while (content.length() < rspPatterns.length) {
      content = 0 + content;
    }
    
    return content;                  
  }
  
  
//-----------------------------------------------------------------------------  
  private boolean matchesPattern(String rspPatterns[],String value) {
    // Compares pattern and value right-aligned, leftwards from the last character: # matches
    // anything, ~d anything but d (a hit returns false at once), a digit only itself. True only
    // when every position matched, so a value shorter than the pattern fails.
    String patternElement = "";
    String valueElement = "";
    int matchCount = 0;
    int i, j;
    
    for (i = value.length() - 1, j = rspPatterns.length - 1; i >= 0 && j >= 0; i--, j--) {
      valueElement = String.valueOf(value.charAt(i));
      patternElement = rspPatterns[j];
      
      if (patternElement.equals("#")) {
        ++matchCount;
        
      } else if (patternElement.startsWith("~")) {
        if (patternElement.substring(1).equals(valueElement)) {
          return false;
        }

        ++matchCount;
        
      } else if (patternElement.equals(valueElement)) {
        ++matchCount;
      }
    }  
    
    if (matchCount == rspPatterns.length) {
      return true;
    }
    
    return false;
  }


  
//-----------------------------------------------------------------------------  
  private int findNextMatching(String[] rspPatterns, int value) {
    // Searches upward from value; the 17 leading zeros let short numbers meet leading 0 positions,
    // so pattern 0# accepts 5 as "...05".
    String paddedStr = "00000000000000000";
    String nextStr = paddedStr + Integer.toString(value);
    
    while (!matchesPattern(rspPatterns, nextStr)) {
      ++value;
      nextStr = paddedStr + Integer.toString(value);
    }
    
    return value;
  }  
  
 
//-----------------------------------------------------------------------------  
  private int indexOfName(String source) {
    // Case-insensitive prefix test in list order, returning the first hit; when one name is a
    // prefix of another, that order decides, and the init methods set it by sorting with
    // LengthComparator.
    String word = "";
    String element = "";
    source = source.toUpperCase();
    
		for (int i = 0; i < activeNames.size(); i++) {
      word = (String)activeNames.get(i);
      element = word.toUpperCase();
      
			if (source.startsWith(element)) {
        return i;
      }
		}
    
    return -1;
  }
  
  
//-----------------------------------------------------------------------------  
  public void initFromCurrent() {
    // Rebuilds the primary names from the engine's root element, or its first child when the root
    // has key cadDrw: entries, inputs and extra default params, each unlocked and registered under
    // its upper-cased reference.
    ArrayList source = new ArrayList();
    ParamBase element = null;
    String key = "";
    
    rootObject = TextToolsApp2.cadEngine.getOwner().cad;
    
    if (rootObject.getKey().equals("cadDrw")) {
      rootObject = (CadElement)((CadDrawing)rootObject).getChild(0);
    } 
    
    source.addAll(rootObject.entryList);
    source.addAll(rootObject.inputList);
    source.addAll(TextToolsApp2.defaultParams.getExtraParams());
    key = "";
    element = null;
    
    // Sorted before registration, since indexOfName returns the first matching name in list order.
    Collections.sort(source, new LengthComparator());
    
    clearCollected(true);
    
    for (int i = 0; i < source.size(); i++) {
      element = (ParamBase)source.get(i);
      element.locked = false;
      key = element.getReference().toUpperCase();
      
      addEntry( true, key, element);
      
    }
    
  }
  
  
//-----------------------------------------------------------------------------  
  public void initFromDrawing(CadElement element) {
    // Rebuilds the secondary names from the given element: entries, inputs unless its key is
    // cadComps, extra default params and indexParam; unlike initFromCurrent, params are not
    // unlocked here.
    ArrayList source = new ArrayList();
    String key = "";
    ParamBase param = null;
    
    this.clearCollected(false);

    subObject = (CadElement)element;
    
    source.addAll(subObject.entryList);
    
    if (!subObject.getKey().equals("cadComps")) {
      source.addAll(subObject.inputList);
    }  
    
    source.addAll(TextToolsApp2.defaultParams.getExtraParams());
    source.add(TextToolsApp2.defaultParams.indexParam);

    source.trimToSize();
    
    
    Collections.sort(source, new LengthComparator());
  
    key = "";
    param = null;
    
    for (int i = 0; i < source.size(); i++) {
      param = (ParamBase)source.get(i);
      
      key = param.getReference().toUpperCase();
      
      addEntry( false, key, param);
      
    }
  }
  
//-----------------------------------------------------------------------------  
  public void addEntry(boolean isPrimary, String name, ParamBase param) {
    // Appends to one pair of parallel lists; a name added twice stays twice, and indexOfName
    // returns the earlier entry.
    if (isPrimary) {
      primaryNames.add(name);
      primaryElements.add(param);
      
    } else {
      secondaryNames.add(name);
      secondaryElements.add(param);
    
    }
    
  }
  
  
//-----------------------------------------------------------------------------  
  private int findClosingParen(String text) {
    // Returns the index of the ')' that balances the first '(', or 0 when none does. Example:
    // "&(a(b))x" gives 6.
    int index = 0;
    boolean active = false;
    int position = 0;
    char[] characters = text.toCharArray();
    char curentCharacter;
    
    for (int i = 0; i < characters.length; i++) {
      curentCharacter = characters[i];
      
      if (curentCharacter == '(') {
        index++;
        active = true;
        
      } else if (curentCharacter == ')') {
        index--;
      }
        
      if (index == 0 && active) {
        position = i;
        break;
      }
    }
    
    return position;
  }
  
  
//-----------------------------------------------------------------------------  
  private void propagateValue(ParamBase element, String value) {
    // Applies an assigned value by kind: mParam is written only when pageState is expanded and,
    // for an instance owner, only if its root is rootObject; cParam is written and locked when
    // expanded and copied to children of a cadComps owner; tParam is always written and locked;
    // other kinds are left alone.
    ArrayList list;
    ArrayList subordinateList;
    ParamBase node1;
    DocumentNode owner = element.owner;
    
    if(element.getKey().equals("mParam")) {
      CadElement owner1 = (CadElement)element.owner;
      if (owner1.hasFlag(CadFlags.FLAG_INSTANCE)) {
        CadElement root = owner1.getRoot();
        
        if (!rootObject.equals(root)) {
          return;
        }
      }
      
      if (pageState.expanded){
        element.setValue(value);
      }  
      
    } else if(element.getKey().equals("cParam")) {
      if (pageState.expanded){
        element.setValue(value);
        element.locked = true;
      }
      
      // Each child gets the element's current value, which is the old one when pageState is not
      // expanded; only the first same-named entry per child is updated.
      if (owner.getKey().equals("cadComps")) {
        list = ((CadComponent)owner).getChildren();
        
        for (int i = 0; i < list.size(); i++) {
          subordinateList = ((CadComponent2)list.get(i)).entryList;
          
          for (int j = 0; j < subordinateList.size(); j++) {
            node1 = (ParamBase)subordinateList.get(j);
            
            if (!element.name.equals(node1.name)) {
              continue;
            }
            
            node1.setValue(element.getValue());
            
            if (pageState.expanded){
              node1.locked = true;
            }
            
            break;
          }
        }
      }
    } else if(element.getKey().equals("tParam")) {
      element.locked = true;
      element.setValue(value);
    }
  }
  
  
//-----------------------------------------------------------------------------  
  private void storeListParam(ParamBase element, String value) {
    // Splits value on commas, trims and drops empty items; the tokenizer loop ends through
    // NoSuchElementException. Example: "3, 5, ,7" gives [3, 5, 7].
    String key = element.getReference();
    ArrayList list = new ArrayList();
    String token = "";
    StringTokenizer tokenizer;
    
    try {
      tokenizer = new StringTokenizer(value, ",");
    
      while (true) {
        token = new String(tokenizer.nextToken().trim());
        
        if (token.length() != 0) {
          list.add(token);
        }  
      }  
      
    } catch (NoSuchElementException e) {
    }
    
    // For indexParam the numbers are reserved in placeholderMap, each mapped to itself, so
    // allocatePlaceholder skips them; other params get the list stored, replacing any earlier one.
    if (key.equals(TextToolsApp2.defaultParams.indexParam.getReference())) {
      String value2;
      
      for (int i = 0; i < list.size(); i++) {
        value2 = (String)list.get(i);
        placeholderMap.put(LINE_BREAK + value2, LINE_BREAK + value2);
      }  
      return;
      
    } else {
      listParams.put(key, list);        
    }
  }
  
  
}
