/*
 * Builds the main toolbar inside a new composite that spans the parent's width. It holds a
 * drop-down new-file item whose arrow opens a popup menu, save, save-as and open items, and a
 * check item tied to TextUtil.previewVisible. Each click becomes a ToolEvent with this toolbar as
 * source, sent in order to every registered ChangeListener: the menu items give 1 to 3, open gives
 * 4, save 6, save-as 7, and the check item 325 or 326. onStateChange works the other way, taking
 * codes from elsewhere and enabling or disabling save, save-as and the check item by code and by
 * the key of the event source.
 */
package com.dravilix.ttools.ui;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.editor.TextUtil;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.TemplateEngine;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MainToolBar implements ToolListener
{
	Display display;
    Composite composite;
    ToolItem newFileItem;
    ToolItem graphItem;
    ToolItem saveItem;
    ToolItem saveAsItem;
    ToolBar toolBar;
    Menu menu;
    MenuItem documentItem;
    MenuItem formatItem;
    MenuItem blockItem;
    
    /**
     * The anonymous listeners below use self as the event source because this inside them would be
     * the Listener, so receivers get the toolbar itself.
     */
    MainToolBar self=this;
    //listeners
    private ArrayList listeners = new ArrayList();
    
    
    public MainToolBar( Composite parent )
    {
    	display = parent.getDisplay();
        
    	composite = new Composite(parent, SWT.NONE);
        GridData gridData93 = new GridData();
        gridData93.horizontalAlignment = GridData.FILL;
        gridData93.verticalAlignment = GridData.BEGINNING;
        gridData93.grabExcessVerticalSpace = false;
        gridData93.grabExcessHorizontalSpace = true;
        composite.setLayoutData(gridData93);
        GridLayout gridLayout51 = new GridLayout();
        gridLayout51.numColumns = 20;
        gridLayout51.marginHeight = 2;
        gridLayout51.marginWidth = 2;
        gridLayout51.horizontalSpacing = 0;
        gridLayout51.verticalSpacing =0;
        
        composite.setLayout(gridLayout51);
        
        toolBar = new ToolBar(composite,SWT.FLAT | SWT.HORIZONTAL);
        toolBar.redraw();
        GridData gd1 = new GridData(); gd1.horizontalAlignment = GridData.BEGINNING;
        gd1.verticalAlignment = GridData.BEGINNING;
        gd1.grabExcessVerticalSpace = false;
        gd1.grabExcessHorizontalSpace = false;
        toolBar.setLayoutData(gd1);
        
        newFileItem = new ToolItem(toolBar, SWT.DROP_DOWN );
        newFileItem.setImage(TextToolsApp2.iconCache.getImage("newFile"));
        newFileItem.addListener(SWT.Selection, new Listener() 
        		{
        			public void handleEvent( Event event ) 
        			{
        			// Only a click on the arrow opens the popup; a click on the item's main part
        			// sends no event. The menu is placed just below the item: bounds at x 40, y 0,
        			// height 24 give the toolbar point (40, 24), which toDisplay turns into the
        			// screen coordinates that setLocation expects.
        			if( event.detail == SWT.ARROW )
        				{
        				Rectangle rect = newFileItem.getBounds();
        				Point pt = new Point( rect.x, rect.y + rect.height );
        				pt = toolBar.toDisplay(pt );
        				menu.setLocation(pt.x, pt.y );
        				menu.setVisible(true);
        				}
        			}
        		}
        );
        
        new ToolItem(toolBar, SWT.SEPARATOR);
        saveItem = new ToolItem(toolBar, SWT.PUSH);
        saveItem.setImage(TextToolsApp2.iconCache.getImage("save20"));
        saveItem.addListener(SWT.Selection, new Listener() 
        {
        	public void handleEvent(Event event) 
        	{
        		onEvent(new ToolEvent(self,6));
        	}
        });

        // Save and save-as stay disabled until a code 17 event arrives with a source that allows
        // them.
        saveItem.setEnabled(false);
        saveAsItem = new ToolItem(toolBar, SWT.PUSH);
        saveAsItem.setImage(TextToolsApp2.iconCache.getImage("saveAs20"));
        saveAsItem.addListener(SWT.Selection, new Listener() 
        {
        	public void handleEvent(Event event) 
        	{
        	onEvent(new ToolEvent(self,7));
        	}
        });
        saveAsItem.setEnabled(false);
        
        new ToolItem(toolBar, SWT.SEPARATOR);
        ToolItem openItem = new ToolItem(toolBar, SWT.NONE);
        openItem.setImage(TextToolsApp2.iconCache.getImage("openFile"));
        openItem.addListener(SWT.Selection, new Listener() 
        {
        	public void handleEvent(Event event) 
        	{
    			onEvent(new ToolEvent(self,4));
        	}
        });
       
        new ToolItem(toolBar, SWT.SEPARATOR);
        graphItem = new ToolItem(toolBar, SWT.CHECK);
        graphItem.setImage(TextToolsApp2.iconCache.getImage("graphWindow"));
        graphItem.addListener(SWT.Selection, new Listener() 
        {
        	public void handleEvent( Event event ) 
        	{
        		// getSelection already holds the toggled state, so checking the item sends 325 and
        		// unchecking it sends 326.
        		if( graphItem.getSelection() )
        			onEvent(new ToolEvent(self,325));
        		else
        			onEvent(new ToolEvent(self,326));
        	}
        });
        
        // The initial checked state follows TextUtil.previewVisible, and an incoming 326 resyncs it.
        graphItem.setSelection(TextUtil.previewVisible);        
        // The arrow listener reads the menu field only when it is clicked, so building the menu
        // last still leaves a menu to show.
        createMenu();     
    }
   
   public void createMenu()
    {
   	// The popup belongs to the shell rather than the composite, and its three items send codes 1,
   	// 2 and 3.
   	menu = new Menu( composite.getShell(), SWT.POP_UP );
   	documentItem = new MenuItem( menu, SWT.PUSH );
   	documentItem.setImage(TextToolsApp2.iconCache.getImage("document"));
   	documentItem.setText("Документ");
   	documentItem.addListener(SWT.Selection, new Listener() 
		   {
   		public void handleEvent( Event event ) 
   		   {
   			onEvent(new ToolEvent(self,1)); 			
   		   }
		   } );
   
   	formatItem = new MenuItem( menu, SWT.PUSH );
   	formatItem.setImage(TextToolsApp2.iconCache.getImage("format"));
   	formatItem.setText("Формат");
   	formatItem.addListener(SWT.Selection, new Listener() 
		   {
   		public void handleEvent( Event event ) 
   		   {
   			onEvent(new ToolEvent(self,2)); 
   		   }
		   } );
   	blockItem = new MenuItem( menu, SWT.PUSH );
   	blockItem.setImage(TextToolsApp2.iconCache.getImage("block"));
   	blockItem.setText("Блок");
   	blockItem.addListener(SWT.Selection, new Listener() 
		   {
   		public void handleEvent( Event event ) 
   		   {
   			onEvent(new ToolEvent(self,3)); 
   		   }
		   } );
   
   }
   
    /**
     * Reacts to events from elsewhere: 15 and 16 swap the save icon, 18 disables save, save-as and
     * the check item, 17 sets them from the source, and 326 resyncs the check state. Any other
     * code is ignored.
     */
    public void onStateChange(  ToolEvent event ) 
    {
        switch( event.getCode() )
        {
              case 15:
            	saveItem.setImage(TextToolsApp2.iconCache.getImage("save20"));
            	toolBar.redraw();
            	break;
            case 16:
               	saveItem.setImage(TextToolsApp2.iconCache.getImage("saveCadDoc"));
               	toolBar.redraw();
               	break;
            case 18:
               	saveItem.setEnabled(false);
               	saveAsItem.setEnabled(false);
               	graphItem.setEnabled(false);
            	break;
           case 17:{
            	DocumentNode dn = null;
                 // A source that is not a DocumentNode throws ClassCastException here, which
                 // disables all three items and leaves the switch. A null source passes the cast,
                 // so this catch does not cover it.
                 try {
                	 dn =(DocumentNode)event.getSource() ;
                 }
                 catch(Exception e){
                 	saveAsItem.setEnabled(false);
                 	graphItem.setEnabled(false);
                 	saveItem.setEnabled(false);
                    break;}
              	// Keys not tested below leave every item as it was.
              	String k=dn.getKey(); 
                // A drawing enables the check item and save-as, and enables save only while the
                // element is flagged.
                if (k.equals("cadDrw"))
              	{
             		CadElement el=(CadElement)dn;
             		graphItem.setEnabled(true);
             		saveAsItem.setEnabled(true);
             		if( el.isFlagged() ){
             		saveItem.setEnabled(true);
             		}
             		else{
             		saveItem.setEnabled(false);
             		}
             	}
              	else if(k.equals("cadAsm") ||k.equals("cadPrt"))
              	{
              		// Assemblies and parts allow save only while flagged, and never allow save-as
              		// or the check item.
              		CadElement el=(CadElement)dn;
              		if( el.isFlagged() ){
                 		saveItem.setEnabled(true);
                 		}
                 		else{
                 		saveItem.setEnabled(false);
                 		}
                 		saveAsItem.setEnabled(false);
                 		graphItem.setEnabled(false);
              	}
              	else if(k.equals("cadEngine"))
               	{
            		// For an engine key the source itself is a CadEngine. When the engine is
            		// modified, save is enabled and its element is flagged, so a later code 17 for
            		// that element, such as one from BaseTab.handleSourceEvent, keeps save
            		// enabled.
            		CadEngine eng=(CadEngine)event.getSource();
            		CadElement el=eng.cad;
             		el.getKey();
             		saveAsItem.setEnabled(false);
             		graphItem.setEnabled(false);
             		
             		if (eng.modified){
             		saveItem.setEnabled(true);
             		el.markFlagged();
             		}
             		else saveItem.setEnabled(false);
               	}
              	else if (k.equals("cadDocEngine")){
          		// Save is left as it was for this key.
          		graphItem.setEnabled(true);
            	saveAsItem.setEnabled(true);
              	}
              	else if (k.equals("tmplEngine")){
                	saveAsItem.setEnabled(true);
               		graphItem.setEnabled(true);
              		// Save follows the template engine's modified flag, while save-as and the
              		// check item are always on.
              		TemplateEngine en=(TemplateEngine)event.getSource();
              		if (en.modified)saveItem.setEnabled(true);
              		else saveItem.setEnabled(false);
              	
              	}
              	// Without this break, case 17 would fall through into the 326 branch.
              	break;
           } 
            case 326:  
            	// This sets the state instead of toggling it, so a repeated 326 changes nothing
            	// further.
            	graphItem.setSelection( TextUtil.previewVisible );
               	break;
            default:
            break;
         }
    }

   /**
    * ArrayList keeps duplicates, so a listener added twice is called twice and removeChangeListener removes
    * only one occurrence.
    */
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
    * Listeners must not call addChangeListener or removeChangeListener from changed, because changing the list
    * during iteration makes the iterator throw ConcurrentModificationException. removeAllChangeListeners swaps
    * in a new list, so a loop already running finishes over the old one.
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
