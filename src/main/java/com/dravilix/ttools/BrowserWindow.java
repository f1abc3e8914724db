/*
 * Opens a separate top-level window with an embedded web browser, a toolbar, a status line and a
 * load progress bar, and loads the given URL into it. The constructor creates the shell and then
 * calls createLayout. createLayout builds every widget, wires the toolbar buttons and browser
 * listeners, opens the shell and only then starts loading the URL. run makes the calling thread
 * wait until the shell is disposed, and it dispatches no events itself.
 */
package com.dravilix.ttools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Embeds a browser
 *
 */
public class BrowserWindow implements Runnable {


	Shell shell;
	Display display;
	Browser browser;
	String url;
	Text urlField;

	public BrowserWindow(Display display, String url) {
		this.url = url;
		this.display = display;
		shell = new Shell(this.display);
		shell.setImage(TextToolsApp2.iconCache.getImage("logo16"));
		shell.setText("TextTools v1.1.0");

		// Must run after shell is assigned, because every widget is created as a child of it and
		// this call also opens the shell and starts the page load.
		createLayout();
	}

	/**
	 * Builds the layout for the GUI
	 */
	private void createLayout() {

		ToolItem backButton;
		ToolItem forwardButton;
		ToolItem stopButton;
		ToolItem refreshButton;
		ToolBar bar;

		GridLayout layout;
		new GridLayout();
		layout = new GridLayout();
		// Three columns: the toolbar sits in the first cell of the top row, the browser spans all
		// three, and the bottom row is split into a two-column status label and a one-column
		// progress bar.
		layout.numColumns = 3;
		layout.marginHeight = 2;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 2;

		shell.setLayout(layout);
		bar = new ToolBar (shell, SWT.FLAT);
		// Button for back
		{
			final ToolItem item = new ToolItem (bar, SWT.PUSH);
			item.setImage(TextToolsApp2.iconCache.getImage("backward_nav"));
		}

		// Button for forward
		{
			final ToolItem item = new ToolItem (bar, SWT.PUSH);
			item.setImage(TextToolsApp2.iconCache.getImage("forward_nav"));
		}

		// Separator
		{
			new ToolItem (bar, SWT.SEPARATOR);
		}

		// Button for refresh
		{
			final ToolItem item = new ToolItem (bar, SWT.PUSH);
			item.setImage(TextToolsApp2.iconCache.getImage("refresh"));
		}

		// Separator
		{
			new ToolItem (bar, SWT.SEPARATOR);
		}

		// Button for stop
		{
			final ToolItem item = new ToolItem (bar, SWT.PUSH);
			item.setImage(TextToolsApp2.iconCache.getImage("stop"));
		}

		// Items are fetched by creation order: 0 is back, 1 forward, 3 refresh and 5 stop, with
		// the separators at 2 and 4. Adding, removing or reordering the blocks above shifts these
		// indices and wires buttons to the wrong action.
		backButton = bar.getItems()[0];
		backButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				browser.back();
			}
		});
		forwardButton = bar.getItems()[1];
		forwardButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				browser.forward();
			}
		});
		refreshButton = bar.getItems()[3];
		refreshButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				browser.refresh();
			}
		});
		stopButton = bar.getItems()[5];
		stopButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				browser.stop();
			}
		});


		this.browser = new Browser(shell,SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace=true;
		gridData.grabExcessVerticalSpace=true;
		browser.setLayoutData(gridData);



		Label status = new Label(shell,SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalSpan = 2;
		status.setLayoutData(gridData2);

		final ProgressBar progressBar = new ProgressBar(shell,SWT.NONE);
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.END;
		progressBar.setLayoutData(gridData3);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {

				ToolItem item = (ToolItem)event.widget;
				String string = item.getText();
				if(string.equals("Back")) {
					browser.back();
				} else if(string.equals("Forward")) {
					browser.forward();
				}else if(string.equals ("Stop")) {
					browser.stop();
				} else if(string.equals("Refresh")){
					browser.refresh();
				} else if(string.equals("Go")) {
					browser.setUrl(urlField.getText());
				}
			}
		};

		browser.addProgressListener(new ProgressListener () {

			public void changed(ProgressEvent event) {
				// A zero total is skipped so the percentage below never divides by zero.
				if(event.total == 0) return;
				// Gives the percentage loaded in the bar's default 0 to 100 range; for example,
				// current 30 of total 120 gives 3000 / 120 = 25. The multiplication comes first so
				// integer division does not truncate the fraction to 0.
				int ratio = event.current * 100 / event.total;
				progressBar.setSelection(ratio);
			}

			public void completed(ProgressEvent event) {
				// Empties the bar once a load finishes, so it shows nothing between loads.
				progressBar.setSelection(0);
			}
		});

		browser.addStatusTextListener(new StatusTextListener () {
			public void changed (StatusTextEvent event) {
				status.setText(" " + event.text);
			}
		});

		shell.open();

		// Loading starts only after every listener is attached, so progress and status events from
		// the first page reach the bar and the label.
		browser.setUrl(url);
	}

	public void run() {
		// Checks every 100 ms and returns once the shell is disposed; an interrupt is printed and
		// the wait continues.
		while(!shell.isDisposed()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
