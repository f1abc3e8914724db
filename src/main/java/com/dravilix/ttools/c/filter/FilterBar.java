/*
 * Builds a flat SWT toolbar for editing one filter line and turns each button press into a
 * ToolEvent sent to registered ChangeListeners. The toolbar holds an "add" push button, seven
 * radio buttons for comparison operators with codes 1 to 7, and a "delete" push button. Each
 * button's selection handler wraps its code in a ToolEvent and passes it to onEvent, which calls
 * every listener in the shared list. updateToolbar is called from outside to bring the radio
 * selection and the enabled state of add and delete in line with a given FilterLine and the line
 * before it.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FilterBar implements ToolListener {

  ToolBar toolBar;
  ToolItem equalItem;
  ToolItem notEqualItem;
  ToolItem greaterItem;
  ToolItem greaterEqualItem;
  ToolItem lessItem;
  ToolItem lessEqualItem;
  ToolItem allItem;
  ToolItem addItem;
  ToolItem deleteItem;

  /**
   * These codes lie outside the operator range 1 to 7, so a listener can tell an add or delete
   * press apart from an operator choice by the event code alone.
   */
  protected static final int ADD_CODE = 998;
  protected static final int DELETE_CODE = 999;

  /**
   * Inside the anonymous Listener classes below, `this` means the Listener, so this field carries
   * the bar itself as the ToolEvent source.
   */
  FilterBar self = this;
  private ArrayList listeners = new ArrayList();

  /**
   * Создание панели инструментов для редактирования линии фильтра
   */
  public FilterBar(Composite owner) {
    // The toolbar sits on a canvas with a zero-margin grid layout. The canvas fills the width of
    // the owner and asks for a height of 22 pixels.
    Canvas canvas = new Canvas(owner, SWT.NONE);
    GridData canvasGData = new GridData();
    canvasGData.heightHint = 22;
    canvasGData.horizontalAlignment = SWT.FILL;
    canvasGData.verticalAlignment = GridData.CENTER;
    canvasGData.grabExcessVerticalSpace = false;
    canvasGData.grabExcessHorizontalSpace = true;
    canvas.setLayoutData(canvasGData);
    GridLayout glayout = new GridLayout();
    glayout.numColumns = 10;
    glayout.marginHeight = 0;
    glayout.marginWidth = 0;
    glayout.horizontalSpacing = 0;
    glayout.verticalSpacing = 0;
    canvas.setLayout(glayout);
    toolBar = new ToolBar(canvas, SWT.FLAT | SWT.HORIZONTAL);
    GridData toolBarGData = new GridData();
    toolBarGData.horizontalAlignment = SWT.FILL;
    toolBarGData.verticalAlignment = GridData.CENTER;
    toolBarGData.grabExcessVerticalSpace = true;
    toolBarGData.grabExcessHorizontalSpace = false;
    toolBar.setLayoutData(toolBarGData);
    addItem = new ToolItem(toolBar, SWT.PUSH);
    addItem.setImage(TextToolsApp2.iconCache.getImage("opAdd"));
    addItem.setToolTipText("Добавить");
    addItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, ADD_CODE));
      }
    });

    new ToolItem(toolBar, SWT.SEPARATOR);

    equalItem = new ToolItem(toolBar, SWT.RADIO);
    equalItem.setImage(TextToolsApp2.iconCache.getImage("opEQ"));
    equalItem.setToolTipText("Равно");
    equalItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 1));
      }
    });
    // On a new bar the equality operator is shown selected until updateToolbar sets another one.
    equalItem.setSelection(true);
    notEqualItem = new ToolItem(toolBar, SWT.RADIO);
    notEqualItem.setImage(TextToolsApp2.iconCache.getImage("opNE"));
    notEqualItem.setToolTipText("Не равно");
    notEqualItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 2));
      }
    });
    greaterItem = new ToolItem(toolBar, SWT.RADIO);
    greaterItem.setImage(TextToolsApp2.iconCache.getImage("opGT"));
    greaterItem.setToolTipText("Больше");
    greaterItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 3));
      }
    });
    greaterEqualItem = new ToolItem(toolBar, SWT.RADIO);
    greaterEqualItem.setImage(TextToolsApp2.iconCache.getImage("opGE"));
    greaterEqualItem.setToolTipText("Больше или равно");
    greaterEqualItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 4));
      }
    });
    lessItem = new ToolItem(toolBar, SWT.RADIO);
    lessItem.setImage(TextToolsApp2.iconCache.getImage("opLT"));
    lessItem.setToolTipText("Меньше");
    lessItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 5));
      }
    });
    lessEqualItem = new ToolItem(toolBar, SWT.RADIO);
    lessEqualItem.setImage(TextToolsApp2.iconCache.getImage("opLE"));
    lessEqualItem.setToolTipText("Меньше или равно");
    lessEqualItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 6));
      }
    });
    allItem = new ToolItem(toolBar, SWT.RADIO);
    allItem.setImage(TextToolsApp2.iconCache.getImage("opALL"));
    allItem.setToolTipText("Одинаково в исполнениях");
    allItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, 7));
      }
    });
    new ToolItem(toolBar, SWT.SEPARATOR);

    deleteItem = new ToolItem(toolBar, SWT.PUSH);
    deleteItem.setImage(TextToolsApp2.iconCache.getImage("opDel"));
    deleteItem.setToolTipText("Удалить");
    deleteItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(self, DELETE_CODE));
      }
    });
  }

  public void updateToolbar(FilterLine line, FilterLine prev, int gOp) {
    line.getGroupOp();
    int lineOp;
    lineOp = line.getLineOp();
    ToolItem[] items = toolBar.getItems();
    // Selection is cleared on every item, including the push buttons and separators, before the
    // switch sets one radio button. A lineOp outside 1 to 7 therefore leaves no operator shown
    // selected.
    for (int i = 0; i < items.length; i++) {
      items[i].setSelection(false);
    }
    // добавление доступно, только когда предыдущая и текущая строки заполнены полностью
    int plusCount = 0;
    // When gOp is 0, the line counts as having one more filled field. For example, with prev at 4
    // fields and line at 3 fields, gOp 0 gives 3 + 1 = 4 and enables add, while a nonzero gOp
    // gives 3 and disables it. A null prev always disables add.
    if (gOp == 0) {
      plusCount++;
    }
    boolean test = (prev == null || prev.countSetFields() != 4)
    || (line.countSetFields() + plusCount != 4);
    addItem.setEnabled(!test);
    // Delete is disabled only for the first line (prev is null) while it has no fields set.
    deleteItem.setEnabled(line.countSetFields() > 0 || prev != null);
    switch (lineOp) {
    case 1:
      equalItem.setSelection(true);
      break;
    case 2:
      notEqualItem.setSelection(true);
      break;
    case 3:
      greaterItem.setSelection(true);
      break;
    case 4:
      greaterEqualItem.setSelection(true);
      break;
    case 5:
      lessItem.setSelection(true);
      break;
    case 6:
      lessEqualItem.setSelection(true);
      break;
    case 7:
      allItem.setSelection(true);
      break;
    }
  }

  public void addChangeListener(ChangeListener request) {
    listeners.add(request);
  }

  public void removeChangeListener(ChangeListener request) {
    // ArrayList.remove drops only the first equal entry. A listener added twice stays registered
    // once and is still notified.
    listeners.remove(request);
  }

  public void removeAllChangeListeners() {
    // The field is given a new list instead of clearing the old one. A notification loop already
    // running in onEvent keeps iterating the old list without a ConcurrentModificationException.
    listeners = new ArrayList();
  }

  /**
   * Notifies in registration order. A listener must not call addChangeListener or removeChangeListener from
   * changed(), because the ArrayList iterator would then throw ConcurrentModificationException.
   */
  public void onEvent(ToolEvent event) {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      ((ChangeListener) iter.next()).changed(event);
    }
  }

}
