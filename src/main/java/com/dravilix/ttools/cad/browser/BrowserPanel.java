/*
 * Builds the CAD browser out of two nested sashes. The narrow left pane stacks a toolbar over a
 * vertical sash that holds a TreePanel above a TreeView, and the wide right pane holds
 * bottomComposite, the detail area. The toolbar, TreePanel and TreeView all report through change
 * listeners into handleCommand, which acts as the single dispatcher. It opens, creates or removes
 * documents on the CadEngine, switches the session the TreeView shows, and relays events to
 * TextToolsApp2.cadDocument or to this panel's own listeners.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.FileSelectDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.model.Document2;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BrowserPanel extends BasePanel {
  Composite sashHost, treeHost;
  TreePanel modelPanel;
  ToolbarPanel2 toolbar;


  // ------------------------------------------------------
  public BrowserPanel(Composite parent, CadEngine engine) {
    docEditor = engine;
    // parseDocs runs before any child panel exists, and TreeView's constructor already reads
    // engine.cad and engine.model to build its first tree.
    cadModel=docEditor.cad; cadModel.parseDocs();
    
    leftSash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
    GridData gridData2 = new GridData();
    gridData2.horizontalAlignment = SWT.FILL;
    gridData2.verticalAlignment = SWT.FILL;
    gridData2.grabExcessHorizontalSpace = true;
    gridData2.grabExcessVerticalSpace = true;
    leftSash.setLayoutData(gridData2);
    leftSash.SASH_WIDTH=2;
    FillLayout frmLayout = new FillLayout();
    leftSash.setLayout(frmLayout);

    topComposite = new Composite(leftSash, SWT.NONE);
    GridLayout gl_topComposite = new GridLayout();
    gl_topComposite.numColumns = 1;
    gl_topComposite.marginHeight = 0;
    gl_topComposite.marginWidth = 0;
    gl_topComposite.horizontalSpacing = 0;
    gl_topComposite.verticalSpacing = 0;
    topComposite.setLayout(gl_topComposite);

    leftComposite = new Composite(leftSash, SWT.NONE);
    GridLayout gl_leftComposite = new GridLayout();
    gl_leftComposite.numColumns = 1;
    gl_leftComposite.marginHeight = 0;
    gl_leftComposite.marginWidth = 0;
    gl_leftComposite.horizontalSpacing = 0;
    gl_leftComposite.verticalSpacing = 0;
    leftComposite.setLayout(gl_leftComposite);

    toolbar=new ToolbarPanel2(topComposite);
    toolbar.addChangeListener(new ChangeListener() {
    public void changed(ToolEvent event) {handleCommand(event);}});

    if(!TextToolsApp2.cadDocument.getName().equals("mockup") && cadModel.hasFlag(CadFlags.FLAG_DRAWING))
      toolbar.setEnabledState(true);
    // With "opencreate" the toolbar's drop-down menu gets two items, which send 502 and 503 back
    // into handleCommand.
    toolbar.configureActions("opencreate");

    sashHost = new Composite(topComposite,SWT.NONE);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = SWT.FILL;
    gridData.verticalAlignment = SWT.FILL;
    gridData.grabExcessVerticalSpace = true;
    gridData.grabExcessHorizontalSpace = true;
    sashHost.setLayoutData(gridData);
    sashHost.setLayout(new FillLayout());

    rightSash = new SashForm(sashHost, SWT.VERTICAL | SWT.SMOOTH);
    rightSash.SASH_WIDTH=2;
    FillLayout frmLayout2 = new FillLayout();
    rightSash.setLayout(frmLayout2);

    // bottomComposite is the second argument to both TreePanel and TreeView; TreeView uses it as
    // the host for its detail panels.
    bottomComposite = new Composite(leftComposite, SWT.NONE);
    GridData gridData3 = new GridData();
    gridData3.horizontalAlignment = SWT.FILL;
    gridData3.verticalAlignment = SWT.FILL;
    gridData3.grabExcessVerticalSpace = true;
    gridData3.grabExcessHorizontalSpace = true;
    bottomComposite.setLayoutData(gridData3);
    GridLayout gl_composite = new GridLayout();
    gl_composite.numColumns = 1;
    gl_composite.marginHeight = 0;
    gl_composite.marginWidth = 0;
    gl_composite.horizontalSpacing = 0;
    gl_composite.verticalSpacing = 0;
    bottomComposite.setLayout(gl_composite);

    treeHost = new Composite(rightSash,SWT.NONE);
    treeHost.setLayout(new FillLayout());
    modelPanel=new TreePanel(treeHost,bottomComposite,docEditor);
    modelPanel.addChangeListener(new ChangeListener() {
      public void changed(ToolEvent event) {handleCommand(event);}});

    rightComposite = new Composite(rightSash, SWT.NONE);
    rightComposite.setLayout(new FillLayout());
    host=new TreeView(rightComposite,bottomComposite,docEditor);
    host.addChangeListener(new ChangeListener() {
      public void changed(ToolEvent event) {handleCommand(event);}});

    // Weights are relative: the left pane gets 30 of 100 parts of the width, and inside it the
    // TreeView gets 85 of 100 parts of the height below the TreePanel.
    leftSash.setWeights(new int[] {30, 70}); 
    rightSash.setWeights(new int[] {15, 85});
    
    TextToolsApp2.cadDocument.onEvent(new ToolEvent(docEditor,505));
  }

  // ------------------------------------------------------
  protected void handleCommand(ToolEvent e) {
    ToolEvent e2=null; FileSelectDialog dlg=null;
    CadDocEngine dc=null;
    String path=null;

    // Any code not listed, such as 111, 112 and 504 from the toolbar or 506 from TreeView, passes
    // through with no effect.
    switch(e.getCode()) {
    case 110: //del
      // activeDoc is the document last selected through a 505 event below.
      docEditor.removeDocument(docEditor.activeDoc);
      modelPanel.rebuildTree();
      break;
    case 501: //link to template
      dlg=new FileSelectDialog(TextToolsApp2.mainShell,"Связать с шаблоном",null);
      dlg.setDocumentTypeCad(docEditor.model.getKey());
      dlg.showModal();
      break;
    case 502:
      dlg=new FileSelectDialog(TextToolsApp2.mainShell,"Создать из шаблона",null);
      dlg.setDocumentTypeCad(docEditor.model.getKey());
      path=dlg.showModal();
      // A null path means the dialog closed without a choice, so nothing is opened or rebuilt.
      if(path==null) return;
      dc=docEditor.openDocument(path);
      dc.markModified();
      modelPanel.rebuildTree();
      
      e2=new ToolEvent(dc,503);
      // onEvent goes to listeners registered on this panel through addChangeListener, not back into
      // handleCommand, so this does not recurse.
      onEvent(e2);
      // Unlike case 503, the 505 for the new document goes straight to cadDocument instead of to
      // this panel's listeners.
      TextToolsApp2.cadDocument.onEvent(new ToolEvent(dc,505));
      break;
    case 503:
      dc = docEditor.createDocument();
      // The model must be a Document2 or this cast throws; the new document starts on its current
      // page.
      dc.currentNode=((Document2)dc.model).getCurrentPage();
      dc.markModified();
      modelPanel.rebuildTree();
      
      e2=new ToolEvent(dc,503);
      onEvent(e2);
      
      e2=new ToolEvent(dc,505);
      onEvent(e2);
      break;
    case 505: //ModelSelectionChanged
      // The source must be a DocumentNode or the cast throws. A document engine becomes activeDoc,
      // while the CAD engine key only switches the view back to the whole model.
      DocumentNode s = (DocumentNode) e.getSource();
      if (s.getKey().equals("cadDocEngine")) {
        CadDocEngine d = (CadDocEngine) s;
        docEditor.activeDoc = d;
        host.showSession(d);
      } else if (s.getKey().equals("cadEngine")) {
        host.showSession(docEditor);
      }
      // A node with any other key changes nothing here but is still forwarded.
      TextToolsApp2.cadDocument.onEvent(new ToolEvent(s,505));
      break;
      
    case 508:
      TextToolsApp2.cadDocument.onEvent(e);
      break;
    
    case 510: //ModelChanged
      // A model change coming from TreeView's ParamsPanel reaches cadDocument as 601, keeping the
      // original source.
      TextToolsApp2.cadDocument.onEvent(new ToolEvent(e.getSource(),601));
      break;
    case 601:
      docEditor.isModified();
      // The source is replaced by docEditor, so cadDocument sees the whole engine as the changed
      // object.
      TextToolsApp2.cadDocument.onEvent(new ToolEvent(docEditor,601));
      break;
    }
  }

  // ------------------------------------------------------
  private ArrayList listeners2 = new ArrayList();
  /**
   * These are this panel's outward listeners, separate from those it registers on its child
   * panels.
   */
  public void addChangeListener(ChangeListener listener) {
    listeners2.add(listener);
  }

  /**
   * ArrayList.remove drops only the first entry equal to the listener.
   */
  public void removeChangeListener(ChangeListener listener) {
    listeners2.remove(listener);
  }

  /**
   * A fresh list is swapped in rather than cleared, so an onEvent already iterating finishes over
   * the old list.
   */
  public void removeAllChangeListeners() {
    listeners2 = new ArrayList();
  }

  /**
   * Delivery is synchronous and in registration order; a listener that throws stops delivery to
   * the rest.
   */
  public void onEvent(ToolEvent evt) {
    Iterator iterator = listeners2.iterator();
    while (iterator.hasNext()) {
      ChangeListener l = (ChangeListener) iterator.next();
      l.changed(evt);
    }
  }
}
