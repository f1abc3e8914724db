package com.dravilix.ttools.engine;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.FileSelectDialog;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.HeaderGroup;
import com.dravilix.ttools.model.IdentifiedMatrix;
import com.dravilix.ttools.model.ItemList;
import com.dravilix.ttools.model.PageRegion;
import com.dravilix.ttools.model.PageTableRegion;
import com.dravilix.ttools.model.PlacedInstance;
import com.dravilix.ttools.model.Region;
import com.dravilix.ttools.model.ShiftedTable;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.d.textformat.DocumentPanel;
import com.dravilix.ttools.d.textformat.TreeStateManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

public class TemplateEngine extends EngineBase {

	public DocumentPanel menuController;

	public TreeStateManager treeState;
	
	/**
	 * Создать по типу документа
	 *
	 */
	
	public TemplateEngine(String type) {
		super(type);
	}

	/**
	 * Создать из данных файла
	 *
	 */
	
	public TemplateEngine(ArrayList lines ) {
		super(lines);
	}

	/**
	 * Возвращает имя файла, ассоциированного с документом
	 *
	 */

	public String getFullFileName() {
		return model.fileName + this.getFileSuffix();
	}

	/**
	 * Возвращает суффикс для текущего документа
	 *
	 */

	public String getFileSuffix() {
		String ps = "";
		String key = model.getKey();
		ps += ".";
		if (key.equals("document")) {
			ps += "dot";
		} else if (key.equals("format")) {
			ps += "fmt";
		} if (key.equals("block")) {
			ps += "blk";
		} 
	    ps += ".xml";
		
		return ps;
	}

	/**
	 * Сохранить документ
	 *
	 */

	@Override
	public void save() {
		String fileName = getFullFileName();
		String key = model.getKey();
		//------------------------------------------------- 
		String output_dir = TextToolsApp2.templatesDir;
		TextToolsApp2.ensureDirExists(output_dir);		
		//------------------------------------------------- 
		if (fileName.startsWith(".")) {
			saveWithDialog();
		} else {
			String outputFile = output_dir + fileName;
			ArrayList lines = model.toLines();	// получить модель

			lines.add(0,"<" + key + ">");
			lines.add("</" + key + ">");
			//----------------------------------
			String signature = "<?ides appname=\"TextTools\" version=\"1.1\" hash=\"_md5_\" ?>";
			String hash = TextToolsApp2.computeHash(lines);
			signature = TextToolsApp2.replaceAll(signature, "_md5_", hash); 
			lines.add(0,signature);
			//----------------------------------
			lines.add(0,"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");				
			TextToolsApp2.saveTextUtf8(TextToolsApp2.joinLinesCrlf(lines), outputFile);	// записать в файл
			//----------------------------
			markUnmodified();
		}
	}

	/**
	 * Сохранить документ в файл fileName
	 *
	 */

	public void saveTo(String outputFile) {
		String key = model.getKey();
		//---------------------------------------
		String output_dir = TextToolsApp2.templatesDir;
		ArrayList lines = model.toLines();	// получить модель			
		//---------------------------
		TextToolsApp2.regenerateIds(lines);
		//---------------------------
		lines.add(0,"<" + key + ">");
		lines.add("</" + key + ">");
		//----------------------------------
		String signature = "<?ides appname=\"TextTools\" version=\"1.1\" hash=\"_md5_\" ?>";
		String hash = TextToolsApp2.computeHash(lines);
		signature = TextToolsApp2.replaceAll(signature, "_md5_", hash); 
		lines.add(0,signature);
		//----------------------------------		
		lines.add(0,"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		TextToolsApp2.saveTextUtf8(TextToolsApp2.joinLinesCrlf(lines), output_dir + outputFile);	// записать в файл
	}
	
	/**
	 * Сохранить с помощью диалога
	 *
	 */
	
	public void saveWithDialog() {
		String key = model.getKey();
		TextToolsApp2.ensureDirExists(TextToolsApp2.templatesDir);
		//----------------------------------------------------
		FileSelectDialog dialog = new FileSelectDialog(TextToolsApp2.mainShell, "Сохранить",model);
		dialog.setDocumentType(key);
		String fileName = dialog.showModal();
		if (fileName == null) {	// нажата Отмена
			return;
		}
		File fl = new File(fileName);
		boolean exists = fl.exists();
		// предупредить о замене существующего файла--------
		
		if(exists) {
			int rc = TextToolsApp2.askConfirm("Предупреждение!","Файл " + fileName +  " уже существует!" +
					     "\nЗаменить его?");		
			if (rc == SWT.NO) {
				return;
			} 
		}
		//----------------------------------------------
		String name = fileName.substring(fileName.lastIndexOf(TextToolsApp2.SEP) + 1);
		String suffix = this.getFileSuffix();
		if (name.endsWith(suffix)) {
			name = name.substring(0, name.length() - suffix.length());
		} else if (name.lastIndexOf(".") >= 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		model.fileName = name;
		this.getView().setName(name);
		markUnmodified();

		ArrayList lines = model.toLines();	// получить модель			

		lines.add(0,"<" + key + ">");
		lines.add("</" + key + ">");
		//----------------------------------
		String signature = "<?ides appname=\"TextTools\" version=\"1.1\" hash=\"_md5_\" ?>";
		String hash = TextToolsApp2.computeHash(lines);
		signature = TextToolsApp2.replaceAll(signature, "_md5_", hash); 
		lines.add(0,signature);
		//----------------------------------
		lines.add(0,"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		TextToolsApp2.saveTextUtf8(TextToolsApp2.joinLinesCrlf(lines), fileName);	// записать в файл
	}
	
	/**
	 * Связать события со слушателями 
	 *
	 */

	@Override
	public void bindListeners() {
		if (view != null) {
			view.addChangeListener(new ChangeListener(){
				public void changed(ToolEvent e) {handleTreeEvent(e);}
			});
		}
		
		treeState = menuController.treeState;
		menuController.addChangeListener(new ChangeListener(){
			public void changed(ToolEvent e) {
				handleSelection(e);
			}
		});
		
		treeState.addChangeListener(new ChangeListener(){
			public void changed(ToolEvent e) {
				handleEditEvent(e);
			}
		});
	}
	
	/**
	 * Выполнить редактирование дерева 
	 *
	 */

	void handleEditEvent(ToolEvent e) {
		int code = e.getCode();
		String prevKey = "";
		DocumentNode node = null;
		DocumentNode o1 = null;
		DocumentNode o2 = null;
		TableBlock table = this.findTable();
		if (currentNode == null || currentNode.equals(model)) {
			return;
		}

		switch (code) {
		
		case 101:	// добавить лист						
			o2 = currentNode.getParent();
			if (o2.getKey().equals("document")) {
				node = o2;
				ItemList parent = (ItemList) o2;
				o1 = new PageTableRegion(o2,null);
				o1.setName("Лист");
				parent.addItem(o1);
				//--------------------------------------------------
				currentNode = o1;
				activeNode = currentNode;
				//--------------------------------------------------
				((Document2)node).renumberPages();
				markModified();
			}
			break;

		
		case 102:	// добавить стр. макет
			o2 = currentNode;
			if (!o2.getKey().equals("page0")) {
				break;
			}
			PageTableRegion pt0 = (PageTableRegion) o2;
			Document2 document = (Document2) pt0.getParent();
			PageRegion pt1 = new PageRegion(document, null);
			PlacedInstance inst = new PlacedInstance(pt1,document);
			pt1.setMainObject(pt0);
			ArrayList list = pt0.getTable0Children();
			for (int i=0; i < list.size(); i++) {
				TableBlock table0 = (TableBlock) list.get(i);
				if (table0.hasRegions()) {
					o1 = new ShiftedTable((DocumentNode)pt1,null);
					((ShiftedTable)o1).setMainObject(table0.getName());
					pt1.addItem(o1);
				}
			}

			document.addChild(inst);	
			document.renumberPages();
			//------------------------------------------------------------
			currentNode = pt1;
			activeNode = currentNode;
			markModified();
			break;
			
		case 103:	// добавить описание формата
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("page0") 
					&& !prevKey.equals("page1") && !prevKey.equals("format")) {
				break;
			}
			ItemList parent = (ItemList) o2;
			if (placeTemplate((ContainerNode) parent, "format")) {
				markModified();
			}
			break;
		
		
		case 104:	// добавить описание блока
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("page0") 
					&& !prevKey.equals("page1") && !prevKey.equals("block") && !prevKey.equals("format")) {
				break;
			}

			parent = (ItemList) o2;
			if (placeTemplate((ContainerNode) parent, "block")) {
				markModified();
			}
			break;
			
		case 105:	// добавить таблицу
			o2 = currentNode.getParent();			
			prevKey = o2.getKey();
			if (!prevKey.equals("page0") 
					&& !prevKey.equals("page1") && !prevKey.equals("block") && !prevKey.equals("format")) {
				break;
			}
			parent = (ItemList) o2;
			node = new TableBlock(parent, 1, 1, null);
			((TableBlock)node).resetDefaults();
			parent.addItem(node);
			//--------------------------------------------------
			currentNode = node;
			activeNode = currentNode;
			//--------------------------------------------------
			markModified();
			break;


		case 106:	// добавить ссылку
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("page0") 
					&& !prevKey.equals("page1") || table == null) {
				break;
			}
			parent = (ItemList) o2;
			node = new ShiftedTable((DocumentNode)parent,null);
			((ShiftedTable)node).setMainObject(table.getName());
			parent.addItem(node);
			//--------------------------------------------------
			currentNode = node;
			activeNode = currentNode;
			//--------------------------------------------------
			markModified();
			break;
			
			
		case 107:	// добавить заголовок
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("table0") 
					&& !prevKey.equals("header") && !prevKey.equals("region")) {
				break;
			}
			parent = (ItemList) o2;
			node = new HeaderGroup(o2, table.getColumnCount(),1);
			parent.insertItemAfter(node.getName(),currentNode.getName());
			//--------------------------------------------------
			currentNode = node;
			activeNode = currentNode;
			//--------------------------------------------------
			markModified();
			break;
			
		case 108:	// добавить образец
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("table0") 
					&& !prevKey.equals("header") && !prevKey.equals("region")) {
				break;
			}
			parent = (ItemList) o2;
			node = new IdentifiedMatrix(o2, table.getColumnCount(),1);
			parent.insertItemAfter(node.getName(),currentNode.getName());
			//--------------------------------------------------
			currentNode = node;
			activeNode = currentNode;
			//--------------------------------------------------			
			markModified();
			break;
			
		case 109:	// добавить регион
			
			o2 = currentNode.getParent();
			prevKey = o2.getKey();
			if (!prevKey.equals("table0") 
					&& !prevKey.equals("header") && !prevKey.equals("region")) {
				break;
			}
			parent = (ItemList) o2;
			node = new Region(o2, table.getColumnCount(),1);
			parent.insertItemAfter(node.getName(),currentNode.getName());
			//--------------------------------------------------
			currentNode = node;
			activeNode = currentNode;
			//--------------------------------------------------			
			markModified();
			break;
		
		case 110:	// убрать элемент
			if (currentNode.getKey().equals("dummy")) {
				return;
			}
			parent = (ItemList) currentNode.getParent();
			prevKey = ((DocumentNode)parent).getKey();
			if (prevKey.equals("document")) {
				prevKey = currentNode.getKey();
				if (prevKey.equals("page0")) {
					int count = 0;
					for (int i=0; i < parent.size(); i++) {
						o2 = parent.getItem(i);
						if (o2.getKey().equals("page0")) {
							count++;
						}
					}
					if (count == 1) {
						return;
					}
				}
			}
			parent.removeItem(currentNode.getName());
			markModified();
			break;
			
		case 111:	// наверх, до таблицы	
			parent = (ItemList) currentNode.getParent();
			if (!currentNode.getKey().equals("dummy")
					&& !currentNode.getKey().equals("page1")) {
				parent.moveItemUp(currentNode.getName());
				menuController.selectedNode = currentNode;
				markModified();
			}
			if (model.getKey().equals("document")) {
				((Document2)model).renumberPages();
			}
			break;
			
		case 112:	// вниз
			parent = (ItemList) currentNode.getParent();
			if (!currentNode.getKey().equals("dummy")
					&& !currentNode.getKey().equals("page1")) {
				parent.moveItemDown(currentNode.getName());
				menuController.selectedNode = currentNode;
				markModified();
			}
			if (model.getKey().equals("document")) {
				((Document2)model).renumberPages();
			}
			break;
		}
		// изменить текущий узел---------------------------------
		DocumentNode p = currentNode.getParent();
		String key = p.getKey();
		if (key.equals("document")) {
			((Document2)p).renumberPages();
		} else if (key.equals("page0") || key.equals("page1")) {
			((Document2)p.getParent()).renumberPages();
		} else if (key.equals("block") || key.equals("format")) {
			((ContainerNode)p).renumberTables(1);
		}
		// разрешить/заблокировать пункты меню----
		menuController.updateMenuState();
		activeNode = null;								// снять выделение палитры
		menuController.selectedNode = null;					// сбросить выделение таблицы
	}

	/**
	 * Разместить в parent сохранённый шаблон типа type, выбранный в диалоге
	 * (как вставка 318 редактора страницы); false - нажата Отмена
	 *
	 */

	boolean placeTemplate(ContainerNode parent, String type) {
		FileSelectDialog dialog = new FileSelectDialog(TextToolsApp2.mainShell, "Вставить", null);
		dialog.setDocumentType(type);
		String fileName = dialog.showModal();
		if (fileName == null) {	// нажата Отмена
			return false;
		}
		fileName = fileName.substring(fileName.lastIndexOf(TextToolsApp2.SEP) + 1);
		ContainerNode node = TextToolsApp2.tmplEngine.getOrLoad(fileName).model;
		PlacedInstance inst = new PlacedInstance(node, parent);
		node.setCaption(inst.getName());
		parent.addChild(inst);
		return true;
	}

	/**
	 * Обработать выбор узла в дереве и свойствах
	 *
	 */

	void handleSelection(ToolEvent e) {
		DocumentNode node = null;
		DocumentNode o1 = null;
		String key = "";
		switch (e.getCode()) {
		case 12:

			selectedItem = (TreeItem)  e.getSource();
			Object o = selectedItem.getData();
	
			
			if (o != null) {
				currentNode = (DocumentNode) o;
				node = currentNode;
				key = node.getKey();
				
				o1 = node.getParent();
				ItemList parent = (ItemList) o1;

				if (parent == null) {
					treeState.disableItem(1);
					treeState.disableItem(4);
					treeState.disableItem(2);
				} else {
										
					if (o1.getKey().equals("document")) {
						Document2 doc = (Document2) o1;
						doc.indexOf(node);
					}
					// разрешить все пункты меню
					treeState.enableItem(1);
					treeState.enableItem(4);
					treeState.enableItem(2);

					// запретить некоторые пункты
					if (node.getKey().equals("dummy")) {
						treeState.disableItem(4);
						treeState.disableItem(2);
					} else if (node.getKey().equals("page1")) {
						treeState.disableItem(2);					
					}
					// надписи на пунктах меню					
					String text = parent.getDisplayName();
					treeState.setMenuText(text);					
				}
				

				// показать панель редактирования параметров -----------------
				if (key.equals("document")) {
					menuController.showDocumentPanel();	
				} else if (key.equals("page0")) {
					menuController.showPagePanel();
				} else if (key.equals("page1")) {
					menuController.showPageLayoutPanel();	
				} else if (key.equals("format")) {
					menuController.showFormatPanel();	
				} else if (key.equals("block")) {
					menuController.showFormatPanel();	
				} else if (key.equals("table0")) {
					menuController.showTablePanel();	
				} else if (key.equals("table1")) {
					menuController.showShiftedTablePanel();	
				} else if (key.equals("header")) {
					menuController.showHeaderPanel();	
				} else if (key.equals("region")) {
					menuController.showRegionPanel();	
				} else if (key.equals("text")) {
					menuController.showTextPanel();	
				} else if (key.equals("dummy")) {
					menuController.showDummyPanel();	
				}
			}
			break;

		}
	}

	/**
	 * Обработать событие редактора (изменение модели)
	 *
	 */

	void handleViewEvent(ToolEvent e) {
		switch (e.getCode()) {
		case 205:					// заменить строку
			markModified();
			menuController.updateMenuState();
			break;
		case 206:					// заменить строку
			markModified();
			menuController.updateMenuState();
			break;

		case 207:					// вставить строку
			markModified();
			menuController.updateMenuState();
			break;


		case 208:					// удалить строку
			markModified();
			menuController.updateMenuState();
			break;

		case 209:					// удалить область
			if (this.getKey().equals("cadDocEngine")) {
				((CadDocEngine) this).engine.markModified();
			}
			markModified();
			menuController.updateMenuState();
			break;
		case 210:					// удалить поле
			markModified();
			menuController.updateMenuState();
			break;
		}
	}

	/**
	 * Прикрепить модель к слушателям
	 *
	 */

	public void attachTo(ToolListener toolListener) {
		toolListener.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent e) {
				handleViewEvent(e);
			}
		});
	}
	
	/**
	 * Получить таблицу по текущему выделению
	 * 
	 */
	
	public TableBlock findTable() {
		DocumentNode node = currentNode; 

		if (node == null) {
			return null;
		}
		
		String key = node.getKey();
		if (key.equals("table1")) {
			return ((ShiftedTable)node).getMainObject();
		}
		do {
			if (node.getKey().equals("table0")) {
				break;
			}
			node = node.getParent();
		} while (node != null && !node.getKey().equals("document"));
		if (node == null || !node.getKey().equals("table0")) {
			return null;
		}
		return (TableBlock)node;
	}
	
	
	/**
	 * Вернуть ключ
	 * 
	 */
	
	public String getKey() {
		return "tmplEngine";
	}
}
