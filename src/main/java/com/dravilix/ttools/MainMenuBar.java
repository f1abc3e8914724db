/*
 * Builds the main window's SWT menu bar and turns each menu command into a numeric ToolEvent.
 * onEvent hands that event to every registered ChangeListener, so the menu itself performs only
 * the about and help actions. The CAD menu is built only when TextToolsApp2.busy is false at
 * construction; otherwise its item fields stay null, which is why updateMenuState checks each of
 * them. Other code reports CAD state changes back through updateMenuState, which flips the enabled
 * state of the start and close items.
 */
package com.dravilix.ttools;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MainMenuBar implements ToolListener {
  Menu menu;
  MenuItem startLayoutItem;
  MenuItem closeLayoutItem;
  MenuItem startItem;
  MenuItem closeItem;
  MenuItem exitItem;
  Display display;
  Runnable pendingTask = null;
  Shell shell;
  /**
   * Holds the thread that runs the help browser. A new one is started only after this one has
   * ended.
   */
  Thread helpThread = null;
  BrowserWindow helpTask = null;
  private int eventCode;
  private ArrayList listeners = new ArrayList();
  
  /**
   * Builds the menus directly on the given window. Events raised before any listener is added
   * reach nobody.
   */
  public MainMenuBar(Decorations mainShell) {
    shell = mainShell.getShell();
    display = mainShell.getDisplay();

    // Captured so that the anonymous listeners can name this menu bar as the event source.
    MainMenuBar owner = this;
    
    menu = new Menu(mainShell, SWT.BAR);
    mainShell.setMenuBar(menu);

    MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
    fileItem.setText("Файл");

    MenuItem cadItem = null;
    // busy is read once here, so whether the CAD menu exists is fixed for the life of the menu
    // bar.
    if (!TextToolsApp2.busy) {
      cadItem = new MenuItem(menu, SWT.CASCADE);
      cadItem.setText("CAD");
    }

    MenuItem updateItem = null;
    
    MenuItem helpItem = new MenuItem(menu, SWT.CASCADE);
    helpItem.setText("Справка");
    
    Menu helpMenu = new Menu(mainShell, SWT.DROP_DOWN);
    MenuItem aboutItem = new MenuItem(helpMenu, SWT.NONE);
    aboutItem.setText("О программе");
    aboutItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        AboutDialog dialog = new AboutDialog(MainMenuBar.this.shell);
      }
    });

    MenuItem browseItem = new MenuItem(helpMenu, SWT.NONE);
    browseItem.setText("Справка");
    browseItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // asyncExec queues the work, so it runs after the current menu event finishes rather than
        // inside it.
        TextToolsApp2.display.asyncExec(new Runnable() {
          public void run() {
            // Only one help thread runs at a time: a click while the previous thread is still
            // alive does nothing.
            if (helpThread == null || !helpThread.isAlive()) {
              helpTask = new BrowserWindow(TextToolsApp2.display, TextToolsApp2.helpIndexPath);
              helpThread = new Thread(helpTask);
              helpThread.start();
            }
          }
        });
      }
    });

    helpItem.setMenu(helpMenu);
    
    Menu fileMenu = new Menu(mainShell, SWT.DROP_DOWN);
    MenuItem newItem = new MenuItem(fileMenu, SWT.CASCADE);
    newItem.setText("Новый");
    
    Menu newMenu = new Menu(mainShell, SWT.DROP_DOWN);

    // Each New submenu entry raises its own code: 1, 2 and 3 map to document, format and block, in
    // the same order as the menu.
    MenuItem documentItem = new MenuItem(newMenu, SWT.CASCADE);
    documentItem.setText("Документ");
    documentItem.setImage(TextToolsApp2.iconCache.getImage("document"));
    documentItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        onEvent(new ToolEvent(owner, 1)); // new document
      }
    });
    
    MenuItem formatItem = new MenuItem(newMenu, SWT.CASCADE);
    formatItem.setText("Формат");
    formatItem.setImage(TextToolsApp2.iconCache.getImage("format"));
    formatItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        onEvent(new ToolEvent(owner, 2)); // new format
      }
    });

    MenuItem blockItem = new MenuItem(newMenu, SWT.CASCADE);
    blockItem.setText("Блок");
    blockItem.setImage(TextToolsApp2.iconCache.getImage("block"));
    blockItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        onEvent(new ToolEvent(owner, 3)); // new block
      }
    });
    newItem.setMenu(newMenu);

    MenuItem openItem = new MenuItem(fileMenu, SWT.NONE);
    openItem.setText("Открыть");
    openItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        onEvent(new ToolEvent(owner, 4)); // open file
      }
    });

    new MenuItem(fileMenu, SWT.SEPARATOR);

    exitItem = new MenuItem(fileMenu, SWT.NONE);
    // The label is chosen once here. The click handler reads busy again on each click to pick code
    // 5 or 8.
    if (TextToolsApp2.busy) exitItem.setText("Скрыть");
    else exitItem.setText("Выход");
    exitItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        if (TextToolsApp2.busy) onEvent(new ToolEvent(owner, 5)); // hide window
        else onEvent(new ToolEvent(owner, 8)); // quit
      }
    });
    fileItem.setMenu(fileMenu);


    if (updateItem != null) {
      Menu updateMenu = new Menu(mainShell, SWT.DROP_DOWN);
      MenuItem updateIdsItem = new MenuItem(updateMenu, SWT.NONE);
      updateIdsItem.setText("Update IDs");
      updateIdsItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          TextToolsApp2.assignIdsInDir(TextToolsApp2.templatesDir);
        }
      });

      MenuItem updateFilesItem = new MenuItem(updateMenu, SWT.NONE);
      updateFilesItem.setText("Update Files");
      updateFilesItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          TextToolsApp2.reloadDocuments(TextToolsApp2.templatesDir);
        }
      });
      
      updateItem.setMenu(updateMenu);
    }

    if (cadItem != null) {
      Menu cadMenu = new Menu(mainShell, SWT.DROP_DOWN);
      
      startItem = new MenuItem(cadMenu, SWT.NONE);
      startItem.setText("Запуск " + TextToolsApp2.cadName);
      startItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          onEvent(new ToolEvent(owner, 401)); // start CAD
        }
      });

      closeItem = new MenuItem(cadMenu, SWT.NONE);
      closeItem.setText("Закрыть " + TextToolsApp2.cadName);
      closeItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          onEvent(new ToolEvent(owner, 402)); // close CAD
        }
      });
      // Both close items start disabled, and updateMenuState enables them according to
      // cadConnected.
      closeItem.setEnabled(false);
      
      new MenuItem(cadMenu, SWT.SEPARATOR);
      
      startLayoutItem = new MenuItem(cadMenu, SWT.NONE);
      startLayoutItem.setText("Запуск макета");
      startLayoutItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          onEvent(new ToolEvent(owner, 409)); // start layout
        }
      });

      closeLayoutItem = new MenuItem(cadMenu, SWT.NONE);
      closeLayoutItem.setText("Закрыть макет");
      closeLayoutItem.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          // Closing a layout sends the same 402 code as closing CAD, so both share one reset path
          // in updateMenuState.
          onEvent(new ToolEvent(owner, 402)); // close CAD
        }
      });
      closeLayoutItem.setEnabled(false);
      

      cadItem.setMenu(cadMenu);
    }
  }
  
  /**
   * Can be called from any thread. syncExec runs the update on the UI thread and waits for it. The
   * code is stored in a field and the Runnable reads a local copy; codes other than 401, 402, 404 and 409
   * change nothing.
   */
  public void updateMenuState(ToolEvent event) {
    final int code = event.getCode();
    eventCode = code;

    display.syncExec( new Runnable() {
      public void run() {
        switch(code) {
          // After a CAD start, a connected CAD enables only Close, and a failed start keeps both
          // start items enabled. Closing the layout stays off in both cases.
          case 401: {
            if (closeItem != null) closeItem.setEnabled(TextToolsApp2.cadConnected);
            if (startItem != null) startItem.setEnabled(!TextToolsApp2.cadConnected);
            if (startLayoutItem != null) startLayoutItem.setEnabled(!TextToolsApp2.cadConnected);
            if (closeLayoutItem != null) closeLayoutItem.setEnabled(false);
            break;
          }
          case 402:
          case 404: {
            // A notification that arrives after the window has closed stops here instead of
            // touching disposed widgets. Code 404 resets the items exactly as 402 does.
            if (shell.isDisposed()) break;
            if (closeItem != null && !closeItem.isDisposed()) closeItem.setEnabled(false);
            if (startItem != null && !startItem.isDisposed()) startItem.setEnabled(true);
            if (closeLayoutItem != null && !closeLayoutItem.isDisposed()) closeLayoutItem.setEnabled(false);
            if (startLayoutItem != null && !startLayoutItem.isDisposed()) startLayoutItem.setEnabled(true);
            break;
          }
          case 409: {
            if (closeItem != null) closeItem.setEnabled(false);
            if (startItem != null) startItem.setEnabled(false);
            // In layout mode both CAD items stay disabled, and the layout pair is toggled by the
            // cadConnected flag.
            if (startLayoutItem != null) startLayoutItem.setEnabled(!TextToolsApp2.cadConnected);
            if (closeLayoutItem != null) closeLayoutItem.setEnabled(TextToolsApp2.cadConnected);
            break;
          }
        }
      }
    });
  }
  
  /**
   * setVisible on a BAR menu hides or shows the whole bar, and the items keep their enabled states
   * in between.
   */
  void hideMenu() {
    menu.setVisible(false);
  }
  
  void showMenu() {
    menu.setVisible(true);
  }

  /**
   * Duplicates are kept, so a listener added twice is called twice.
   */
  public void addChangeListener(ChangeListener listener) {
    this.listeners.add(listener);
  }
  
  public void removeChangeListener(ChangeListener listener) {
    this.listeners.remove(listener);
  }
  
  public void removeAllChangeListeners() {
    this.listeners = new ArrayList();
  }
  
  /**
   * Delivery is synchronous on the caller's thread and in registration order, so events from menu
   * clicks reach listeners on the UI thread.
   */
  public void onEvent(ToolEvent event) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      ((ChangeListener)iterator.next()).changed(event);
    }
  }

}
