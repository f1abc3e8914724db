/*
 * Builds the shared window of the Pro/Engineer setup wizard and holds the step and listener state
 * that pages build on. The constructor creates a top-level shell, publishes it and its display
 * through TextToolsApp2 statics, loads the TextTools home, icons and config, derives the directory
 * and help paths, then lays out the header, content panel and button bar. Back and Next move
 * stepIndex through stepHistory, copy the chosen page number into currentStep and call
 * onStepChanged, which is empty here. Exit and disposing the shell only set
 * TextToolsApp2.exitRequested, which the event loop in setup.main polls. ToolEvents reaching
 * onEvent are forwarded to the registered ChangeListeners.
 */
package com.dravilix.ttools.setup;

import com.dravilix.ttools.BrowserWindow;
import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class SetupWizard implements ToolListener {
    public Shell shell;
    /**
     * White, shared by the side panel and the logo label so the header reads as one strip.
     */
    Color background = new Color(null, 255, 255, 255);
    /**
     * helpThread and helpTask belong to the help window currently open; helpThread is checked for
     * liveness before a new window is started.
     */
    Thread helpThread = null;
    BrowserWindow helpTask = null;
    String helpPath = "";
    String backLabel = "< Назад";
    String nextLabel = "Вперед >";
    String finishLabel = "Готово";
    ToolItem backItem;
    ToolItem nextItem;
    ToolItem exitItem;
    public Composite sidePanel;
    public Composite contentPanel;
    int pageCount = 0;
    int stepIndex = 0;
    int currentStep = 0;
    /**
     * Holds the order of pages visited, indexed by stepIndex, and currentStep holds the page
     * number read from it. It is not assigned here, so it must be set before Back or Next is
     * pressed. With stepHistory {0, 2, 3} and stepIndex 1, Next makes stepIndex 2 and currentStep
     * 3.
     */
    int[] stepHistory;
    String[] labels;
    String[] settingsActionLabels = { "Задать настройки TextTools", "Удалить настройки TextTools" };
    String installDir = null;
    String ptcDir = null;
    String helpRoot = null;
    String baseDir = null;
    int minHeight = 420;

    public SetupWizard() {
        // This is the list's only initial assignment and it happens before buildUi, so listeners
        // can be registered as soon as construction returns.
        this.listeners = new ArrayList();
        // With no parent the shell is a top-level window, resizable, minimizable and closable from
        // its title bar.
        this.shell = new Shell(SWT.TITLE | SWT.RESIZE | SWT.CLOSE | SWT.MIN);
        this.shell.setLayout(new FillLayout());
        this.shell.setText("Настройка Pro/Engineer для TextTools v1.1.0");
        // setup.main runs its event loop on TextToolsApp2.display, so the wizard must be built
        // before that loop starts.
        TextToolsApp2.mainShell = this.shell;
        TextToolsApp2.display = this.shell.getDisplay();
        // Disposing the shell ends the main event loop.
        this.shell.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                TextToolsApp2.exitRequested = true;
            }
        });
        // texttoolsHome, cadHome, cadStartPoint and iconCache are read from TextToolsApp2 only
        // after these three calls.
        TextToolsApp2.initTextToolsHome();
        TextToolsApp2.initIconCache();
        TextToolsApp2.loadConfigFile();
        ptcDir = TextToolsApp2.cadHome;
        // With no CAD home in the config, this default install path is assumed.
        if (ptcDir == null) {
            ptcDir = "C:\\ptc";
        }
        baseDir = TextToolsApp2.texttoolsHome;
        helpRoot = TextToolsApp2.cadStartPoint;
        if (helpRoot == null) {
            helpRoot = TextToolsApp2.texttoolsHome;
        }
        // No separator is added after baseDir, so texttoolsHome must end with one. With a home of
        // "C:\TextTools\" and SEP a backslash, the path becomes
        // "C:\TextTools\help\installation.htm".
        this.helpPath = this.baseDir + "help" + TextToolsApp2.SEP + "installation.htm";
        TextToolsApp2.hoverColor = TextToolsApp2.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
        TextToolsApp2.selectionColor = TextToolsApp2.display.getSystemColor(SWT.COLOR_LIST_SELECTION);
        this.shell.setImage(TextToolsApp2.iconCache.getImage("logo16"));
        TextToolsApp2.display.getClientArea();
        buildUi();
    }

    /**
     * The layout is one column: the header row, a spacer, the content panel (the only row that
     * grows vertically), a spacer, and a three-column button bar.
     */
    private void buildUi() {
        Composite composite = new Composite(this.shell, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        Composite composite2 = new Composite(composite, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        composite2.setLayoutData(gridData);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.numColumns = 2;
        gridLayout2.marginHeight = 0;
        gridLayout2.marginWidth = 0;
        gridLayout2.horizontalSpacing = 0;
        gridLayout2.verticalSpacing = 0;
        composite2.setLayout(gridLayout2);
        // The side panel takes all the width left of the logo in the two-column header, and its
        // layout indents its children by 10 pixels on each side.
        this.sidePanel = new Composite(composite2, SWT.NONE);
        this.sidePanel.setBackground(this.background);
        GridData gridData2 = new GridData();
        gridData2.horizontalAlignment = GridData.FILL;
        gridData2.verticalAlignment = GridData.FILL;
        gridData2.grabExcessHorizontalSpace = true;
        gridData2.grabExcessVerticalSpace = true;
        this.sidePanel.setLayoutData(gridData2);
        GridLayout gridLayout3 = new GridLayout();
        gridLayout3.numColumns = 1;
        gridLayout3.marginHeight = 0;
        gridLayout3.marginWidth = 10;
        gridLayout3.horizontalSpacing = 0;
        gridLayout3.verticalSpacing = 0;
        this.sidePanel.setLayout(gridLayout3);
        // The logo sits at the right end of the header and keeps its natural size.
        CLabel cLabel = new CLabel(composite2, SWT.NONE);
        cLabel.setBackground(this.background);
        cLabel.setImage(TextToolsApp2.iconCache.getImage("logo"));
        GridData gridData3 = new GridData();
        gridData3.horizontalAlignment = GridData.END;
        gridData3.verticalAlignment = GridData.BEGINNING;
        gridData3.grabExcessHorizontalSpace = false;
        gridData3.grabExcessVerticalSpace = false;
        cLabel.setLayoutData(gridData3);
        TextToolsApp2.addRowSpacer(composite, 1, 1);
        this.contentPanel = new Composite(composite, SWT.NONE);
        GridData gridData4 = new GridData();
        gridData4.horizontalAlignment = GridData.FILL;
        gridData4.verticalAlignment = GridData.FILL;
        gridData4.grabExcessHorizontalSpace = true;
        gridData4.grabExcessVerticalSpace = true;
        this.contentPanel.setLayoutData(gridData4);
        GridLayout gridLayout4 = new GridLayout();
        gridLayout4.numColumns = 1;
        gridLayout4.marginHeight = 0;
        gridLayout4.marginWidth = 10;
        gridLayout4.horizontalSpacing = 0;
        gridLayout4.verticalSpacing = 0;
        this.contentPanel.setLayout(gridLayout4);
        TextToolsApp2.addRowSpacer(composite, 1, 1);
        // The button bar holds three toolbars. Help sits at the left. Back and Next sit in the
        // middle column, which grabs the spare width and aligns to its end, so they land just left
        // of Exit at the far right.
        Composite composite3 = new Composite(composite, SWT.NONE);
        GridData gridData5 = new GridData();
        gridData5.horizontalAlignment = GridData.FILL;
        gridData5.verticalAlignment = GridData.CENTER;
        gridData5.grabExcessHorizontalSpace = true;
        gridData5.grabExcessVerticalSpace = false;
        composite3.setLayoutData(gridData5);
        GridLayout gridLayout5 = new GridLayout();
        gridLayout5.numColumns = 3;
        gridLayout5.marginHeight = 2;
        gridLayout5.marginWidth = 4;
        gridLayout5.horizontalSpacing = 2;
        gridLayout5.verticalSpacing = 0;
        composite3.setLayout(gridLayout5);
        ToolBar toolBar = new ToolBar(composite3, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        GridData gridData6 = new GridData();
        gridData6.horizontalAlignment = GridData.BEGINNING;
        gridData6.verticalAlignment = GridData.BEGINNING;
        gridData6.grabExcessVerticalSpace = false;
        gridData6.grabExcessHorizontalSpace = false;
        toolBar.setLayoutData(gridData6);
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setText("Справка");
        toolItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The check and the start run later on the UI thread through asyncExec. Each help
                // window is a BrowserWindow run as a Runnable on its own thread, so a click while
                // that thread is alive does nothing and a later click opens a fresh window.
                TextToolsApp2.display.asyncExec(new Runnable() {
                    public void run() {
                        // Only one help window at a time.
                        if (SetupWizard.this.helpThread == null || !SetupWizard.this.helpThread.isAlive()) {
                            SetupWizard.this.helpTask = new BrowserWindow(TextToolsApp2.display, SetupWizard.this.helpPath);
                            SetupWizard.this.helpThread = new Thread(SetupWizard.this.helpTask);
                            SetupWizard.this.helpThread.start();
                        }
                    }
                });
            }
        });
        ToolBar toolBar2 = new ToolBar(composite3, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        toolBar2.setFocus();
        GridData gridData7 = new GridData();
        gridData7.horizontalAlignment = GridData.END;
        gridData7.verticalAlignment = GridData.BEGINNING;
        gridData7.grabExcessVerticalSpace = false;
        gridData7.grabExcessHorizontalSpace = true;
        toolBar2.setLayoutData(gridData7);
        this.backItem = new ToolItem(toolBar2, SWT.PUSH);
        this.backItem.setText(this.backLabel);
        this.backItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // No bound is checked here. Back at index 0 would read index -1 and throw
                // ArrayIndexOutOfBoundsException, so stepIndex must stay within stepHistory
                // whenever this item is enabled.
                SetupWizard.this.stepIndex--;
                SetupWizard.this.currentStep = SetupWizard.this.stepHistory[SetupWizard.this.stepIndex];
                SetupWizard.this.onStepChanged();
            }
        });
        this.nextItem = new ToolItem(toolBar2, SWT.PUSH);
        this.nextItem.setText(this.nextLabel);
        this.nextItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // This mirrors Back, and Next at the last index would read past the end of
                // stepHistory.
                SetupWizard.this.stepIndex++;
                SetupWizard.this.currentStep = SetupWizard.this.stepHistory[SetupWizard.this.stepIndex];
                SetupWizard.this.onStepChanged();
            }
        });
        ToolBar toolBar3 = new ToolBar(composite3, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        toolBar3.setFocus();
        GridData gridData8 = new GridData();
        gridData8.horizontalAlignment = GridData.END;
        gridData8.verticalAlignment = GridData.BEGINNING;
        gridData8.grabExcessVerticalSpace = false;
        gridData8.grabExcessHorizontalSpace = false;
        toolBar3.setLayoutData(gridData8);
        this.exitItem = new ToolItem(toolBar3, SWT.PUSH);
        this.exitItem.setText("Выход");
        this.exitItem.setToolTipText("Выйти без внесения изменений");
        this.exitItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Only the flag is set and the shell stays open. The loop in setup.main ends on
                // its next pass and disposes the display, and the shell is disposed with it.
                TextToolsApp2.exitRequested = true;
            }
        });
    }

    /**
     * Runs after each Back or Next, when stepIndex and currentStep are already updated. Because it
     * is empty here, the shown page changes only where a class in this package overrides it.
     */
    void onStepChanged() {
    }

    private ArrayList listeners;

    /**
     * Duplicate registrations are kept, so such a listener gets each event twice. removeChangeListener
     * removes only one occurrence.
     */
    public void addChangeListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The list is replaced rather than cleared, so a call from inside changed() leaves onEvent
     * alone. Its iterator still walks the old list, and the remaining listeners of that pass still
     * get the event.
     */
    public void removeAllChangeListeners() {
        this.listeners = new ArrayList();
    }

    /**
     * Listeners must not call addChangeListener or removeChangeListener from changed(). Changing the list
     * mid-iteration makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void onEvent(ToolEvent event) {
        // Listeners run synchronously on the caller's thread in registration order. One that
        // throws stops the loop, and the later listeners miss that event.
        final Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ChangeListener) iterator.next()).changed(event);
        }
    }
}
