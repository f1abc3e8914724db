/*
 * Shows a small centred window with a progress bar, a message line and a status line that count
 * the steps of a long task. The constructor builds and opens it, reset starts each process,
 * advance or setMessage counts each step, and close disposes it. The bar cycles from 0 to maximum,
 * while a running total is shown after the label. That total is kept across resets unless it is
 * cleared. The static TextToolsApp2.exitCode is shared state: on reset a positive value becomes
 * the bar maximum, while it is non-zero advance leaves the status line alone, and close sets it to
 * 0.
 */
package com.dravilix.ttools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal, always-on-top step counter. While open it is registered in TextToolsApp2.progressWindow.
 */
public class ProgressWindow {

	Rectangle bounds;
	final Shell shell;
	Display display;
	ProgressBar progressBar;
	Label messageLabel;
	Label statusLabel;
	int shellWidth = 0;
	int shellHeight = 0;
	int count = 0;
	int step = 0;
	int accumulated = 0;
	int totalCount = 0;
	int maximum = 100;
	private int updateInterval = 1;
	String label = "";
	/**
	 * Create progress window
	 */
	public ProgressWindow() {
		// Initialize counters
		step = 0;
		accumulated = 0;
		totalCount = 0;
		maximum = 100;
		updateInterval = 1;

		shell = new Shell(SWT.APPLICATION_MODAL|SWT.ON_TOP|SWT.TITLE|SWT.TOOL);
		shell.setFont(TextToolsApp2.uiFont);
		createLayout();
		shell.pack();
		display = shell.getDisplay();
		bounds = display.getBounds();
		Point size = shell.getSize();
		shellWidth = size.x;
		shellHeight = size.y;
		// Centres the packed shell on the display; for example, a 1920x1080 display and a 310x80
		// shell give (960-155, 540-40) = (805, 500).
		shell.setLocation(bounds.width/2-shellWidth/2, bounds.height/2-shellHeight/2);
		progressBar.setMaximum(maximum);
		shell.open();
		TextToolsApp2.progressWindow = this;
	}
	
	public void restore() {
		shell.setVisible(false);
		shell.setMinimized(true);
		shell.setVisible(true);
		shell.setMinimized(false);
	}
	
	public void setInterval(int interval) {
		// Values of 1 or less are ignored, which keeps the modulo in advance from dividing by
		// zero; once raised, the interval cannot be set back to 1 here.
		if(interval>1) {
			this.updateInterval = interval;
		}
	}
	
	public int getInterval() {
		return this.updateInterval;
	}	
	
	/**
	 * Resets the counters for a new process
	 * @param process Text appended to the window title
	 * @param resetTotal Whether the running total is cleared as well
	 */
	public void reset(String process, boolean resetTotal) {
		shell.setText("TextTools v1.1.0 " + process);
		count = 0;
		step = 0;
		accumulated = 0;
		// Keeping totalCount lets the status line show one total across several processes.
		if(resetTotal) totalCount = 0;
		progressBar.setSelection(0);
		// A positive exitCode becomes the new bar maximum; otherwise the previous maximum stays.
		if(TextToolsApp2.exitCode>0) {
			maximum = TextToolsApp2.exitCode;
			progressBar.setMaximum(maximum);
		}
		messageLabel.setText(" ");
	}
	
	public void setLabel(String label) {
		this.label = label;
		statusLabel.setText(this.label + " " + totalCount);
	}
		
	/**
	 * Builds the layout for the GUI
	 */
	private void createLayout() {

		shell.setLayout(new FillLayout());
		GridLayout layout;
		layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		shell.setLayout(layout);
		Canvas canvas = new Canvas(shell, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		canvas.setLayoutData(gridData);

		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		layout2.marginHeight = 2;
		layout2.marginWidth = 2;
		layout2.horizontalSpacing = 2;
		layout2.verticalSpacing = 2;
		canvas.setLayout(layout2);
		
		progressBar = new ProgressBar(canvas, SWT.SMOOTH);
		gridData = new GridData();
		gridData.heightHint = 16;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		progressBar.setLayoutData(gridData);
		
		messageLabel = new Label(canvas, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		messageLabel.setLayoutData(gridData);

		statusLabel = new Label(canvas, SWT.CENTER|SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// This width hint sets the packed width of the whole window.
		gridData.widthHint=300;
		statusLabel.setLayoutData(gridData);
	}

	public void close() {
		TextToolsApp2.exitCode = 0;
		TextToolsApp2.progressWindow = null;
		shell.dispose();
	}
	
	/**
	 * Update status 
	 * @param status Status to display
	 */
	public void setMessage(String status) {
		messageLabel.setText(status);
		advance();
	}

	/**
	 * Counts one step and refreshes the display every updateInterval steps
	 */
	public void advance() {
		// Handles at most one pending UI event, so the window keeps repainting while the caller's
		// loop holds the UI thread.
		display.readAndDispatch();
		count++;
		step++;
		totalCount++;
		// The bar wraps: reaching maximum resets step to 0 and adds maximum to accumulated, so
		// with maximum 100 the 250th step leaves step at 50 and accumulated at 200.
		if(step == maximum)  {
			step = 0;
			accumulated += maximum;
		}
		// The screen updates only when step is a multiple of updateInterval. With an interval of
		// 10, steps 5 and 105 return here, while step 0 after a wrap does refresh.
		if((step % updateInterval) != 0) return;
		if(TextToolsApp2.exitCode == 0) statusLabel.setText(label + " " + totalCount);
		progressBar.setSelection(step);
	}
}
