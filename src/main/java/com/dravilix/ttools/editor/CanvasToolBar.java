/*
 * Builds one SWT row of toolbar buttons, coordinate labels, a grid toggle and an editable numeric
 * combo above a page canvas, and links it to listeners in both directions. Each button press
 * becomes a ToolEvent with a numeric code, which onEvent hands synchronously to every registered
 * ChangeListener. Going the other way, dispatchEvent takes codes from a PageEditor and updates
 * widget state on the UI thread through syncExec or asyncExec. When the engine's model key is
 * "document", extra items for PDF export, mode switches and page navigation are built first, so
 * they sit leftmost in the row. The toolbar reads and writes the static modified and autoSave
 * flags of TextToolsApp2, and keeps the latest editor in a static field.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.FileSelectDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.model.Document2;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CanvasToolBar implements ToolListener {
	/**
	 * Engine whose model key decides whether the document-only items are built; every
	 * document-only handler casts its model to Document2.
	 */
	private EngineBase document;
	/**
	 * Static, so every toolbar shares the editor taken from the latest dispatched event. Queued
	 * runnables use the editor of the event that queued them.
	 */
	private static PageEditor pageEditor;

	ToolBar toolBar;
	Composite container, rowPanel;
	/**
	 * The document-only items (acrobat, the three check switches, page previous and next) stay
	 * null unless buildDocumentToolbar ran, so code that touches them must either check for null
	 * or run only for "document" models.
	 */
	ToolItem openItem, refreshItem, deleteItem, gridItem,
			pagePrevItem, acrobatItem, showSwitchItem, sysColorItem,
			funcItem, zoomBackItem,
			textRectItem, graphRectItem,
			pageNextItem, zoomAllItem, zoomInItem, zoomOutItem;
	CCombo snapCombo;
	CLabel pageLabel;
	Display display;
	CLabel gridLabel, snapLabel, xLabel, xValue, yLabel,
			yValue;

	/**
	 * Last value parsed from the combo. It starts at 1.0, so the combo first shows "1.0", and it
	 * is written back into the combo whenever the typed text fails to parse.
	 */
	public double scale = 1.0;
	private boolean busy = false;
	/**
	 * Path chosen in the paste dialog. It is set before code 318 is fired, so listeners can read
	 * it through the toolbar passed as the event source.
	 */
	public String pasteSource = null;

	public int counter = 0;
	public int pageIndex = 0;

	/**
	 * Lets the anonymous listeners pass the toolbar itself as the event source; inside those
	 * listeners, this refers to the Listener object.
	 */
	final CanvasToolBar owner = this;

	/**
	 * Raw list of ChangeListener objects. Adding the same listener twice makes it receive each
	 * event twice.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * Children are placed into the 20-column grid in the order they are created, so the order of
	 * the steps below is the order the widgets appear on screen.
	 */
	public CanvasToolBar(Composite parent, EngineBase documentEngine) {
		document = documentEngine;
		display = parent.getDisplay();
		this.container = new Composite(parent, SWT.NONE);
		GridData g = new GridData();
		g.horizontalAlignment = SWT.FILL;
		g.verticalAlignment = SWT.BEGINNING;
		g.grabExcessVerticalSpace = false;
		g.grabExcessHorizontalSpace = true;
		this.container.setLayoutData(g);
		GridLayout layout = new GridLayout();
		layout.numColumns = 20;
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.container.setLayout(layout);
		// Runs before the common items so that the document items take the first grid cells. The
		// null check guards only this branch.
		if (document != null && document.model.getKey().equals("document")) {
			buildDocumentToolbar();

			// The static flag is set to true only for the engine key "cadDocEngine". It then
			// enables or disables the switch and func items, and it affects any other code that
			// reads TextToolsApp2.modified.
			if (document.getKey().equals("cadDocEngine")) {
				TextToolsApp2.modified = true;
			} else
				TextToolsApp2.modified = false;
			showSwitchItem.setEnabled(TextToolsApp2.modified);

			funcItem.setEnabled(TextToolsApp2.modified);
			// The check state of this item mirrors the static autoSave flag, which its own handler
			// writes back.
			sysColorItem.setSelection(TextToolsApp2.autoSave);

			Document2 doc = (Document2)document.model;
			// PDF export needs the modified flag and a non-empty pdfSuffix. pdfSuffix must not be null
			// here.
			acrobatItem.setEnabled(TextToolsApp2.modified && doc.pdfSuffix.length() > 0);
			// The check state mirrors doc.expanded, and the func handler writes doc.expanded back
			// from it.
			funcItem.setSelection(doc.expanded);
		}

		// This local variable hides the toolBar field, which the constructor never assigns.
		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0 = new GridData();
		g0.horizontalAlignment = SWT.BEGINNING;
		g0.verticalAlignment = SWT.BEGINNING;
		g0.grabExcessVerticalSpace = false;
		g0.grabExcessHorizontalSpace = false;
		toolBar.setLayoutData(g0);

		this.openItem = new ToolItem(toolBar, SWT.NONE);
		this.openItem.setImage(TextToolsApp2.iconCache.getImage("open"));
		this.openItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A modal dialog filtered by the model key. Its result, or null when nothing is
				// chosen, goes into pasteSource, and code 318 is sent only when the result is not
				// null.
				FileSelectDialog dia = new FileSelectDialog(CanvasToolBar.this.container.getShell(), "Вставить", null);
				dia.setDocumentTypeCad(CanvasToolBar.this.document.model.getKey());
				pasteSource = dia.showModal();
				if (pasteSource != null) {
					CanvasToolBar.this.onEvent(new ToolEvent(owner, 318));
				}
			}
		});

		this.textRectItem = new ToolItem(toolBar, SWT.NONE);
		this.textRectItem.setImage(TextToolsApp2.iconCache.getImage("textRect"));
		this.textRectItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 310));
			}
		});

		this.graphRectItem = new ToolItem(toolBar, SWT.NONE);
		this.graphRectItem.setImage(TextToolsApp2.iconCache.getImage("graphRect"));
		this.graphRectItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 311));
			}
		});

		this.deleteItem = new ToolItem(toolBar, SWT.PUSH);
		this.deleteItem.setImage(TextToolsApp2.iconCache.getImage("del"));
		// Starts disabled. Only dispatchEvent codes 319 and 320 change its state.
		this.deleteItem.setEnabled(false);
		this.deleteItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 317));
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolBar toolBar1 = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0a = new GridData();
		g0a.horizontalAlignment = SWT.BEGINNING;
		g0a.verticalAlignment = SWT.BEGINNING;
		g0a.grabExcessVerticalSpace = false;
		g0a.grabExcessHorizontalSpace = false;
		toolBar1.setLayoutData(g0a);

		this.refreshItem = new ToolItem(toolBar1, SWT.NONE);
		this.refreshItem.setImage(TextToolsApp2.iconCache.getImage("refresh"));
		this.refreshItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The source passed here is the anonymous Listener, not the toolbar. Listeners get
				// that object as the source for codes 301 to 305, 313 and 314.
				CanvasToolBar.this.onEvent(new ToolEvent(this, 301));
			}
		});

		new ToolItem(toolBar1, SWT.SEPARATOR);

		this.zoomInItem = new ToolItem(toolBar1, SWT.NONE);
		this.zoomInItem.setImage(TextToolsApp2.iconCache.getImage("zoomIn"));
		this.zoomInItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(this, 303));
			}
		});

		this.zoomOutItem = new ToolItem(toolBar1, SWT.NONE);
		this.zoomOutItem.setImage(TextToolsApp2.iconCache.getImage("zoomOut"));
		this.zoomOutItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(this, 304));
			}
		});

		this.zoomAllItem = new ToolItem(toolBar1, SWT.NONE);
		this.zoomAllItem.setImage(TextToolsApp2.iconCache.getImage("zoomAll"));
		this.zoomAllItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(this, 302));
			}
		});

		this.zoomBackItem = new ToolItem(toolBar1, SWT.NONE);
		this.zoomBackItem.setImage(TextToolsApp2.iconCache.getImage("zoomBack"));
		this.zoomBackItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(this, 305));
			}
		});
		// Enabled by code 306 and disabled by code 307 in dispatchEvent.
		this.zoomBackItem.setEnabled(false);

		new ToolItem(toolBar1, SWT.SEPARATOR);

		// "X=" and "Y=" are only initial texts; code 312 replaces all four label texts with the
		// editor's labelsX and labelsY pairs.
		this.xLabel = new CLabel(container, SWT.RIGHT);
		this.xLabel.setText("X=");
		GridData g2 = new GridData();
		g2.widthHint = 30;
		g2.horizontalAlignment = SWT.BEGINNING;
		g2.verticalAlignment = GridData.CENTER;
		g2.grabExcessVerticalSpace = false;
		g2.grabExcessHorizontalSpace = false;
		this.xLabel.setLayoutData(g2);

		this.xValue = new CLabel(container, SWT.SHADOW_IN);
		GridData g2a = new GridData();
		g2a.widthHint = 60;
		g2a.horizontalAlignment = SWT.BEGINNING;
		g2a.verticalAlignment = GridData.CENTER;
		g2a.grabExcessVerticalSpace = false;
		g2a.grabExcessHorizontalSpace = false;
		this.xValue.setLayoutData(g2a);

		this.yLabel = new CLabel(container, SWT.RIGHT);
		this.yLabel.setText("Y=");
		GridData g3 = new GridData();
		g3.widthHint = 30;
		g3.horizontalAlignment = SWT.BEGINNING;
		g3.verticalAlignment = GridData.CENTER;
		g3.grabExcessVerticalSpace = false;
		g3.grabExcessHorizontalSpace = false;
		this.yLabel.setLayoutData(g3);

		this.yValue = new CLabel(container, SWT.SHADOW_IN);
		GridData g2b = new GridData();
		g2b.widthHint = 60;
		g2b.horizontalAlignment = SWT.BEGINNING;
		g2b.verticalAlignment = GridData.CENTER;
		g2b.grabExcessVerticalSpace = false;
		g2b.grabExcessHorizontalSpace = false;
		this.yValue.setLayoutData(g2b);

		// An empty label that takes up one grid cell as a gap.
		new CLabel(container, SWT.NONE);

		GridData g3a = new GridData();
		g3a.widthHint = 4;
		TextToolsApp2.addColumnSpacer(container, 1, 1);

		ToolBar toolBar2 = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0b = new GridData();
		g0b.horizontalAlignment = SWT.BEGINNING;
		g0b.verticalAlignment = SWT.BEGINNING;
		g0b.grabExcessVerticalSpace = false;
		g0b.grabExcessHorizontalSpace = false;
		toolBar2.setLayoutData(g0b);

		// Checking the item fires 313. Unchecking fires 314 and resets the level label to "-/-" at
		// once, because code 316 only ever writes a level and never clears it.
		this.gridItem = new ToolItem(toolBar2, SWT.CHECK);
		this.gridItem.setToolTipText("Сетка Вкл/Выкл");
		this.gridItem.setImage(TextToolsApp2.iconCache.getImage("grid"));
		this.gridItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (CanvasToolBar.this.gridItem.getSelection()) {
					CanvasToolBar.this.onEvent(new ToolEvent(this, 313));
				} else {
					CanvasToolBar.this.onEvent(new ToolEvent(this, 314));
					CanvasToolBar.this.gridLabel.setText("-/-");
				}
			}
		});
		this.gridLabel = new CLabel(container, SWT.CENTER | SWT.SHADOW_IN);
		this.gridLabel.setToolTipText("Сетка факт.");
		this.gridLabel.setText("-/-");
		GridData g4 = new GridData();
		g4.widthHint = 36;
		g4.horizontalAlignment = SWT.BEGINNING;
		g4.verticalAlignment = GridData.CENTER;
		g4.grabExcessVerticalSpace = false;
		g4.grabExcessHorizontalSpace = false;
		this.gridLabel.setLayoutData(g4);

		this.snapLabel = new CLabel(container, SWT.NONE);
		this.snapLabel.setToolTipText("Прнивязка");
		this.snapLabel.setImage(TextToolsApp2.iconCache.getImage("snap"));

		this.snapCombo = new CCombo(container, SWT.BORDER);
		this.snapCombo.setToolTipText("Прнивязка");
		this.snapCombo.setBackground(TextToolsApp2.editBackground);
		GridData g5 = new GridData();
		g5.widthHint = 36;
		g5.horizontalAlignment = SWT.BEGINNING;
		g5.verticalAlignment = GridData.CENTER;
		g5.grabExcessVerticalSpace = false;
		g5.grabExcessHorizontalSpace = false;
		this.snapCombo.setLayoutData(g5);

		// fill with the stored values
		for (int i = 0; i < TextToolsApp2.recentFiles.size(); i++) {
			String name = (String)TextToolsApp2.recentFiles.get(i);
			snapCombo.add(name);
		}
		snapCombo.setText("" + scale);

		// Parses the combo text into scale and fires 315 with a Double as the event source, not
		// the toolbar. For example, choosing "2.5" sets scale to 2.5 and sends Double 2.5. Text
		// that cannot be parsed, such as "abc", is removed from the list and the text goes back to
		// the previous scale.
		this.snapCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.snapCombo.clearSelection();
				String s = CanvasToolBar.this.snapCombo.getText();
				try {
					double d = Double.parseDouble(s);
					CanvasToolBar.this.scale = d;
					Double dd = new Double(CanvasToolBar.this.scale);
					CanvasToolBar.this.onEvent(new ToolEvent(dd, 315));
				} catch	(Exception e) {
					CanvasToolBar.this.snapCombo.remove(s);
					CanvasToolBar.this.snapCombo.setText("" + scale);
				}
			}

		});

		// Catch pressing ENTER key by user
		this.snapCombo.addKeyListener(new KeyListener() {
			// Does the same parse on Enter. On failure it only restores the previous scale text
			// and removes nothing from the list.
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					CanvasToolBar.this.snapCombo.clearSelection();
					String s = CanvasToolBar.this.snapCombo.getText();
					try {
						double d = Double.parseDouble(s);
						CanvasToolBar.this.scale = d;
						Double dd = new Double(CanvasToolBar.this.scale);
						CanvasToolBar.this.onEvent(new ToolEvent(dd, 315));
					} catch	(Exception ex) {
						CanvasToolBar.this.snapCombo.setText("" + scale);
					}
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		new CLabel(container, SWT.NONE);
		TextToolsApp2.addColumnSpacer(container, 1, 1);

		// one-pixel filler taking the remaining width
		Composite rowPanel = new Composite(container, SWT.NONE);
		GridData gx = new GridData();
		gx.heightHint = 1;
		gx.horizontalAlignment = SWT.FILL;
		gx.verticalAlignment = SWT.BEGINNING;
		gx.grabExcessVerticalSpace = false;
		gx.grabExcessHorizontalSpace = true;
		rowPanel.setLayoutData(gx);

		finishLayout();
	}

	/**
	 * Called only from the constructor, before any common item is created, which keeps these items
	 * in the first grid columns.
	 */
	private void buildDocumentToolbar() {
		ToolBar toolBar0 = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0b = new GridData();
		g0b.horizontalAlignment = SWT.BEGINNING;
		g0b.verticalAlignment = GridData.CENTER;
		g0b.grabExcessVerticalSpace = false;
		g0b.grabExcessHorizontalSpace = false;
		toolBar0.setLayoutData(g0b);

		this.acrobatItem = new ToolItem(toolBar0, SWT.NONE);
		this.acrobatItem.setImage(TextToolsApp2.iconCache.getImage("acrobat"));
		this.acrobatItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Exports from this toolbar's engine, then refreshes the global cadDocument.
				new PdfExporter(CanvasToolBar.this.document).export();
				TextToolsApp2.cadDocument.refresh();
			}
		});

		this.showSwitchItem = new ToolItem(toolBar0, SWT.CHECK);
		this.showSwitchItem.setImage(TextToolsApp2.iconCache.getImage("switchShow"));
		this.showSwitchItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Checking the switch clears the static modified flag, and unchecking sets it. The
				// acrobat and func enablement are then worked out again from the new value, the
				// engine log is cleared, and 331 is fired.
				TextToolsApp2.modified = !CanvasToolBar.this.showSwitchItem.getSelection();

				Document2 doc = (Document2)CanvasToolBar.this.document.model;
				CanvasToolBar.this.acrobatItem.setEnabled(TextToolsApp2.modified && doc.pdfSuffix.length() > 0);
				CanvasToolBar.this.funcItem.setEnabled(TextToolsApp2.modified);
				CanvasToolBar.this.document.clearLog();
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 331));
			}
		});
		this.sysColorItem = new ToolItem(toolBar0, SWT.CHECK);
		this.sysColorItem.setImage(TextToolsApp2.iconCache.getImage("switchSysCol"));
		this.sysColorItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Copies the check state into the static autoSave flag before clearing the log and
				// firing 332.
				TextToolsApp2.autoSave = CanvasToolBar.this.sysColorItem.getSelection();
				CanvasToolBar.this.document.clearLog();
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 332));
			}
		});
		this.funcItem = new ToolItem(toolBar0, SWT.CHECK);
		this.funcItem.setImage(TextToolsApp2.iconCache.getImage("func"));
		this.funcItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Document2 doc = (Document2)CanvasToolBar.this.document.model;
				doc.expanded = CanvasToolBar.this.funcItem.getSelection();
				// Checking and unchecking both redraw and trigger code 333.
				CanvasToolBar.this.document.clearLog();
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 333));
			}
		});
		new ToolItem(toolBar0, SWT.SEPARATOR);

		ToolBar toolBar1 = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0a = new GridData();
		g0a.horizontalAlignment = SWT.BEGINNING;
		g0a.verticalAlignment = GridData.CENTER;
		g0a.grabExcessVerticalSpace = false;
		g0a.grabExcessHorizontalSpace = false;
		toolBar1.setLayoutData(g0a);

		this.pagePrevItem = new ToolItem(toolBar1, SWT.NONE);
		this.pagePrevItem.setImage(TextToolsApp2.iconCache.getImage("pagePrev"));
		this.pagePrevItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 323));
			}
		});

		this.pageLabel = new CLabel(container, SWT.CENTER | SWT.SHADOW_IN);
		// The label width is the measured x extent of a sample string, so page labels of about
		// that length fit without changing the row layout.
		Point pt = TextToolsApp2.measureText("99 (Лист9 [9])");
		GridData g6 = new GridData();
		g6.widthHint = pt.x;
		g6.horizontalAlignment = SWT.BEGINNING;
		g6.verticalAlignment = GridData.CENTER;
		g6.grabExcessVerticalSpace = false;
		g6.grabExcessHorizontalSpace = false;
		this.pageLabel.setLayoutData(g6);

		ToolBar toolBar2 = new ToolBar(container, SWT.FLAT | SWT.HORIZONTAL);
		GridData g0c = new GridData();
		g0c.horizontalAlignment = SWT.BEGINNING;
		g0c.verticalAlignment = GridData.CENTER;
		g0c.grabExcessVerticalSpace = false;
		g0c.grabExcessHorizontalSpace = false;
		toolBar2.setLayoutData(g0c);

		this.pageNextItem = new ToolItem(toolBar2, SWT.NONE);
		this.pageNextItem.setImage(TextToolsApp2.iconCache.getImage("pageNext"));
		this.pageNextItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CanvasToolBar.this.onEvent(new ToolEvent(owner, 322));
			}
		});
		new ToolItem(toolBar2, SWT.SEPARATOR);
	}

	private void finishLayout() {
	}

	/**
	 * Recomputes PDF export enablement from the static modified flag and pdfSuffix for callers
	 * that change either one. It does nothing on toolbars built without document items or after
	 * the item is disposed.
	 */
	public void updateAcrobatState() {
		if (acrobatItem == null || acrobatItem.isDisposed())
			return;
		Document2 doc = (Document2)document.model;
		acrobatItem.setEnabled(TextToolsApp2.modified && doc.pdfSuffix.length() > 0);
	}

	/**
	 * The event source must be a PageEditor, or the cast throws before any code is handled. It is
	 * stored in the static field for every event, handled or not. Enable and disable codes use
	 * syncExec, which blocks the caller until the UI thread has run them. Label updates use
	 * asyncExec and read the editor taken from their own event.
	 */
	public void dispatchEvent(ToolEvent e) {
		// Codes other than 306, 307, 312, 316, 319, 320, 321 and 324 do nothing past this point,
		// but the editor is still stored.
		final PageEditor editor = (PageEditor)e.getSource();
		pageEditor = editor;

		switch (e.getCode()) {
		case 306:
			display.syncExec(new Runnable() {
				public void run() {
					CanvasToolBar.this.zoomBackItem.setEnabled(true);
				}
			});
			break;

		case 307:
			display.syncExec(new Runnable() {
				public void run() {
					CanvasToolBar.this.zoomBackItem.setEnabled(false);
				}
			});
			break;

		case 312:
			display.asyncExec(new Runnable() {
				public void run() {
					// An asyncExec runnable runs later, possibly after the toolbar is disposed, so
					// it returns early rather than touching dead widgets.
					if (CanvasToolBar.this.container.isDisposed()) {
						return;
					}
					CanvasToolBar.this.xLabel.setText(
							editor.labelsX[0]);
					CanvasToolBar.this.xValue.setText(
							editor.labelsX[1]);
					CanvasToolBar.this.yLabel.setText(
							editor.labelsY[0]);
					CanvasToolBar.this.yValue.setText(
							editor.labelsY[1]);
				}
			});
			break;

		case 316:
			display.asyncExec(new Runnable() {
				public void run() {
					// Only the grid label is checked for disposal, because it is the only widget
					// this runnable writes.
					if (CanvasToolBar.this.gridLabel.isDisposed()) {
						return;
					}
					CanvasToolBar.this.gridLabel.setText(editor.gridLevel + "");
				}
			});
			break;

		case 319:
			display.syncExec(new Runnable() {
				public void run() {
					CanvasToolBar.this.deleteItem.setEnabled(true);
				}
			});
			break;

		case 320:
			display.syncExec(new Runnable() {
				public void run() {
					CanvasToolBar.this.deleteItem.setEnabled(false);
				}
			});
			break;

		case 321:
			display.syncExec(new Runnable() {
				public void run() {
				    // Opens a text dialog for the editor's selected item on the UI thread, with
				    // the caller blocked until it finishes.
				    CellTextDialog dia = new CellTextDialog(
							    CanvasToolBar.this.container,
				    	    	editor.page,
						        editor.selectedItem,
						        editor.screenBounds);
				    // Registered before saveText so that change events raised during the save are
				    // already passed on through onEvent to this toolbar's listeners.
				    dia.addChangeListener(new ChangeListener() {
						public void changed(ToolEvent e) {
							CanvasToolBar.this.onEvent(e);
						}
				    });
				    dia.saveText();
				}
			});
			break;

		case 324:
			display.syncExec(new Runnable() {
				public void run() {
					// Only document toolbars have a page label, so this guard keeps other toolbars
					// from writing to a null field. A RuntimeException from getPageLabel leaves
					// the previous text in place.
					if (CanvasToolBar.this.document.model.getKey().equals("document")) {
						try {
							CanvasToolBar.this.pageLabel.setText(editor.getPageLabel());
						} catch (RuntimeException r) {
							// ignored
						}
					}
				}
			});
			break;
		}
	}

	// Observable listener subscription
	public void addChangeListener(ChangeListener listener) {
		// There is no duplicate check; each registration gets its own call per event.
		listeners.add(listener);
	}

	// Observable listener unsubscription
	public void removeChangeListener(ChangeListener listener) {
		// ArrayList.remove drops only the first occurrence that is equal, so a listener added
		// twice stays registered once.
		listeners.remove(listener);
	}

	public void removeAllChangeListeners() {
		// Swaps in a new list instead of clearing the old one, so an onEvent loop already running
		// keeps iterating the old list without a ConcurrentModificationException.
		listeners = new ArrayList();
	}

	// Observable event forwarding from handler to listener(s)
	public void onEvent(ToolEvent e) {
		// fire an event
		Iterator iter = listeners.iterator();
		// Calls listeners in registration order on the caller's thread. An exception from one
		// listener stops the rest, and adding or removing listeners from inside changed makes the
		// iterator throw ConcurrentModificationException on its next step.
		while (iter.hasNext()) {
			ChangeListener listener = (ChangeListener)iter.next();
			// pass event to each listener
			listener.changed(e);
		}
	}
}
