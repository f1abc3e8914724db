/*
 * Shows a TableModel as a scrolling grid and edits it in place. A single listener routes paint,
 * mouse, key and resize events. computeLayout turns the model's sizes and the scroll offsets into
 * the xs/ws/ys/hs arrays that hit testing, edge dragging, showCell and painting read, so it is
 * rerun before each of them. Focus, anchor and selected rows are kept here, while values and sizes
 * are read from and written to the model. Only one ChoiceSource is open at a time, and committed
 * values go through commitValue.
 */
package com.dravilix.ttools.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A grid drawn from a TableModel: fixed header rows and columns stay in place while the other
 * cells scroll. A click on the focused cell, a double click, Enter or F2 opens the model's
 * ChoiceSource over the cell; its value goes back through TableModel.setLineValue. Column and row
 * edges in the headers can be dragged when the model allows it.
 */
public class GridTable extends Canvas {
	/**
	 * This width is used for a column whose model width is not positive, and a quarter of it is
	 * the horizontal scroll step.
	 */
	private static final int DEFAULT_WIDTH = 60;
	/**
	 * This caps only the widths that updateContents derives; dragging an edge can go past it.
	 */
	private static final int MAX_WIDTH = 300;
	/**
	 * A header edge can be grabbed within this many pixels on either side, and a drag never leaves
	 * a size below twice this value.
	 */
	private static final int EDGE = 3;

	private TableModel model;
	private boolean rowHeaderVisible = true;
	private boolean columnHeaderVisible = true;
	private boolean multiSelect = true;
	private boolean treeMode = false;
	private boolean resizable = true;

	/**
	 * -1 means no focus; anchorRow is the row where a Shift-click range starts.
	 */
	private int focusCol = -1;
	private int focusRow = -1;
	private int anchorRow = -1;
	/**
	 * Holds Integer row numbers in click order, header rows included when clicked; getSelectedRows
	 * filters and sorts them.
	 */
	private ArrayList selectedRows = new ArrayList();

	private ArrayList changeListeners = new ArrayList();
	private ArrayList clickListeners = new ArrayList();
	private ArrayList selectionListeners = new ArrayList();

	/**
	 * closeEditor clears this before the editor closes, so a close that re-enters through the
	 * control's focus loss or a listener finds null and does nothing.
	 */
	private ChoiceSource editor;
	/**
	 * Font height plus 6, measured once; it is the height for rows without one and the vertical
	 * scroll step.
	 */
	private int defaultHeight;
	private int scrollX, scrollY;

	// layout of the last computeLayout: screen position and size of every column and row
	private int[] xs, ws, ys, hs;
	/**
	 * fixedWidth and fixedHeight are the header band that does not scroll; the totals are the
	 * unscrolled size of all columns and rows.
	 */
	private int fixedWidth, fixedHeight, totalWidth, totalHeight;

	// edge drag
	private int resizeCol = -1, resizeRow = -1, dragStart, dragSize;
	// cell under the last mouse down
	private int downCol = -1, downRow = -1;

	public GridTable(Composite parent, int style) {
		// NO_BACKGROUND is safe because paint fills the whole client area itself.
		super(parent, style | SWT.NO_BACKGROUND);
		GC gc = new GC(this);
		defaultHeight = gc.getFontMetrics().getHeight() + 6;
		gc.dispose();
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint: paint(e.gc); break;
				case SWT.MouseDown: mouseDown(e); break;
				case SWT.MouseUp: mouseUp(e); break;
				case SWT.MouseMove: mouseMove(e); break;
				case SWT.MouseDoubleClick:
					// The check on editor stops the editor from reopening when the second press of
					// the double click has already opened it on the now-focused cell.
					if (editor == null && e.button == 1) openEditor(focusCol, focusRow);
					break;
				case SWT.KeyDown: keyDown(e); break;
				case SWT.Traverse:
					// arrows and Enter reach KeyDown instead of moving the focus away
					if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS
							|| e.detail == SWT.TRAVERSE_RETURN)
						e.doit = false;
					break;
				case SWT.Resize: redraw(); break;
				}
			}
		};
		int[] types = {SWT.Paint, SWT.MouseDown, SWT.MouseUp, SWT.MouseMove, SWT.MouseDoubleClick,
				SWT.KeyDown, SWT.Traverse, SWT.Resize};
		for (int i = 0; i < types.length; i++) addListener(types[i], listener);
		Listener scroll = new Listener() {
			public void handleEvent(Event e) {
				// Scrolling moves the cells under an open editor, so the editor is saved and
				// closed first; the bar positions then feed the next computeLayout.
				closeEditor(true);
				if (getHorizontalBar() != null) scrollX = getHorizontalBar().getSelection();
				if (getVerticalBar() != null) scrollY = getVerticalBar().getSelection();
				redraw();
			}
		};
		if (getHorizontalBar() != null) getHorizontalBar().addListener(SWT.Selection, scroll);
		if (getVerticalBar() != null) getVerticalBar().addListener(SWT.Selection, scroll);
	}

	/* ---------------- settings ---------------- */

	public void setModel(TableModel model) {
		// The open editor belongs to the old model, so it is dropped unsaved.
		closeEditor(false);
		this.model = model;
		resetChanges();
	}

	public TableModel getModel() {
		return model;
	}

	public void setHeaderVisible(boolean visible) {
		rowHeaderVisible = visible;
		columnHeaderVisible = visible;
		redraw();
	}

	public void setRowHeaderVisible(boolean visible) {
		rowHeaderVisible = visible;
		redraw();
	}

	public void setColumnHeaderVisible(boolean visible) {
		columnHeaderVisible = visible;
		redraw();
	}

	public void setMultiSelect(boolean multi) {
		multiSelect = multi;
	}

	public void setTreeMode(boolean tree) {
		treeMode = tree;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public void addCellChangeListener(CellChangeListener l) {
		changeListeners.add(l);
	}

	public void addCellClickListener(CellClickListener l) {
		clickListeners.add(l);
	}

	public void addCellSelectionListener(CellSelectionListener l) {
		selectionListeners.add(l);
	}

	/* ---------------- contents ---------------- */

	/**
	 * Re-reads the model: columns and rows that have no size yet get one (the widest content of
	 * the column, the font height), and a focus outside the model is dropped.
	 */
	public void updateContents() {
		closeEditor(false);
		if (model == null) return;
		int cols = model.getColumnCount(), rows = model.getRowCount();
		GC gc = new GC(this);
		for (int c = 0; c < cols; c++) {
			// Only columns without a positive width are measured, so widths that the model or a
			// drag has set are kept.
			if (model.getColumnWidth(c) > 0) continue;
			int width = 20;
			for (int r = 0; r < rows; r++) {
				int[] span = model.getSpans(c, r);
				// Any cell with a nonzero span is skipped, merge anchors included, because their
				// content spans more than this column.
				if (span != null && (span[0] != 0 || span[1] != 0)) continue;
				width = Math.max(width, rendererAt(c, r).getOptimalWidth(gc, c, r,
						model.getLineValue(c, r), isFixed(c, r)));
			}
			model.setColumnWidth(c, Math.min(width, MAX_WIDTH));
		}
		gc.dispose();
		for (int r = 0; r < rows; r++) {
			if (model.getRowHeight(r) <= 0) model.setRowHeight(r, defaultHeight);
		}
		// Focus, anchor and selected rows past the new counts are dropped; the selection is walked
		// backwards so a removal does not shift indexes still to be checked.
		if (focusRow >= rows || focusCol >= cols) {
			focusCol = -1;
			focusRow = -1;
		}
		if (anchorRow >= rows) anchorRow = -1;
		for (int i = selectedRows.size() - 1; i >= 0; i--) {
			if (((Integer) selectedRows.get(i)).intValue() >= rows) selectedRows.remove(i);
		}
		redraw();
	}

	/**
	 * Drops the focus, the selection and an open editor without saving it.
	 */
	public void resetChanges() {
		closeEditor(false);
		focusCol = -1;
		focusRow = -1;
		anchorRow = -1;
		selectedRows.clear();
		redraw();
	}

	/**
	 * Moves the focus to a cell, selects its row and scrolls it into view; with notify the change
	 * listeners hear of it.
	 */
	public void setFocusCell(int col, int row, boolean notify) {
		// Saving first keeps an edit that was made in the previous cell.
		closeEditor(true);
		focusCol = col;
		focusRow = row;
		anchorRow = row;
		selectedRows.clear();
		selectedRows.add(Integer.valueOf(row));
		// showCell only changes scrollX/scrollY; the paint that the redraw triggers applies them.
		showCell(col, row);
		redraw();
		if (notify) fireCellChanged(col, row, 0);
	}

	/**
	 * The selected rows below the header rows, in order; without a selection, the focused row.
	 */
	public int[] getSelectedRows() {
		ArrayList rows = new ArrayList();
		int fixed = model == null ? 0 : model.getHeaderRows();
		for (int i = 0; i < selectedRows.size(); i++) {
			if (((Integer) selectedRows.get(i)).intValue() >= fixed) rows.add(selectedRows.get(i));
		}
		// With no selected row below the headers, the focused row is used, but only if it is not a
		// header row; a focus of -1 fails this test.
		if (rows.isEmpty() && focusRow >= fixed) rows.add(Integer.valueOf(focusRow));
		// The rows are sorted numerically, so a Ctrl-click order of 7 then 3 comes out as [3, 7].
		Collections.sort(rows);
		int[] result = new int[rows.size()];
		for (int i = 0; i < result.length; i++) result[i] = ((Integer) rows.get(i)).intValue();
		return result;
	}

	/* ---------------- editing ---------------- */

	/**
	 * Opens the model's editor over a cell that is not fixed. A model without an editor for the
	 * cell leaves it as it is.
	 */
	public void openEditor(int col, int row) {
		closeEditor(true);
		// This also rejects the -1 focus that Enter, F2 or a double click passes when no cell is
		// focused.
		if (model == null || col < 0 || row < 0 || isFixed(col, row)) return;
		ChoiceSource choices = model.getChoices(col, row);
		if (choices == null) return;
		// The cell is scrolled into view and the layout is redone before cellBounds reads it, so
		// the editor lands over the cell's new position.
		showCell(col, row);
		computeLayout();
		editor = choices;
		choices.open(this, col, row, cellBounds(col, row));
	}

	/**
	 * Closes the open editor; with save its value is written to the model.
	 */
	public void closeEditor(boolean save) {
		ChoiceSource open = editor;
		if (open == null) return;
		editor = null;
		// This is read before close disposes the control. Focus returns to the grid only if it sat
		// in the editor, so a close caused by focus moving elsewhere does not pull it back.
		boolean focused = open.control != null && !open.control.isDisposed() && open.control.isFocusControl();
		open.close(save);
		if (focused && !isDisposed()) setFocus();
	}

	/**
	 * Writes an edited value through the model and tells the selection listeners.
	 */
	void commitValue(int col, int row, Object value) {
		model.setLineValue(col, row, value);
		for (int i = 0; i < selectionListeners.size(); i++)
			((CellSelectionListener) selectionListeners.get(i)).selectionChanged(col, row, true);
		if (!isDisposed()) redraw();
	}

	/* ---------------- events ---------------- */

	private void fireCellChanged(int col, int row, int stateMask) {
		for (int i = 0; i < changeListeners.size(); i++)
			((CellChangeListener) changeListeners.get(i)).cellChanged(col, row, stateMask);
	}

	private void mouseDown(Event e) {
		closeEditor(true);
		if (model == null || e.button != 1) return;
		setFocus();
		computeLayout();
		// A column edge wins when a point is near both kinds of edge; a press on an edge starts a
		// drag and selects nothing.
		resizeCol = edgeColumn(e.x, e.y);
		resizeRow = resizeCol < 0 ? edgeRow(e.x, e.y) : -1;
		if (resizeCol >= 0) {
			dragStart = e.x;
			// The size at press time is kept, and mouseMove sets the new size to that plus the
			// distance moved: 80 + (150 - 120) = 110.
			dragSize = ws[resizeCol];
			return;
		}
		if (resizeRow >= 0) {
			dragStart = e.y;
			dragSize = hs[resizeRow];
			return;
		}
		int[] cell = cellAt(e.x, e.y);
		downCol = cell == null ? -1 : cell[0];
		downRow = cell == null ? -1 : cell[1];
		if (cell == null) return;
		int col = cell[0], row = cell[1];
		// This is read before the focus moves, so a press on the already focused cell opens its
		// editor at the end.
		boolean wasFocused = col == focusCol && row == focusRow;
		Integer key = Integer.valueOf(row);
		// MOD1 toggles the row and makes it the anchor, Shift selects the range from the anchor
		// and keeps the anchor, and a plain click selects only this row.
		if (multiSelect && (e.stateMask & SWT.MOD1) != 0) {
			if (!selectedRows.remove(key)) selectedRows.add(key);
			anchorRow = row;
		}
		else if (multiSelect && (e.stateMask & SWT.SHIFT) != 0 && anchorRow >= 0) {
			selectedRows.clear();
			// An anchor of 5 and a Shift-click on row 2 select rows 2, 3, 4 and 5.
			for (int r = Math.min(anchorRow, row); r <= Math.max(anchorRow, row); r++)
				selectedRows.add(Integer.valueOf(r));
		}
		else {
			selectedRows.clear();
			selectedRows.add(key);
			anchorRow = row;
		}
		focusCol = col;
		focusRow = row;
		redraw();
		fireCellChanged(col, row, e.stateMask);
		for (int i = 0; i < clickListeners.size(); i++)
			((CellClickListener) clickListeners.get(i)).cellClicked(col, row);
		// Listeners may have disposed the grid, hence the check.
		if (wasFocused && !isDisposed()) openEditor(col, row);
	}

	private void mouseUp(Event e) {
		// The release that ends an edge drag reports no cell.
		if (resizeCol >= 0 || resizeRow >= 0) {
			resizeCol = -1;
			resizeRow = -1;
			return;
		}
		if (model == null || e.button != 1 || downCol < 0) return;
		computeLayout();
		int[] cell = cellAt(e.x, e.y);
		// cellReleased is sent only when the release lands on the pressed cell, so a press dragged
		// onto another cell reports nothing.
		if (cell != null && cell[0] == downCol && cell[1] == downRow) {
			for (int i = 0; i < changeListeners.size(); i++)
				((CellChangeListener) changeListeners.get(i)).cellReleased(downCol, downRow, e.stateMask);
		}
		downCol = -1;
	}

	private void mouseMove(Event e) {
		if (model == null) return;
		if (resizeCol >= 0) {
			// Sizes go straight to the model and never drop below 2 * EDGE = 6 pixels.
			model.setColumnWidth(resizeCol, Math.max(EDGE * 2, dragSize + e.x - dragStart));
			redraw();
			return;
		}
		if (resizeRow >= 0) {
			model.setRowHeight(resizeRow, Math.max(EDGE * 2, dragSize + e.y - dragStart));
			redraw();
			return;
		}
		// While a button is held outside a drag, the cursor is left unchanged.
		if ((e.stateMask & SWT.BUTTON_MASK) != 0) return;
		computeLayout();
		int cursor = SWT.CURSOR_ARROW;
		if (edgeColumn(e.x, e.y) >= 0) cursor = SWT.CURSOR_SIZEWE;
		else if (edgeRow(e.x, e.y) >= 0) cursor = SWT.CURSOR_SIZENS;
		Cursor current = getCursor();
		// The arrow is shown by setting no cursor; the identity check avoids setting a cursor that
		// is already in place.
		Cursor wanted = cursor == SWT.CURSOR_ARROW ? null : getDisplay().getSystemCursor(cursor);
		if (current != wanted) setCursor(wanted);
	}

	private void keyDown(Event e) {
		if (model == null) return;
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.F2) {
			openEditor(focusCol, focusRow);
			return;
		}
		// With no focus, moves start from (0, 0), so Right goes to column 1.
		int col = Math.max(focusCol, 0), row = Math.max(focusRow, 0);
		switch (e.keyCode) {
		case SWT.ARROW_LEFT: col--; break;
		case SWT.ARROW_RIGHT: col++; break;
		case SWT.ARROW_UP: row--; break;
		case SWT.ARROW_DOWN: row++; break;
		case SWT.HOME: col = 0; break;
		case SWT.END: col = model.getColumnCount() - 1; break;
		default: return;
		}
		// A move off the grid is ignored and the focus stays where it is.
		if (col < 0 || row < 0 || col >= model.getColumnCount() || row >= model.getRowCount()) return;
		setFocusCell(col, row, true);
	}

	/* ---------------- layout ---------------- */

	private CellEditor rendererAt(int col, int row) {
		CellEditor renderer = model.getCellEditor(col, row);
		return renderer == null ? CellEditor.DEFAULT : renderer;
	}

	private boolean isFixed(int col, int row) {
		// A cell in a header row or a fixed column takes no editor and is drawn in widget colours.
		return col < model.getFixedColumns() || row < model.getHeaderRows();
	}

	private void computeLayout() {
		int cols = model.getColumnCount(), rows = model.getRowCount();
		int fixedCols = Math.min(model.getFixedColumns(), cols);
		int fixedRows = Math.min(model.getHeaderRows(), rows);
		xs = new int[cols];
		ws = new int[cols];
		ys = new int[rows];
		hs = new int[rows];
		int x = 0;
		for (int c = 0; c < cols; c++) {
			// At the first scrolled column the fixed width is recorded, and later columns shift
			// left by scrollX: fixed columns 40 and 30 wide with scrollX 25 put column 2 at x =
			// 45.
			if (c == fixedCols) {
				fixedWidth = x;
				x -= scrollX;
			}
			int w = model.getColumnWidth(c);
			// Fixed columns get width 0 while row headers are hidden; other non-positive widths
			// fall back to DEFAULT_WIDTH.
			ws[c] = c < fixedCols && !rowHeaderVisible ? 0 : w > 0 ? w : DEFAULT_WIDTH;
			xs[c] = x;
			x += ws[c];
		}
		// When every column is fixed, the loop never reaches the split, so the fixed width is
		// recorded here.
		if (fixedCols == cols) {
			fixedWidth = x;
			x -= scrollX;
		}
		totalWidth = x + scrollX;
		int y = 0;
		for (int r = 0; r < rows; r++) {
			if (r == fixedRows) {
				fixedHeight = y;
				y -= scrollY;
			}
			int h = model.getRowHeight(r);
			hs[r] = r < fixedRows && !columnHeaderVisible ? 0 : h > 0 ? h : defaultHeight;
			ys[r] = y;
			y += hs[r];
		}
		if (fixedRows == rows) {
			fixedHeight = y;
			y -= scrollY;
		}
		totalHeight = y + scrollY;
	}

	private void updateScrollBars() {
		Rectangle area = getClientArea();
		ScrollBar bar = getHorizontalBar();
		if (bar != null) {
			// The page is the area beside the headers, at least 1 pixel. Max never falls below the
			// page, so content that fits clamps the offset to 0. With client width 300, fixed
			// width 70 and total width 500, the page is 230, max is 430 and scrollX is at most
			// 200.
			int page = Math.max(1, area.width - fixedWidth);
			int max = Math.max(page, totalWidth - fixedWidth);
			scrollX = Math.max(0, Math.min(scrollX, max - page));
			bar.setValues(scrollX, 0, max, page, DEFAULT_WIDTH / 4, page);
		}
		bar = getVerticalBar();
		if (bar != null) {
			int page = Math.max(1, area.height - fixedHeight);
			int max = Math.max(page, totalHeight - fixedHeight);
			scrollY = Math.max(0, Math.min(scrollY, max - page));
			bar.setValues(scrollY, 0, max, page, defaultHeight, page);
		}
	}

	/**
	 * The anchor of the merge that covers a cell, or the cell itself.
	 */
	private int[] anchorOf(int col, int row) {
		int[] span = model.getSpans(col, row);
		// Non-positive offsets lead back to the anchor, so a span of {-1, -2} at (5, 7) gives (4,
		// 5).
		if (span != null && (span[0] < 0 || span[1] < 0)) return new int[] {col + Math.min(span[0], 0), row + Math.min(span[1], 0)};
		return new int[] {col, row};
	}

	/**
	 * Screen bounds of a cell with its merged cells.
	 */
	private Rectangle cellBounds(int col, int row) {
		int[] span = model.getSpans(col, row);
		int lastCol = col, lastRow = row;
		// A positive span adds that many following columns or rows, capped at the last one, so {2,
		// 0} on column 3 covers columns 3 to 5.
		if (span != null && span[0] > 0) lastCol = Math.min(col + span[0], xs.length - 1);
		if (span != null && span[1] > 0) lastRow = Math.min(row + span[1], ys.length - 1);
		return new Rectangle(xs[col], ys[row], xs[lastCol] + ws[lastCol] - xs[col], ys[lastRow] + hs[lastRow] - ys[row]);
	}

	private int[] cellAt(int x, int y) {
		int fixedCols = Math.min(model.getFixedColumns(), xs.length);
		int fixedRows = Math.min(model.getHeaderRows(), ys.length);
		int col = -1, row = -1;
		for (int c = 0; c < xs.length && col < 0; c++) {
			// A scrolled column counts only right of the fixed band, because after scrolling it
			// may lie under the header columns.
			if (x >= xs[c] && x < xs[c] + ws[c] && (c < fixedCols || x >= fixedWidth)) col = c;
		}
		for (int r = 0; r < ys.length && row < 0; r++) {
			if (y >= ys[r] && y < ys[r] + hs[r] && (r < fixedRows || y >= fixedHeight)) row = r;
		}
		if (col < 0 || row < 0) return null;
		return anchorOf(col, row);
	}

	private int edgeColumn(int x, int y) {
		// Column edges can be grabbed only inside the header rows, and row edges only inside the
		// header columns.
		if (!resizable || y >= fixedHeight) return -1;
		for (int c = 0; c < xs.length; c++) {
			if (ws[c] > 0 && Math.abs(xs[c] + ws[c] - x) <= EDGE && model.isColumnResizable(c)) return c;
		}
		return -1;
	}

	private int edgeRow(int x, int y) {
		if (!resizable || x >= fixedWidth) return -1;
		for (int r = 0; r < ys.length; r++) {
			if (hs[r] > 0 && Math.abs(ys[r] + hs[r] - y) <= EDGE && model.isRowResizable(r)) return r;
		}
		return -1;
	}

	private void showCell(int col, int row) {
		if (model == null || col < 0 || row < 0 || col >= model.getColumnCount() || row >= model.getRowCount()) return;
		computeLayout();
		Rectangle area = getClientArea();
		if (row >= model.getHeaderRows()) {
			// A row hidden under the headers scrolls back until its top meets them. A row past the
			// bottom scrolls by its overflow, but never so far that its top goes under the
			// headers. With a header 20 high, a row at y 290 that is 30 high in an area 300 high
			// adds min(20, 270) = 20.
			if (ys[row] < fixedHeight) scrollY -= fixedHeight - ys[row];
			else if (ys[row] + hs[row] > area.height) scrollY += Math.min(ys[row] + hs[row] - area.height, ys[row] - fixedHeight);
		}
		if (col >= model.getFixedColumns()) {
			if (xs[col] < fixedWidth) scrollX -= fixedWidth - xs[col];
			else if (xs[col] + ws[col] > area.width) scrollX += Math.min(xs[col] + ws[col] - area.width, xs[col] - fixedWidth);
		}
		// Only the lower bound of 0 is applied here; updateScrollBars applies the upper bound at
		// the next paint.
		scrollX = Math.max(0, scrollX);
		scrollY = Math.max(0, scrollY);
	}

	/* ---------------- painting ---------------- */

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		if (model == null) return;
		// updateScrollBars needs the totals and may clamp the offsets, which moves every scrolled
		// cell, so the layout is computed again afterwards.
		computeLayout();
		updateScrollBars();
		computeLayout();
		int cols = xs.length, rows = ys.length;
		int fixedCols = Math.min(model.getFixedColumns(), cols);
		int fixedRows = Math.min(model.getHeaderRows(), rows);
		// scrolled cells first, then the header rows, the header columns and their corner over them
		paintRegion(gc, new Rectangle(fixedWidth, fixedHeight, area.width - fixedWidth, area.height - fixedHeight),
				fixedCols, cols, fixedRows, rows);
		paintRegion(gc, new Rectangle(fixedWidth, 0, area.width - fixedWidth, fixedHeight), fixedCols, cols, 0, fixedRows);
		paintRegion(gc, new Rectangle(0, fixedHeight, fixedWidth, area.height - fixedHeight), 0, fixedCols, fixedRows, rows);
		paintRegion(gc, new Rectangle(0, 0, fixedWidth, fixedHeight), 0, fixedCols, 0, fixedRows);
		gc.setClipping((Rectangle) null);
	}

	private void paintRegion(GC gc, Rectangle clip, int col0, int col1, int row0, int row1) {
		if (clip.width <= 0 || clip.height <= 0) return;
		gc.setClipping(clip);
		// Anchors are remembered as "col|row" strings, so a merge reached from several of its
		// cells is painted once per region.
		HashSet painted = new HashSet();
		for (int r = row0; r < row1; r++) {
			if (hs[r] == 0 || ys[r] + hs[r] <= clip.y || ys[r] >= clip.y + clip.height) continue;
			for (int c = col0; c < col1; c++) {
				if (ws[c] == 0 || xs[c] + ws[c] <= clip.x || xs[c] >= clip.x + clip.width) continue;
				int[] cell = anchorOf(c, r);
				if (!painted.add(cell[0] + "|" + cell[1])) continue;
				paintCell(gc, cell[0], cell[1]);
			}
		}
	}

	private void paintCell(GC gc, int col, int row) {
		Rectangle rect = cellBounds(col, row);
		boolean fixed = isFixed(col, row);
		boolean focus = col == focusCol && row == focusRow;
		boolean selected = selectedRows.contains(Integer.valueOf(row));
		// The focused cell, the focused row in tree mode and the selected rows when more than one
		// is selected get the selection colours; a single selected row keeps plain colours.
		boolean marked = !fixed && (focus || (treeMode && row == focusRow) || (multiSelect && selected && selectedRows.size() > 1));
		rendererAt(col, row).drawCell(gc, rect, col, row, model.getLineValue(col, row), marked, fixed);
		if (focus) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			// The frame stays inside the grid lines that drawCell draws on the last pixel column
			// and row.
			gc.drawRectangle(rect.x, rect.y, rect.width - 2, rect.height - 2);
		}
	}
}
