/*
 * Shows a blocking, always-on-top notice with a message and a single OK button, centered on the
 * display. The constructor builds the widgets through buildLayout, packs the shell and positions
 * it. show opens it and runs an event loop until the OK button or the Esc key sets the closed
 * flag, then disposes the shell itself. Unlike the other dialogs, the handlers here only set the
 * flag, so the shell is disposed in one place.
 */
package com.dravilix.ttools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MessageDialog {

  final Shell shell;
  final Display display;
  int width = 0;
  int height = 0;

  private Label messageLabel;


  // признак завершения диалога
  private boolean closed = false;

  private String message = null;


  public MessageDialog(String message) {
    this.message = message;
    
    // The style omits SWT.CLOSE, so the title bar has no close box; the loop in show ends only
    // when closed is set.
    shell = new Shell(SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.TITLE | SWT.TOOL);
    shell.setText("TextTools v1.1.0");
    shell.setLayout(new FillLayout());
    display = shell.getDisplay();

    shell.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
      }
      public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.ESC)
          closed = true;
      }
    });

    buildLayout();

    shell.pack();

    // getBounds covers the whole display area: an area of 1920x1080 and a dialog of 300x120 give
    // the location (960 - 150, 540 - 60) = (810, 480).
    Rectangle primaryMonitorSize = shell.getDisplay().getBounds();
    Point dialogSize = shell.getSize();
    width = dialogSize.x;
    height = dialogSize.y;
    shell.setLocation(primaryMonitorSize.width/2 - width/2,
          primaryMonitorSize.height/2 - height/2);
  }

  public void show() {
    shell.open();
    // Exceptions thrown while dispatching are swallowed, so the dialog keeps waiting; the loop
    // tests nothing but closed.
    while (!closed) {
      try {
        if (!display.readAndDispatch()) display.sleep();
      } catch (Exception ie) {
      }
    }
    // show can run only once per instance, since it disposes the shell on the way out.
    shell.dispose();
  }

  private void buildLayout() {
    Composite composite;
    GridLayout layout;
    GridData data;
    ToolBar toolBar;
    ToolItem toolItem;

    // строю внутреннюю структуру составного виджета
    composite = new Composite(shell, SWT.NULL);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 4;
    layout.marginWidth = 4;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 4;
    composite.setLayout(layout);

    // строка с текстом сообщения
    Composite composite1 = new Composite(composite, SWT.NULL);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 8;
    layout.marginWidth = 8;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    composite1.setLayout(layout);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    composite1.setLayoutData(data);

    // надпись с текстом сообщения
    messageLabel = new Label(composite1, SWT.NULL);
    messageLabel.setText(message);
    data = new GridData();
    data.horizontalAlignment = GridData.CENTER;
    data.verticalAlignment = GridData.BEGINNING;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = false;
    messageLabel.setLayoutData(data);

    // пустая строка
    TextToolsApp2.addRowSpacer(composite, 1, 1);
   
    // строка с кнопками диалога
    toolBar = new ToolBar(composite, SWT.FLAT | SWT.HORIZONTAL);
    
    data = new GridData();
    data.horizontalAlignment = GridData.CENTER;
    data.verticalAlignment = GridData.BEGINNING;
    data.grabExcessVerticalSpace = false;
    data.grabExcessHorizontalSpace = false;
    toolBar.setLayoutData(data);

    // Кнопка - OK
    toolItem = new ToolItem(toolBar, SWT.PUSH);
    toolItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
    toolItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Only sets the flag; the loop in show sees it after this event is handled and then
        // disposes the shell.
        closed = true;
      }
    });

  }
  
}
