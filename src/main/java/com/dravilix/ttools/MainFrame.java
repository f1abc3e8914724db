/*
 * Builds the application's main SWT shell and acts as its event hub. The constructor first fills
 * shared state on TextToolsApp2 (shell, display, icons, settings, fonts, colors), then buildLayout
 * creates the toolbar, tab folder, menu bar and status row. Commands from child widgets reach
 * handleCommand as numeric ToolEvent codes. Events from the CAD connection go through
 * handleSyncEvent on the UI thread. Both methods change global state, create or select tabs, or
 * open the preview window, and then broadcast state codes through onEvent to the listener list.
 * The toolbar, the menu bar and the preview window register on that list to update themselves.
 */
package com.dravilix.ttools;

import com.dravilix.ttools.catalog.CadContainer;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.chooser.FileChooser;
import com.dravilix.ttools.cad.chooser.ModelManager;
import com.dravilix.ttools.cad.model.MockupDocument;
import com.dravilix.ttools.cad.model.MockupEditor;
import com.dravilix.ttools.cad.proe.ProeModelReader;
import com.dravilix.ttools.editor.TextUtil;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.engine.TemplateEngines;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.ui.BaseTab;
import com.dravilix.ttools.ui.ModelTab;
import com.dravilix.ttools.d.textformat.BlockView;
import com.dravilix.ttools.d.textformat.DocumentView;
import com.dravilix.ttools.d.textformat.FormatTab;
import com.dravilix.ttools.d.textformat.TreeStateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This is the main TextTools window.
 */
public class MainFrame implements ToolListener {

   /**
    * The same shell is also published as TextToolsApp2.mainShell, so other code reaches it without
    * this frame.
    */
   public Shell mainShell;
   /**
    * normalBounds starts as the display client area, used to place the window, and then holds the
    * real expanded shell bounds. toggleCollapse saves it before collapsing and restores it on
    * expand. collapsedBounds is recomputed on each collapse.
    */
   Rectangle collapsedBounds, normalBounds;

   /**
    * Tells toggleCollapse which way to switch and which collapse icon to show.
    */
   boolean collapsed = false;

   TreeStateManager viewSupport;

   /**
    * Each tab item's data is a BaseTab, and the selection handler reads its model from there.
    */
   CTabFolder tabFolder;
   /**
    * Forwards every frame broadcast to the preview window. It is set when openEngine creates the
    * window and removed when the window closes or on command 327.
    */
   private ChangeListener engineListener;
   /**
    * Holds only the latest listener from registerCadListener. The dispose handler detaches this
    * one when busy.
    */
   private ChangeListener cadListener;
   CLabel titleLabel;
   int titleHeight = 24;
   MainMenuBar sidePanel;
   ToolItem collapseItem;
   Decorations contentArea;
   Canvas statusCanvas, auxCanvas;
   /**
    * Raw list of ChangeListener objects, iterated by onEvent in order.
    */
   private ArrayList listeners = new ArrayList();
   /**
    * Set to null at the start of handleCommand and handleSyncEvent. A step that creates or reopens
    * a tab stores it here, so the end of those methods can wire that tab's events and broadcast
    * its model's state.
    */
   BaseTab currentView;

   com.dravilix.ttools.ui.MainToolBar navigationPanel;

   /**
    * This is the constructor for the MainFrame class.
    */
   public MainFrame() {
      // TextToolsApp2.mainShell and TextToolsApp2.display are set before the init calls and before the GC
      // and fonts that use the display are created.
      mainShell = new Shell(SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX);
      TextToolsApp2.mainShell = mainShell;

      TextToolsApp2.display = mainShell.getDisplay();
      // The icon cache comes first: an error dialog from the config or params file needs it.
      TextToolsApp2.initIconCache();
      TextToolsApp2.initSettings();
      TextToolsApp2.initPaths();
      TextToolsApp2.initFonts();
      // These are system colors owned by the display. buildLayout uses them as the tab folder's
      // selection background and foreground.
      TextToolsApp2.hoverColor = TextToolsApp2.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
      TextToolsApp2.selectionColor =
         TextToolsApp2.display.getSystemColor(SWT.COLOR_LIST_SELECTION);

      // Set the application's small logo
      mainShell.setImage(TextToolsApp2.iconCache.getImage("logo16"));
      TextToolsApp2.gc = new GC(mainShell);

      // Must exist before buildLayout runs below, because the title label takes this font.
      TextToolsApp2.labelFont = new Font(TextToolsApp2.display, TextToolsApp2.uiFontName, TextToolsApp2.uiFontSize,
               TextToolsApp2.fontStyle);
      TextUtil.updateFont(new java.awt.Font(TextToolsApp2.docFontName, java.awt.Font.PLAIN, 1),
      "AQ|~BCDEWSg\u0419");
      TextToolsApp2.display.getClientArea();

      // This first value only positions the window at the end of the constructor and sizes the
      // preview. It is replaced by the real shell bounds afterwards.
      normalBounds = TextToolsApp2.display.getClientArea();
      // The preview area is a square whose side is the client area height, at the origin. For
      // example, a 1920×1080 client area gives (0, 0, 1080, 1080).
      TextUtil.previewBounds =
         new Rectangle(0, 0, normalBounds.height, normalBounds.height);
      // While TextToolsApp2.busy is set, closing is vetoed (doit = false) and routed to command 5, which
      // hides the shell instead of disposing it.
      mainShell.addListener(SWT.Close, new Listener() {

         // When not busy, doit stays true and the shell closes and disposes normally, which runs
         // the dispose listener below.
         public void handleEvent(Event event) {
            if (TextToolsApp2.busy) {
               event.doit = false;
               handleCommand(
                  new ToolEvent(mainShell, 5));
            }
         }});

      // Cleanup depends on the busy flag. When not busy and still connected, the CAD document is
      // disconnected. When busy, the worker reference is cleared and only this frame's cadListener
      // is detached, with no disconnect. In every case, images are disposed, event 14 is broadcast
      // and the exit flag is raised.
      mainShell.addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent e) {
            // cleanup
            TextToolsApp2.iconCache.disposeImages();
            if (!TextToolsApp2.busy && TextToolsApp2.cadConnected) {
               TextToolsApp2.cadDocument.disconnect();
            } else if (TextToolsApp2.busy) {
               // Set global worker reference to null.
               IdGenerator.worker = null;
               TextToolsApp2.cadDocument.removeChangeListener(cadListener);
            }
            // Inside an anonymous class, this is the listener object rather than the frame, so it
            // becomes the event source.
            onEvent(new ToolEvent(this, 14));
            TextToolsApp2.verboseLog = true;
            TextToolsApp2.exitRequested = true;
         }
      });
      // Iconifying broadcasts 326, the hidden preview state. Deiconifying broadcasts 325 unless
      // the active CAD element is an assembly or a part.
      mainShell.addShellListener(new ShellListener() {

         public void shellActivated(ShellEvent e) {
         }
         public void shellClosed(ShellEvent e) {
         }
         public void shellIconified(ShellEvent e) {
            onEvent(new ToolEvent(this, 326));
         }
         public void shellDeactivated(ShellEvent e) {
         }
         public void shellDeiconified(ShellEvent e) {
            CadElement c = null;
            // getOwner() or its cad can fail when no CAD element is active. The RuntimeException
            // is swallowed and c stays null, so 325 is still broadcast.
            try {
               c = TextToolsApp2.cadEngine.getOwner().cad;
            } catch (RuntimeException re) {
               // no active CAD element
            }
            // An active assembly or part suppresses the 325 broadcast on restore.
            if (c != null &&
               (c.hasFlag(CadFlags.FLAG_ASSEMBLY) ||
                c.hasFlag(CadFlags.FLAG_PART))) {
               return;
            }
            onEvent(new ToolEvent(this, 325));
         }
      });

      // Fills the fixed option vectors on TextToolsApp2 before any widget is built.
      initOptionLists();
      buildLayout();

      // Both registries must exist before the shell opens below. The deiconify handler and the tab
      // selection handler dereference TextToolsApp2.cadEngine and tmplEngine.
      TextToolsApp2.tmplEngine = new TemplateEngines();
      TextToolsApp2.cadEngine = new CadEngines();
      // TextToolsApp2.tabFolder can only be set after buildLayout has created the folder.
      TextToolsApp2.tabFolder = tabFolder;
      // Starting from null makes the first openEngine call create the preview window.
      TextUtil.previewFrame = null;

      // One initial 17 broadcast reaches the toolbar and menu bar listeners that buildLayout
      // registered.
      onEvent(new ToolEvent(this, 17));

      mainShell.pack();
      mainShell.setText("TextTools v1.1.0");
      mainShell.setSize(TextToolsApp2.windowWidth, TextToolsApp2.windowHeight);
      // The window is placed at the bottom-right of the client area. For example, a 1920×1080 area
      // and a 600×400 window give a location of (1320, 680).
      mainShell.setLocation(normalBounds.width - TextToolsApp2.windowWidth,
                            normalBounds.height - TextToolsApp2.windowHeight);
      // Records the actual bounds after pack, size and location, so the first expand in
      // toggleCollapse returns here.
      normalBounds = mainShell.getBounds();
      // When busy, the shell is built but never opened here.
      if (!TextToolsApp2.busy) {
         mainShell.open();
      }
   }

   /**
    * Shows the engine's document in the preview window, creating the
    * window on first use. A null or empty engine closes the window.
    */
   public void openEngine(final EngineBase engine) {

      EngineBase target;
      // A CadEngine is never shown itself; its active document is shown instead. A CadEngine whose
      // activeDoc is null becomes a null target and closes the window.
      if (engine != null && engine.getKey().equals("cadEngine"))
                             {
         target = ((CadEngine)engine).activeDoc;
      } else {
         target = engine;
      }
      // With no window open, a null target does nothing.
      if (target == null) {
         if (TextUtil.previewFrame != null) {
            TextUtil.previewFrame.close();
            TextUtil.previewFrame = null;
            removeChangeListener(engineListener);
         }
         return;
      }
      boolean newWindow = false;

      // On first use, three things happen. engineListener is registered so every later onEvent
      // reaches the preview. The preview's own events are routed back into handleCommand. show is
      // deferred with asyncExec, so it runs after the current event handler returns.
      if (TextUtil.previewFrame == null) { 
         TextUtil.previewFrame = new com.dravilix.ttools.editor.PreviewFrame();
         newWindow = true;
         addChangeListener(engineListener = new ChangeListener() {

            public void changed(ToolEvent evt) {
               TextUtil.previewFrame.handleEvent(evt);
            }});
         TextUtil.previewFrame.addChangeListener(new ChangeListener() {

            public void changed(ToolEvent evt) {
               handleCommand(evt);
            }});
         TextToolsApp2.display.asyncExec(new Runnable() {

            public void run() {
               TextUtil.previewFrame.show(target);
            }});

      } else {
         // An existing window is told about the new target with code 328. The event reaches the
         // window through engineListener.
         onEvent(new ToolEvent(target, 328));
      }
      // The preview state event, 325 or 326, follows TextUtil.previewVisible on every call.
      if (TextUtil.previewVisible) {
         onEvent(new ToolEvent(this, 325));
      } else {
         onEvent(new ToolEvent(this, 326));
      }
      // Only after creating a new window: a CAD document named "mockup" is cast to ModelManager
      // and activated. Then the main shell is made active again.
      if (newWindow) {
         if (TextToolsApp2.cadDocument != null &&
             TextToolsApp2.cadDocument.getName().equals("mockup")) {
            ((ModelManager)TextToolsApp2.cadDocument).activate();
         }
         mainShell.setActive();
      }
   }

   /**
    * Hides, minimizes, shows and restores the shell in that order. Called for CAD events 407 and
    * 410, and for 509 before the application has loaded.
    */
   public void minimizeRestore() {
      mainShell.setVisible(false);
      mainShell.setMinimized(true);
      mainShell.setVisible(true);
      mainShell.setMinimized(false);
   }

   /**
    * Initializes custom colors for TextTools and builds the window's widgets.
    */
   private void buildLayout() {
      // Unlike the system colors from the constructor, these three are allocated Color resources
      // made on the shell's display.
      TextToolsApp2.panelColor = new Color(mainShell.getDisplay(),
                                     0xea, 0xea, 0xea);
      TextToolsApp2.highlightColor = new Color(mainShell.getDisplay(), 0, 0, 200);
      TextToolsApp2.grayColor = new Color(mainShell.getDisplay(), 127, 127, 127);

      // The shell is one column: the content area on top and the status row below, with a 2-pixel
      // gap.
      GridLayout wrapLayout = new GridLayout();

      wrapLayout.numColumns = 1;
      wrapLayout.marginHeight = 0;
      wrapLayout.marginWidth = 0;
      wrapLayout.horizontalSpacing = 0;
      wrapLayout.verticalSpacing = 2;
      mainShell.setLayout(wrapLayout);

      // The content area fills and grabs the extra space, so the status row keeps only its
      // preferred height.
      contentArea = new Decorations(mainShell, SWT.BORDER);
      GridData c = new GridData();

      c.horizontalAlignment = GridData.FILL;
      c.verticalAlignment = GridData.FILL;
      c.grabExcessHorizontalSpace = true;
      c.grabExcessVerticalSpace = true;
      contentArea.setLayoutData(c);

      GridLayout sidePanelLayout = new GridLayout();

      sidePanelLayout.numColumns = 1;
      sidePanelLayout.marginHeight = 0;
      sidePanelLayout.marginWidth = 0;
      sidePanelLayout.horizontalSpacing = 0;
      sidePanelLayout.verticalSpacing = 0;
      contentArea.setLayout(sidePanelLayout);

      contentArea.setMaximized(true);
      // Spacer rows go above and below the navigation toolbar.
      TextToolsApp2.addRowSpacer(contentArea, 1, 1);
      navigationPanel = new com.dravilix.ttools.ui.MainToolBar(contentArea);
      // The wiring runs both ways: toolbar commands go to handleCommand, and frame broadcasts come
      // back through onStateChange.
      navigationPanel.addChangeListener(new ChangeListener() {

         public void changed(ToolEvent evt) {
            handleCommand(evt);
         }});
      addChangeListener(new ChangeListener() {

         public void changed(ToolEvent evt) {
            navigationPanel.onStateChange(evt);
         }});
      TextToolsApp2.addRowSpacer(contentArea, 1, 1);
      // SWT.CLOSE puts a close button on the tabs. setUnselectedCloseVisible below shows it on
      // unselected tabs too.
      tabFolder = new CTabFolder(contentArea, SWT.CLOSE);

      GridData tabFolderData = new GridData();

      tabFolderData.horizontalAlignment = GridData.FILL;
      tabFolderData.verticalAlignment = GridData.FILL;
      tabFolderData.grabExcessHorizontalSpace = true;
      tabFolderData.grabExcessVerticalSpace = true;
      tabFolder.setLayoutData(tabFolderData);

      FillLayout fillLayout = new FillLayout();

      tabFolder.setLayout(fillLayout);
      tabFolder.setVisible(false);
      tabFolder.setSimple(true);
      tabFolder.setUnselectedCloseVisible(true);
      tabFolder.setSelectionBackground(TextToolsApp2.selectionColor);
      tabFolder.setSelectionForeground(TextToolsApp2.hoverColor);
      // Selecting a tab activates that tab's engine. A CAD engine (key compared ignoring case
      // here) becomes the owner, and code 16 is broadcast. Any other model is cast to
      // TemplateEngine, made the active document, and code 15 is broadcast. Either way the preview
      // switches to the model and 17 follows. A tab with a null model does nothing.
      tabFolder.addSelectionListener(new SelectionListener() {

         public void widgetSelected(SelectionEvent evt) {
            EngineBase model =
               ((BaseTab)evt.item.getData()).getModel();

            if (model != null) {
               if (model.getKey().equalsIgnoreCase("cadEngine")) {
                  CadEngine e = (CadEngine)model;

                  TextToolsApp2.cadEngine.setOwner(e);
                  String key = e.cad.getKey();

                  // Only cadDrw and cadAsm elements are cast to CadContainer, and they run
                  // postValidate before onReset.
                  if (key.equals("cadDrw") || key.equals("cadAsm")) {
                     CadContainer c = (CadContainer)e.cad;

                     c.postValidate();
                     c.onReset();
                  }
                  TextToolsApp2.engineName = "cadEngine";
                  onEvent(new ToolEvent(model, 16));
               } else {
                  TextToolsApp2.tmplEngine.setActiveDocument(
                     (TemplateEngine)model);
                  TextToolsApp2.engineName = "tmplEngine";
                  onEvent(new ToolEvent(model, 15));
               }
               openEngine(model);
               onEvent(new ToolEvent(model, 17));
            }
         }
         public void widgetDefaultSelected(SelectionEvent e) {
         }});
      // The menu bar uses the same two-way wiring as the toolbar: commands go in, and state comes
      // back through updateMenuState.
      sidePanel = new MainMenuBar(mainShell);
      sidePanel.addChangeListener(new ChangeListener() {

         public void changed(ToolEvent evt) {
            handleCommand(evt);
         }});
      addChangeListener(new ChangeListener() {

         public void changed(ToolEvent evt) {
            sidePanel.updateMenuState(evt);
         }});
      // The status row is a two-column grid. The title label fills the left column, and a flat
      // toolbar holding the collapse button sits at the right end.
      Canvas bottomLeftContainer = new Canvas(mainShell, SWT.NONE);
      GridData c6 = new GridData();

      c6.horizontalAlignment = GridData.FILL;
      c6.verticalAlignment = GridData.END;
      c6.grabExcessHorizontalSpace = true;
      bottomLeftContainer.setLayoutData(c6);

      GridLayout statusLayout = new GridLayout();

      statusLayout.numColumns = 2;
      statusLayout.marginHeight = 0;
      statusLayout.marginWidth = 0;
      statusLayout.horizontalSpacing = 0;
      statusLayout.verticalSpacing = 0;
      bottomLeftContainer.setLayout(statusLayout);
      statusCanvas = new Canvas(bottomLeftContainer, SWT.NONE);

      GridData c5 = new GridData();

      c5.horizontalAlignment = GridData.FILL;
      c5.verticalAlignment = GridData.END;
      c5.grabExcessHorizontalSpace = true;
      statusCanvas.setLayoutData(c5);

      GridLayout toolbarLayout = new GridLayout();

      toolbarLayout.numColumns = 1;
      toolbarLayout.marginHeight = 0;
      toolbarLayout.marginWidth = 0;
      toolbarLayout.horizontalSpacing = 0;
      toolbarLayout.verticalSpacing = 0;
      statusCanvas.setLayout(toolbarLayout);
      titleLabel = new CLabel(statusCanvas, SWT.SHADOW_IN);

      GridData c3 = new GridData();

      c3.horizontalAlignment = GridData.FILL;
      c3.verticalAlignment = GridData.FILL;
      c3.grabExcessHorizontalSpace = true;
      c3.grabExcessVerticalSpace = true;
      titleLabel.setLayoutData(c3);
      titleLabel.setFont(TextToolsApp2.labelFont);
      titleLabel.setText("TextTools v1.1.0");

      ToolBar menuButton = new ToolBar(bottomLeftContainer,
                                            SWT.FLAT | SWT.HORIZONTAL);

      GridData c4 = new GridData();

      c4.horizontalAlignment = GridData.END;
      c4.verticalAlignment = GridData.END;
      c4.grabExcessVerticalSpace = false;
      c4.grabExcessHorizontalSpace = false;
      menuButton.setLayoutData(c4);
      // The icon switches between window2dn (expanded) and window2up (collapsed) in
      // toggleCollapse.
      collapseItem = new ToolItem(menuButton, SWT.NONE);
      collapseItem.setImage(TextToolsApp2.iconCache.getImage(
         "window2dn"));
      collapseItem.addSelectionListener(new SelectionAdapter() {

         public void widgetSelected(SelectionEvent e) {
            toggleCollapse();
         }});
   }

   /**
    * Handles events from the CAD connection on the UI thread.
    */
   public void handleSyncEvent(final ToolEvent cadEvt) {
      // syncExec blocks the calling thread until run finishes on the UI thread, so the CAD side
      // waits for each event to be handled.
      TextToolsApp2.display.syncExec(new Runnable() {

         public void run() {
            // Reset so that only a ParamsTab created for 405 triggers the wiring at the end.
            currentView = null;
            DocumentNode model = null;

            switch (cadEvt.getCode()) {
               // Clears the connection flag and document, disposes all CAD engines, then
               // re-broadcasts 404 with the runnable as its source.
               case 404:
                  TextToolsApp2.cadConnected = false;
                  TextToolsApp2.cadDocument = null;
                  TextToolsApp2.cadEngine.disposeAll();
                  onEvent(new ToolEvent(this, 404));
                  break;
               // The source is a CadElement whose docList engine becomes the owner. Tabs are
               // searched for one whose model equals that engine. A tab whose model is not a
               // CadEngine throws ClassCastException and is skipped. A match is only selected;
               // otherwise a new ParamsTab is created and becomes currentView.
               case 405:
                  CadEngine e = ((CadElement)cadEvt.getSource()).docList;
                  TextToolsApp2.cadEngine.setOwner(e);
                  boolean isOpen = false;
                  CTabItem newTab = null;

                  for (CTabItem t : tabFolder.getItems()) {
                     BaseTab item = (BaseTab)t.getData();
                     CadEngine m;

                     try {
                        m = (CadEngine)item.getModel();
                     } catch (ClassCastException cce) {
                        continue;
                     }
                     if (m.equals(e)) {
                        isOpen = true;
                        newTab = t;
                        break;
                     }
                  }
                  if (!isOpen) {
                     currentView =
                        new com.dravilix.ttools.cad.browser.ParamsTab(
                           tabFolder, e);
                     newTab = currentView.tabItem;
                  }
                  tabFolder.setSelection(newTab);
                  break;
               case 407:
                  minimizeRestore();
                  break;
               // FileChooser.waitForSelection blocks until the user picks a path. A null path
               // skips the save, but the counter is incremented either way. On a path, a new
               // MockupDocument is stored as the secondary document, and the view for the element
               // saves to that path.
               case 410:
                  minimizeRestore();
                  CadElement c = (CadElement)cadEvt.getSource();
                  FileChooser chooser =
                     new FileChooser(mainShell, c);
                  String path = chooser.waitForSelection();

                  IdGenerator.counter++;
                  if (path != null) {
                     TextToolsApp2.secondaryCadDocument = new MockupDocument();
                     TextToolsApp2.cadDocument.getView(c).save(path);
                  }
                  break;
               // The source is a DocumentNode. A cadDocEngine is shown in the preview, while a
               // cadEngine closes the preview through openEngine(null). 17 is then broadcast.
               case 505:
                  model = (DocumentNode)cadEvt.getSource();
                  String key = model.getKey();

                  if (key.equals("cadDocEngine")) {
                     CadDocEngine d = (CadDocEngine)model;

                     openEngine(d);
                  } else if (key.equals("cadEngine")) {
                     CadDocEngine d = ((CadEngine)model).activeDoc;

                     openEngine(null);
                  }
                  onEvent(new ToolEvent(model, 17));
                  break;
               // 508 and 509 return at once and skip the wiring at the end. 509 cycles the window
               // state only while the application is not yet loaded.
               case 508:
                  return;
               case 509:
                  if (!TextToolsApp2.loaded) {
                     minimizeRestore();
                  }
                  return;
               case 601:
                  ((EngineBase)cadEvt.getSource()).isModified();
                  break;
               default:
                  break;
            }
            // Reached with a view only after 405 created a ParamsTab. The view's events are routed
            // to handleCommand, the engine name becomes cadEngine, and 16 then 17 are broadcast.
            if (currentView != null) {
               currentView.addChangeListener(new ChangeListener() {

                  public void changed(ToolEvent evt) {
                     handleCommand(evt);
                  }});
               EngineBase engine = currentView.getModel();

               engine.isModified();
               TextToolsApp2.engineName = "cadEngine";
               onEvent(
                  new ToolEvent(engine, 16));
               onEvent(
                  new ToolEvent(engine, 17));
            }
         }});
   }

   /**
    * Dereferences TextToolsApp2.cadDocument, so that must be set first. Each call makes a new
    * listener and overwrites cadListener.
    */
   public void registerCadListener() {
      cadListener = new ChangeListener() {

         public void changed(ToolEvent evt) {
            handleSyncEvent(evt);
         }};
      TextToolsApp2.cadDocument.addChangeListener(cadListener);
   }

   /**
    * Commands arrive from the toolbar, menu bar, tabs, the preview window and the close veto.
    * Cases 1–3 each create a template engine of one kind ("document", "format", "block") with its
    * matching tab. Case 4 opens one from a file, and case 21 reopens the active one. The wiring at
    * the end then runs for any view set in currentView.
    */
   public void handleCommand(ToolEvent evt) {
      int evtCode = evt.getCode();
      currentView = null;

      switch (evtCode) {
         case 1:
            // A new document engine starts at its model's current page. This requires the model to
            // be a Document2.
            TemplateEngine engine = new TemplateEngine("document");

            engine.currentNode =
               ((Document2)engine.model).getCurrentPage();
            TextToolsApp2.tmplEngine.addDocument(engine);
            currentView = new DocumentView(tabFolder, engine);

            CTabItem[] newTab = {
               currentView.tabItem};

            tabFolder.setSelection(newTab[0]);
            TextToolsApp2.engineName = "tmplEngine";
            openEngine(engine);
            break;
         case 2:
            engine = new TemplateEngine("format");
            TextToolsApp2.tmplEngine.addDocument(engine);
            currentView = new FormatTab(tabFolder, engine);

            CTabItem[] newTab2 = {
               currentView.tabItem};

            tabFolder.setSelection(newTab2[0]);
            TextToolsApp2.engineName = "tmplEngine";
            openEngine(engine);
            break;
         case 3:
            engine = new TemplateEngine("block");
            TextToolsApp2.tmplEngine.addDocument(engine);
            currentView = new BlockView(tabFolder, engine);

            CTabItem[] newTab3 = {
               currentView.tabItem};

            tabFolder.setSelection(newTab3[0]);
            TextToolsApp2.engineName = "tmplEngine";
            openEngine(engine);
            break;
         // open returns null when the user aborts, and the method then returns before the wiring
         // at the end. An engine that already has a view reuses it. Otherwise the tab class is
         // chosen by the model key.
         case 4:
            TemplateEngine fileEngine =
               (TemplateEngine)TextToolsApp2.tmplEngine.open(mainShell);
            if (fileEngine == null) {
               return;  // aborted
            }
            currentView = (ModelTab)fileEngine.getView();
            if (currentView == null) {
               String key = fileEngine.model.getKey();
               if (key.equals("document")) {
                  currentView =
                     new DocumentView(tabFolder, fileEngine);
               } else if (key.equals("format")) {
                  currentView =
                     new FormatTab(tabFolder, fileEngine);
               } else if (key.equals("block")) {
                  currentView =
                     new BlockView(tabFolder, fileEngine);
               }
            }
            tabFolder.setSelection(currentView.tabItem);
            TextToolsApp2.engineName = "tmplEngine";
            openEngine(fileEngine);
            break;
         // Hides the shell instead of disposing it, marks the preview hidden and broadcasts 326.
         // The close veto sends this while busy.
         case 5:
            mainShell.setVisible(false);
            TextToolsApp2.verboseLog = true;
            TextUtil.previewVisible = false;
            onEvent(new ToolEvent(this, 326));
            break;
         // Saves the active engine. For a CAD engine under the "mockup" system, it also asks for a
         // path and saves through the MockupEditor in the element's userData. The counter is
         // incremented even when the chooser returns null.
         case 6:
            EngineBase model = TextToolsApp2.getEngine();
            String key = model.getKey();

            model.save();
            if (key.equals("cadEngine")) {
               CadEngine engn = (CadEngine)model;

               if (TextToolsApp2.cadSystemName.equals("mockup")) {
                  CadElement e0 = engn.cad;
                  FileChooser chooser =
                     new FileChooser(mainShell, e0);
                  String path = chooser.waitForSelection();

                  IdGenerator.counter++;
                  if (path != null) {
                     ((MockupEditor)e0.userData).save(
                        path);
                  }
               }
            }
            break;
         case 7:
            TextToolsApp2.tmplEngine.saveEngine(TextToolsApp2.getEngine());
            break;
         // Disposing the shell runs the dispose listener cleanup from the constructor.
         case 8:
            mainShell.dispose();
            break;
         // Both codes are re-broadcast as 17 with the original source kept.
         case 17:
         case 601:
            onEvent(new ToolEvent(evt.getSource(),
                                          17));
            break;
         // Only when no tabs remain: 18 and 326 are broadcast.
         case 20:
            if (tabFolder.getItemCount() == 0) {
               onEvent(new ToolEvent(this, 18));
               onEvent(new ToolEvent(this, 326));
            }
            break;
         // Reopens the active template document, with the same view reuse and key-based tab choice
         // as case 4.
         case 21:
            TemplateEngine recentEngine = TextToolsApp2.tmplEngine.getActiveDocument();
            currentView = (ModelTab)recentEngine.getView();
            if (currentView == null) {
               String type = recentEngine.model.getKey();
               if (type.equals("document")) {
                  currentView =
                     new DocumentView(tabFolder, recentEngine);
               } else if (type.equals("format")) {
                  currentView =
                     new FormatTab(tabFolder, recentEngine);
               } else if (type.equals("block")) {
                  currentView =
                     new BlockView(tabFolder, recentEngine);
               }
            }
            tabFolder.setSelection(currentView.tabItem);
            TextToolsApp2.engineName = "tmplEngine";
            openEngine(recentEngine);
            break;
         case 325:
            TextUtil.previewVisible = true;
            // Marking the preview visible opens it if it is not already shown.
            if (TextUtil.previewFrame == null) {
               openEngine(TextToolsApp2.getEngine());
            }
            onEvent(new ToolEvent(this, 325));
            break;
         case 326:
            TextUtil.previewVisible = false;
            onEvent(new ToolEvent(this, 326));
            break;
         // Detaches the preview's listener without clearing TextUtil.previewFrame. A later
         // openEngine therefore sends 328 to the existing window instead of creating a new one.
         case 327:
            removeChangeListener(engineListener);
            onEvent(new ToolEvent(this, 326));
            break;
         case 335:
            onEvent(new ToolEvent(this, 335));
            break;
         case 401:
            TextToolsApp2.cadSystemName = TextToolsApp2.cadName;
            // Only Pro/Engineer creates a new reader. For the other systems TextToolsApp2.cadDocument
            // keeps its previous value, and the listener is registered on that.
            if (TextToolsApp2.cadSystemName.equals("Pro/Engineer")) {
               TextToolsApp2.cadDocument = new ProeModelReader();
            } else if (TextToolsApp2.cadSystemName.equals("CATIA") ||
                       TextToolsApp2.cadSystemName.equals("Unigraphics")) {
               // no CAD connection is created for these systems
            } else if (TextToolsApp2.cadSystemName.equals("SolidWorks")) {
               // no CAD connection is created for this system
            }
            registerCadListener();
            // The connect result becomes the connection flag, and 401 is broadcast after the
            // attempt.
            TextToolsApp2.cadConnected = TextToolsApp2.cadDocument.connect();
            onEvent(new ToolEvent(this, 401));
            break;
         case 402:
            // The flag is the negation of disconnect's result. A successful disconnect (true)
            // leaves cadConnected false. 402 is broadcast before the template engines drop their
            // CAD data.
            TextToolsApp2.cadConnected = !TextToolsApp2.cadDocument.disconnect();

            onEvent(new ToolEvent(this, 402));
            TextToolsApp2.tmplEngine.disposeCad();
            break;
         // A 404 command is broadcast as 402.
         case 404:
            onEvent(new ToolEvent(this, 402));
            break;
         case 408:
            onEvent(new ToolEvent(this, 408));
            break;
         // Sets up the mockup system. The listener is added directly and not stored in
         // cadListener, so the dispose handler's removeChangeListener does not detach it.
         case 409:
            TextToolsApp2.cadDocument = new ModelManager();
            TextToolsApp2.cadSystemName = "mockup";

            TextToolsApp2.cadDocument.addChangeListener(new ChangeListener() {

               public void changed(ToolEvent evt) {
                  handleSyncEvent(evt);
               }});
            TextToolsApp2.cadConnected = TextToolsApp2.cadDocument.connect();

            onEvent(new ToolEvent(this, 409));
            break;
         default:
            break;
      }

      // A new or reopened view sends its events to handleCommand, and its model is broadcast as 15
      // and then 17.
      if (currentView != null) {
         currentView.addChangeListener(new ChangeListener() {

            public void changed(ToolEvent evt) {
               handleCommand(evt);
            }
         });

         onEvent(new ToolEvent(currentView.getModel(),
                                       15));
         onEvent(new ToolEvent(currentView.getModel(),
                                       17));
      }
   }

   /**
    * Switches between the full window and a narrow bar at the
    * bottom right that hides the content area.
    */
   private void toggleCollapse() {
      // Collapsing keeps the window's right edge and bottom, shrinks it to 400 pixels wide, and
      // drops the content area's height. For example, bounds (100, 50, 900, 700) with a 600-high
      // content area give (600, 650, 400, 100).
      int collapsedWidth = 400;

      int heightOffset =
         contentArea.getBounds().height - 0;

      // Expanding restores the bounds saved at the last collapse, after showing the content area
      // again.
      if (collapsed) {
         collapseItem.setImage(TextToolsApp2.iconCache.getImage(
            "window2dn"));
         collapsed = false;
         contentArea.setVisible(true);
         titleLabel.setText("TextTools v1.1.0");
         mainShell.pack();
         mainShell.setBounds(normalBounds);
         mainShell.setActive();

      } else {
         collapsed = true;
         normalBounds = mainShell.getBounds();
         // A second getBounds call gives a separate Rectangle, so editing collapsedBounds leaves
         // normalBounds unchanged.
         collapsedBounds = mainShell.getBounds();
         collapsedBounds.x =
            normalBounds.x +
            (normalBounds.width -
             collapsedWidth);
         collapsedBounds.y = normalBounds.y + heightOffset;
         collapsedBounds.height =
            normalBounds.height - heightOffset;
         collapsedBounds.width = collapsedWidth;

         contentArea.setVisible(false);

         collapseItem.setImage(TextToolsApp2.iconCache.getImage(
            "window2up"));
         mainShell.pack();
         mainShell.setBounds(collapsedBounds);
         // Collapsing also broadcasts the hidden preview state.
         onEvent(new ToolEvent(this, 326));
      }
   }

   /**
    * Each call replaces the three global vectors with fixed string values: five in docList,
    * thirteen in openDocs and six in recentFiles.
    */
   void initOptionLists() {
      TextToolsApp2.docList = new Vector();
      TextToolsApp2.docList.add("0");
      TextToolsApp2.docList.add("1");
      TextToolsApp2.docList.add("2");
      TextToolsApp2.docList.add("3");
      TextToolsApp2.docList.add("4");
      TextToolsApp2.openDocs = new Vector();
      TextToolsApp2.openDocs.add("0.0");
      TextToolsApp2.openDocs.add("2.0");
      TextToolsApp2.openDocs.add("2.25");
      TextToolsApp2.openDocs.add("2.5");
      TextToolsApp2.openDocs.add("2.75");
      TextToolsApp2.openDocs.add("3.0");
      TextToolsApp2.openDocs.add("3.5");
      TextToolsApp2.openDocs.add("4.0");
      TextToolsApp2.openDocs.add("4.5");
      TextToolsApp2.openDocs.add("5.0");
      TextToolsApp2.openDocs.add("5.5");
      TextToolsApp2.openDocs.add("6.0");
      TextToolsApp2.openDocs.add("6.5");
      TextToolsApp2.recentFiles = new Vector();
      TextToolsApp2.recentFiles.add("0.5");
      TextToolsApp2.recentFiles.add("1.0");
      TextToolsApp2.recentFiles.add("2.0");
      TextToolsApp2.recentFiles.add("2.5");
      TextToolsApp2.recentFiles.add("5.0");
      TextToolsApp2.recentFiles.add("10.0");
   }

   /**
    * Duplicates are allowed. removeChangeListener removes only the first equal entry.
    */
   public void addChangeListener(ChangeListener list) {
      listeners.add(list);
   }

   public void removeChangeListener(ChangeListener list) {
      listeners.remove(list);
   }

   public void removeAllChangeListeners() {
      listeners = new ArrayList();
   }

   /**
    * Listeners run in registration order, and one added twice runs twice. Adding or removing a
    * listener on this list while the loop runs makes the ArrayList iterator throw
    * ConcurrentModificationException. removeAllChangeListeners swaps in a new list instead, so a dispatch
    * already under way finishes over the old one.
    */
   public void onEvent(ToolEvent evt) {
      // A listener that throws ends the loop, and listeners after it do not run for that event.
      Iterator it = listeners.iterator();

      while (it.hasNext()) {
         ChangeListener c = (ChangeListener)it.next();

         c.changed(evt);
      }
   }
}
