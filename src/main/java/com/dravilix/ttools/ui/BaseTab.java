/*
 * Base class for tabs in a CTabFolder. The constructor creates the tab item, stores this object as
 * the item's data, and sets a zero-margin single-column composite as its control, which subclasses
 * fill through content. Disposing the item fires a code 20 ToolEvent to the registered
 * ChangeListeners. Name and image updates are kept in fields and applied to the item synchronously
 * on the display thread. The DocumentNode methods are mostly stubs, and getType returns the tab
 * text.
 */
package com.dravilix.ttools.ui;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadTable;
import com.dravilix.ttools.cad.browser.TreeView;
import com.dravilix.ttools.engine.EngineBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class BaseTab implements ToolListener,DocumentNode{

   protected CTabFolder tabFolder;
   String text2;
   String imageName;
   public CTabItem tabItem;
   protected Composite content;
   protected ArrayList listeners = new ArrayList();
   
   public BaseTab( CTabFolder tabFolder )
   {
      this.tabFolder = tabFolder;
      tabItem = new CTabItem( this.tabFolder, 0 );
      tabItem.addDisposeListener( new DisposeListener()
      {
         public void widgetDisposed( DisposeEvent e )
         {
            onEvent( new ToolEvent( this, 20 ) );
         }
      });
      	// Lets code that holds only the CTabItem get back to this tab object through getData.
      	tabItem.setData(this);
        content = new Composite( this.tabFolder, SWT.NONE );
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    gridLayout.marginHeight = 0;
	    gridLayout.marginWidth = 0;
	    gridLayout.horizontalSpacing = 0;
	    gridLayout.verticalSpacing = 0;
	    content.setLayout( gridLayout );

	    tabItem.setControl( content );
   }
   
   /**
    * Maps the event source to the CadElement that owns it. A cadComps node gives its assembly, a
    * cadTable node gives its owner, and any other key must be a CadElement itself or the cast
    * throws ClassCastException. A null key throws NullPointerException at equals. The tree is
    * refreshed before code 17 goes out with that element as its source, so a code 17 handler reads
    * the owning element's key, not the child's.
    */
   protected void handleSourceEvent( TreeView tw, ToolEvent evt )
   {
      DocumentNode src = (DocumentNode )evt.getSource();
      String k=src.getKey();
      CadElement el=null;
      if (k.equals("cadComps")) el=((CadComponent)src).assembly;
      else{
      if (k.equals("cadTable")) el=((CadTable)src).owner;
      else el=(CadElement)src;
      }
      TextToolsApp2.cadEngine.getOwner().isModified();
      tw.refreshTree();
      onEvent( new ToolEvent( el, 17) );
  
   }

   public EngineBase getModel()
   {
      return null ;
   }

   public void setName( String text )
   {
   // The text is kept in a field so the Runnable can read it. syncExec blocks until the UI thread
   // has set the text, and getType later returns the same value.
   text2 = text;
   content.getDisplay().syncExec(new Runnable() {
                                    
    public void run() 
     {
	  tabItem.setText(text2);
   	 }
   });
   }

   public void setImageName( String n )
   {
   imageName = n;
   content.getDisplay().syncExec(new Runnable() {
    public void run() 
     {
	  tabItem.setImage( TextToolsApp2.iconCache.getImage( imageName));
   	 }
   });
   }

   public Image getImage()
   {
   return TextToolsApp2.iconCache.getImage( imageName);
   }

   public String getKey()
   {
   return null;
   }
   public String getName()
   {
      return null;
   }
   
   public DocumentNode getParent()
   {
   return null;
   }
   
   public String getType()
   {
   return text2;
   }
   public void addChild( DocumentNode child )
   {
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

   public void onEvent( ToolEvent e )
   {
      Iterator it = listeners.iterator();
      while( it.hasNext()){
         ChangeListener l = ( ChangeListener )it.next();
         l.changed( e );
      }
   }
}
