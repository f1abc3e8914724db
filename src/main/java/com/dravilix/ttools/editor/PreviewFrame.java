/*
 * Shows a preview window in an SWT shell that holds a CanvasToolBar above a PageEditor embedded
 * through SWT_AWT. setDocument rebuilds this view for a new engine, and the toolbar and canvas
 * forward events to each other through change listeners. handleEvent reacts to numeric event codes
 * by switching document, retitling, hiding, showing or disposing the shell. show runs the event
 * loop until the shell is disposed, and closing the shell stores its visibility and bounds in
 * TextUtil and notifies this frame's listeners with event 327.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.EngineBase;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PreviewFrame implements ToolListener {
	private Shell shell;
	String engineName;
	String docName;
	Composite viewHolder;
	Composite awtHost;
	PageEditor canvas;
	EngineBase currentDoc;
	CanvasToolBar editor;
	Rectangle bounds;

	private ArrayList listeners = new ArrayList();

	public PreviewFrame() {
		// Bounds are restored from TextUtil.previewBounds and saved back on close, so the next frame
		// reopens in the same place.
		shell = new Shell(SWT.CLOSE | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		viewHolder = new Composite(shell, SWT.NONE);
		bounds = TextUtil.previewBounds;
		shell.setBounds(bounds);
		shell.addShellListener(new ShellListener() {

			public void shellClosed(ShellEvent theEvent) {
				TextUtil.previewVisible = false;
				TextUtil.previewBounds = shell.getBounds();
				TextUtil.previewFrame = null;
				// The event's source is the shell listener, not the frame.
				onEvent(new ToolEvent(this, 327));
			}

			public void shellIconified(ShellEvent theEvent) {

			}

			public void shellDeiconified(ShellEvent theEvent) {

			}

			public void shellActivated(ShellEvent theEvent) {

			}

			public void shellDeactivated(ShellEvent theEvent) {

			}
		});
	}

	public void close() {
		shell.dispose();
	}

	/**
	 * Runs its own SWT event loop and blocks until the shell is disposed, for example by event 14.
	 * The shell is shown only when TextUtil.previewVisible is set.
	 */
	public void show(EngineBase doc) {
		if (doc != null)
			setDocument(doc);
		Display display = shell.getDisplay();
		shell.setVisible(TextUtil.previewVisible);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void setDocument(EngineBase newDoc) {
		GridLayout gr;
		GridData gd2;
		// The view is rebuilt unless the same engine is already shown, in which case only the
		// title is refreshed.
		if (newDoc == null || currentDoc == null || !newDoc.equals(currentDoc)) {
			currentDoc = newDoc;
			shell.setEnabled(true);
			shell.setMinimized(false);
			// Disposing the holder also disposes the previous toolbar and the embedded canvas
			// host.
			viewHolder.dispose();

			viewHolder = new Composite(shell, SWT.NONE);
			// Kept hidden while it is built; it is packed, sized to the shell's client area and
			// shown at the end.
			viewHolder.setVisible(false);

			gr = new GridLayout();
			gr.numColumns = 1;
			gr.marginHeight = 0;
			gr.marginWidth = 0;
			gr.horizontalSpacing = 0;
			gr.verticalSpacing = 0;
			viewHolder.setLayout(gr);

			editor = new CanvasToolBar(viewHolder, currentDoc);
			// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED.
			awtHost = new Composite(viewHolder, SWT.EMBEDDED | SWT.BORDER);
			gd2 = new GridData();
			gd2.horizontalAlignment = SWT.FILL;
			gd2.verticalAlignment = SWT.FILL;
			gd2.grabExcessVerticalSpace = true;
			gd2.grabExcessHorizontalSpace = true;
			awtHost.setLayoutData(gd2);
			Frame frame = SWT_AWT.new_Frame(awtHost);
			canvas = new PageEditor(currentDoc);
			canvas.setBackground(TextUtil.backgroundColor);
			canvas.setForeground(TextUtil.selectionColor);
			frame.add(canvas);
			// Toolbar events go to the canvas and canvas events back to the toolbar.
			editor.addChangeListener(new ChangeListener() {

				@Override
				public void changed(ToolEvent m1) {
					canvas.handleEvent(m1);
				}

			});
			canvas.addChangeListener(new ChangeListener() {

				@Override
				public void changed(ToolEvent m1) {
					editor.dispatchEvent(m1);
				}

			});
			updateTitle();
			// The icon follows the model key; any other key keeps the shell's previous icon.
			String ns = currentDoc.model.getKey();
			if (ns.equals("block"))
				shell.setImage(TextToolsApp2.iconCache.getImage("block"));
			else if (ns.equals("document"))
				shell.setImage(TextToolsApp2.iconCache.getImage("document"));
			else if (ns.equals("format"))
				shell.setImage(TextToolsApp2.iconCache.getImage("format"));
			viewHolder.pack();
			viewHolder.setBounds(shell.getClientArea());
			viewHolder.setVisible(true);
		} else {
			updateTitle();
		}
	}

	/**
	 * Title is "type (engine)"; for a cadDocEngine the engine part is the cad type up to the first
	 * IdGenerator.separator. For other keys engineName keeps its previous value.
	 */
	private void updateTitle() {
		String newTitle;
		docName = currentDoc.model.getType();
		if (currentDoc.getKey().endsWith("tmplEngine")) {
			engineName = currentDoc.model.fileName;
		} else if (currentDoc.getKey().endsWith("cadDocEngine")) {
			engineName = TextToolsApp2.cadEngine.getOwner().cad.getType();
			engineName = engineName.substring(0, engineName.indexOf(IdGenerator.separator));
		}
		newTitle = docName + " (" + engineName + ")";
		shell.setText(newTitle);
	}

	public void handleEvent(ToolEvent m1) {
		switch(m1.getCode()){
		case 328:
			setDocument((EngineBase) m1.getSource());
			break;
		case 329:
			// Repeats the title logic of updateTitle for the current document.
			docName = currentDoc.model.getType();
			if (currentDoc.getKey().endsWith("tmplEngine")) {
				engineName = currentDoc.model.fileName;
			} else if (currentDoc.getKey().endsWith("cadDocEngine")) {
				engineName = TextToolsApp2.cadEngine.getOwner().cad.getType();
				engineName = engineName.substring(0, engineName.indexOf(IdGenerator.separator));
			}
			String newTitle = docName + " (" + engineName + ")";
			shell.setText(newTitle);
			break;
		case 14:
			shell.dispose();
			break;
		case 325:
			// 325 applies the stored visibility flag, while 326 always hides.
			shell.setVisible(TextUtil.previewVisible);
			break;
		case 326:
			shell.setVisible(false);
			break;
		case 335:
			if (editor != null)
				editor.updateAcrobatState();
			break;
		}
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Replaces this frame's list and clears the listeners of both the canvas and the toolbar.
	 */
	public void removeAllChangeListeners(){
		listeners = new ArrayList();
		canvas.removeAllChangeListeners();
		editor.removeAllChangeListeners();
	}

	/**
	 * Notifies listeners in the order they were added.
	 */
	public void onEvent(ToolEvent m1) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext())
			((ChangeListener) iter.next()).changed(m1);
	}
}
