/*
 * Asks the user for one line of text in a modal dialog that holds a title row and a row with the
 * caption, the input field and OK/Cancel buttons. The constructor stores the texts, replacing a
 * null caption or initial value with an empty string, then builds the widgets, focuses the field
 * and places the shell at the parent's top-left corner. open runs a nested event loop until the
 * shell is disposed. It returns the field text only if Enter or OK confirmed it; Esc, Cancel and
 * the close box make it return null. The button icons come from TextToolsApp2.iconCache.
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class InputDialog
{
  private final Shell shell;

  private Label titleLabel;
  private Label fieldLabel;
  private Text inputText;

  /** Результат, вводимое значение */
  private String result = null;

  /** Заголовок */
  private String title = null;
  
  /** Надпись на поле */
  private String fieldCaption = null;
  
  /** Начальное значение поля */
  private String initialValue = null;

  // признак закрытия диалога
  private boolean confirmed = false;

  public InputDialog(Shell parent, String dialogName, String title, String fieldName, String value) {
    
    this.title = title;
    this.fieldCaption = fieldName;
    this.initialValue = value;

    // если fieldName не задано, считаем, что оно пустое
    if (fieldName == null) {
      this.fieldCaption = "";
    }
    
    // если value не задано, считаем, что оно пустое
    if (value == null) {
      this.initialValue = "";
    }
    
    // SWT.CLOSE adds a close box; closing through it disposes the shell without setting confirmed,
    // so open returns null.
    this.shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
    shell.setText(dialogName);
    shell.setLayout(new FillLayout());

    buildUi();
    
    // по-умолчанию фокус ввода установлен в текстовое поле
    inputText.setFocus();
    shell.pack();
    Rectangle parentShellBounds = parent.getShell().getBounds();
    Rectangle myBounds = shell.getBounds();
    // располагаю диалог в точности над головным
    myBounds.x = parentShellBounds.x;
    myBounds.y = parentShellBounds.y;
    shell.setBounds(myBounds);
  }

  /**
   * result is written only on the confirming paths, and the check after the loop forces null for
   * every other way the shell can close.
   */
  public String open() {
    Display display = shell.getDisplay();
    shell.open();
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
    // если не подтверждено, не возвращаю строки
    if (!confirmed)
      result = null;
    return result;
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
    layout.marginHeight = 4;
    layout.marginWidth = 4;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 4;
    composite.setLayout(layout);

    // строка с заголовком диалога
    titleLabel = new Label(composite, SWT.NULL);
    titleLabel.setText(this.title);
    data = new GridData();
    data.horizontalAlignment = GridData.CENTER;
    data.verticalAlignment = GridData.CENTER;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = false;
    titleLabel.setLayoutData(data);

    // пустая строка
    TextToolsApp2.addRowSpacer(composite, 1, 1);

    // строка с подписью к полю ввода и самим полем
    // контейнирую строку, чтобы распределить ее по центру
    Composite c = new Composite(composite, SWT.NULL);
    data = new GridData();
    data.horizontalAlignment = GridData.CENTER;
    data.verticalAlignment = GridData.CENTER;
    data.grabExcessHorizontalSpace = false;
    data.grabExcessVerticalSpace = false;
    c.setLayoutData(data);

    // свой layout для строки ввода
    layout = new GridLayout();
    // The three columns hold, in creation order, the caption label, the input field and the button
    // toolbar.
    layout.numColumns = 3;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.horizontalSpacing = 4;
    layout.verticalSpacing = 0;
    c.setLayout(layout);

    // Надпись к полю ввода
    fieldLabel = new Label(c, SWT.NULL);
    fieldLabel.setText(this.fieldCaption);
    
    // Поле ввода
    inputText = new Text(c, SWT.BORDER);
    inputText.setText(this.initialValue);
    
    data = new GridData();
    // The 150-pixel width hint sets the field's preferred width, so pack sizes the row around it
    // and not around the initial text.
    data.widthHint = 150;
    data.horizontalAlignment = GridData.BEGINNING;
    data.verticalAlignment = GridData.CENTER;
    data.grabExcessHorizontalSpace = false;
    data.grabExcessVerticalSpace = false;
    inputText.setLayoutData(data);
    
    inputText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) { 
      }
      public void keyReleased(KeyEvent e) {
        // Enter confirms with the current text, the same as OK; Esc cancels the same as Cancel,
        // and other keys do nothing here.
        if (e.keyCode == SWT.CR) {
          result = inputText.getText();
          confirmed = true;
          shell.dispose();
        } else {
          if (e.keyCode == SWT.ESC) {
            confirmed = false;
            shell.dispose();
          }
        }
      }});

    // кнопки диалога в той же строке
    toolBar = new ToolBar(c, SWT.FLAT | SWT.HORIZONTAL);
    
    data = new GridData();
    data.horizontalAlignment = GridData.BEGINNING;
    data.verticalAlignment = GridData.BEGINNING;
    data.grabExcessVerticalSpace = false;
    data.grabExcessHorizontalSpace = false;
    toolBar.setLayoutData(data);

    // Кнопка1 - OK
    toolItem = new ToolItem(toolBar, SWT.PUSH);
    toolItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
    toolItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The text is read before dispose, because a disposed widget can no longer be queried.
        result = inputText.getText();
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
