/*
 * Builds a flat toolbar with add, delete and reset buttons and a title label inside a ten-column
 * grid canvas. Each press becomes a ToolEvent carrying FLAG_ADD, FLAG_DELETE or FLAG_RESET, and
 * onEvent forwards it to every registered ChangeListener. setButtonsEnabled takes the same bitmask
 * that ParamTableModel.getFlags returns.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolbarPanel implements ToolListener {
	Canvas mainCanvas;
	Canvas labelCanvas;
	ToolItem addItem;
	ToolItem deleteItem;
	ToolItem resetItem;
	ToolItem separatorItem;
	
	/**
	 * Each flag is a separate bit, so they combine with OR; for example 5 means add and reset.
	 */
	public static final int FLAG_ADD = 1;
	public static final int FLAG_DELETE = 2;
	public static final int FLAG_RESET = 4;
	
	public static final int FLAG_16 = 16;
	public static final int FLAG_32 = 32;
	public static final int FLAG_64 = 64;
	public static final int FLAG_128 = 128;
	
	/**
	 * Lets the anonymous button listeners pass the panel itself as the event source.
	 */
	ToolbarPanel owner = this;
	private ArrayList listeners = new ArrayList();

	public ToolbarPanel(Composite parent, String title, int flags) {
		// The canvas fills the available width but takes no extra height, with zero margins and
		// spacing.
		mainCanvas = new Canvas(parent, SWT.NONE);
		GridData data1 = new GridData();
		data1.horizontalAlignment = GridData.FILL;
		data1.verticalAlignment = GridData.BEGINNING;
		data1.grabExcessVerticalSpace = false;
		data1.grabExcessHorizontalSpace = true;
		mainCanvas.setLayoutData(data1);
		GridLayout gl = new GridLayout();
		gl.numColumns = 10;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		mainCanvas.setLayout(gl);

		// Created before the label so the toolbar occupies the first grid cell and the title
		// follows it.
		ToolBar toolBar = new ToolBar(mainCanvas, SWT.FLAT | SWT.HORIZONTAL);
		GridData data2 = new GridData();
		data2.horizontalAlignment = GridData.FILL;
		data2.verticalAlignment = GridData.BEGINNING;
		data2.grabExcessVerticalSpace = false;
		data2.grabExcessHorizontalSpace = false;
		toolBar.setLayoutData(data2);

		CLabel label = new CLabel(mainCanvas, SWT.NONE);
		label.setText(title);
		
		addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(TextToolsApp2.iconCache.getImage("addParam"));
		addItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				onEvent(new ToolEvent(owner, FLAG_ADD));
			}
		});	

		deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(TextToolsApp2.iconCache.getImage("del"));
		deleteItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				onEvent(new ToolEvent(owner, FLAG_DELETE));
			}
		});	

		resetItem = new ToolItem(toolBar, SWT.PUSH);
		resetItem.setImage(TextToolsApp2.iconCache.getImage("resetParam"));
		resetItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				onEvent(new ToolEvent(owner, FLAG_RESET));
			}
		});	

		new ToolItem(toolBar, SWT.SEPARATOR);
		// Must run after the three items exist, since setButtonsEnabled touches each of them.
		setButtonsEnabled(flags);
	}

	/**
	 * Disables all three buttons, then enables those whose bit is set; flags 4 enables only reset,
	 * and bits from 16 upward have no effect here.
	 */
	public void setButtonsEnabled(int flags) {
		addItem.setEnabled(false);
		deleteItem.setEnabled(false);
		resetItem.setEnabled(false);
		if ((flags & FLAG_ADD) > 0) addItem.setEnabled(true);
		if ((flags & FLAG_DELETE) > 0) deleteItem.setEnabled(true);	
		if ((flags & FLAG_RESET) > 0) resetItem.setEnabled(true);	
	}
	
	
	/* (non-Javadoc)
	 * @see com.dravilix.ttools.ToolListener#addChangeListener(com.dravilix.ttools.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	public void removeAllChangeListeners() { 
		// Assigns a new list, so a dispatch already looping over the old one completes unchanged.
		listeners = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.dravilix.ttools.ToolListener#onEvent(com.dravilix.ttools.ToolEvent)
	 */
	public void onEvent(ToolEvent event) {
		for (Object listener : listeners) {
			((ChangeListener)listener).changed(event);
		}
	}
	
}
