/*
 * Builds a modal tool window that edits one cell's text and format, places it beside a given
 * screen area, and reports edits to registered listeners as ToolEvents. The constructor reads the
 * working cell from the Placement and finds its registered original. When the app is flagged
 * modified and the cell has a style owner, it may switch to editing the first unlinked, unlocked
 * parameter in the original text. buildLayout then adds either a free text area or a read-only
 * combo of the parameter's presets. Every edit writes into the working cell and fires code 216,
 * Apply fires 217 and disposes, and closing restores the original content and fires 218.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadContainer;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.grid.text.TextSplitter;
import com.dravilix.ttools.model.Cell;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.GridTable;
import com.dravilix.ttools.model.IccCell;
import com.dravilix.ttools.model.Placement;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.d.textformat.FormatPanel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CellTextDialog implements ToolListener  {

	private final Shell shell;
 	ContainerNode ownerPanel;
	
	private FormatPanel formatBar;
	/**
	 * Settings of the owning grid table, set only for table cells or for linked cells whose source
	 * is a table cell; used to fill a zero size or width scale and a -1 line width.
	 */
	private TableBlock cellStyle = null;
    /**
     * item is the working cell being edited; original is the registered cell with the same name,
     * whose content the close handler restores.
     */
    private Cell item, original;
    private Placement source;

	private Composite textHolder;
    private Text textField;		
	private ToolItem wrapToggle;
	
 	private CCombo comboField;

	private String pendingText = ""; 
	/**
	 * True only when kind is tCell; it enables table-specific options in the format panel and the
	 * line-width handling.
	 */
	private boolean tableCell = false;

    /**
     * Key of the registered node; the branches below handle tCell, iCell and cCell.
     */
    private String kind = "";

	/**
	 * Parameter edited instead of plain text; non-null only when one was found in the original
	 * text and is neither linked nor locked.
	 */
	private ParamBase param = null;
    /**
     * Presets of param; when non-null the combo replaces the text area, and every branch reads
     * comboField instead of textField.
     */
    private ArrayList choices = null;
    
    DocumentNode cadOwner = null;
	/**
	 * Shared splitter instance, re-initialised from the drawing before each parameter lookup.
	 */
	private static TextSplitter defaultUnit = TextSplitter.INSTANCE;
    CadElement cadObject = null;
	
    private ArrayList listeners = new ArrayList();
		
	/**
	 * The Placement content must be a Cell and its name must be registered in TextToolsApp2; area
	 * is the screen rectangle the window is placed beside.
	 */
	public CellTextDialog (Composite parent, ContainerNode panel, Placement p, Rectangle area) {
			
		ownerPanel = panel;
		source = p;
		
		item = (Cell)source.content;
		original = (Cell)TextToolsApp2.getRegistered(source.getName());
		// A cell holding only the arrow character is treated as empty.
		if (item.content.trim().equals("→")) {
			item.content = "";
		}

		shell = new Shell(SWT.TOOL | SWT.CLOSE | SWT.RESIZE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		
		// Closing discards edits: the working cell gets the original content back and listeners
		// get code 218.
		shell.addListener(SWT.Close, new Listener() {
	        public void handleEvent(Event event) {
	        	item.setContent(original.content);			
				onEvent(new ToolEvent(source, 218));
	        }
	    });
		
		String v = "";
		DocumentNode ref = TextToolsApp2.getRegistered(source.getName());
		this.kind = ref.getKey();
		cadOwner = item.altStyle;
		v = item.getContent();

		// Parameter mode is tried only when the app is flagged modified and the cell has a style
		// owner.
		if (TextToolsApp2.modified && cadOwner != null) {
			
			cadObject = (CadElement)cadOwner;
					
			String text = original.content.trim();
			// The splitter is loaded from the drawing first so collectElements can resolve
			// parameters in the original text; only the first one found is used.
			defaultUnit.initFromDrawing(cadObject);
		   	ArrayList params = defaultUnit.collectElements(text);		   	
		   	if (params.size() > 0) param = (ParamBase)params.get(0);
			// Linked or locked parameters are not edited here, so the dialog falls back to plain
			// text.
			if (param != null && (param.linked || param.locked)) param = null;

			if (param != null) {
				v = param.getValue();
				choices = param.presets;
				String kj = cadOwner.getKey();
				// When the owner key is cadComps, cadObject becomes the component's assembly,
				// which then sets the title and icon below.
				if (!kj.equals("cadAsm") && !kj.equals("cadDrw") && kj.equals("cadComps")) {
					cadObject = ((CadComponent)cadObject).assembly;
				}
				
			} else {	
				// Without a usable parameter the editor shows the original content rather than the
				// working cell's.
				v = original.content;
				param = null;
			}			 
		} 

		String nl = "\n";
		// Stored text keeps line breaks as a backslash followed by n; they become real newlines
		// for editing, and every save path converts them back.
		v = TextToolsApp2.replaceAll(v, "\\n", nl);

		if (this.kind.equals("tCell")) {
			shell.setText("Свойства ячейки");
			shell.setImage(TextToolsApp2.iconCache.getImage("table16"));
			tableCell = true;
			cellStyle = ((GridTable)original.getParent()).getSettings();
		} else if (this.kind.equals("iCell")) {
			shell.setText("Свойства рамки");
			shell.setImage(TextToolsApp2.iconCache.getImage("textRect"));
		} else if (this.kind.equals("cCell")) {
			
			// A cCell takes its title, icon and table settings from the cell its sourceId points
			// to.
			DocumentNode base = TextToolsApp2.getRegistered(((IccCell)ref).sourceId);
			String bKey = base.getKey();		
			
			if (bKey.equals("tCell")) {
				shell.setText("Свойства ячейки");
				shell.setImage(TextToolsApp2.iconCache.getImage("table16"));
				cellStyle = ((GridTable)base.getParent()).getSettings();
			} else if (bKey.equals("iCell")) {
				shell.setText("Свойства рамки");
				shell.setImage(TextToolsApp2.iconCache.getImage("textRect"));
			}
		}

		if (param != null) { 
			
			String kj = cadObject.name;
			// The title uses the part of the CAD name before IdGenerator.separator, so the name
			// must contain the separator or substring throws.
			String s = kj.substring(0, kj.indexOf(IdGenerator.separator));
			
			String key = cadObject.getKey();
			if (key.equals("cadAsm")) {
				shell.setImage(TextToolsApp2.iconCache.getImage("cadAsm16"));
			} else if (key.equals("cadDrw")) {
				shell.setImage(TextToolsApp2.iconCache.getImage("cadDrw16"));	
			} else if (key.equals("cadPrt")) {
				shell.setImage(TextToolsApp2.iconCache.getImage("cadPrt16"));
			} else if (key.equals("cadComp")) {
				shell.setImage(TextToolsApp2.iconCache.getImage("cadComp16"));
			} 
			
			shell.setText("Параметр "+param.getReference()+" ("+s+")");
		}
		
		// Must run after tableCell and cellStyle are set, because the format panel and its
		// listeners use them, and before loadState and setText, which need the widgets.
		buildLayout();

		if (this.tableCell) {
			
			// A line width equal to the table default is stored as -1, meaning inherited; the
			// change listener puts the number back after reloading the panel.
			if(item.lineWidth == cellStyle.getLineWidth()) {
				item.lineWidth = -1;
			}
			
		}
				
		formatBar.loadState(item);
		
		shell.pack();

        org.eclipse.swt.graphics.Rectangle r = shell.getBounds();
		
        int step = 4;        
        
        org.eclipse.swt.graphics.Rectangle b = parent.getShell().getBounds();
        
		// Keeps the window inside the parent shell: with parent y 0 and height 600, area y 550 and
		// height 20, and shell height 100, 650 > 600 moves y to 470, and 570 fits, so the second
		// check leaves it.
		if (area.y+r.height > b.y+b.height) area.y = area.y+area.height-r.height;
		if (area.y+r.height > b.y+b.height) area.y = b.y+b.height-r.height;
         		
        // The window opens 4 pixels to the right of the area.
        shell.setLocation(area.x+area.width+step, area.y);

		if (choices == null) {
					
			textField.setText(v);
			textField.setFocus();
			
		} else {
			
			comboField.setText(v);
			comboField.setFocus();
		}
	}

	/**
	 * Opens the window, then copies the editor text into the cell with line breaks escaped; typed
	 * a, CRLF, b becomes the four characters a, backslash, n, b, and listeners get 216.
	 */
	public void saveText() {
		
		shell.open();
		 
		String v = null;
		if (choices == null) {										
			v = textField.getText();										
		} else {					
			v = comboField.getText();
		}		
		v = TextToolsApp2.replaceAll(v, "\r\n", "\n"); 
		v = TextToolsApp2.replaceAll(v, "\n", "\\n");
		item.setContent(v);
				
		onEvent(new ToolEvent(this, 216));
	}
	
	/**
	 * Lays out a one-column shell: a holder with the format row and the editor, then a bottom
	 * toolbar with reset and apply.
	 */
	private void buildLayout() {
		
		GridLayout lay = new GridLayout();
		lay.numColumns = 1;
		lay.makeColumnsEqualWidth = false;			
		lay.marginHeight = 4;
		lay.marginWidth = 2;
		lay.horizontalSpacing = 0;
		lay.verticalSpacing = 4;
		
		shell.setLayout(lay);
		
		Composite holder = new Composite(shell, SWT.NONE); 
	    GridLayout cl = new GridLayout();
	    cl.numColumns = 1;
	    cl.marginHeight = 0;
	    cl.marginWidth = 0;
	    cl.horizontalSpacing = 0;
	    cl.verticalSpacing = 2;
	    holder.setLayout(cl);
	    
	    GridData gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.verticalAlignment = GridData.FILL; 
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    holder.setLayoutData(gd);
	    
	    Composite editor = new Composite(holder, SWT.NONE);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.verticalAlignment = GridData.BEGINNING;
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = false;
	    editor.setLayoutData(gd);

	    lay = new GridLayout();
	    lay.numColumns = 7;
	    lay.marginHeight = 0;
	    lay.marginWidth = 0;
	    lay.horizontalSpacing = 0;
	    lay.verticalSpacing = 0;
	    editor.setLayout(lay);
	    
	    // Format changes are saved into item, a zero size or width scale is filled from the table
	    // settings or app defaults, and the result is reloaded so the panel shows effective
	    // values.
	    formatBar = new FormatPanel(editor, 3, tableCell);
		formatBar.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent event) {

				formatBar.saveState(item);								
				
				String v = null;
				if (choices == null) {
					v = textField.getText();
				} else {					
					v = comboField.getText();
				}			
				v = TextToolsApp2.replaceAll(v, "\r\n", "\n"); 
				v = TextToolsApp2.replaceAll(v, "\n", "\\n");
				item.setContent(v);

				if (cellStyle !=  null) {

					if (item.size == 0.0) item.size = cellStyle.getScaleY();
					if (item.widthScale == 0.0) item.widthScale = cellStyle.getScaleX();

				} else {

					if (item.size == 0.0) item.size = TextToolsApp2.defaultTextHeight;
					if (item.widthScale == 0.0) item.widthScale = TextToolsApp2.defaultTextWidth;

				}
								
				formatBar.loadState(item); 

				if (tableCell) { 						
					// Restored after loadState, so the panel keeps showing the inherited state
					// while item carries the real width.
					if (item.lineWidth == -1) item.lineWidth = cellStyle.getLineWidth();
				}								
 
				onEvent(new ToolEvent(this, 216));
			}
		});
		
		if (choices == null) {

			TextToolsApp2.addColumnSpacer(editor, 1, 1);
	        
	        ToolBar bar1 = new ToolBar(editor, SWT.HORIZONTAL | SWT.FLAT);	    
	        gd = new GridData();
	        gd.horizontalAlignment = GridData.BEGINNING;
	        gd.verticalAlignment = GridData.BEGINNING;
	        gd.grabExcessVerticalSpace = false;
	        gd.grabExcessHorizontalSpace = false;
	        bar1.setLayoutData(gd);
	        
	        wrapToggle = new ToolItem(bar1, SWT.CHECK);
	        wrapToggle.setImage(TextToolsApp2.iconCache.getImage("textWrap"));
	        // SWT style bits are fixed when a widget is created, so toggling wrap disposes the
	        // field and builds a new one with or without SWT.WRAP, keeping its text.
	        wrapToggle.addListener(SWT.Selection, new Listener() { 
	        	public void handleEvent(Event e) {		        		

	        		String s = textField.getText();
	        		textField.dispose();					
	        		createTextArea(wrapToggle.getSelection());
					textField.setText(s);
		    		textHolder.layout();

	        	}
	        });
	        wrapToggle.setToolTipText("Перенос по словам");
	        // Wrap starts on; createTextArea below reads this selection.
	        wrapToggle.setSelection(true);	 	    
	    
		//instantiating text editor
	    textHolder = new Composite(holder, SWT.BORDER);
	    textHolder.setLayout(new FillLayout());
	    //layout data
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.verticalAlignment = GridData.FILL; 
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    // Gives the text area a starting height of 100 pixels before pack.
	    gd.heightHint = 100;
	    textHolder.setLayoutData(gd);
		
		} // if (choices == null)
		
		if (choices != null) { 
	        
	        TextToolsApp2.addRowSpacer(holder, 1, 1);
		
			// Read-only, so only presets can be chosen; each change is written to item and
			// reported with 216.
			comboField = new CCombo(holder, SWT.READ_ONLY | SWT.BORDER);
			comboField.setBackground(TextToolsApp2.editBackground);
			comboField.setText("");
		    gd = new GridData();
		    gd.horizontalAlignment = GridData.CENTER;
		    gd.verticalAlignment = GridData.CENTER; 
		    gd.grabExcessHorizontalSpace = false;
		    gd.grabExcessVerticalSpace = true;
		    comboField.setLayoutData(gd);
	        
	        TextToolsApp2.addRowSpacer(holder, 1, 1);
			
			for (int i = 0; i < choices.size(); i++) {
				comboField.add((String)choices.get(i));
								
			}
							
			comboField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {

					String v = comboField.getText();
					
					item.setContent(v);
					formatBar.saveState(item);
					if(cellStyle != null) {
						if (item.getSize() == 0.0) item.setSize(cellStyle.getScaleY());	
						if (item.lineWidth == -1) item.lineWidth = cellStyle.getLineWidth();	
					}
					onEvent(new ToolEvent(this, 216));
					
				}
			}); 
						
		} else {				
	    	// wrapToggle exists here because it is created under the same choices == null
	    	// condition.
	    	createTextArea(wrapToggle.getSelection());
		}

		ToolBar bar = new ToolBar(shell, SWT.HORIZONTAL | SWT.FLAT);
	    
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.CENTER;
	    gd.verticalAlignment = GridData.CENTER;
	    gd.grabExcessVerticalSpace = false;
	    gd.grabExcessHorizontalSpace = true;
	    bar.setLayoutData(gd);

        ToolItem resetBtn = new ToolItem(bar, SWT.PUSH);
        resetBtn.setImage(TextToolsApp2.iconCache.getImage("reset"));

        // Reset acts only on cCell: it picks a source cell, removes the link from the owner panel,
        // and copies the source's content and format into item.
        resetBtn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	
        		Cell np = original;
        		IccCell lnk = null;

        		if (kind.equals("cCell")) {

        			lnk = (IccCell)original;
        			
        			DocumentNode owner =  lnk.getParent(); 
        			// When the link belongs to this panel, the source is the inherited cell for
        			// this placement, or else the registered cell for sourceId; otherwise np stays
        			// the link itself.
        			if (owner.equals(ownerPanel)) {

        				Cell param = TextToolsApp2.findInheritedCell(source);
            				
        				if (param != null) { np = param; } 
        				else { np = (Cell)TextToolsApp2.getRegistered(lnk.sourceId); } 	 
         			}
        			
        			ownerPanel.removeCell(lnk);        			
        			
        			if (choices == null) {					
        				textField.setText(np.getContent());
        			} else {
						comboField.setText(np.getContent());
        			}
        			
                	item.setContent(np.getContent());
                	item.copyCell(np);
 
        			if(cellStyle != null) {

        				// Defaults are filled where the source has a zero size or width scale or
        				// an inherited line width.
        				if (np.size == 0.0) item.size = cellStyle.getScaleY();	
            			if (np.widthScale == 0.0) item.widthScale = cellStyle.getScaleX();
        				if (np.lineWidth == -1) item.lineWidth = cellStyle.getLineWidth();	
        			} else {

        				if (np.size == 0.0) item.size = TextToolsApp2.defaultTextHeight;	
            			if (np.widthScale == 0.0) item.widthScale = TextToolsApp2.defaultTextWidth;
        			}

        			formatBar.loadState(item); 

					onEvent(new ToolEvent(this, 216));
 
        		}        	
            }
        });

        new ToolItem(bar, SWT.SEPARATOR);
	    
        ToolItem saveBtn = new ToolItem(bar, SWT.PUSH);
        saveBtn.setImage(TextToolsApp2.iconCache.getImage("apply"));

		saveBtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event ev) {

				String v = null;
				if (choices == null) {
					v = textField.getText();
				} else {					
					v = comboField.getText();
				}
				
				String tab = "\t";
				String eoln = "\r\n";
				String nl = "\n";
				
				// Tabs become four spaces and line breaks become backslash-n, so a tab, x, CRLF, y
				// is saved as four spaces, x, backslash, n, y.
				v = TextToolsApp2.replaceAll(v, tab, "    ");
				v = TextToolsApp2.replaceAll(v, eoln, nl);
				v = TextToolsApp2.replaceAll(v, nl, "\\n");
								
                // In parameter mode the value goes to the parameter and the cell keeps its
                // original text; version stores old.compareTo(v), which is zero when the value is
                // unchanged.
                if (param != null) { 

            		String old = param.getValue();
            		param.version = old.compareTo(v);	
            		param.setValue(v); 

                	// A tParam whose name is in the default parameter list also adds its owner
                	// component to the CAD engine owner's assembly.
                	if (param.getKey().equals("tParam") && TextToolsApp2.defaultParams.paramNames.contains(param.name)) { 
                		CadContainer asm = (CadContainer)TextToolsApp2.cadEngine.getOwner().cad;
                		asm.addChild((CadComponent)param.owner); 
                	 	
                	}

                	item.setContent(original.content);
                	
                } else {
                	item.setContent(v);
                }
                
				if(cellStyle != null) {
					if (item.getSize() == 0.0) item.setSize(cellStyle.getScaleY());	
					if (item.lineWidth == -1) item.lineWidth = cellStyle.getLineWidth();	
				}
				// The shell is disposed before 217 is sent, so listeners see it closed.
				shell.dispose(); 
				onEvent(new ToolEvent(source, 217));

			}
		});
	}
	
    /**
     * Builds the text widget inside textHolder; every change normalises the text, writes it and
     * the format into item, and fires 216.
     */
    private void createTextArea(boolean wrap) {
    	    	
    	int flags = SWT.V_SCROLL | SWT.H_SCROLL;
    	if (wrap) { flags = flags | SWT.WRAP; }
    	
    	textField = new Text(textHolder, flags);
    	textField.setBackground(TextToolsApp2.editBackground);
    	textField.setText("");
    	
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) { 
				
				String eoln = "\r\n"; 
				String nl = "\n"; 
				String tab = "\t"; 
				  
				String v = textField.getText();
				v = TextToolsApp2.replaceAll(v, tab, "    ");
				v = TextToolsApp2.replaceAll(v, eoln, nl);
				v = TextToolsApp2.replaceAll(v, nl, "\\n");
				
				// Text that is only the hollow bullet character is cleared; setText re-enters this
				// listener once with empty text.
				if (v.trim().equals("◦")) {
					v = "";
					textField.setText("");
				}				
			
				item.setContent(v);
				formatBar.saveState(item);
				if(cellStyle != null) {
					if (item.getSize() == 0.0) item.setSize(cellStyle.getScaleY());	
					if (item.lineWidth == -1) item.lineWidth = cellStyle.getLineWidth();	
				}
				onEvent(new ToolEvent(this, 216));
				
			}
		}); 
   
	}

	
    public void addChangeListener(ChangeListener l) {
    	listeners.add(l);         
    }
	
    public void removeChangeListener(ChangeListener l) {	
		listeners.remove(l);    
    }    

	/**
	 * Replaces the list rather than clearing it.
	 */
	public void removeAllChangeListeners() {

	     listeners = new ArrayList();

	}
	
	/**
	 * Notifies listeners in registration order on the calling thread.
	 */
	public void onEvent(ToolEvent event) {

		for (Iterator i = listeners.iterator(); i.hasNext(); ) {

            ChangeListener element = (ChangeListener) i.next();
            element.changed(event);
         
        }
	}
}
