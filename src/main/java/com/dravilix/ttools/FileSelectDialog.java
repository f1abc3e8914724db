/*
 * Shows a modal SWT dialog that lists template XML files and returns the chosen file path. When a
 * document is passed in, it can instead return a new path built from a typed name. The constructor
 * builds the widgets and loads the local list, but rows appear only after setDocumentType or
 * setDocumentTypeCad sets the visible types and calls refreshItems; showModal is called after
 * that. The table, name field, apply, cancel and double-click handlers write result and accepted,
 * which showModal reads once the shell is disposed. ToolEvents given to onEvent are passed on to
 * the registered ChangeListeners.
 */
package com.dravilix.ttools;

import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.model.ContainerNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FileSelectDialog implements ToolListener {
  private Shell dialog;
  /**
   * Only apply or a double-click on a row sets this true. While it is false, showModal turns
   * result into null, so cancel and the title-bar close both yield null.
   */
  private boolean accepted = false;
  private String result = null;
  /**
   * Holds "*" or one of document, format or block. refreshItems keeps a row whose type equals
   * this, or any type when it is "*"; in both cases the type must also occur in visibleTypes.
   */
  private String typeFilter = "*";
  private CLabel scopeIcon;
  private CCombo scopeCombo;
  private ToolItem allItem;
  private ToolItem documentItem;
  private ToolItem formatItem;
  private ToolItem blockItem;
  private ToolItem applyItem;
  private Table itemTable;
  private ArrayList columnNames; //caption names
  /**
   * Each element is a Vector with the file path at index 0, the document name at 1 and the type
   * string at 2. refreshItems and the selection handlers read it by those indexes. globalItems is
   * read the same way for the standard scope, and a null list leaves the table empty.
   */
  private ArrayList localItems = null;
  private ArrayList globalItems = null;
  /**
   * A non-null node switches the dialog to save mode: a name field is added, the scope combo is
   * disabled, and apply may return a new path instead of a listed one.
   */
  private ContainerNode currentDocument;
  private Text nameText = null;
  /**
   * Full path built from the templates directory, the typed name and the engine's file suffix.
   * Apply prefers it over the table selection whenever it is non-null.
   */
  private String newName = null;
  private boolean localScope = false;
  /**
   * Concatenated type names whose membership is tested with indexOf. With "documentformatblock",
   * the type "format" is found at index 8 and its rows are shown.
   */
  private String visibleTypes = "";
  private ArrayList listeners = new ArrayList();
  
  /**
   * The parent is used only for placement: the dialog is moved to the parent shell's top-left
   * corner.
   */
  public FileSelectDialog( Shell parent, String caption, ContainerNode current) {
    currentDocument = current;

    dialog = new Shell(SWT.TITLE|SWT.CLOSE|SWT.APPLICATION_MODAL|SWT.RESIZE);

    dialog.setLayout(new GridLayout());
    dialog.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
      }
    });
    
    if (currentDocument != null)
      dialog.setImage(TextToolsApp2.iconCache.getImage("saveAs16"));
    else
      dialog.setImage(TextToolsApp2.iconCache.getImage("openFile16"));

    columnNames = new ArrayList();
    columnNames.add("Имя файла");
    columnNames.add("Имя документа");
    
    // Loaded once here. Scope and filter changes rebuild the table from this list and never reread
    // the directory.
    localItems = TextToolsApp2.listSortedXmlDocs(TextToolsApp2.templatesDir);
    buildControls();
    
    // pack computes the preferred size first, so the extra 100 pixels are added to a real width.
    dialog.pack();
    
    Rectangle r = dialog.getBounds();
    r.width += 100;
    dialog.setSize(r.width, r.width);

    r = parent.getShell().getBounds();
    dialog.setLocation(r.x, r.y);
    
    dialog.setText(caption);
  }
  
  /**
   * Blocks the caller by pumping the display's events until some handler disposes the shell. It
   * returns the stored file path, or null when nothing was accepted.
   */
  public String showModal() {
    Display display = dialog.getDisplay();
    
    dialog.open();
    
    while (!dialog.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    if (!accepted)
      result = null;
    return result;
  }
  
  private void buildControls() {
    Composite composite = new Composite(dialog, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 2;
    composite.setLayout(gridLayout);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    composite.setLayoutData(gridData);
    
    Composite optionsComposite = new Composite(composite, SWT.NONE);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = false;
    optionsComposite.setLayoutData(gridData);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 6;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 4;
    gridLayout.verticalSpacing = 0;
    optionsComposite.setLayout(gridLayout);
    
    scopeIcon = new CLabel(optionsComposite, SWT.SHADOW_NONE);
    scopeIcon.setImage(TextToolsApp2.iconCache.getImage("local"));
    
    scopeCombo = new CCombo(optionsComposite, SWT.READ_ONLY|SWT.BORDER);
    scopeCombo.add("Стандартные");
    scopeCombo.add("Локальные");
    scopeCombo.setText("Локальные");
    // Switching scope updates the icon to match the combo text and rebuilds the table from the
    // other list.
    scopeCombo.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        String name = scopeCombo.getText();
        if (name.equals("Локальные")) {
          scopeIcon.setImage(TextToolsApp2.iconCache.getImage("local"));
        } else if (name.equals("Стандартные")) {
                 scopeIcon.setImage(TextToolsApp2.iconCache.getImage("global"));
              }
        refreshItems();
      }
    });
    
    TextToolsApp2.addColumnSpacer(optionsComposite, 1, 1);

    ToolBar typeFilterBar = new ToolBar(optionsComposite, SWT.FLAT|SWT.HORIZONTAL);

    allItem = new ToolItem(typeFilterBar, SWT.RADIO);
    allItem.setImage(TextToolsApp2.iconCache.getImage("all"));
    allItem.setToolTipText("Все");
    allItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        typeFilter = "*";
        refreshItems();
      }
    });
    // All four filter buttons start disabled and are enabled only through setDocumentType or
    // setDocumentTypeCad.
    allItem.setEnabled(false);

    documentItem = new ToolItem(typeFilterBar, SWT.RADIO);
    documentItem.setImage(TextToolsApp2.iconCache.getImage("document"));
    documentItem.setToolTipText("Документы");
    documentItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        typeFilter = "document";
        refreshItems();
      }
    });
    documentItem.setEnabled(false);
    
    formatItem = new ToolItem(typeFilterBar, SWT.RADIO);
    formatItem.setImage(TextToolsApp2.iconCache.getImage("format"));
    formatItem.setToolTipText("Форматы");
    formatItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        typeFilter = "format";
        refreshItems();
      }
    });
    formatItem.setEnabled(false);

    blockItem = new ToolItem(typeFilterBar, SWT.RADIO);
    blockItem.setImage(TextToolsApp2.iconCache.getImage("block"));
    blockItem.setToolTipText("Блоки");
    blockItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        typeFilter = "block";
        refreshItems();
      }
    });
    blockItem.setEnabled(false);

    TextToolsApp2.addColumnSpacer(optionsComposite, 1, 1);

    ToolBar operationsBar = new ToolBar(optionsComposite, SWT.FLAT|SWT.HORIZONTAL);
    
    itemTable = new Table(composite, SWT.SINGLE|SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
    itemTable.setHeaderVisible(true);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    itemTable.setLayoutData(gridData);
    itemTable.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        TableItem[] selection = itemTable.getSelection();
        // Any row selection enables apply. In save mode the row's first column, the name without
        // extension, is copied into the name field; setText there reruns the name check, which may
        // set newName or disable apply again.
        applyItem.setEnabled(true);

        if (currentDocument != null) {
          TableItem item = selection[0];
          nameText.setText(item.getText());
        }
      }
      
      // Double-click or Enter returns the row's stored path at once, in save mode too, without
      // looking at newName.
      public void widgetDefaultSelected(SelectionEvent event) {
        Vector data = (Vector)itemTable.getSelection()[0].getData();
        result = (String)data.get(0); //file name
        accepted = true;
        dialog.dispose();
      }
    });

    for (int i = 0; i < columnNames.size(); i++) {
      TableColumn column = new TableColumn(itemTable, SWT.LEFT);
      column.setText((String)columnNames.get(i));
    }

    // In save mode the name row is created here, so it sits between the table and the button bar,
    // since the single-column grid places widgets in creation order.
    if (currentDocument != null) {
      scopeCombo.setEnabled(false);
      
      Composite nameComposite = new Composite(composite, SWT.NONE);
      gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 4;
      gridLayout.verticalSpacing = 0;
      nameComposite.setLayout(gridLayout);
      gridData = new GridData();
      gridData.horizontalAlignment = GridData.FILL;
      gridData.verticalAlignment = GridData.BEGINNING;
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = false;
      nameComposite.setLayoutData(gridData);

      CLabel contentsType = new CLabel(nameComposite, SWT.NONE);
      // The key picks the icon. Any key other than the three known types leaves the label without
      // an image.
      String contentsTypeName = currentDocument.getKey();
      if (contentsTypeName.equals("document")) {
        contentsType.setImage(TextToolsApp2.iconCache.getImage("document"));
      } else if(contentsTypeName.equals("format")) {
          contentsType.setImage(TextToolsApp2.iconCache.getImage("format"));
        } else if(contentsTypeName.equals("block")) {
            contentsType.setImage(TextToolsApp2.iconCache.getImage("block"));
          }

      nameText = new Text(nameComposite, SWT.BORDER);
      // An empty file name falls back to the node's type, so a node whose fileName is "" starts
      // with its type as the proposed name.
      String initialName = currentDocument.fileName.trim();
      if (initialName.length() == 0)
        initialName = currentDocument.getType().trim();
      // The text is set before the modify listener is attached, because applyItem is created
      // further down and a listener run now would find it null.
      nameText.setText(initialName);
      gridData = new GridData();
      gridData.horizontalAlignment = GridData.FILL;
      gridData.verticalAlignment = GridData.CENTER;
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = false;
      nameText.setLayoutData(gridData);
      nameText.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          TemplateEngine session = (TemplateEngine)(currentDocument.owner);
          String newName = nameText.getText();
          // Typing back the node's own file name disables apply. An invalid name also disables it,
          // while newName keeps its last valid value.
          if (newName.equals(currentDocument.fileName)) {
            applyItem.setEnabled(false);
          } else {
              if (TextToolsApp2.isValidFileName(newName)) {
                applyItem.setEnabled(true);
                // The parts are joined as they are, with no separator inserted. For example,
                // "/t/", "report" and ".xml" give "/t/report.xml".
                FileSelectDialog.this.newName = new StringBuffer(String.valueOf(TextToolsApp2.templatesDir)).append(newName).append(session.getFileSuffix()).toString();
              }
              else {
                applyItem.setEnabled(false);
              }
            }
        }
      });
    }

    ToolBar buttons = new ToolBar(composite, SWT.FLAT|SWT.HORIZONTAL);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.CENTER;
    gridData.verticalAlignment = GridData.END;
    gridData.grabExcessVerticalSpace = false;
    gridData.grabExcessHorizontalSpace = true;
    buttons.setLayoutData(gridData);

    applyItem = new ToolItem(buttons, SWT.PUSH);
    applyItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
    applyItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // newName takes priority over the selection. When it is null, apply can only have been
        // enabled by a row selection, so getSelection has an element.
        if (newName != null) {
          result = newName;
        } else {
          Vector data = (Vector)itemTable.getSelection()[0].getData();
          result = (String)data.get(0); //file name
        }
        accepted = true;
        dialog.dispose();
      }
    });
    // Apply starts disabled. Only a row selection or a valid new name enables it, and every
    // refreshItems disables it again.
    applyItem.setEnabled(false);
    
    new ToolItem(buttons, SWT.SEPARATOR|SWT.VERTICAL);

    ToolItem cancelItem = new ToolItem(buttons, SWT.PUSH);
    cancelItem.setImage(TextToolsApp2.iconCache.getImage("cancel"));
    cancelItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // Closing through cancel leaves accepted false, so showModal returns null.
        accepted = false;
        dialog.dispose();
      }
    });
  }
  
  /**
   * Rebuilds the table from scratch. Clearing the rows drops the selection, so apply is disabled
   * so that it never reads a missing row.
   */
  private void refreshItems() {
    ArrayList displayedItems = new ArrayList();
    String scope = scopeCombo.getText();
    String type = "";
      
    itemTable.removeAll();
    applyItem.setEnabled(false);
      
    ArrayList source = null;
    if (scope.equals("Локальные")) {
      source = localItems;
    }
    else {
      source = globalItems;
    }
      
    // A null list returns right after clearing, which leaves an empty table.
    if (source == null) {
      return;
    }
    
    for (int i = 0; i < source.size(); i++) {
      Vector ci = (Vector)(source.get(i));
      String t = (String)(ci.get(2)); // item's type
      // With typeFilter "block" and visibleTypes "documentformatblock", a format row fails the
      // equality test, while a block row passes both tests.
      if (typeFilter.equals("*")) {
        if (visibleTypes.indexOf(t) >= 0) {
          displayedItems.add(ci);
        }
      } else if (typeFilter.equals(t)) {
        if (visibleTypes.indexOf(t) >= 0) {
          displayedItems.add(ci);
        }
      }
    }

    for (int i = 0; i < displayedItems.size(); i++) {
      TableItem item = new TableItem(itemTable, SWT.NONE);
      Vector v = (Vector)(displayedItems.get(i));
      String filePath = (String)v.get(0);
      // Column 0 shows the bare name. "/t/report.v2.xml" loses its directory at the last separator
      // and everything from the first dot, giving "report".
      String fileName = filePath.substring(filePath.lastIndexOf(TextToolsApp2.SEP) + 1);
      item.setText(0, fileName.substring(0, fileName.indexOf(".")));
      item.setText(1, (String)v.get(1));
      type = (String)(v.get(2)); // item's type

      if (type.equals("document")) {
        item.setImage(TextToolsApp2.iconCache.getImage("document"));
      } else if (type.equals("format")) {
        item.setImage(TextToolsApp2.iconCache.getImage("format"));
      } else if (type.equals("block")) {
            item.setImage(TextToolsApp2.iconCache.getImage("block"));
          }

      // The whole Vector is attached so that handlers can read the full path at index 0 rather
      // than the shortened column text.
      item.setData(v); //Vector objects with column data
    }

    // Columns are packed after filling, so their widths fit the new content.
    for (int i = 0; i < itemTable.getColumnCount(); i++) {
      itemTable.getColumn(i).pack();
    }
  }
  
  /**
   * Chooses which types may be listed. A null type enables every filter and shows all three types;
   * a known type enables and checks only its own button. setSelection sends no Selection event, so
   * typeFilter stays "*" and rows are limited through visibleTypes alone. An unknown type changes
   * nothing but still refreshes.
   */
  public void setDocumentType(String type) {
    if (type == null) {
      documentItem.setEnabled(true);
      formatItem.setEnabled(true);
      blockItem.setEnabled(true);
      allItem.setEnabled(true);
      allItem.setSelection(true);
      String scope = scopeCombo.getText();
      if (!scope.equals("Локальные")) scope.equals("Стандартные");
      localScope = true;
      visibleTypes = "documentformatblock";
    } else if (type.equals("document")) {
            documentItem.setEnabled(true);
            documentItem.setSelection(true);
            visibleTypes = "document";
          } else if (type.equals("format")) {
              formatItem.setEnabled(true);
              formatItem.setSelection(true);
              visibleTypes = "format";
            } else if (type.equals("block")) {
                blockItem.setEnabled(true);
                blockItem.setSelection(true);
                visibleTypes = "block";
              }
    refreshItems();
  }
  
  /**
   * A document or format type lists formats and blocks under the All button, and a block type
   * lists blocks only. The three CAD document types list documents, with the other buttons
   * disabled and unchecked. documentItem is never touched here, so it stays disabled unless an
   * earlier call enabled it.
   */
  public void setDocumentTypeCad(String type) {
    if (type == null) {
      documentItem.setEnabled(true);
      formatItem.setEnabled(true);
      blockItem.setEnabled(true);
      allItem.setEnabled(true);
      allItem.setSelection(true);
      String scope = scopeCombo.getText();
      if (!scope.equals("Локальные")) scope.equals("Стандартные");
      localScope = true;
      visibleTypes = "documentformatblock";
    } else if (type.equals("document") || type.equals("format")) {
            formatItem.setEnabled(true);
            blockItem.setEnabled(true);
            allItem.setEnabled(true);
            allItem.setSelection(true);
            visibleTypes = "formatblock";
          } else if (type.equals("block")) {
            blockItem.setEnabled(true);
            blockItem.setSelection(true);
            visibleTypes = "block";
          } else if (type.equals("cadDrwDoc") || type.equals("cadAsmDoc") || type.equals("cadPrtDoc")) {
            allItem.setEnabled(false);
            allItem.setSelection(false);
            formatItem.setEnabled(false);
            formatItem.setSelection(false);
            blockItem.setEnabled(false);
            blockItem.setSelection(false);
            visibleTypes = "document";
          }
    refreshItems();
  }
  
  /**
   * Listeners are kept in registration order and notified in that order. A listener added twice is
   * called twice.
   */
  public void addChangeListener(ChangeListener listener) {
    this.listeners.add(listener);
  }
  
  public void removeChangeListener(ChangeListener listener) {
    this.listeners.remove(listener);
  }
  
  /**
   * Replaces the list rather than clearing it, which matters for a dispatch already in progress.
   */
  public void removeAllChangeListeners() {
    this.listeners = new ArrayList();
  }
  
  /**
   * Listeners must not call addChangeListener or removeChangeListener from changed(), since changing the ArrayList
   * during iteration throws. removeAllChangeListeners swaps in a new list, so a dispatch already running
   * finishes on the old one.
   */
  public void onEvent(ToolEvent event) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      ((ChangeListener)iterator.next()).changed(event);
    }
  }

}
