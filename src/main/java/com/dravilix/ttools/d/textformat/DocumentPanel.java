/*
 * Edits a template model held by a TemplateEngine: a tree on the left mirrors engine.model, and a
 * property panel on the right edits one node. Selecting an item only raises a code-12 event to the
 * listeners, while showNode picks a panel by the node's key. Each panel is built fresh in propHost
 * between startPanel and endPanel, loads its fields from the node, and its apply/reset bar writes
 * them back and reports 205. SheetEditor edits the cell matrix of tables, headers, regions and
 * samples in a grid and keeps a clone to reset to. After model changes, updateMenuState rebuilds
 * the tree and reselects the engine's current node; shownNode keeps that from rebuilding a panel
 * already on screen.
 */
package com.dravilix.ttools.d.textformat;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.c.filter.FilterPanel;
import com.dravilix.ttools.c.filter.FilterTreePanel;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.grid.DataGrid;
import com.dravilix.ttools.grid.GridBase;
import com.dravilix.ttools.grid.HeaderGrid;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.DummyNode;
import com.dravilix.ttools.model.HeaderGroup;
import com.dravilix.ttools.model.ItemBase;
import com.dravilix.ttools.model.ItemList;
import com.dravilix.ttools.model.PlacedInstance;
import com.dravilix.ttools.model.Region;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.model.TableCell;
import com.dravilix.ttools.model.TableModel;
import com.dravilix.ttools.table.CellChangeListener;
import com.dravilix.ttools.table.CellSelectionListener;
import com.dravilix.ttools.ui.ApplyResetBar;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editor of a template: the structure tree of engine.model on the left, the property panel of
 * the selected node on the right. Selecting a tree item sends ToolEvent(TreeItem, 12); the tree
 * menu (treeState) sends the edit codes 101-112. The property panels send 205-210 when they
 * change the model, which TemplateEngine.attachTo joins to handleViewEvent.
 */
public class DocumentPanel extends Composite implements ToolListener
{
	/**
	 * The tree's popup menu; its item clicks go to its own listeners, not through this panel's
	 * onEvent.
	 */
	public TreeStateManager treeState;
	public DocumentNode selectedNode = null;

	TemplateEngine engine;
	Tree tree;
	Composite propHost;
	/**
	 * Set by startPanel from engine.currentNode. updateMenuState compares the reselected item's
	 * data with it, and SheetEditor.reset clears it so the panel is built again.
	 */
	DocumentNode shownNode = null;
	private ArrayList listeners = new ArrayList();

	public DocumentPanel(Composite parent, TemplateEngine engine)
	{
		super(parent, SWT.NONE);
		this.engine = engine;
		engine.menuController = this;
		// GridData is set only under a GridLayout parent, because another layout expects its own
		// layout data class.
		if (parent.getLayout() instanceof GridLayout)
			setLayoutData(new GridData(GridData.FILL_BOTH));
		setLayout(new FillLayout());

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		tree = new Tree(sash, SWT.BORDER | SWT.SINGLE);
		propHost = new Composite(sash, SWT.NONE);
		propHost.setLayout(newLayout(1));
		// The tree gets a quarter of the width, the property panel three quarters.
		sash.setWeights(new int[] {1, 3});

		treeState = new TreeStateManager(tree);
		tree.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Only a real item is forwarded, as a code-12 event whose source is the TreeItem;
				// its data is the DocumentNode.
				if (event.item != null)
					onEvent(new ToolEvent(event.item, 12));
			}
		});
		engine.attachTo(this);
	}

	/**
	 * Builds the tree and selects its root.
	 */
	public void populate()
	{
		// The old items are removed first, so repeated calls never duplicate the tree.
		tree.removeAll();
		buildTree(null, engine.model);
		if (tree.getItemCount() > 0)
		{
			TreeItem root = tree.getItem(0);
			// Tree.setSelection raises no SWT.Selection event, so the code-12 event for the root
			// is sent by hand.
			tree.setSelection(root);
			onEvent(new ToolEvent(root, 12));
		}
	}

	public void initContents()
	{
		populate();
	}

	public void initialize()
	{
		populate();
	}

	/**
	 * Shows the property panel of node without a tree selection.
	 */
	public void showNode(Object item, DocumentNode node)
	{
		if (node == null)
			return;
		// The engine's current node is set first, because startPanel and every show method read
		// the node from engine.currentNode.
		engine.currentNode = node;
		// Keys must match exactly; "format" and "block" share the name/description panel, and any
		// key not listed gets an empty panel.
		String key = node.getKey();
		if (key.equals("document")) {
			showDocumentPanel();
		} else if (key.equals("page0")) {
			showPagePanel();
		} else if (key.equals("page1")) {
			showPageLayoutPanel();
		} else if (key.equals("format") || key.equals("block")) {
			showFormatPanel();
		} else if (key.equals("table0")) {
			showTablePanel();
		} else if (key.equals("table1")) {
			showShiftedTablePanel();
		} else if (key.equals("header")) {
			showHeaderPanel();
		} else if (key.equals("region")) {
			showRegionPanel();
		} else if (key.equals("text")) {
			showTextPanel();
		} else {
			showDummyPanel();
		}
	}

	/**
	 * Rebuilds the tree after the model changed and selects the current node again; when the
	 * current node is another than the one shown, its panel is shown.
	 */
	public void updateMenuState()
	{
		// The target is taken before the rebuild, because all items are recreated and nodes are
		// found again by identity.
		DocumentNode target = engine.currentNode;
		tree.removeAll();
		buildTree(null, engine.model);
		TreeItem item = findItem(tree.getItems(), target);
		// If the current node is no longer in the tree, for example after a removal, its parent is
		// selected, else the first root item.
		if (item == null && target != null)
			item = findItem(tree.getItems(), target.getParent());
		if (item == null && tree.getItemCount() > 0)
			item = tree.getItem(0);
		if (item == null)
			return;
		tree.setSelection(item);
		// setSelection raises no event; code 12 is sent only when the panel shows another node, so
		// a panel whose node is still current is kept with its widgets.
		if (item.getData() != shownNode)
			onEvent(new ToolEvent(item, 12));
	}

	private void buildTree(TreeItem parentItem, DocumentNode node)
	{
		if (node == null)
			return;
		// A null parentItem puts the item at the tree's top level.
		TreeItem item = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
		item.setText(labelOf(node));
		item.setData(node);
		String key = node.getKey();
		if (node instanceof ContainerNode)
		{
			// The named children come first in names order, which the moves change and toLines
			// writes; then the other placements.
			ContainerNode container = (ContainerNode) node;
			ArrayList shown = new ArrayList();
			for (int i = 0; i < container.size(); i++)
			{
				DocumentNode child = container.getItem(i);
				shown.add(child);
				buildTree(item, child);
			}
			for (int i = 0; i < container.getChildCount(); i++)
			{
				PlacedInstance instance = container.getChild(i);
				// Placements whose child was already added as a named child are skipped, so no
				// node appears twice; contains compares with equals.
				if (instance != null && !shown.contains(instance.child))
					buildTree(item, instance.child);
			}
		}
		else if (node instanceof ItemList && !key.equals("table1"))
		{
			ItemList list = (ItemList) node;
			for (int i = 0; i < list.size(); i++)
			{
				buildTree(item, list.getItem(i));
			}
		}
		// The empty entry marks where a new child goes, so an empty node can get one.
		if (node instanceof ItemList && !key.equals("table1"))
		{
			TreeItem dummy = new TreeItem(item, SWT.NONE);
			dummy.setText("...");
			// The DummyNode is built on the node that owns this list, so a selected "..." still
			// refers to that parent.
			dummy.setData(new DummyNode(node));
		}
		item.setExpanded(true);
	}

	private static String labelOf(DocumentNode node)
	{
		// The node's own name wins; without one the key picks a caption, so a block with an empty
		// type shows "Блок", and an unknown key is shown as it is.
		String text = node.getType();
		if (text != null && text.length() > 0)
			return text;
		String key = node.getKey();
		String[] keys = {"document", "page0", "page1", "format", "block", "table0", "table1",
			"header", "text", "region"};
		String[] names = {"Документ", "Лист", "Страничный макет", "Формат", "Блок", "Таблица",
			"Ссылка", "Заголовок", "Образец", "Регион"};
		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i].equals(key))
				return names[i];
		}
		return key;
	}

	/**
	 * Depth-first search by identity, returning the first match in tree order; null data never
	 * matches.
	 */
	private TreeItem findItem(TreeItem[] items, Object data)
	{
		if (data == null)
			return null;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getData() == data)
				return items[i];
			TreeItem found = findItem(items[i].getItems(), data);
			if (found != null)
				return found;
		}
		return null;
	}

	/* ---------------- property panels ---------------- */

	private Composite startPanel()
	{
		// Every control of the previous panel is disposed, including any SheetEditor's grid and
		// format panel, so only one panel lives at a time.
		Control[] children = propHost.getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].dispose();
		shownNode = engine.currentNode;
		Composite panel = new Composite(propHost, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(newLayout(1));
		return panel;
	}

	private void endPanel()
	{
		// Each show method calls this after adding its controls; layout(true, true) flushes cached
		// sizes of all descendants so the new panel is measured.
		propHost.layout(true, true);
	}

	private static GridLayout newLayout(int columns)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		return layout;
	}

	/**
	 * With a two-column form each call fills one row: caption in the first column, stretching text
	 * field in the second.
	 */
	private static Text addField(Composite parent, String caption)
	{
		new Label(parent, SWT.NONE).setText(caption);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	private static Button addCheck(Composite parent, String caption)
	{
		// The empty label takes the caption column, so the check box lines up with the text
		// fields.
		new Label(parent, SWT.NONE);
		Button button = new Button(parent, SWT.CHECK);
		button.setText(caption);
		return button;
	}

	private static Composite newForm(Composite parent)
	{
		Composite form = new Composite(parent, SWT.NONE);
		form.setLayout(newLayout(2));
		form.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return form;
	}

	private static String emptyIfNull(String s)
	{
		return s == null ? "" : s;
	}

	private static double parseDouble(String s, double dflt)
	{
		try {
			// Surrounding spaces are trimmed; text that is not a number, such as "12,5" with a
			// comma, yields dflt, which callers pass as the current value so it stays unchanged.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * An apply/reset bar: apply runs the given code and sends 205, reset runs the other.
	 */
	private void addApplyReset(Composite parent, final Runnable apply, final Runnable reset)
	{
		ApplyResetBar bar = new ApplyResetBar(parent);
		bar.addChangeListener(new ChangeListener()
		{
			public void changed(ToolEvent e)
			{
				// Code 10 runs apply and then reports 205 with this panel as source; code 11 runs
				// reset and reports nothing.
				if (e.getCode() == 10) {
					apply.run();
					onEvent(new ToolEvent(DocumentPanel.this, 205));
				} else if (e.getCode() == 11) {
					reset.run();
				}
			}
		});
	}

	/**
	 * Name and description of a document, page, page layout, format or block.
	 */
	private void showContainerPanel(Composite panel, final ContainerNode node)
	{
		Composite form = newForm(panel);
		final Text name = addField(form, "Наименование");
		final Text descr = addField(form, "Описание");
		final Runnable load = new Runnable()
		{
			public void run()
			{
				name.setText(emptyIfNull(node.getType()));
				descr.setText(emptyIfNull(node.getDescription()));
			}
		};
		// The same load code fills the fields now and serves as reset, so reset re-reads the node
		// and drops unapplied edits.
		load.run();
		addApplyReset(panel, new Runnable()
		{
			public void run()
			{
				node.setName(name.getText());
				node.setDescription(descr.getText());
			}
		}, load);
	}

	public void showDocumentPanel()
	{
		Composite panel = startPanel();
		// The "document" key is expected on a Document2; another type would make this cast throw.
		final Document2 doc = (Document2) engine.currentNode;
		Composite form = newForm(panel);
		final Text name = addField(form, "Наименование");
		final Text descr = addField(form, "Описание");
		final Text suffix = addField(form, "Суффикс PDF");
		final Button func = addCheck(form, "Функции");
		final Button textInGraph = addCheck(form, "Текст в графике");
		final Runnable load = new Runnable()
		{
			public void run()
			{
				name.setText(emptyIfNull(doc.getType()));
				descr.setText(emptyIfNull(doc.getDescription()));
				suffix.setText(emptyIfNull(doc.pdfSuffix));
				// The "Функции" check box edits doc.expanded.
				func.setSelection(doc.expanded);
				textInGraph.setSelection(doc.textInGraph);
			}
		};
		load.run();
		addApplyReset(panel, new Runnable()
		{
			public void run()
			{
				doc.setName(name.getText());
				doc.setDescription(descr.getText());
				// Only the suffix is trimmed; name and description are stored as typed.
				doc.pdfSuffix = suffix.getText().trim();
				doc.expanded = func.getSelection();
				doc.textInGraph = textInGraph.getSelection();
			}
		}, load);
		endPanel();
	}

	public void showPagePanel()
	{
		Composite panel = startPanel();
		showContainerPanel(panel, (ContainerNode) engine.currentNode);
		endPanel();
	}

	public void showPageLayoutPanel()
	{
		Composite panel = startPanel();
		showContainerPanel(panel, (ContainerNode) engine.currentNode);
		endPanel();
	}

	public void showFormatPanel()
	{
		Composite panel = startPanel();
		showContainerPanel(panel, (ContainerNode) engine.currentNode);
		endPanel();
	}

	/**
	 * Name and shift settings of a table or a link; returns the code that writes them.
	 */
	private Runnable[] addItemFields(Composite panel, final ItemBase item)
	{
		Composite form = newForm(panel);
		final Text name = addField(form, "Наименование");
		new Label(form, SWT.NONE).setText("Сдвиг");
		final Combo mode = new Combo(form, SWT.READ_ONLY);
		// The entry index is the shift mode: 0 none, 1 right, 2 left.
		mode.setItems(new String[] {"Нет", "Вправо", "Влево"});
		final Text shift = addField(form, "Зазор");
		new Label(form, SWT.NONE).setText("Повторов");
		final Spinner shifts = new Spinner(form, SWT.BORDER);
		// The repeat count is limited to 1..99 by the Spinner.
		shifts.setMinimum(1);
		shifts.setMaximum(99);
		Runnable load = new Runnable()
		{
			public void run()
			{
				name.setText(emptyIfNull(item.getType()));
				mode.select(item.getShiftMode());
				shift.setText("" + item.getShift());
				shifts.setSelection(item.getShifts());
			}
		};
		Runnable save = new Runnable()
		{
			public void run()
			{
				item.setName(name.getText());
				// With no entry selected getSelectionIndex returns -1, which is stored as mode 0.
				item.setShiftMode(mode.getSelectionIndex() < 0 ? 0 : mode.getSelectionIndex());
				// An unparsable gap keeps the current shift.
				item.setShift(parseDouble(shift.getText(), item.getShift()));
				item.setShifts(shifts.getSelection());
			}
		};
		load.run();
		// Callers rely on this order: index 0 writes the fields, index 1 reloads them.
		return new Runnable[] {save, load};
	}

	public void showTablePanel()
	{
		Composite panel = startPanel();
		final TableBlock table = (TableBlock) engine.currentNode;
		final Runnable[] fields = addItemFields(panel, table);
		final Text rowHeight = addField(newForm(panel), "Высота строки");
		rowHeight.setText("" + table.getDefaultRowHeight());
		final SheetEditor sheet = new SheetEditor(panel, table, true);
		addApplyReset(panel, new Runnable()
		{
			public void run()
			{
				// Item fields are written first, then the row height, then the sheet is committed
				// and snapshotted.
				fields[0].run();
				// An unparsable height falls back to the table's current default row height.
				table.applySpacing(parseDouble(rowHeight.getText(), table.getDefaultRowHeight()));
				sheet.apply();
			}
		}, new Runnable()
		{
			public void run()
			{
				fields[1].run();
				sheet.reset();
			}
		});
		endPanel();
	}

	public void showShiftedTablePanel()
	{
		Composite panel = startPanel();
		// A "table1" link has only the item fields and no matrix.
		final Runnable[] fields = addItemFields(panel, (ItemBase) engine.currentNode);
		addApplyReset(panel, fields[0], fields[1]);
		endPanel();
	}

	public void showHeaderPanel()
	{
		Composite panel = startPanel();
		HeaderGroup header = (HeaderGroup) engine.currentNode;
		TabFolder folder = newFolder(panel);
		// Filter and sort changes are reported at once with 206; the apply/reset bar covers only
		// the sheet.
		final SheetEditor sheet = new SheetEditor(newTab(folder, "Образец"), header, false);
		FilterTreePanel filter = new FilterTreePanel(fillTab(folder, "Фильтр"), header.filter);
		filter.addChangeListener(modifiedListener());
		addSheetApplyReset(panel, sheet);
		endPanel();
	}

	public void showRegionPanel()
	{
		Composite panel = startPanel();
		Region region = (Region) engine.currentNode;
		TabFolder folder = newFolder(panel);
		final SheetEditor sheet = new SheetEditor(newTab(folder, "Образец"), region, false);
		FilterTreePanel filter = new FilterTreePanel(fillTab(folder, "Фильтр"), region.filter);
		filter.addChangeListener(modifiedListener());
		FilterPanel sort = new FilterPanel(fillTab(folder, "Сортировка"), region.sorter2);
		sort.addChangeListener(modifiedListener());
		addSheetApplyReset(panel, sheet);
		endPanel();
	}

	public void showTextPanel()
	{
		Composite panel = startPanel();
		final SheetEditor sheet = new SheetEditor(panel, (TableModel) engine.currentNode, false);
		addSheetApplyReset(panel, sheet);
		endPanel();
	}

	public void showDummyPanel()
	{
		// Clears propHost and records the node as shown without adding controls.
		startPanel();
		endPanel();
	}

	private void addSheetApplyReset(Composite panel, final SheetEditor sheet)
	{
		addApplyReset(panel, new Runnable()
		{
			public void run()
			{
				sheet.apply();
			}
		}, new Runnable()
		{
			public void run()
			{
				sheet.reset();
			}
		});
	}

	private static TabFolder newFolder(Composite panel)
	{
		TabFolder folder = new TabFolder(panel, SWT.TOP);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		return folder;
	}

	private static Composite newTab(TabFolder folder, String text)
	{
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(text);
		Composite page = new Composite(folder, SWT.NONE);
		page.setLayout(newLayout(1));
		item.setControl(page);
		return page;
	}

	/**
	 * A tab whose one editor panel fills it.
	 */
	private static Composite fillTab(TabFolder folder, String text)
	{
		Composite page = newTab(folder, text);
		page.setLayout(new FillLayout());
		return page;
	}

	/**
	 * Any change reported by a filter or sort editor marks the model modified.
	 */
	private ChangeListener modifiedListener()
	{
		return new ChangeListener()
		{
			public void changed(ToolEvent e)
			{
				// The source is this panel and the code 206 for every kind of filter or sort
				// change.
				onEvent(new ToolEvent(DocumentPanel.this, 206));
			}
		};
	}

	/**
	 * Editor of the matrix of a table, header, region or sample: the cells, row heights, and for
	 * a table also column widths, columns and merges; the format of the focused cell. Reset
	 * brings back the matrix as it was when shown or last applied.
	 */
	class SheetEditor
	{
		final TableModel node;
		final boolean isTable;
		final GridBase gridModel;
		final com.dravilix.ttools.table.GridTable grid;
		final FormatPanel format;
		/**
		 * Grid rows above the matrix: 2 for a table's header grid, 1 otherwise.
		 */
		final int headerRows;
		/**
		 * Clone of the matrix taken when shown or last applied; reset restores from it.
		 */
		com.dravilix.ttools.model.GridTable saved;
		TableCell cell = null;
		/**
		 * Grid coordinates of the focused cell, -1 until a cell gets focus.
		 */
		int focusCol = -1;
		int focusRow = -1;
		Spinner hSpan;
		Spinner vSpan;

		SheetEditor(Composite parent, TableModel node, boolean isTable)
		{
			this.node = node;
			this.isTable = isTable;
			// The snapshot is cloned before any edit, so reset can undo all edits of this showing.
			saved = (com.dravilix.ttools.model.GridTable) node.getRoot().clone();
			// A table's own matrix carries the column widths; the matrices below it share them.
			if (isTable) {
				gridModel = new HeaderGrid(node.getRoot());
				headerRows = 2;
			} else {
				gridModel = new DataGrid(node.getRoot());
				headerRows = 1;
			}

			Composite bar = new Composite(parent, SWT.NONE);
			bar.setLayout(new org.eclipse.swt.layout.RowLayout());
			// Row actions exist for every matrix; column, merge and unmerge buttons only for a
			// table.
			addButton(bar, "+ строка", 207);
			addButton(bar, "- строка", 208);
			if (isTable) {
				addButton(bar, "+ столбец", 207);
				addButton(bar, "- столбец", 210);
				hSpan = new Spinner(bar, SWT.BORDER);
				vSpan = new Spinner(bar, SWT.BORDER);
				addButton(bar, "Объединить", 205);
				addButton(bar, "Разъединить", 205);
			}

			format = new FormatPanel(parent, 5, true);
			format.setActive(false);
			format.addChangeListener(new ChangeListener()
			{
				public void changed(ToolEvent e)
				{
					if (cell == null)
						return;
					// A format change is written into the focused cell at once, not on apply.
					format.saveState(cell);
					grid.redraw();
					onEvent(new ToolEvent(DocumentPanel.this, 206));
				}
			});

			grid = new com.dravilix.ttools.table.GridTable(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			grid.setLayoutData(new GridData(GridData.FILL_BOTH));
			grid.setModel(gridModel);
			grid.addCellChangeListener(new CellChangeListener()
			{
				public void cellChanged(int col, int row, int stateMask)
				{
					focusCol = col;
					focusRow = row;
					// Grid columns 0 and 1 and the first headerRows rows are not matrix cells; for
					// a table, grid cell (3, 2) is matrix column 1, row 0.
					Object o = col > 1 && row >= headerRows ? gridModel.getLineObject(col, row) : null;
					cell = o instanceof TableCell ? (TableCell) o : null;
					// The format panel is usable only while a matrix cell has focus.
					format.setActive(cell != null);
					if (cell != null)
						format.loadState(cell);
				}

				public void cellReleased(int col, int row, int stateMask)
				{
				}
			});
			grid.addCellSelectionListener(new CellSelectionListener()
			{
				public void selectionChanged(int col, int row, boolean changed)
				{
					onEvent(new ToolEvent(DocumentPanel.this, 206));
				}
			});
			grid.updateContents();
		}

		private void addButton(Composite bar, final String text, final int code)
		{
			Button button = new Button(bar, SWT.PUSH);
			button.setText(text);
			button.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					// The event goes out only when edit reports a change.
					if (edit(text))
						onEvent(new ToolEvent(DocumentPanel.this, code));
				}
			});
		}

		/**
		 * Runs a toolbar action; returns false when it changed nothing.
		 */
		boolean edit(String action)
		{
			com.dravilix.ttools.model.GridTable matrix = node.getRoot();
			int rows = matrix.getRowCount();
			int cols = matrix.getColumnCount();
			// Focus is turned into matrix coordinates; with no focus both are negative.
			int col = focusCol - 2;
			int row = focusRow - headerRows;
			if (action.equals("+ строка")) {
				gridModel.setRowCount(rows + 1);
			} else if (action.equals("- строка")) {
				// At least one row always stays, and likewise one column below.
				if (rows <= 1)
					return false;
				gridModel.setRowCount(rows - 1);
			} else if (action.equals("+ столбец")) {
				// Only table editors have column buttons, so node is a TableBlock here and also
				// learns the new column count.
				gridModel.setColumnCount(cols + 1);
				((TableBlock) node).onItemChanged(cols + 1);
			} else if (action.equals("- столбец")) {
				if (cols <= 1)
					return false;
				gridModel.setColumnCount(cols - 1);
				((TableBlock) node).onItemChanged(cols - 1);
			} else if (col < 0 || row < 0 || col >= cols || row >= rows) {
				return false;
			} else if (action.equals("Объединить")) {
				// The spans come from the two spinners beside the merge buttons.
				matrix.mergeRange(col, row, hSpan.getSelection(), vSpan.getSelection());
			} else {
				// Every other action, here "Разъединить", removes the span at the focused cell.
				matrix.clearSpan(col, row);
			}
			// The grid is refilled from the model and repainted after each change.
			grid.updateContents();
			grid.redraw();
			return true;
		}

		void apply()
		{
			// Any open cell editor is closed before the snapshot, so the snapshot matches the
			// matrix after that edit.
			grid.closeEditor(true);
			saved = (com.dravilix.ttools.model.GridTable) node.getRoot().clone();
		}

		void reset()
		{
			// A clone of the snapshot is set, so saved stays untouched for later resets.
			node.setRoot((com.dravilix.ttools.model.GridTable) saved.clone());
			// A table's column count is brought back to the snapshot's.
			if (isTable)
				((TableBlock) node).onItemChanged(saved.getColumnCount());
			final DocumentNode shown = (DocumentNode) node;
			// The panel is rebuilt after the reset button's event is over.
			getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					// The panel may have been disposed before the queued run; shownNode is cleared
					// so showNode builds a fresh panel from the restored matrix.
					if (!isDisposed()) {
						shownNode = null;
						showNode(null, shown);
					}
				}
			});
		}
	}

	/* ---------------- ToolListener ---------------- */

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
		// Dispatch runs over a copy, so a listener may add or remove listeners while the event is
		// delivered.
		Iterator it = new ArrayList(listeners).iterator();
		while (it.hasNext())
		{
			((ChangeListener) it.next()).changed(e);
		}
	}
}
