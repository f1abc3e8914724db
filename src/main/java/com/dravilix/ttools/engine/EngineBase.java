package com.dravilix.ttools.engine;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.editor.CanvasToolBar;
import com.dravilix.ttools.model.BlockCell;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.FormatNode;
import com.dravilix.ttools.ui.BaseTab;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Базовый класс для движков
 * 
 */

public abstract class EngineBase implements ToolListener,DocumentNode
	{

	// поля

	public ContainerNode model;							// самый верхний узел дерева (документ, формат, блок)
	public BaseTab view = null;								// основной вид
	
	
	protected TreeItem selectedItem = null;				// выбранная в данный момент позиция
	public DocumentNode previousNode = null;				// предыдущий узел
	public DocumentNode currentNode;					// текущий узел
	public DocumentNode nextNode = null;					// следующий узел
	public DocumentNode activeNode; 					// выделенный элемент таблицы, палитры
	
	
	int indentLevel = 1;
	int columnCount = 1;
	int rowCount = 1;
	
	public boolean modified = false;					// признак модификации
	private ArrayList listeners = new ArrayList();
	private CanvasToolBar viewer;
	
	public EngineBase() {
	}

	public EngineBase(String type) {
		if (type.equals("document")) {						// новый документ
			model = new Document2(null,null);
			model.setName("Документ");
			
		} else if (type.equals("format")) {		// новый формат
			model = new FormatNode(null,null);
			model.setName("Формат");
		} else if (type.equals("block")) {					// новый блок
			model = new BlockCell(null,null);
			model.setName("Блок");
		}
		model.setOwner(this);
	}
	/**
	 * Конструктор
	 *
	 */

	public EngineBase(ArrayList lines) {
		String line = (String) lines.get(0);
		if (line.equals("<document>") || line.equals("<doc>")) {
			model = new Document2(null,null);
		} else if (line.equals("<format>")) {		
			model = new FormatNode(null,null);
		} else if (line.equals("<block>")) {
			model = new BlockCell(null,null);
		} else {
			model = null;
			return;
		}		
		model.setOwner(this);
		model.fromLines(lines);
		model.renumberTables(1);
		//---------------------------------------
		model.getName();
	}

	public void attachView(BaseTab baseTab) {
		view = baseTab;
		if (model.fileName.length() == 0) {
			view.setName("<нет>");
		} else {
			String name = model.fileName;
			
			if (modified) {
				name = name + "*"; 
			}
			view.setName(name);
		}
	}

	public void clearLog() {
		TextToolsApp2.lineBuffer.clear();
		model.collectCells(TextToolsApp2.lineBuffer,"");
	}

	/**
	 * Сообщение от дерева
	 *
	 */

	public void handleTreeEvent(ToolEvent e) {
		String s = e.getMessage();
		boolean bTree = s.equals("tree");
		boolean bGraph = s.equals("graph");
		boolean bStruct = s.equals("struct");
		if (bTree) {
			
		} else if (bGraph) {
			
		} else if (bStruct) {
			
		}
	}
	/**
	 * Вернуть текущий вид
	 *
	 */

	public BaseTab getView() {
		return view;
	}

	/**
	 * Сохранить документ
	 *
	 */


	public void save() {
	}


	/**
	 * Вернуть признак модификации
	 *
	 */


	public boolean isModified() {
		return this.modified;
	}
	/**
	 * Отметить как модифицированный
	 *
	 */

	public void markModified() {
		if (!modified) {
			if (view !=null) {
				String fileName = model.fileName;
				if (fileName.length() == 0) {
					fileName = "<нет>";
				}
				view.setName(fileName + "*");
			}
			modified = true;
		}
		ToolEvent e = new ToolEvent(this,601);
		if (view != null) {
			view.onEvent(e);
			e = new ToolEvent(this,335);
			view.onEvent(e);
		} else {
			onEvent(e);
		}
	}

	/**
	 * Снять пометку модификации
	 *
	 */

	public void markUnmodified() {
		String fileName = model.fileName;
		if (view != null) {
			view.setName(fileName);
		}
		modified = false;
		ToolEvent e = new ToolEvent(this,601);
		if (view != null) {
			view.onEvent(e);
		} else {
			onEvent(e);
		}
	}
	
	/**
	 * Вернуть дочерний элемент (в качестве контейнера)
	 *
	 */
	
	public ContainerNode getChild(int i) {
		return null;
	}
	
	
	
	public void bindListeners() {
	}

	public DocumentNode getParent() {
		return null;
	}

	public void addChild(DocumentNode child) {
	}

	public String getType() {
		return null;
	}

	public void setName(String name) {
	}

	public String getName() {
		return null;
	}

	/**
	 * Добавить слушатель изменения модели
	 * 		
	 * @param listener
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Удалить слушатель изменения модели
	 * 		
	 * @param listener
	 */
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Очистить список слушателей
	 * 		
	 */
	public void removeAllChangeListeners() {
		listeners = new ArrayList();
	}

	/**
	 * Отправить всем слушателям сообщение об изменении
	 * 
	 * @param e событие
	 */
	public void onEvent(ToolEvent e) {
		for(Iterator i = listeners.iterator(); i.hasNext();) {
			ChangeListener listener = (ChangeListener) i.next();
			listener.changed(e);
		}	
	}
	
}
