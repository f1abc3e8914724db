package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.table.CellChangeListener;
import com.dravilix.ttools.table.CellClickListener;
import com.dravilix.ttools.table.CellSelectionListener;
import com.dravilix.ttools.table.GridTable;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the document's parameters in the main table and, per occurrence, one tab with its own
 * table below. Toolbar codes are 1 add, 2 edit, 4 sync, 16 and 32 multi mode on and off; every
 * change is announced to listeners as event 510.
 */
public class ParamsPanel implements ToolListener {
	private GridTable mainTable;
	private GridTable secondaryTable;
	private CadElement document = null; // документ основной таблицы
	private CadComponent2 blankContainer = null; // контейнер параметров заготовки
	private CadComponent assembly = null; // контейнер параметров вхождения

	private SashForm sashForm;
	private ParamsModel mainModel;
	private ParamsModel secondaryModel;
	private ParamBase selectedParam = null;
	private ParamBase lastParam = null;
	// контейнер текущей вкладки
	private CadComponent2 activeContainer = null;
	private boolean multiMode = false;
	// номер активной строки главной таблицы
	private int mainRow = 0;
	// номер активной строки вспомогательной таблицы
	private int secondaryRow = 0;
	// префикс имени нового параметра
	private final static String NEW_PREFIX = "NEW_";
	private ToolbarPanel mainHeader;
	private ToolbarPanel secondaryHeader;
	private CTabFolder tabFolder;
	private CTabItem currentTab;
	private Composite parent = null;
	// в зависимости от типа окна определяется набор
	// компонентов которые будут созданы
	private int viewType = 3;
	public static int[] sashWeights = {70, 30};
	// имя параметра, выбранного в ячейке столбца 5
	private String pendingName = null;
	private static String pendingSourceName = "";
	private ArrayList listeners = new ArrayList();

	public ParamsPanel(Composite parent, DocumentNode document, int viewType) {
		this.parent = parent;
		this.viewType = viewType;
		String key = document.getKey();
		// For an occurrence node the main table shows the occurrence's assembly document, and flag
		// 16 means child 0 is the blank container.
		if (key.equals("cadComps")) {
			assembly = (CadComponent)document;
			this.document = assembly.assembly;
			if (assembly.hasFlag(16))
				blankContainer = (CadComponent2)assembly.getChildren().get(0);
			// The assembly is dropped when updateQty returns zero, and then only the main table is
			// built because buildAssemblyPanel reads its children and parent.
			if (assembly.updateQty() == 0) { assembly = null; this.viewType = 1; }
		}
		else if (key.equals("cadPrt") || key.equals("cadAsm") || key.equals("cadDrw")) {
			this.document = (CadElement)document;
			// Part, assembly and drawing documents have no occurrences, so only the main table is
			// built whatever viewType was passed.
			this.viewType = 1;
		}
		this.document.validate();
		createControls(parent);
	}

	/**
	 * Disposes every child of parent, not only this panel, and then drops all listeners; the
	 * controls are not rebuilt here.
	 */
	public void rebuild() {
		Control[] controls = parent.getChildren();
		for (int i = 0; i < controls.length; i++) {
			controls[i].dispose();
		}
		removeAllChangeListeners();
	}

	public void createControls(Composite parent) {
		Composite paramsPanel = new Composite(parent, SWT.NULL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		paramsPanel.setLayoutData(gridData);
		paramsPanel.setLayout(new FillLayout());
		// The panel stays hidden until its bounds are set, so no half-built layout is painted.
		paramsPanel.setVisible(false);
		sashForm = new SashForm(paramsPanel, SWT.VERTICAL);
		// задаём ширину перетаскиваемой границы
		sashForm.SASH_WIDTH = 2;
		sashForm.setLayout(new FillLayout());

		// основное табло
		Composite composite1 = new Composite(sashForm, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite1.setLayout(gridLayout);
		// табло вхождений
		Composite composite2 = new Composite(sashForm, SWT.NULL);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite2.setLayout(gridLayout);

		// A zero weight collapses that half of the sash, so a single-table view fills the whole
		// form.
		if (viewType == 1) {
			buildMainPanel(composite1);
			// нижняя часть формы будет иметь минимальные размеры
			sashForm.setWeights(new int[] {100, 0});
		}
		else if (viewType == 2) {
			buildAssemblyPanel(composite2);
			// верхняя часть формы будет иметь минимальные размеры
			sashForm.setWeights(new int[] {0, 100});
		}
		else if (viewType == 3) {
			buildMainPanel(composite1);
			buildAssemblyPanel(composite2);
			// устанавливаем границу между половинками табло
			sashForm.setWeights(sashWeights);
		}

		composite2.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent arg0) {
				// nothing
			}

			public void controlResized(ControlEvent arg0) {
				// sashWeights is static, so the split a user drags in a two-table view is reused
				// by the next panel that opens in that view.
				if (viewType == 3)
					sashWeights = sashForm.getWeights();
			}
		});

		Rectangle rect = parent.getClientArea();
		// The panel is sized to the parent's client area directly instead of relying on the
		// parent's layout.
		paramsPanel.pack();
		paramsPanel.setBounds(rect);
		paramsPanel.setVisible(true);
	}

	/**
	 * Обработка событий панели инструментов основной таблицы
	 */
	private void handleMainEvent(ToolEvent toolEvent) {
		// Toolbar handler for the main table; params holds the selected rows' parameters, in row
		// order.
		int code = toolEvent.getCode();
		int number = 0;
		ParamBase[] params = null;
		CadElement document = this.document;
		// выделеные в табло параметры
		int[] rows = mainTable.getSelectedRows();
		params = new ParamBase[rows.length];
		for (int i = 0; i < rows.length; i++) {
			params[i] = mainModel.getParam(rows[i]);
		}
		// добавление параметра
		if (code == ToolbarPanel.FLAG_ADD) {
			ParamBase param = new ModelParam();
			// Flag 128 marks a linked file; its new parameter gets an empty name, which
			// applyChange skips.
			if (!document.hasFlag(CadFlags.FLAG_INSTANCE)) {
				// подставляем для имени NEW_n
				param.name = NEW_PREFIX + number;
				// ищем изменяем имя параметра
				// на другое если оно уже существует
				while (document.findEntryAny(param.name) != null) {
					param.name = NEW_PREFIX + (number++);
				}
			}
			else param.name = "";
			// добавляем модельный параметр в документ
			param = (ModelParam)document.addCopy(param);
			// вставляем сразу после выделеной строки
			mainModel.addParam(param, true);
			selectedParam = (ModelParam)param;
			// The inserted row is treated as row 1 for the refresh and focus below.
			mainRow = 1;
			rows = new int[] {mainRow};
			params = new ModelParam[1];
			params[0] = (ModelParam)param;
		}
		// изменение параметра
		else if (code == ToolbarPanel.FLAG_DELETE) {
			for (int i = 0; i < rows.length; i++) {
				params[i].editable = true;
			}
		}
		// синхронизация значения
		else if (code == ToolbarPanel.FLAG_RESET) {
			for (int i = 0; i < rows.length; i++) {
				ParamBase param = params[i];
				document.resetParam(param.name);
			}
		}
		// если файл связан сохраняем изменения
		if (document.hasFlag(CadFlags.FLAG_INSTANCE))
			applyChange(params, code);
		for (int i = 0; i < rows.length; i++) {
			ParamBase param = params[i];
			document.refreshParam(param.name);
			mainModel.refreshRow(rows[i]);
		}
		mainTable.redraw();
		// переводим фокус ввода на последнюю ячейку добавленной строки
		if (code == ToolbarPanel.FLAG_ADD) {
			mainTable.setFocusCell(1, 1, false);
		}
		onEvent(new ToolEvent(this, 510));
	}

	/**
	 * Обработка событий панели инструментов таблицы вхождений
	 */
	private void handleAssemblyEvent(ToolEvent toolEvent) {
		// Toolbar handler for the occurrence tabs; in multi mode add, edit and sync run on every
		// tab instead of only the selected rows.
		int code = toolEvent.getCode();
		int number = 0;
		ParamBase[] params = null;
		ParamsModel model = secondaryModel;
		GridTable table = secondaryTable;
		// номера выделеных строк
		int[] rows = secondaryTable.getSelectedRows();
		params = new ParamBase[rows.length];
		for (int i = 0; i < rows.length; i++) {
			params[i] = secondaryModel.getParam(rows[i]);
		}
		// добавление параметра
		if (code == ToolbarPanel.FLAG_ADD) {
			// создаём новый параметр класса
			ParamBase param = new ClassParam();
			param.name = NEW_PREFIX + number;
			// ищем изменяем имя параметра
			// на другое если оно уже существует
			while (activeContainer.findEntryAny(param.name) != null) {
				param.name = NEW_PREFIX + (number++);
			}
			// если включен множественный режим
			if (multiMode) {
				int count = tabFolder.getItemCount();
				for (int i = 0; i < count; i++) {
					// currentTab, model and table end up on the last tab, so the reload after the
					// branch acts on that tab.
					currentTab = tabFolder.getItem(i);
					Object[] objs = (Object[])currentTab.getData();
					CadComponent2 container = (CadComponent2)objs[0];
					model = (ParamsModel)objs[1];
					table = (GridTable)objs[2];
					// добавляем параметр класса в контейнер
					ClassParam commonParam = (ClassParam)container.addCopy(param);
					// A tab whose container returns null from addCopy is skipped.
					if (commonParam != null) {
						// вставляем сразу после выделеной строки
						model.addParam(commonParam, true);
						model.refreshRows();
						table.redraw();
					}
				}
			}
			else {
				// добавляем параметр класса в контейнер
				param = (ClassParam)activeContainer.addCopy(param);
				// вставляем сразу после номера строки
				model.addParam(param, true);
			}
			lastParam = param;
			secondaryRow = 1;
		}
		// изменение параметра
		else if (code == ToolbarPanel.FLAG_DELETE) {
			if (multiMode) {
				int count = tabFolder.getItemCount();
				for (int i = 0; i < count; i++) {
					currentTab = tabFolder.getItem(i);
					Object[] objs = (Object[])currentTab.getData();
					CadComponent2 container = (CadComponent2)objs[0];
					model = (ParamsModel)objs[1];
					table = (GridTable)objs[2];
					// Multi-mode edit works on lastParam, not on the selection; linked entries
					// stay read-only.
					ClassParam classParam = (ClassParam)container.findEntryAny(lastParam.name);
					if (classParam != null && !classParam.linked)
						classParam.editable = true;
					// обновляем данные
					model.refreshRows();
					table.redraw();
				}
			}
			else {
				// делаем ячейку доступной для редактирования
				for (int i = 0; i < rows.length; i++) {
					params[i].editable = true;
				}
			}
		}
		// синхронизации значения
		else if (code == ToolbarPanel.FLAG_RESET) {
			if (multiMode) {
				int count = tabFolder.getItemCount();
				for (int i = 0; i < count; i++) {
					currentTab = tabFolder.getItem(i);
					Object[] objs = (Object[])currentTab.getData();
					CadComponent2 container = (CadComponent2)objs[0];
					model = (ParamsModel)objs[1];
					table = (GridTable)objs[2];
					// передаём в контейнер имя выбранного класса
					container.resetParam(lastParam.name);
					// обновляем данные
					model.refreshRows();
					table.redraw();
				}
			}
			else {
				for (int i = 0; i < rows.length; i++) {
					ParamBase param = params[i];
					activeContainer.resetParam(param.name);
				}
			}
		}
		// множественный режим
		else if (code == 16) {
			multiMode = true;
			// Mode switches return early: nothing changes, so there is no reload and no event.
			return;
		}
		// включение обычного режима
		else if (code == 32) {
			multiMode = false;
			return;
		}
		model.refreshRows();
		table.redraw();
		// переводим фокус ввода на последнюю ячейку добавленной строки
		if (code == ToolbarPanel.FLAG_ADD) {
			secondaryTable.setFocusCell(1, 1, false);
		}
		onEvent(new ToolEvent(this, 510));
	}

	/**
	 * Метод создаёт основную часть формы
	 * 
	 * @param paramsPanel Composite
	 */
	private void buildMainPanel(Composite paramsPanel) {
		// формируем заголовок модели
		String title = "Параметры ";
		// Flags are tested in this order and the first match wins, so a drawing is never titled as
		// a blank.
		if (document.hasFlag(CadFlags.FLAG_DRAWING))
			title += "чертежа ";
		else if (document.hasFlag(16))
			title += "модели бланка ";
		else if (document.hasFlag(CadFlags.FLAG_ASSEMBLY))
			title += "модели сборки ";
		else if (document.hasFlag(CadFlags.FLAG_PART))
			title += "модели детали ";
		title += document.name;
		// The name must contain IdGenerator.separator; the title is cut before its last
		// occurrence, dropping the suffix after it.
		title = title.substring(0, title.lastIndexOf(IdGenerator.separator));
		mainHeader = new ToolbarPanel(paramsPanel, title, SWT.NONE);
		mainHeader.setButtonsEnabled(ToolbarPanel.FLAG_ADD);
		// слушатель событий панели инструментов
		mainHeader.addChangeListener(new ChangeListener() {
			// After each toolbar action the button state is recomputed from the row the action
			// left active.
			public void changed(ToolEvent toolEvent) {
				handleMainEvent(toolEvent);
				mainModel.refreshRow(mainRow);
				mainTable.redraw();
				// обновляем состояние кнопок навигации согласно текущей позиции
				int state = mainModel.getButtonFlags(mainRow);
				mainHeader.setButtonsEnabled(state);
			}
		});
		mainTable = new GridTable(paramsPanel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		mainTable.setLayoutData(gridData);
		mainTable.setRowHeaderVisible(true);
		mainTable.setColumnHeaderVisible(true);
		mainTable.addCellChangeListener(new CellChangeListener() {
			public void cellChanged(int column, int row, int principal) {
				// Row 0 and column 0 are headers and never select a parameter.
				if (row > 0 && column > 0) {
					// узнаём текущее состояние кнопок навигации
					int state = mainModel.getButtonFlags(row);
					// запоминаем выбранный параметр
					selectedParam = mainModel.getParam(row);
					mainRow = row;
					mainHeader.setButtonsEnabled(state);
				}
			}

			public void cellReleased(int column, int row, int page) {
				// nothing
			}
		});
		mainTable.addCellClickListener(new CellClickListener() {
			public void cellClicked(int column, int row) {
				if (row > 0 && column > 0) {
					// The reference name is remembered only for column 5 of a linked file, so
					// applyChange code 64 sees null for any other cell.
					if (column == 5 && document.hasFlag(CadFlags.FLAG_INSTANCE)) {
						pendingName = (String)mainModel.getLineValue(column, row);
					}
					else pendingName = null;
				}
			}
		});
		mainTable.addCellSelectionListener(new CellSelectionListener() {
			public void selectionChanged(int column, int row, boolean accepted) {
				if (row > 0) {
					// получаем активное состояние кнопок навигации
					// проверяется наличие следующей и предыдущей записи
					int state = mainModel.getButtonFlags(row);
					mainHeader.setButtonsEnabled(state);
					// если файл связан указываем другой эталон параметра для
					// синхронизации
					if (column == 5 && document.hasFlag(CadFlags.FLAG_INSTANCE)) {
						// ищем владельца
						CadElement root = document.parent;
						document.findEntryAny(pendingName);
						// если эталон не задан убираем
						if (selectedParam.description == null) {
							// поднимаемся к самому верхнему владельцу
							while (true) {
								if (root.parent == null) break;
								root = root.parent;
							}
							// The reference is looked up in the topmost owner first and then in
							// the global registry; if neither has it, the parameter is left
							// unchanged.
							ParamBase refParam = root.findEntryAny(selectedParam.name);
							if (refParam == null) {
								refParam = TextToolsApp2.paramRegistry.findParam(selectedParam.name);
							}
							if (refParam != null) {
								// сбрасываем параметр к эталонному
								selectedParam.copyFrom(refParam);
								// After copying, ownership returns to this document and the row is
								// marked tabled, hidden and writable.
								selectedParam.owner = document;
								selectedParam.hidden = true;
								selectedParam.readOnly = false;
								selectedParam.tabled = true;
							}
							ParamBase[] params = new ParamBase[1];
							params[0] = selectedParam;
							// убираем ссылку
							applyChange(params, 64);
							mainModel.refreshRows();
						}// если задаём эталон
						else {
							ParamBase[] params = new ParamBase[1];
							params[0] = selectedParam;
							applyChange(params, 128);
						}
					}
					document.refreshParam(selectedParam.name);
					mainModel.refreshRow(mainRow);
					mainTable.redraw();
					onEvent(new ToolEvent(this, 510));
				}
			}
		});
		mainModel = new ParamsModel(document);
		mainTable.setModel(mainModel);
		mainTable.updateContents();
	}

	/**
	 * Метод создаёт часть формы с параметрами вхождений
	 * 
	 * @param paramsPanel Composite
	 */
	private void buildAssemblyPanel(Composite paramsPanel) {
		// формируем заголовок модели
		String title = "Параметры ";
		// A blank takes precedence; otherwise the title depends on how many occurrences are
		// selected.
		if (document.hasFlag(16))
			title += "бланка ";
		// если выбрано только одно вхождение
		else if (assembly.childCount() == 1)
			title += "компонента ";
		// если выбрано несколько вхождений
		else if (assembly.childCount() > 1)
			title += "компонентов ";
		title += document.name;
		title = title.substring(0, title.lastIndexOf(IdGenerator.separator));
		title += " в сборке ";
		// ищем родителя 
		CadElement asm = assembly.parent;
		title += asm.name;
		title = title.substring(0, title.lastIndexOf(IdGenerator.separator));
		secondaryHeader = new ToolbarPanel(paramsPanel, title, SWT.NONE);
		secondaryHeader.setButtonsEnabled(ToolbarPanel.FLAG_ADD);
		// слушатель событий панели инструментов
		secondaryHeader.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent toolEvent) {
				handleAssemblyEvent(toolEvent);
				secondaryModel.refreshRow(secondaryRow);
				secondaryTable.redraw();
				// обновляем состояние кнопок навигации согласно текущей позиции
				int state = secondaryModel.getButtonFlags(secondaryRow);
				secondaryHeader.setButtonsEnabled(state);
			}
		});
		// таблица вставляется в отдельную вкладку
		tabFolder = new CTabFolder(paramsPanel, SWT.FLAT | SWT.BOTTOM);
		tabFolder.setSimple(true);
		tabFolder.setSelectionBackground(TextToolsApp2.selectionColor);
		tabFolder.setSelectionForeground(TextToolsApp2.hoverColor);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		tabFolder.setLayoutData(gridData);
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Each tab stores {container, model, table} in that order; switching tabs repoints
				// the active fields and starts again from row 0.
				CTabItem tab = (CTabItem)e.item;
				Object[] objs = (Object[])tab.getData();
				activeContainer = (CadComponent2)objs[0];
				secondaryModel = (ParamsModel)objs[1];
				secondaryTable = (GridTable)objs[2];
				secondaryHeader.setButtonsEnabled(ToolbarPanel.FLAG_ADD);
				secondaryTable.updateContents();
				// сбрасываем изменения
				secondaryTable.resetChanges();
				secondaryRow = 0;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				CTabItem tab = (CTabItem)e.item;
				Object[] objs = (Object[])tab.getData();
				activeContainer = (CadComponent2)objs[0];
				secondaryModel = (ParamsModel)objs[1];
				secondaryTable = (GridTable)objs[2];
				secondaryHeader.setButtonsEnabled(ToolbarPanel.FLAG_ADD);
				secondaryTable.updateContents();
				// сбрасываем изменения
				secondaryTable.resetChanges();
				secondaryRow = 0;
			}
		});
		activeContainer = (CadComponent2)assembly.getChild(0);
		// One tab per occurrence, labelled from 1. The listeners below read the fields that point
		// at the selected tab, not at this loop's tab.
		for (int i = 0; i < assembly.updateQty(); i++) {
			currentTab = new CTabItem(tabFolder, SWT.NONE);
			CadComponent2 container = (CadComponent2)assembly.getChild(i);
			secondaryModel = new ParamsModel(container);
			Object[] objs = new Object[3];
			container.validate();
			Composite tabShell = new Composite(tabFolder, SWT.BORDER);
			tabShell.setLayout(new FillLayout());
			currentTab.setControl(tabShell);
			currentTab.setText(" " + (i + 1) + " ");
			secondaryTable = new GridTable(tabShell, SWT.V_SCROLL | SWT.H_SCROLL);
			secondaryTable.setRowHeaderVisible(true);
			secondaryTable.setColumnHeaderVisible(true);
			secondaryTable.addCellChangeListener(new CellChangeListener() {
				public void cellChanged(int column, int row, int principal) {
					if (row > 0 && column > 0) {
						// узнаём текущее состояние кнопок навигации
						int state = secondaryModel.getButtonFlags(row);
						secondaryHeader.setButtonsEnabled(state);
						// сохраняем параметр для следующей обработки
						lastParam = (ClassParam)secondaryModel.getParam(row);
						secondaryRow = row;
					}
				}

				public void cellReleased(int column, int row, int page) {
					// nothing
				}
			});
			secondaryTable.addCellClickListener(new CellClickListener() {
				public void cellClicked(int column, int row) {
					if (row > 0) {
						// запоминаем имя параметра для замены
						pendingSourceName = lastParam.name;
					}
				}
			});
			secondaryTable.addCellSelectionListener(new CellSelectionListener() {
				public void selectionChanged(int column, int row, boolean accepted) {
					// получаем активное состояние кнопок навигации
					// проверяется наличие следующей и предыдущей записи
					int state = secondaryModel.getButtonFlags(row);
					secondaryHeader.setButtonsEnabled(state);
					// ищем измененный параметр среди тех которые
					// формируют список вкладок
					ClassParam classParam =
						(ClassParam)activeContainer.findEntryAny(lastParam.name);
					if (multiMode) {
						int count = tabFolder.getItemCount();
						for (int i = 0; i < count; i++) {
							CTabItem selectedTab = tabFolder.getItem(i);
							Object[] data = (Object[])selectedTab.getData();
							CadComponent2 container = (CadComponent2)data[0];
							ParamsModel model = (ParamsModel)data[1];
							GridTable oppositeTable = (GridTable)data[2];
							ClassParam commonParam =
								(ClassParam)container.findEntryAny(pendingSourceName);
							// Tabs without an entry of that name are left as they were; the edited
							// tab is included in the loop.
							if (commonParam != null)
								commonParam.copyAllFrom(classParam);
							// refresh params
							container.refreshParam(lastParam.name);
							// refresh tables
							model.refreshRows();
							oppositeTable.redraw();
						}
						// refresh container
						assembly.refresh();
					}
					else {
						// refresh params
						activeContainer.refreshParam(lastParam.name);
						// refresh table
						secondaryModel.refreshRow(secondaryRow);
						secondaryTable.redraw();
					}
					onEvent(new ToolEvent(this, 510));
				}
			});
			objs[0] = container;
			objs[1] = secondaryModel;
			objs[2] = secondaryTable;
			currentTab.setData(objs);
			secondaryTable.setModel(secondaryModel);
			secondaryTable.updateContents();
		}
		// setSelection does not fire a selection event, and the loop left the fields on the last
		// tab, so they are reset to tab 0 here.
		tabFolder.setSelection(0);
		currentTab = tabFolder.getItem(0);
		Object[] objs = (Object[])currentTab.getData();
		activeContainer = (CadComponent2)objs[0];
		secondaryModel = (ParamsModel)objs[1];
		secondaryTable = (GridTable)objs[2];
	}

	/**
	 * Передаёт изменения параметров в связанные документы
	 * 
	 * @param params ParamBase[]
	 * @param code int
	 */
	private void applyChange(ParamBase[] params, int code) {
		// Pushes changes from the document to its siblings under the same parent, the owner
		// included. params must not be empty, and params[0].owner must be a CadElement with a
		// parent.
		String name = "";
		ParamBase param = null;
		// ищем все эту модель в контейнере
		CadElement owner = (CadElement)params[0].owner;
		CadElement root = owner.parent;
		ArrayList models = root.children.getItemList();
		for (int j = 0; j < params.length; j++) {
			// ищем в таблице параметры которые нужно обновить
			// также в документе отыскиваем параметр который будет вставлен в
			// связанные контейнеры
			param = params[j];
			// ничего не делаем если имя пустое
			if (param.name.length() == 0 || code == 1) continue;
			// параметру назначен эталон
			else if (code == 128) {
				// ищем контейнеры которые связаны с текущей моделью
				name = param.description;
				// cпускаемся ниже по дереву
				for (int i = 0; i < models.size(); i++) {
					CadElement model = (CadElement)models.get(i);
					ParamBase commonParam = model.findEntryAny(param.name);
					if (commonParam != null) {
						// копируем параметр в найденный контейнер
						ParamBase copy = (ParamBase)commonParam.clone();
						copy.name = name;
						model.addCopy(copy);
						// параметр становится редактируемым
						commonParam.editable = true;
						// удаляем ссылку на параметр
						commonParam.description = null;
					}
				}
				// назначение редактируемости родительскому параметру
				mainModel.addParam(document.findEntryAny(name), false);
				continue;
			}
			// изменение параметра
			else if (code == 2) {
				// cпускаемся ниже по дереву
				for (int i = 0; i < models.size(); i++) {
					CadElement model = (CadElement)models.get(i);
					// Every sibling other than the owner must already hold an entry of that name.
					if (!model.equals(param.owner)) {
						ParamBase commonParam = model.findEntryAny(param.name);
						// параметр становится редактируемым
						commonParam.editable = true;
					}
				}
				continue;
			}
			// синхронизация значения
			else if (code == 4) {
				// cпускаемся ниже по дереву
				for (int i = 0; i < models.size(); i++) {
					CadElement model = (CadElement)models.get(i);
					if (!model.equals(param.owner)) {
						model.resetParam(param.name);
					}
				}
				continue;
			}
			// сброс параметра
			else if (code == 64) {
				// значение, описание и модель параметра берём
				// из текущего контейнера
				param.reset();
				// отправляем в нижние контейнеры с тем же именем
				if (pendingName.length() == 0) {
					for (int i = 0; i < models.size(); i++) {
						CadElement model = (CadElement)models.get(i);
						if (model.equals(param.owner)) continue;
						model.addCopy(param);
					}
				}
				// заменяем заданый параметр
				else if (!pendingName.equals(param.name)) {
					for (int i = 0; i < models.size(); i++) {
						CadElement model = (CadElement)models.get(i);
						if (model.equals(param.owner))	continue;
						ParamBase commonParam = model.findEntryAny(pendingName);
						if (commonParam == null) continue;
						commonParam.copyFrom(param);
						commonParam.owner = model;
					}
				}
			}
		}
	}

	/**
	 * Adds a listener for events 510; removeChangeListener removes one and removeAllChangeListeners drops them all.
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void removeAllChangeListeners() {
		listeners = new ArrayList();
	}

	public void onEvent(ToolEvent event) {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((ChangeListener)it.next()).changed(event);
		}
	}
}
