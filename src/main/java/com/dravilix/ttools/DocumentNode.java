package com.dravilix.ttools;

/**
 * Узел для отображения структуры загруженного из КОМПАСа документа.
 */
public interface DocumentNode {
  // типы узлов
  public static final String tcm        = "tcm";         // специальный узел для отображения всей загруженной из КОМПАСа структуры

  /**
   * Each type value equals its field name. Values are plain strings, so comparisons need equals()
   * unless the same constant reference is used.
   */
  public static final String cadDrw     = "cadDrw";      // документ КОМПАС-ГРАФИК
  public static final String cadAsm     = "cadAsm";      // сборка КОМПАС-3D
  public static final String cadPrt     = "cadPrt";      // деталь КОМПАС-3D
  public static final String cadTable   = "cadTable";    // Таблица в документе КОМПАС-ГРАФИК
  public static final String cadTableRow= "cadTableRow"; // Строка таблицы
  public static final String cadComp    = "cadComp";     // Компонент
  public static final String cadComps   = "cadComps";    // Компоненты
  public static final String cadDoc     = "cadDoc";
  public static final String cadDocEngine= "cadDocEngine";
  public static final String cadEngines = "cadEngines";
  public static final String txtModel   = "txtModel";    // графическое представление электронного документа
  public static final String aParam     = "aParam";      // параметр документа
  public static final String cParam     = "cParam";      // параметр объекта
  public static final String tParam     = "tParam";      // параметр текста
  public static final String mParam     = "mParam";      // параметр свойств модели документа 

  // документ КОМПАС
  public static final String refDoc     = "refDoc";      // внешний документ
  /**
   * cadDrwDoc has the same description as cadDrw but is a different type string, so a check for
   * one does not match the other.
   */
  public static final String cadDrwDoc  = "cadDrwDoc";   // документ КОМПАС-ГРАФИК
  public static final String cadAsmDoc  = "cadAsmDoc";
  public static final String cadPrtDoc  = "cadPrtDoc";

  public static final String block      = "block";        // графический блок
  public static final String cell       = "cell";         // агрегат (ячейка)
  /**
   * iCell, tCell, cCell and cgmCell share the description of cell but are distinct values, so a
   * test for cell matches none of them.
   */
  public static final String iCell      = "iCell";        // агрегат (ячейка)
  public static final String tCell      = "tCell";        // агрегат (ячейка)
  public static final String cCell      = "cCell";        // агрегат (ячейка)
  public static final String cgmCell    = "cgmCell";      // агрегат (ячейка)
  public static final String document   = "document";     // документ
  public static final String dummy      = "dummy";        // заглушка
  public static final String tmplEngines= "tmplEngines";  // Открытые шаблоны
  public static final String cadEngine  = "cadEngine";    // интерфейс кадра
  public static final String tmplEngine = "tmplEngine";   // интерфейс компонента кадра (панели редактирования)
  public static final String format     = "format";       // формат листа
  public static final String header     = "header";
  public static final String instance   = "instance";
  public static final String matrix     = "matrix";       // трассировочная матрица
  public static final String packet     = "packet";       // пакет
  /**
   * page0 and page1 differ only in whether connections are shown. A check must name the one it
   * wants.
   */
  public static final String page0      = "page0";        // трассировочная страница (без соединений)
  public static final String page1      = "page1";        // трассировочная страница (с соединениями)
  public static final String region     = "region";       // область
  public static final String regionRt   = "regionRt";
  public static final String table0      = "table0";
  public static final String table1      = "table1";
  public static final String text       = "text";         // текст
  public static final String tableitem  = "tableitem";
  public static final String sorter     = "sorter";
  public static final String sorterLine = "sorterLine";


  /**
   * Name is the only property with a setter here. Type, parent and key can only be read through
   * this interface.
   */
  public String getName();
  
  public void setName(String name);
  
  public String getType();
  
  public DocumentNode getParent();
  
  /**
   * Children can be added through this interface but not read or removed.
   */
  public void addChild(DocumentNode node);

  public String getKey();
}
