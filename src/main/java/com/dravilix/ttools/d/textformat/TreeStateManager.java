package com.dravilix.ttools.d.textformat;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Popup menu of the document tree. Its items send the edit codes 101-112 to the listeners:
 * 101-109 add a node (page, page layout, format, block, table, link, header, sample, region),
 * 110 removes, 111 moves up, 112 moves to the top. enableItem and disableItem switch the groups
 * 1 (add), 2 (move) and 4 (remove).
 */
public class TreeStateManager implements ToolListener
{
	/**
	 * Key of the node each add item creates, as it occurs in the parent's getDisplayName().
	 */
	static final String[] ADD_KEYS = {"page0", "page1", "format", "block", "table0", "table1",
		"header", "text", "region"};
	static final String[] ADD_TEXTS = {"Лист", "Страничный макет", "Формат", "Блок", "Таблица",
		"Ссылка", "Заголовок", "Образец", "Регион"};

	Menu menu;
	MenuItem addItem;
	MenuItem moveItem;
	MenuItem removeItem;
	MenuItem[] addItems = new MenuItem[ADD_KEYS.length];
	private ArrayList listeners = new ArrayList();

	public TreeStateManager(Control control)
	{
		menu = new Menu(control);
		control.setMenu(menu);

		addItem = new MenuItem(menu, SWT.CASCADE);
		addItem.setText("Добавить");
		Menu addMenu = new Menu(addItem);
		addItem.setMenu(addMenu);
		for (int i = 0; i < ADD_KEYS.length; i++)
		{
			addItems[i] = createItem(addMenu, ADD_TEXTS[i], 101 + i);
		}

		moveItem = new MenuItem(menu, SWT.CASCADE);
		moveItem.setText("Переместить");
		Menu moveMenu = new Menu(moveItem);
		moveItem.setMenu(moveMenu);
		createItem(moveMenu, "Вверх", 111);
		createItem(moveMenu, "В начало", 112);

		new MenuItem(menu, SWT.SEPARATOR);
		removeItem = createItem(menu, "Удалить", 110);

		disableItem(1);
		disableItem(2);
		disableItem(4);
	}

	private MenuItem createItem(Menu parent, String text, final int code)
	{
		MenuItem item = new MenuItem(parent, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				onEvent(new ToolEvent(TreeStateManager.this, code));
			}
		});
		return item;
	}

	private MenuItem groupItem(int index)
	{
		switch (index)
		{
		case 1:
			return addItem;
		case 2:
			return moveItem;
		case 4:
			return removeItem;
		}
		return null;
	}

	public void enableItem(int index)
	{
		MenuItem item = groupItem(index);
		if (item != null)
			item.setEnabled(true);
	}

	public void disableItem(int index)
	{
		MenuItem item = groupItem(index);
		if (item != null)
			item.setEnabled(false);
	}

	/**
	 * Enables the add items whose node key occurs in text (the parent's getDisplayName()), and
	 * disables the others.
	 */
	public void setMenuText(String text)
	{
		if (text == null)
			text = "";
		for (int i = 0; i < addItems.length; i++)
		{
			addItems[i].setEnabled(text.indexOf(ADD_KEYS[i]) >= 0);
		}
	}

	public void addChangeListener(ChangeListener l)
	{
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}

	public void removeAllChangeListeners()
	{
		listeners = new ArrayList();
	}

	public void onEvent(ToolEvent e)
	{
		Iterator it = listeners.iterator();
		while (it.hasNext())
		{
			((ChangeListener) it.next()).changed(e);
		}
	}
}
