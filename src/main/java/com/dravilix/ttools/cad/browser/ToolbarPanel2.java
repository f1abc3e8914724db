/*
 * Builds a flat SWT toolbar with a drop-down add button, up and down arrow buttons and a delete
 * button. Each control turns into a ToolEvent sent to the registered change listeners, with this
 * toolbar as the source. The push buttons fire fixed codes directly. The add button's menu is
 * filled later by configureActions from a keyword string, so configureActions must run before the
 * drop-down arrow is used.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolbarPanel2 implements ToolListener {
  Canvas toolbarCanvas;
  Canvas spareCanvas;
  Menu popupMenu;
  MenuItem extraMenuItem;
  MenuItem openMenuItem,createMenuItem,replaceMenuItem;
  ToolItem addButton;
  /**
   * Inner listeners use this field because `this` inside an anonymous Listener is the listener
   * object, not the toolbar.
   */
  ToolbarPanel2 source = this;
  ToolBar toolBar;
  
  public ToolbarPanel2(Composite parent) {
    this.toolbarCanvas = new Canvas(parent, SWT.NONE);
    GridData gridData3 = new GridData();
    gridData3.horizontalAlignment = SWT.FILL;
    // BEGINNING with no vertical grab keeps the toolbar at its preferred height at the top of its
    // parent, leaving the spare height to later siblings.
    gridData3.verticalAlignment = SWT.BEGINNING;
    gridData3.grabExcessVerticalSpace = false;
    gridData3.grabExcessHorizontalSpace = true;
    this.toolbarCanvas.setLayoutData(gridData3);
    GridLayout gl_toolbarCanvas = new GridLayout();
    gl_toolbarCanvas.numColumns = 1;
    gl_toolbarCanvas.marginHeight = 0;
    gl_toolbarCanvas.marginWidth = 0;
    gl_toolbarCanvas.horizontalSpacing = 0;
    gl_toolbarCanvas.verticalSpacing = 0;
    this.toolbarCanvas.setLayout(gl_toolbarCanvas);  
    
    toolBar = new ToolBar(toolbarCanvas, SWT.HORIZONTAL | SWT.FLAT );
    
    GridData gridData4 = new GridData();
    gridData4.horizontalAlignment = SWT.FILL;
    gridData4.verticalAlignment = SWT.BEGINNING;
    gridData4.grabExcessVerticalSpace = false;
    gridData4.grabExcessHorizontalSpace = true;
    toolBar.setLayoutData(gridData4);
    
    addButton = new ToolItem(toolBar, SWT.DROP_DOWN);
    addButton.setImage(TextToolsApp2.iconCache.getImage("addRow"));
    addButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Only a click on the arrow part opens the menu; a click on the button face does nothing.
        if (event.detail != SWT.ARROW) return;
        Rectangle r = addButton.getBounds();
        // The menu opens at the button's bottom-left corner: bounds x=40, y=0, height=22 give (40,
        // 22) in toolbar coordinates, and toDisplay turns that point into screen coordinates for
        // setLocation.
        Point p=new Point(r.x,r.y+r.height);
        p=toolBar.toDisplay(p);
        popupMenu.setLocation(p.x,p.y); popupMenu.setVisible(true);
      }
    });
    addButton.setEnabled(true);
        
    new ToolItem(toolBar, SWT.SEPARATOR);
    ToolItem addButton3=new ToolItem(toolBar, SWT.PUSH);
    addButton3.setImage(TextToolsApp2.iconCache.getImage("upArrow"));
    // The up arrow sends 111, the down arrow 112 and the delete button 110.
    addButton3.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(source,111));
      }
    });
    ToolItem addButton4=new ToolItem(toolBar, SWT.PUSH);
    addButton4.setImage(TextToolsApp2.iconCache.getImage("dnArrow"));
    addButton4.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(source,112));
      }
    });
    new ToolItem(toolBar, SWT.SEPARATOR);
    ToolItem delButton=new ToolItem(toolBar, SWT.PUSH);
    delButton.setImage(TextToolsApp2.iconCache.getImage("del"));
    delButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        onEvent(new ToolEvent(source,110));
      }
    });
    new ToolItem(toolBar, SWT.SEPARATOR);
  }
  
  public void setEnabledState(boolean b) {
  }
  
  /**
   * An empty string only disables the add button and leaves popupMenu as it was. Otherwise a new
   * pop-up menu replaces popupMenu and gets one item per keyword found by substring search. For
   * "opencreate", indexOf finds "open" at 0 and "create" at 4 but not "replace", so two items are
   * built, sending 502 and 503.
   */
  public void configureActions(String actions) {
    if(actions.length()==0) {
      addButton.setEnabled(false);
      return;
    }
    addButton.setEnabled(true);
    // The menu is parented to the shell, not to the toolbar, as SWT requires for a pop-up menu.
    popupMenu=new Menu(toolbarCanvas.getShell(),SWT.POP_UP);
    
    if(actions.indexOf("open")>=0) {
      openMenuItem=new MenuItem(popupMenu,SWT.PUSH);
      openMenuItem.setImage(TextToolsApp2.iconCache.getImage("document"));
      openMenuItem.setText("Создать из шаблона");
      openMenuItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) { onEvent(new ToolEvent(source,502));
        }
      });
    }
    
    if(actions.indexOf("create")>=0) {
      createMenuItem=new MenuItem(popupMenu,SWT.PUSH);
      createMenuItem.setImage(TextToolsApp2.iconCache.getImage("newDoc16"));
      createMenuItem.setText("Создать здесь");
      createMenuItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) { onEvent(new ToolEvent(source,503));
        }
      });
    }
    
    // The replace item, when requested, sends 504.
    if(actions.indexOf("replace")>=0) {
      replaceMenuItem=new MenuItem(popupMenu,SWT.PUSH);
      replaceMenuItem.setImage(TextToolsApp2.iconCache.getImage("replaceTemplate16"));
      replaceMenuItem.setText("Заменить");
      replaceMenuItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) { onEvent(new ToolEvent(source,504));
        }
      });
    }
  }

  /**
   * A listener registered twice gets each event twice. Changing the list during onEvent throws
   * ConcurrentModificationException, except through removeAllChangeListeners, which swaps in a new list.
   */
  private ArrayList listeners=new ArrayList();
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * Only the first registration equal to the listener is removed.
   */
  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  public void removeAllChangeListeners() {
    listeners=new ArrayList();
  }

  /**
   * Listeners run in registration order on the calling thread; one that throws stops the rest.
   */
  public void onEvent(ToolEvent evt) {
    Iterator iterator=listeners.iterator();
    while(iterator.hasNext()) {
      ChangeListener l=(ChangeListener)iterator.next();
      l.changed(evt);
    }
  }
}
