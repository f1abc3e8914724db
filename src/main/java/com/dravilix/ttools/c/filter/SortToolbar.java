/*
 * Builds the button strip of the sort section and forwards each press as a ToolEvent carrying an
 * action code to every registered ChangeListener, leaving the actual move or delete to those
 * listeners. A canvas 22 pixels high holds two flat toolbars, the first with up and down, the
 * second with delete. refresh enables the buttons from the state of the line the cursor is on.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.ChangeListener;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/*
 * Панель инструментов раздела Сортировка
 */

public class SortToolbar implements ToolListener{
	ToolBar toolBar;
	ToolItem upButton, downButton, spareButton, extraButton, deleteButton;
	
	/**
	 * Action codes carried by the ToolEvent; listeners tell the buttons apart by these values.
	 */
	protected static final int ACTION_UP = 2;
	protected static final int ACTION_DOWN = 3;
	protected static final int ACTION_DELETE = 4;
	
  /**
   * Inside the anonymous listeners this would be the Listener, so the toolbar is reached through
   * self.
   */
  SortToolbar self = this;
  
	private ArrayList listeners = new ArrayList();
	
	/**
	 * Инициализация панели инструментов 
	 * @param pnl Parent element
	 */
	public SortToolbar(Composite pnl) {
		/* Контейнер по высоте панели, по ширине - окна*/
		Canvas blankPane = new Canvas(pnl, SWT.NONE);
		GridData gd1 = new GridData();
		gd1.heightHint = 22;
		gd1.horizontalAlignment = GridData.FILL;
		gd1.verticalAlignment = GridData.CENTER;
		gd1.grabExcessVerticalSpace = false;
		gd1.grabExcessHorizontalSpace = true;
		blankPane.setLayoutData(gd1);
		GridLayout layout1 = new GridLayout();
		// Ten columns with no spacing let the two toolbars sit side by side, neither grabbing
		// extra width.
		layout1.numColumns = 10;
		layout1.marginHeight = 0;
		layout1.marginWidth = 0;
		layout1.horizontalSpacing = 0;
		layout1.verticalSpacing = 0;
		blankPane.setLayout(layout1);

		toolBar = new ToolBar(blankPane,
		    SWT.FLAT | SWT.HORIZONTAL);
		GridData gdt = new GridData();
		gdt.horizontalAlignment = GridData.FILL;
		gdt.verticalAlignment = GridData.CENTER;
		gdt.grabExcessVerticalSpace = true;
		gdt.grabExcessHorizontalSpace = false;
		toolBar.setLayoutData(gdt);

		upButton = new ToolItem(toolBar, SWT.PUSH);
    upButton.setImage(TextToolsApp2.iconCache.getImage("upArrow"));
    upButton.setToolTipText("Вверх");
    upButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
      	onEvent(new ToolEvent(self, ACTION_UP));
      }
    });
    
    downButton = new ToolItem(toolBar, SWT.PUSH);
    downButton.setImage(TextToolsApp2.iconCache.getImage("dnArrow"));
    downButton.setToolTipText("Вниз");
    downButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
      	onEvent(new ToolEvent(self, ACTION_DOWN));
      }
    });
    
    new ToolItem(toolBar, SWT.SEPARATOR);
    
    // From here the field points at the second toolbar, which holds only the delete button.
    toolBar = new ToolBar(blankPane,
		    SWT.FLAT | SWT.HORIZONTAL);
		GridData gdt2 = new GridData();
		gdt2.horizontalAlignment = GridData.FILL;
		gdt2.verticalAlignment = GridData.CENTER;
		gdt2.grabExcessVerticalSpace = true;
		gdt2.grabExcessHorizontalSpace = false;
		toolBar.setLayoutData(gdt2);

    deleteButton = new ToolItem(toolBar, SWT.PUSH);
    deleteButton.setImage(TextToolsApp2.iconCache.getImage("opDel"));
    deleteButton.setToolTipText("Удалить");
    deleteButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
      	onEvent(new ToolEvent(self, ACTION_DELETE));
      }
    });
	}

	/**
	 * Настраиваем состояние кнопок для набора параметров, 
	 * на котором стоит курсор. 
	 * @param row строка сортировки
	 */
	public void refresh(SortRow row) {
		SortLine sorter = row.sorter;
		// All buttons are disabled first; delete is enabled for an active line, and up and down
		// only when its parent has more than two lines, e.g. three.
		upButton.setEnabled(false); downButton.setEnabled(false); 
		deleteButton.setEnabled(false);
		if (sorter.isActive()) {
			deleteButton.setEnabled(true);
			if (((SortLine) sorter.parent).childCount() > 2) {
				upButton.setEnabled(true); downButton.setEnabled(true); 			
			}
		}
	}
	
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

  public void removeAllChangeListeners() {
  	// A fresh list is assigned instead of clearing, so an onEvent loop already iterating the old
  	// list runs to its end.
  	listeners = new ArrayList();
  }
	
  public void onEvent(ToolEvent e) {
  	// Listeners are called in the order they were added; adding or removing one from inside
  	// changed makes the ArrayList iterator throw ConcurrentModificationException.
  	Iterator itr = listeners.iterator();
  	while(itr.hasNext()) {
  		((ChangeListener) itr.next()).changed(e);
  	}
	}
  
}
