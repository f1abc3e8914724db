/*
 * Shows a modal yes/no confirmation with a centered message and two toolbar buttons, and blocks
 * the caller until the user answers. The constructor builds the widgets through buildUi, sizes the
 * shell with pack and centers it over the parent's shell; open then runs its own event loop until
 * the shell is disposed. The OK button sets confirmed to true before disposing, while Cancel and
 * the Esc key set it to false, so open returns true only after OK. The icons come from the shared
 * TextToolsApp2.iconCache, which must already hold apply and cancel.
 */
package com.dravilix.ttools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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

public class ConfirmDialog {
  private final Shell shell;

  private Label messageLabel;

  /** Текст сообщения */
  private String message = null;

  // признак подтверждения
  private boolean confirmed = false;

  public ConfirmDialog(Shell parent, String title, String message) {
    this.message = message;
    // The shell has no parent widget: the parent argument is used only to read bounds for
    // centering, and modality comes from APPLICATION_MODAL.
    this.shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE | SWT.TOOL);
    shell.setText(title);
    shell.setLayout(new FillLayout());
    shell.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) { 
      }
      public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
          confirmed = false;
          shell.dispose();
        }
      }});
    
    buildUi();
    // pack must run before the bounds are read, because the centering math uses the packed width
    // and height.
    shell.pack();
    Rectangle parentShellBounds = parent.getShell().getBounds();
    Rectangle myBounds = shell.getBounds();
    // Centers over the parent: a parent at x=100 with width 800 and a dialog 200 wide give x = 100
    // + (800 - 200) / 2 = 400; y uses the same formula with the heights.
    myBounds.x = parentShellBounds.x + (parentShellBounds.width - myBounds.width) / 2;
    myBounds.y = parentShellBounds.y + (parentShellBounds.height - myBounds.height) / 2;
    shell.setBounds(myBounds);
  }

  /**
   * Blocks the caller in a nested event loop until one of the handlers disposes the shell, then
   * reports confirmed, which stays false on every path except OK.
   */
  public boolean open() {
    Display display = shell.getDisplay();
    shell.open();
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
    return confirmed;
  }

  private void buildUi() {
    Composite composite;
    GridLayout layout;
    GridData data;
    ToolBar toolBar;
    ToolItem toolItem;

    // строю внутреннюю структуру составного виджета
    composite = new Composite(shell, SWT.NULL);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 0;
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

    // Кнопка1 - OK
    toolItem = new ToolItem(toolBar, SWT.PUSH);
    toolItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
    toolItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        confirmed = true;
        shell.dispose();
      }
    });

    // между кнопками разделитель
    new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

    // Кнопка2 - Отмена
    toolItem = new ToolItem(toolBar, SWT.PUSH);
    toolItem.setImage(TextToolsApp2.iconCache.getImage("cancel"));
    toolItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        confirmed = false;
        shell.dispose();
      }
    });
    
    
  }
}
