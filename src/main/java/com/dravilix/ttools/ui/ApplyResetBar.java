/*
 * Builds a flat toolbar with two image push buttons, centered in a new borderless canvas on the
 * given parent. Their clicks become ToolEvents with codes 10 and 11, sent to every registered
 * ChangeListener in the order the listeners were added. finish tears down the parent's contents
 * and forgets all listeners.
 */
package com.dravilix.ttools.ui;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.Finishable;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ApplyResetBar implements ToolListener, Finishable{

	/**
	 * This is the parent passed in, not a container of this bar's own, so finish disposes
	 * everything the parent holds, including controls created by other code.
	 */
	Composite composite;
	ToolItem applyItem;
    ToolItem resetItem;   
    
    //listeners
    private ArrayList listeners = new ArrayList();
 	
	public ApplyResetBar( Composite parent ){
    	
		composite=parent;

		Canvas canvas = new Canvas(parent, SWT.NONE);		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing =0;
		canvas.setLayout(gridLayout);

		ToolBar toolBar = new ToolBar(canvas,SWT.FLAT | SWT.HORIZONTAL);
		GridData gd1 = new GridData(); gd1.horizontalAlignment = GridData.CENTER;
		gd1.verticalAlignment = GridData.BEGINNING;
		gd1.grabExcessVerticalSpace = false;
		gd1.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gd1);
		
		applyItem = new ToolItem(toolBar, SWT.PUSH );
		applyItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
				 // Inside handleEvent, this refers to the anonymous Listener, so that Listener is
				 // the event source and listeners tell the two buttons apart only by code.
				 applyItem.addListener(SWT.Selection, new Listener() {
					 public void handleEvent(Event event) {
						 onEvent(new ToolEvent(this,10));
					}
				});
		new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
		resetItem = new ToolItem(toolBar, SWT.PUSH );
		resetItem.setImage(TextToolsApp2.iconCache.getImage("reset"));
				 resetItem.addListener(SWT.Selection, new Listener() {
				 public void handleEvent(Event event) {
					 onEvent(new ToolEvent(this,11));
				}
			});
		
		
		
		}
	
	
	void setEditable( boolean editable )
    {
	    
    }

	void setReadOnly( boolean readonly )
    {
	    
    }


	public void finish()
    {
    // getChildren returns an array copy, so disposing children while looping over it skips none of
    // them.
    Control[] children = composite.getChildren();
    for( int i = 0; i < children.length; i++ )
                  children[i].dispose();
    removeAllChangeListeners();
    }

   public void addChangeListener( ChangeListener l )
   {
     listeners.add( l );
   }
   
   public void removeChangeListener( ChangeListener l )
   {
     listeners.remove( l );
   }

   public void removeAllChangeListeners()
   {
      listeners = new ArrayList();
   }

   /**
    * Calls each listener synchronously on the caller's thread. A listener that adds or removes one
    * through this bar during the loop makes the iterator throw ConcurrentModificationException.
    */
   public void onEvent( ToolEvent e )
   {
      Iterator it = listeners.iterator();
      while( it.hasNext() ){
         ChangeListener l = ( ChangeListener )it.next();
         l.changed( e );
   }
 }
}
