/*
 * Tab that shows a TemplateEngine in a DocumentPanel built on the content composite from BaseTab.
 * The constructor and replaceModel run the same steps while the folder is hidden: attach this tab
 * as the model's view, build the panel, bind the model's listeners and populate the panel, then
 * show the folder again.
 */
package com.dravilix.ttools.ui;

import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.d.textformat.DocumentPanel;

import java.util.ArrayList;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

public class ModelTab extends BaseTab
{
	public DocumentPanel editor;
	public TemplateEngine model;
	
    public ModelTab( CTabFolder tabFolder, TemplateEngine model )
    {
    	  super( tabFolder );
    	  this.model = model;
    	  tabFolder.setVisible( false );
          // The model field is read when the item is disposed, so after replaceModel this clears
          // the view of the current model, not the first one.
          tabItem.addDisposeListener( new DisposeListener()
          {
             public void widgetDisposed( DisposeEvent e )
             {
            	ModelTab.this.model.view = null;
             }
          });
    	  this.model.attachView( this );
    	  editor = new DocumentPanel( content, this.model );
    	  this.model.bindListeners();
    	  editor.populate();
    	  tabFolder.setVisible( true );
    }
    
    public void replaceModel( TemplateEngine newModel )
    {
    	this.model = newModel;
    	tabFolder.setVisible( false );

    	// The old panel, and anything else on content, is disposed before the new panel takes its
    	// place.
    	Control[] children = content.getChildren();
	    for( int i = 0; i < children.length; i++ )
	    	children[i].dispose();
	    model.attachView( this );
	    editor = new DocumentPanel( content, model );
	    model.bindListeners();
	    editor.populate();
	    tabFolder.setVisible( true );
    }
    
    public EngineBase getModel()
    {
    return model;	
    }
    
    public void removeAllChangeListeners()
    {
        listeners = new ArrayList();
        // editor is set in the constructor, so the panel's own listeners are cleared along with
        // the tab's.
        editor.removeAllChangeListeners();
    }
}
