/*
 * Builds an SWT dialog for browsing folders of CAD mockup files, in one of two modes chosen by
 * whether cadOptions is null. With null options it is a non-modal open dialog: picking a mockup
 * file fires a code-405 ToolEvent carrying its path to the registered ChangeListeners. With
 * options it is a modal save dialog: the user picks a folder, the file name comes from
 * options.extraName and the extension from the options flags, and waitForSelection returns the
 * folder only after confirmation. Every navigation sets currentDir, reloads fileGroups through
 * CadFiles.listFiles and then calls refreshTable, which filters those groups by fileFilter into
 * the table.
 */
package com.dravilix.ttools.cad.chooser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ConfirmDialog;
import com.dravilix.ttools.InputDialog;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FileChooser
  implements ToolListener
  {
  final Shell shell;
  /**
   * Set only by closeDialog; the dispose listener reads it to decide whether to fire the code-404
   * event.
   */
  private boolean closeRequested = false;
  private boolean pendingFlag = false;
  /**
   * In open mode this is the chosen file path; in save mode it is the target folder with a
   * trailing separator; waitForSelection clears it unless confirmed is true.
   */
  private String selectedPath = null;
  /**
   * One of "*", "cadDrw", "cadAsm" or "cadPrt"; refreshTable maps these to group indexes 1..3 of
   * fileGroups.
   */
  private String fileFilter = null;
  private ToolItem upButton;
  private ToolItem allButton, drawingsButton, assembliesButton, detailsButton;
  private ToolItem newFolderButton, deleteButton, spareButton, applyButton;
  private CLabel pathLabel;
  private Table fileTable;
  private ArrayList columnNames;
  /**
   * List of lists from CadFiles.listFiles; refreshTable reads indexes 0 to 3, with group 0 shown
   * under every filter.
   */
  private ArrayList fileGroups = null;
  private ArrayList visibleFiles = null;
  /**
   * An empty string marks the top level reached by going up past a root; there, entries ending in
   * the separator are shown as drives.
   */
  private String currentDir = null;
  private String tempPath = null;
  /**
   * Null in open mode; the apply handler uses that null as its mode switch and appends the
   * extension in save mode.
   */
  private String fileName = null;
  /**
   * Set true only by the save branch of the apply button, so waitForSelection returns null in open
   * mode.
   */
  private boolean confirmed = false;

  CadElement options = null;
  private ArrayList listeners = new ArrayList();

  public FileChooser(Shell parent, CadElement cadOptions)
    {
    options = cadOptions;
    if (options != null)
      {
      // The base name is the text before the first dot, e.g. "shaft.mpart.xml" gives "shaft".
      fileName = options.extraName;
      fileName = fileName.substring(0, fileName.indexOf('.'));
      shell = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
      }
    else
      shell = new Shell(SWT.CLOSE | SWT.RESIZE);

    // Save mode replaces this default in buildControls according to the options flags, before the
    // first refreshTable.
    fileFilter = "*";

    shell.setLayout(new GridLayout());
    shell.setImage(TextToolsApp2.iconCache.getImage("logo16"));

    shell.addDisposeListener(new DisposeListener()
      {
      public void widgetDisposed(DisposeEvent e)
        {
        // Fires on every disposal in open mode, and in save mode unless closeDialog was the cause;
        // apply and cancel both dispose, so both fire it.
        if (!closeRequested || fileName == null)
          onEvent(new ToolEvent(this, 404));
        }
      });

    columnNames = new ArrayList();
    columnNames.add("Имя");
    columnNames.add("Размер");
    columnNames.add("Тип");

    currentDir = TextToolsApp2.mockupDir;
    TextToolsApp2.ensureDirExists(currentDir);
    // fileGroups must be loaded before refreshTable, and buildControls must run first because
    // refreshTable uses the table and buttons it creates.
    fileGroups = CadFiles.listFiles(currentDir);
    buildControls();
    pathLabel.setText(currentDir);

    refreshTable();

    // pack runs first so the layout is computed, then the fixed 360x360 size overrides the packed
    // size.
    int width=360, height=360;
    shell.pack();
    shell.setSize(width, height);
    Rectangle Rect = parent.getShell().getBounds();
    // Places the dialog just left of the parent, clamped at 0; e.g. parent x = 200 gives 200 - 360
    // = -160, so x = 0.
    int tempX = (Rect.x) - width;
    int startX = (tempX < 0) ? 0 : tempX;
    int startY = Rect.y;

    // Диалог выбора файла
    shell.setText("Макет CAD");
    // Registers this chooser in a static field of TextToolsApp2 so other code can reach it, e.g.
    // to call closeDialog.
    TextToolsApp2.cadSelection = this;
    // Open mode shows itself now; save mode is only positioned and is opened later by
    // waitForSelection.
    if (options == null)
      {
      allButton.setSelection(true);
      applyButton.setEnabled(false);
      shell.setLocation(startX, startY);
      shell.open();
      }
    else  // Диалог сохранения файла
      {
      applyButton.setEnabled(true);
      shell.setLocation(Rect.x, Rect.y);
      }
    }

  /**
   * Runs a nested event loop that blocks the caller until the shell is disposed by apply, cancel,
   * closeDialog or the window close box.
   */
  public String waitForSelection()
    {

    Display display = shell.getDisplay();
    shell.open();
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();

    if (!confirmed)
      selectedPath = null;

    return selectedPath;
    }

  private void buildControls()
    {
    Composite topComposite = new Composite(shell, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 2;
    topComposite.setLayout(gridLayout);

    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    topComposite.setLayoutData(gridData);

    // Панель кнопок
    Composite buttonFrame = new Composite(topComposite, SWT.NONE);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = false;
    buttonFrame.setLayoutData(gridData);

    gridLayout = new GridLayout();
    gridLayout.numColumns = 6;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 4;
    gridLayout.horizontalSpacing = 4;
    gridLayout.verticalSpacing = 0;
    buttonFrame.setLayout(gridLayout);

    ToolBar upToolBar = new ToolBar(buttonFrame, SWT.FLAT | SWT.HORIZONTAL);

    upButton = new ToolItem(upToolBar, SWT.PUSH);
    upButton.setImage(TextToolsApp2.iconCache.getImage("upFolder"));
    upButton.setToolTipText("Вверх");
    upButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        // Going up from a root makes getParent return null, which is handled below by switching to
        // the top level.
        File f = new File(currentDir);
        currentDir = f.getParent();
        fileGroups = CadFiles.listFiles(currentDir);

        if (currentDir != null)
          {
          newFolderButton.setEnabled(true);
          pathLabel.setText(currentDir);
          if (options != null)
            applyButton.setEnabled(true);
          }
        else
          {
          // At the top level there is no folder to save into or create in, so apply and new folder
          // are disabled.
          currentDir = "";
          pathLabel.setText("");
          applyButton.setEnabled(false);
          newFolderButton.setEnabled(false);
          }

        refreshTable();
        }
      });
    upButton.setEnabled(true);

    new ToolItem(upToolBar, SWT.SEPARATOR);

    allButton = new ToolItem(upToolBar, SWT.RADIO);
    allButton.setImage(TextToolsApp2.iconCache.getImage("all"));
    allButton.setToolTipText("Все");
    allButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        fileFilter = "*";
        refreshTable();
        // In open mode a filter change drops the table selection, so apply is disabled until a
        // mockup file is chosen again.
        if (options == null)
          applyButton.setEnabled(false);
        }
      });

    drawingsButton = new ToolItem(upToolBar, SWT.RADIO);
    drawingsButton.setImage(TextToolsApp2.iconCache.getImage("cadDrw16"));
    drawingsButton.setToolTipText("Чертежи");
    drawingsButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        fileFilter = "cadDrw";
        refreshTable();
        if (options == null)
          applyButton.setEnabled(false);
        }
      });

    assembliesButton = new ToolItem(upToolBar, SWT.RADIO);
    assembliesButton.setImage(TextToolsApp2.iconCache.getImage("cadAsm16"));
    assembliesButton.setToolTipText("Сборки");
    assembliesButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        fileFilter = "cadAsm";
        refreshTable();
        if (options == null)
          applyButton.setEnabled(false);
        }
      });


    detailsButton = new ToolItem(upToolBar, SWT.RADIO);
    detailsButton.setImage(TextToolsApp2.iconCache.getImage("cadPrt16"));
    detailsButton.setToolTipText("Детали");
    detailsButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        fileFilter = "cadPrt";
        refreshTable();
        if (options == null)
          applyButton.setEnabled(false);
        }
      });


    new ToolItem(upToolBar, SWT.SEPARATOR);

    newFolderButton = new ToolItem(upToolBar, SWT.PUSH);
    newFolderButton.setImage(TextToolsApp2.iconCache.getImage("newFolder"));
    newFolderButton.setToolTipText("Создать каталог");
    newFolderButton.addListener(SWT.Selection, new Listener()
      {
      public void handleEvent(Event event)
        {
        // Ensures exactly one separator between the current folder and the typed name.
        String defDir = currentDir;
        if (!defDir.endsWith(TextToolsApp2.SEP))
          defDir += TextToolsApp2.SEP;

        InputDialog dialog = new InputDialog(shell,
          "Новый каталог", "Введите имя для нового каталога",
          defDir, "");

        String sDialog = dialog.open();
        if (sDialog == null)
          return;

        // Names containing spaces are rejected before any folder is created.
        if (sDialog.indexOf(' ') >= 0)
          {
          MessageDialog errMessage =
          new MessageDialog("Ошибка!\nПробелы не допускаются!");
          errMessage.show();
          return;
          }

        File dir = new File(defDir + sDialog);
        // If mkdir fails nothing is reported and the view stays where it was; on success the
        // dialog moves into the new folder.
        if (dir.mkdir())
          {
          currentDir = defDir + sDialog;
          fileGroups = CadFiles.listFiles(currentDir);
          refreshTable();
          pathLabel.setText(currentDir);
          }
        }
      });

    new ToolItem(upToolBar, SWT.SEPARATOR);

    deleteButton = new ToolItem(upToolBar, SWT.PUSH);
    deleteButton.setImage(TextToolsApp2.iconCache.getImage("del"));
    deleteButton.setToolTipText("Удалить");
    deleteButton.addListener(SWT.Selection, new Listener()
      {
      @Override
      public void handleEvent(Event e)
        {
        // Relies on a selection existing: refreshTable disables this button and only a table
        // selection enables it; the table is single-select, so items[0] is the only selection.
        TableItem[] items = fileTable.getSelection();
        String path = (String)items[0].getData();
        File dir = new File(path);

        String message = null;
        if (dir.isDirectory())
          message = "Вы действительно желаете удалить каталог";
        else if (dir.isFile())
          message = "Вы действительно желаете удалить файл";

        message += ("\n" + path + " ?");
        ConfirmDialog confDialog =
          new ConfirmDialog(shell, "Предупреждение!", message);

        boolean result = confDialog.open();

        if (!result)
          return;

        // File.delete removes only files and empty folders, which is why the failure text for a
        // folder mentions it may not be empty.
        if (!dir.delete())
          {
          if (dir.isDirectory())
            message = "Удаление каталога не удалось!\nВозможно каталог не пуст.";
          else if (dir.isFile())
            message = "Удаление файла не удалось!";

          MessageDialog mDialog = new MessageDialog("Ошибка!\n" + message);
          mDialog.show();
          return;
          }

        fileGroups = CadFiles.listFiles(currentDir);
        refreshTable();
        }
      });

    
    // Строка пути
    TextToolsApp2.addRowSpacer(topComposite, 1, 1);

    pathLabel = new CLabel(topComposite, SWT.SHADOW_IN);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = false;
    pathLabel.setLayoutData(gridData);

    // Строка таблицы файлов и каталогов
    TextToolsApp2.addRowSpacer(topComposite, 1, 1);

    fileTable = new Table(topComposite,
      SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    
    fileTable.setHeaderVisible(true);

    gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    fileTable.setLayoutData(gridData);

    fileTable.addSelectionListener(new SelectionAdapter()
      {
      public void widgetSelected(SelectionEvent e)
        {
        // Deletion is allowed only below the top level, so drive entries listed there cannot be
        // deleted.
        boolean enabled = (currentDir.trim().length() != 0);
        deleteButton.setEnabled(enabled);

        if (options == null)
          {
          TableItem[] items = fileTable.getSelection();
          String path = (String)items[0].getData();

          enabled = false;
          // In open mode apply is enabled only for the three mockup extensions, never for folders.
          if (path.endsWith(".mdraw.xml") || path.endsWith(".massy.xml") || path.endsWith(".mpart.xml"))
            enabled = true;

          applyButton.setEnabled(enabled);
          }
        }

      // Double-click: a mockup file is reported in open mode but the dialog stays open, and is
      // ignored in save mode; any other entry is treated as a folder and entered.
      public void widgetDefaultSelected(SelectionEvent e)
        {
        TableItem[] items = fileTable.getSelection();
        String path = (String)items[0].getData();

        if (path.endsWith(".mdraw.xml") || path.endsWith(".massy.xml") || path.endsWith(".mpart.xml"))
          {
          if (options != null)
            return;

          selectedPath = path;
          onEvent(new ToolEvent(selectedPath, 405));
          return;
          }

        currentDir = path;
        pathLabel.setText(currentDir);

        // Entering a drive or folder leaves the top level, so folder creation becomes possible
        // again.
        if (currentDir.trim().length() != 0)
          newFolderButton.setEnabled(true);

        if (options != null)
          {
          if (currentDir.trim().length() == 0)
            applyButton.setEnabled(false);
          else
            applyButton.setEnabled(true);
          }

        fileGroups = CadFiles.listFiles(currentDir);
        refreshTable();
        }
      });

    // Column order must match the setText indexes 0 to 2 used in refreshTable.
    for (int i = 0; i < columnNames.size(); i++)
       {
       TableColumn column = new TableColumn(fileTable, SWT.LEFT);
       column.setText((String)columnNames.get(i));
       }

    // Строка деталей (если это "Сохранить как...")
    if (options != null)
      {
      TextToolsApp2.addRowSpacer(topComposite, 1, 1);
      final Composite fileFrame = new Composite(topComposite, SWT.NONE);

      gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 4;
      gridLayout.verticalSpacing = 0;
      fileFrame.setLayout(gridLayout);

      gridData = new GridData();
      gridData.horizontalAlignment = GridData.FILL;
      gridData.verticalAlignment = GridData.BEGINNING;
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = false;
      fileFrame.setLayoutData(gridData);

      CLabel iconLabel = new CLabel(fileFrame, SWT.NONE);
      // Flags are tested in the order drawing, assembly, part; the first match sets the filter,
      // selects its radio button and sets the icon.
      if (options.hasFlag(CadFlags.FLAG_DRAWING))
        {
        fileFilter = "cadDrw";
        drawingsButton.setSelection(true);
        iconLabel.setImage(TextToolsApp2.iconCache.getImage("cadDrw16"));
        }
      else if (options.hasFlag(CadFlags.FLAG_ASSEMBLY))
        {
        fileFilter = "cadAsm";
        assembliesButton.setSelection(true);
        iconLabel.setImage(TextToolsApp2.iconCache.getImage("cadAsm16"));
        }
      else if (options.hasFlag(CadFlags.FLAG_PART))
        {
        fileFilter = "cadPrt";
        detailsButton.setSelection(true);
        iconLabel.setImage(TextToolsApp2.iconCache.getImage("cadPrt16"));
        }

      CLabel nameLabel = new CLabel(fileFrame, SWT.SHADOW_IN);
      // The name is shown read-only; the user can change only the folder.
      nameLabel.setText(fileName);
      gridData = new GridData();
      gridData.horizontalAlignment = GridData.FILL;
      gridData.verticalAlignment = GridData.CENTER;
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = false;
      nameLabel.setLayoutData(gridData);
      }

    // Подвал и панель кнопок
    TextToolsApp2.addRowSpacer(topComposite, 1, 1);

    ToolBar midToolBar = new ToolBar(topComposite, SWT.FLAT | SWT.HORIZONTAL);
    gridData = new GridData();
    gridData.horizontalAlignment = GridData.CENTER;
    gridData.verticalAlignment = GridData.END;
    gridData.grabExcessVerticalSpace = false;
    gridData.grabExcessHorizontalSpace = true;
    midToolBar.setLayoutData(gridData);

    applyButton = new ToolItem(midToolBar, SWT.PUSH);
    applyButton.setImage(TextToolsApp2.iconCache.getImage("apply"));
    applyButton.addListener(SWT.Selection, new Listener()
      {
      public void handleEvent(Event event)
        {
        // Выбор файла
        if (fileName == null)
          {
          // Open mode: reports the selected file to listeners without closing the shell.
          TableItem[] items = fileTable.getSelection();
          selectedPath = (String)items[0].getData();
          onEvent(new ToolEvent(selectedPath, 405));
          }

        // Выбор пути
        else
          {
          String ext = null, message = null;
          // The extension and the wording of the overwrite prompt both come from the same flag
          // tested in the same order as in buildControls.
          if (options.hasFlag(CadFlags.FLAG_DRAWING))
            {
            ext = ".mdraw.xml";
            message = "макета чертежа";
            }
          else if (options.hasFlag(CadFlags.FLAG_ASSEMBLY))
            {
            ext = ".massy.xml";
            message = "макета сборки";
            }
          else if (options.hasFlag(CadFlags.FLAG_PART))
            {
            ext = ".mpart.xml";
            message = "макета детали";
            }

          // The extension is appended only here, and the shell is disposed right after, so it
          // cannot be appended twice.
          fileName += ext;
          selectedPath = currentDir;
          if (!selectedPath.endsWith(TextToolsApp2.SEP))
            selectedPath += TextToolsApp2.SEP;

          // Возвращается каталог, имя файла хранится отдельно
          File file = new File(selectedPath + fileName);
          // If the user declines to overwrite, confirmed stays false and waitForSelection returns
          // null, yet the shell still closes.
          if (file.exists())
            {
            ConfirmDialog confDialog =
            new ConfirmDialog(shell, "Предупреждение!",
              "Файл " + message + " " + fileName +
              "\nуже существкет. Заменить его?");

            if (confDialog.open())
              confirmed = true;
            }
          else
            confirmed = true;

          shell.dispose();
          }
        }
      });

    new ToolItem(midToolBar, SWT.SEPARATOR | SWT.VERTICAL);

    ToolItem cancelButton = new ToolItem(midToolBar, SWT.PUSH);
    cancelButton.setImage(TextToolsApp2.iconCache.getImage("cancel"));
    cancelButton.addListener(SWT.Selection, new Listener()
      {
      public void handleEvent(Event event)
        {
        // Clearing confirmed makes waitForSelection return null.
        confirmed = false;
        shell.dispose();
        }
      });
    }

  /**
   * Rebuilds the table from fileGroups and fileFilter; removeAll drops the selection, so the
   * buttons that depend on it are disabled here.
   */
  private void refreshTable()
    {
    // One-character prefixes joined to the type suffixes below to form the type column text.
    final String cadDrw = "\u0427", cadAsm = "\u0421", cadPrt = "\u0414";
    String size = "", type = "", fileName = "";

    fileTable.removeAll();
    deleteButton.setEnabled(false);
    if (options == null)
      applyButton.setEnabled(false);

    // Подготовить список файлов для отображения

    visibleFiles = new ArrayList();
    // Group 0 is listed first under every filter; the filter then adds all groups from 1 on for
    // "*" or exactly one group, and for any other filter value only group 0 is shown.
    ArrayList items = (ArrayList)fileGroups.get(0);
    visibleFiles.addAll(items);

    if (fileFilter.equals("*"))
      {
      for (int i = 1; i < fileGroups.size(); i++)
        {
        items = (ArrayList)fileGroups.get(i);
        visibleFiles.addAll(items);
        }
      }
    else if (fileFilter.equals("cadDrw"))
      {
      items = (ArrayList)fileGroups.get(1);
      visibleFiles.addAll(items);
      }
    else if (fileFilter.equals("cadAsm"))
      {
      items = (ArrayList)fileGroups.get(2);
      visibleFiles.addAll(items);
      }
    else if (fileFilter.equals("cadPrt"))
      {
      items = (ArrayList)fileGroups.get(3);
      visibleFiles.addAll(items);
      }

    // Создать и заполнить таблицу

    for (int j = 0; j < visibleFiles.size(); j++)
       {
       String fullFileName = (String)visibleFiles.get(j);
       File file = new File(fullFileName);

       size = "";
       // Only entries that are not directories get a size; folders and drives keep an empty size
       // column.
       if (!file.isDirectory())
         {
         if (fullFileName.endsWith(TextToolsApp2.SEP))
           continue;  //  Недоступные диски пропускаются

         size = formatSize(file.length());
         }

       TableItem item = new TableItem(fileTable, SWT.NONE);
       item.setData(fullFileName);

       // Shows the last path segment unless the entry ends in the separator; with a "/" separator
       // "/a/b/shaft.mpart.xml" becomes "shaft.mpart.xml", then "shaft".
       fileName = fullFileName;
       if (!fileName.endsWith(TextToolsApp2.SEP))
         fileName = fileName.substring(fullFileName.lastIndexOf(TextToolsApp2.SEP) + 1);

       if (fileName.endsWith(".mdraw.xml"))
         {
         item.setImage(TextToolsApp2.iconCache.getImage("cadDrw16"));
         // Cuts at the first dot, so "a.b.mdraw.xml" is shown as "a".
         fileName = fileName.substring(0, fileName.indexOf('.'));
         type = cadDrw + "ертеж";
         }
       else if (fileName.endsWith(".massy.xml"))
         {
         item.setImage(TextToolsApp2.iconCache.getImage("cadAsm16"));
         fileName = fileName.substring(0, fileName.indexOf('.'));
         type = cadAsm + "борка";
         }
       else if (fileName.endsWith(".mpart.xml"))
         {
         item.setImage(TextToolsApp2.iconCache.getImage("cadPrt16"));
         fileName = fileName.substring(0, fileName.indexOf('.'));
         type = cadPrt + "еталь";
         }
       else if (fileName.endsWith(TextToolsApp2.SEP))
         {
         item.setImage(TextToolsApp2.iconCache.getImage("localDrive"));
         type = "Диск";
         }
       else
         {
         item.setImage(TextToolsApp2.iconCache.getImage("closedFolder"));
         type = "Каталог";
         }

       item.setText(0, fileName);
       item.setText(1, size);
       item.setText(2, type);
       }

    // Each column is resized to fit its widest text after every refresh.
    for (int i = 0; i < fileTable.getColumnCount(); i++)
       fileTable.getColumn(i).pack();
    }

  /**
   * Integer kilobytes rounded down, with a floor of 1: 0 and 1500 give "1 KB", 5000 gives "4 KB".
   */
  private String formatSize(long length)
    {
    String ext = " KB";
    String size = "";

    if (length >= 1024)
      size += (length / 1024 + ext);
    else
      size += ("1" + ext);

    return size;
    }

  /**
   * Lets outside code close the dialog; in save mode this suppresses the code-404 event, in open
   * mode it still fires.
   */
  public void closeDialog()
    {
    closeRequested = true;
    shell.dispose();
    }

  /*************************************************************/
  /*                    Реализация слушателя                   */
  /*************************************************************/

  public void addChangeListener(ChangeListener listener)
    { listeners.add(listener); }

  public void removeChangeListener(ChangeListener listener)
    { listeners.remove(listener); }

  /**
   * Replaces the list rather than clearing it.
   */
  public void removeAllChangeListeners()
    { listeners = new ArrayList(); }

  /**
   * Notifies listeners in registration order, passing the same event to each.
   */
  public void onEvent(ToolEvent event)
    {
    Iterator it = listeners.iterator();
    while (it.hasNext())
      ((ChangeListener)it.next()).changed(event);
    }
  }
