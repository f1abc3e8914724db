/*
 * Builds an editor panel with a SortToolbar above a GridTable whose rows come from a SortTreeModel
 * built on the host. Toolbar actions move or delete the selected sorter within its parent node.
 * The grid is then refreshed and refocused, and listeners get event code 213. Editing column 0 of
 * an active row flips that sorter's order and sends code 214, and selecting a row above 0 also
 * sends 214. The grid callbacks and handleAction share selectedRow, selectedColumn and
 * selectedItem, so a toolbar action depends on an earlier grid callback having set selectedItem.
 */
package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.table.CellChangeListener;
import com.dravilix.ttools.table.CellClickListener;
import com.dravilix.ttools.table.CellSelectionListener;
import com.dravilix.ttools.table.GridTable;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

///
/// панель редактора фильтров
///
public class FilterPanel implements ToolListener
{
	private GridTable grid = null;
	private SortTreeModel tree = null;
	private SortToolbar toolbar = null;
	//
	private int selectedRow = 1;
	private int selectedColumn = 0;
	//
	private SortRoot host = null;
	/**
	 * Stays null until a cell change or a selection event sets it; handleAction and the toolbar
	 * refresh both read it.
	 */
	private SortRow selectedItem = null;
	//
	private ArrayList listeners = new ArrayList();
	

	///
	/// конструктор
	///
	public FilterPanel(
		final Composite parent,
		SortRoot host)
	{
		this.host = host;
		
		GridData gridData = null;
		
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		mainPanel.setLayout(layout);
		
		toolbar = new SortToolbar(mainPanel);
		// The action is applied first and listeners are told only afterwards, so they see the tree
		// already changed.
		toolbar.addChangeListener(new ChangeListener()
		{
			//при действии на панели кнопок
			public void changed(ToolEvent e)
			{
				//выполняем действие
				handleAction(e);
				//передаём событие слушателям
				e = new ToolEvent(this, 213);
				// Inside the anonymous listener, this is that listener, so it is the event's
				// source rather than the panel.
				onEvent(e);
			}
		});
		
		grid = new GridTable(mainPanel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		grid.setLayoutData(gridData);
		grid.setHeaderVisible(true);
		grid.setMultiSelect(false);
		
		
		//при изменении содержимого соответствующей ячейки
		grid.addCellChangeListener(new CellChangeListener()
		{
			public void cellChanged(int column, int row, int cmd)
			{
				// Row 0 is never mapped to a tree node here; only rows from 1 up change the
				// selection.
				if (row>0)
				{
					selectedColumn = column;
					selectedRow = row;
					
					//выделяем сортировку
					selectedItem = tree.getNode(selectedRow);
					SortLine sorter = selectedItem.sorter;
					
					//в зависимости от выбранной колонки
					switch (column)
					{
					
						case 0: //приоритет
							if (sorter.isActive())
							{
								// A node custom-sorted on column 2 keeps its order; the break
								// leaves the switch with no refresh and no notification.
								if ((selectedItem.customSorted) &&
									(selectedItem.sortColumn == 2))
								{
									//приоритет не меняется
									break;
								}
								else
								{
									//меняем приоритет (порядок)
									sorter.toggleOrder();
									//обновляем локально
									tree.refreshNode(row);
									//оповещаем слушателей
									onEvent(new ToolEvent(this, 214));
								}
							}
							break;
						default: //остальные колонки
							refreshSelection();
							break;
					}
				}
			}			
			public void cellReleased(int column, int row, int cmd)
			{}
		});

		
		//при щелчке мыши по ячейке
		grid.addCellClickListener(new CellClickListener()
		{
			public void cellClicked(int row, int column)
			{}
		});

		
		//при смене выбора ячейки
		grid.addCellSelectionListener(new CellSelectionListener()
		{
			// The callback runs for any row, but 214 goes out only for a selected row above 0.
			// selectedItem is then reloaded from selectedRow, which this callback does not change.
			public void selectionChanged(int column, int row, boolean selected)
			{
				SortLine sorter = tree.getNode(row).sorter;
				
				//если строка выбрана, рассылаем сообщение
				if ((row > 0) && selected)
					onEvent(new ToolEvent(this, 214));
				
				//обновляем панель
				selectedItem = tree.getNode(selectedRow);
				//
				refreshSelection();
				//обновляем сетку
				tree.refreshAll();
				grid.redraw();
			}
		});

		
		//модель данных
		tree = new SortTreeModel(host);
		grid.setModel(tree);
		grid.updateContents();
		// Focus starts on row 1, which matches the starting value of selectedRow.
		grid.setFocusCell(1, 1, true);
	}
	

	///
	/// обновляет состояние панели и кнопок
	///
	private void refreshSelection()
	{
		toolbar.refresh(selectedItem);
	}
		
	
	///
	/// выполняет действие
	///
	private void handleAction(ToolEvent e)
	{
		// selectedItem must already be set and its sorter must have a parent, because both are
		// dereferenced before the action code is checked. Any other code moves nothing but still
		// refreshes and refocuses.
		int code = e.getCode();
		
		//сортировка/фильтр
		SortLine item = selectedItem.sorter;
		//узел выше
		SortLine parent = (SortLine)item.parent;

		
		switch (code)
		{
			case SortToolbar.ACTION_UP:	//смещение вверх
				parent.moveUpChild(item);
				break;
			case SortToolbar.ACTION_DOWN: //смещение вниз
				parent.moveDownChild(item);
				break;
			case SortToolbar.ACTION_DELETE: //удаление
				parent.removeChild(item);
				break;
		}
		
		//обновляем сетку
		tree.refreshAll();
		
		//для задания фокуса и выделения
		switch (code)
		{
			case SortToolbar.ACTION_UP:
			case SortToolbar.ACTION_DOWN:
				// A move changes the sorter's row, so its new index is looked up to keep the focus
				// on it; after a delete, selectedRow keeps its old value.
				selectedRow = tree.indexOfSorter(
					selectedItem.sorter);
				break;
		}
		//задаем фокус
		grid.setFocusCell(1, selectedRow, true);
		
		//обновляем содержимое текущей строки
		refreshSelection();
		
		//обновляем сетку
		grid.redraw();
	}
	
	
	/******************************************************************
	 * интерфейс ToolListener
	 *****************************************************************/
	
	///
	/// регистрация
	///
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	
	///
	/// отмена регистрации
	///
	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	///
	/// сброс регистраций
	///
	public void removeAllChangeListeners()
	{
		listeners = new ArrayList();
	} 
	
	///
	/// рассылает событие зарегистрированным слушателям
	///
	public void onEvent(ToolEvent e)
	{
		// Listeners are called in registration order, one after another, on the calling thread.
		for (int i=0; i<listeners.size(); i++)
		{
			ChangeListener l = 
				(ChangeListener)listeners.get(i);
			
			l.changed(e);
		}
	}
}
