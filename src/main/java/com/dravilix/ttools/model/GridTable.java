/*
 * Keeps a grid of text cells in a HashMap keyed by "column|row", along with per-column widths,
 * per-row heights and merge spans, and turns that grid into positioned Placement objects. Cells
 * are created lazily by cellAt, and any resize rebuilds the map, then clamps merge spans to the
 * new bounds. A merge anchor stores positive spans, and every cell it covers stores negative
 * offsets pointing back to the anchor; isCovered and layout rely on that convention. Settings come
 * from the parent, which is cast to TableModel throughout, so the parent must be one. fromLines
 * and toLines read and write the same tag layout.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.editor.TextUtil;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class GridTable implements DocumentNode, LineSerializable {

    /**
     * Joins the column and row numbers in every map key, so "2|5" is column 2, row 5; cellAt,
     * setCell, rebuildCellMap and toLines must all build keys the same way.
     */
    private String keySeparator = "|";

    protected DocumentNode parent;
    private String label = null;
    private String kind = "matrix";
    protected int columnCount = 0;
    protected int rowCount = 0;
    /**
     * Maps "col|row" keys to TableCell; a key with no entry is filled with a fresh cell on first
     * cellAt.
     */
    private HashMap cells;
    private double rowHeights[];
    private double columnWidths[];
    private double defaultRowHeight;
    /**
     * One static splitter is shared by every table, so each parseCellText call re-initialises it
     * from the drawing before use.
     */
    private static final TextSplitter textSplitter = TextSplitter.INSTANCE;
    /**
     * Stays null while the constructor's resize runs, so cellAt skips its settings-based
     * normalisation for the cells created then.
     */
    private TableBlock settings = null;
    protected String tableId = null;

    /**
     * Wraps long single-line cell text onto the rows below, only while TextToolsApp2.modified is
     * set; covered cells and cells marked changed or multiLine are skipped.
     */
    public void splitText() {

        if (!TextToolsApp2.modified)
            return;

        GridTable tbl = ((TableModel) parent).getRoot();
        ArrayList cl;

        // rowCount is re-read on each pass, so rows added by insertRow during wrapping are visited
        // too.
        for (int i = 0; i < rowCount; i++) {

            for (int j = 0; j < columnCount; j++) {
                if (isCovered(j, i))
                    continue;

                TableCell dstCell = cellAt(j, i);
                if (dstCell.changed || dstCell.multiLine)
                    continue;
                String singl = dstCell.content;

                // makes sure the root table holds this cell
                tbl.cellAt(j, i);
                if (singl.trim().length() <= 0)
                    continue;
                // When the wrap gives more than one line, the first stays here with weight 1 and
                // each later line goes into the cell k rows down, with weight 2.
                cl = TextUtil.wrapText(dstCell);
                if (cl.size() > 1) {
                    dstCell.content = (String) cl.remove(0);
                    dstCell.weight = 1;
                    int k = 1;
                    while (cl.size() > 0) {
                        String cc = (String) cl.remove(0);

                        GridTable gt = this;
                        TableCell ll = gt.cellAt(j, i + k);
                        // A null cell means the target row is past the last row, so a row is
                        // appended; but ll stays null here, and the later copyCell call
                        // dereferences it.
                        if (ll == null) {
                            this.insertRow();
                            ll = gt.cellAt(j, gt.rowCount - 1);
                        } else // if not empty, move down,
                        if (!(ll.content.trim().length() == 0)) {
                            // An occupied cell below is not overwritten: a row is appended, the
                            // old content is copied into the new last row, and ll is then reused
                            // for the wrapped text.
                            this.insertRow();
                            gt.cellAt(j, gt.rowCount - 1).copyCell(ll);
                        }

                        ll.copyCell(dstCell); // link to source cell

                        ll.content = cc;
                        ll.weight = 2;

                        k++;
                    }

                }

            }

        }

    }

    /**
     * Appends one row through setRowCount, which keeps existing cells, and gives every cell of the
     * new row weight 2.
     */
    private void insertRow() {

        int oldRows = this.rowCount; // rows before
        this.setRowCount(this.rowCount + 1);

        // cellAt sets changed only for column 0 of a flagged table, so this reads whether the
        // settings are flagged.
        boolean first = (cellAt(0, 0).changed);

        for (int j = 0; j < this.columnCount; j++) { // Mark inserted row
            TableCell cInsCell = cellAt(j, oldRows);
            cInsCell.weight = 2;
            if (j == 0 && first)
                cInsCell.dirty = first;

        }

    }

    /**
     * Adds a column at index 0, shifting widths and cells one place right; the new column gets a
     * width of 5. For example, widths [10, 20] become [5, 10, 20].
     */
    public void insertColumn() {

        double newC[] = new double[this.columnCount + 1];
        newC[0] = 5; // temp width for 0

        for (int j = 0; j < this.columnCount; j++)
            newC[j + 1] = this.columnWidths[j];

        this.columnWidths = newC;
        // The count is raised before the cells move so that setCell accepts the new rightmost
        // index.
        this.columnCount += 1;

        for (int i = 0; i < this.rowCount; i++)

            for (int j = this.columnCount - 2; j >= 0; j--) {
                this.setCell(j + 1, i, this.cellAt(j, i));
                if (j == 0)
                    this.setCell(j, i, (TableCell) null);
            }

    }

    /**
     * Starts from zero counts, so resize has no old sizes to copy; its rebuildCellMap then creates
     * every cell. The settings lookup comes last and needs the parent to be a TableModel.
     */
    public GridTable(int columnCount, int rowCount, DocumentNode parent) {

        this.parent = parent;
        this.columnWidths = new double[columnCount];
        this.rowHeights = new double[rowCount];
        cells = new HashMap();
        resize(columnCount, rowCount);
        settings = getSettings();
    }

    // assigns whole cell text, style and other attrs. Table size is
    // not changed
    public boolean parseCellText(CadElement ir) {

        // Starts true and becomes false once any processed cell keeps non-empty content, so the
        // method returns true only when every visited cell ended up empty; it returns false at
        // once if nothing is modified.
        boolean empty = true;
        if (!TextToolsApp2.modified)
            return false;
        textSplitter.initFromDrawing(ir);
        for (int i = 0; i < rowCount; i++) {

            for (int j = 0; j < columnCount; j++) {

                if (isCovered(j, i))
                    continue;

                TableCell dstCell = cellAt(j, i);
                // Widths come from the root table's columns, while heights come from this table's
                // rows; a zero height falls back to the root's default height.
                dstCell.size2.x = settings.getRoot().getColumnWidth(j);// root widths
                dstCell.size2.y = getRowHeight(i);
                if (dstCell.size2.y == 0)
                    dstCell.size2.y = settings.getRoot().defaultRowHeight; // root default height

                String singl = dstCell.content;

                if (singl.trim().length() <= 0)
                    continue;
                // expandTo reads the text from slot 0 and writes the remaining text to slot 1; its
                // return value becomes the cell's kind.
                String dirty[] = new String[2];
                dirty[0] = singl;

                dstCell.kind = textSplitter.expandTo(false, dirty);
                String rest = dirty[1];

                // If the remaining text differs from the original, ignoring case, the splitter
                // consumed a style prefix: the cell keeps only the remainder and records the
                // drawing element as its alternate style.
                if (!singl.equalsIgnoreCase(rest)) {
                    dstCell.content = rest;
                    dstCell.altStyle = ir; // alternate style
                } else { // same as main style
                    dstCell.content = singl;
                    dstCell.altStyle = null;
                }

                if (dstCell.content.length() > 0)
                    empty = false;
            }
        }

        return empty;
    }

    public double[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Copies only as many values as both arrays hold, so the column count never changes; extra
     * input is dropped and missing entries keep their old values.
     */
    public void setColumnWidths(double widths[]) {
        for (int i = 0; (i < columnWidths.length && i < widths.length); i++)
            columnWidths[i] = widths[i];
    }

    public TableBlock getSettings() {
        return ((TableModel) parent).getLayout();
    }

    // GridTable settings in XML format, as Stored in the xml data file
    public void fromLines(ArrayList lines) {
        String value = "", key;

        int cnt = lines.size();
        for (int i = 0; i < cnt; i++) {
            String line = (String) lines.get(i);
            value = TextToolsApp2.extractTagValue(line);
            if (line.startsWith("<id>")) {
                tableId = value;
                // Registers the table under its stored id, so getName later returns this id and
                // does not create a new one.
                TextToolsApp2.registerObject(tableId, this);
            } else if (line.startsWith("<nCols>")) {
                columnCount = Integer.parseInt(value);
                columnWidths = new double[columnCount];
            } else if (line.startsWith("<nRows>")) {
                rowCount = Integer.parseInt(value);
                rowHeights = new double[rowCount];
            } else if (line.startsWith("<dfltRowsH>"))
                defaultRowHeight = Double.parseDouble(value);
            else if (line.startsWith("<rowsH>")) {
                StringTokenizer st = new StringTokenizer(value, " ", false);
                int j = 0;
                // Reads tokens until the tokenizer runs out, or until the array index passes its
                // size; either exception ends the loop quietly, leaving any remaining heights
                // unchanged.
                try {
                    while (true) {
                        String token = st.nextToken();
                        rowHeights[j++] = Double.parseDouble(token);
                    }

                } catch (Exception e) {
                }

            } else if (line.startsWith("<colsW>")) {
                StringTokenizer st = new StringTokenizer(value, " ", false);
                int j = 0;
                try {
                    while (true) {
                        String token = st.nextToken();
                        columnWidths[j++] = Double.parseDouble(token);
                    }

                } catch (Exception e) { // NoSuchElement
                }

            } else if (line.equalsIgnoreCase("<tCell>")) {
                // Takes the cell's child lines, and the outer index jumps past them and the
                // closing tag so they are not parsed again as table-level tags.
                ArrayList cellLines = TextToolsApp2.collectChildren(lines, i);
                i += cellLines.size() + 1;// Node already in AL, skip it
                key = null;
                for (int k = 0; k < cellLines.size(); k++) {
                    String line2 = (String) cellLines.get(k);
                    value = TextToolsApp2.extractTagValue(line2);

                    // The index line holds the "col|row" key; it is removed before the lines reach
                    // TableCell.fromLines. If it is absent, the key stays null and the cell is
                    // stored under a null key.
                    if (line2.startsWith("<index>")) {
                        key = value;
                        cellLines.remove(k);
                        break;
                    }
                }
                TableCell cell = new TableCell(this);
                cell.fromLines(cellLines);

                cells.put(key, cell);
            }
        }
    }

    /**
     * Writes the tags fromLines reads, in an order where the counts come before the width and
     * height lists. Cells go out column by column, and a cell whose own toLines is empty is left
     * out.
     */
    public ArrayList toLines() {
        ArrayList lng = new ArrayList();

        // getName assigns and registers an id if the table has none yet.
        lng.add(TextToolsApp2.wrapStringInTag(getName(), "<id>"));
        lng.add(TextToolsApp2.wrapInTag(columnCount, "<nCols>"));
        lng.add(TextToolsApp2.wrapInTag(rowCount, "<nRows>"));
        lng.add(TextToolsApp2.wrapInTag(defaultRowHeight, "<dfltRowsH>"));
        String wrk = "";

        for (int i = 0; i < rowHeights.length; i++)
            wrk += " " + rowHeights[i];

        lng.add(TextToolsApp2.wrapStringInTag(wrk.trim(), "<rowsH>"));
        wrk = "";

        for (int j = 0; j < columnWidths.length; j++)
            wrk += " " + columnWidths[j];

        lng.add(TextToolsApp2.wrapStringInTag(wrk.trim(), "<colsW>"));

        for (int j = 0; j < columnCount; j++)
            for (int i = 0; i < rowCount; i++) {
                TableCell cl = this.cellAt(j, i);
                ArrayList tcl = cl.toLines();

                if (tcl.size() > 0) {
                    lng.add("<tCell>");
                    // The index uses the same separator as the map keys, so fromLines can put each
                    // cell back under its original key.
                    lng.add(TextToolsApp2.wrapStringInTag(j + keySeparator + i, "<index>"));
                    lng.addAll(tcl);
                    lng.add(TextToolsApp2.closingTag("<tCell>"));
                }
            }
        return lng;
    }

    public String getKey() {
        return kind;
    }

    public DocumentNode getParent() {
        return parent;
    }

    public void addChild(DocumentNode p) { // sets the parent
        this.parent = p;
    }

    public String getType() {
        return label;
    }

    public void setName(String name) {
        this.label = name;
    }

    // make sure merged cells own rows (hsp and vsp) to not thread out of table
    public void clampSpans(){
        for( int j=0; j < columnCount; j++ )
            for(int i=0; i < rowCount; i++){
                TableCell cl = this.cellAt(j, i);
                if( ! cl.isMerged() )
                    continue;
                int hs = cl.horizontalSpan;
                int vs = cl.verticalSpan;
                if( j+hs >= columnCount )
                    cl.setHorizontalSpan(columnCount-j -1);
                if( i+vs >= rowCount )
                    cl.setVerticalSpan(rowCount - i -1);
            }
    }

    // recreate key>cell mapping after extensive change
    public void rebuildCellMap() {

        HashMap hm = new HashMap();
        for (int j = 0; j < columnCount; j++)
            for (int i = 0; i < rowCount; i++) {
                TableCell cl = this.cellAt(j, i);
                hm.put((j + keySeparator + i), cl);
            }

        cells = hm;
        clampSpans();
    }

    /**
     * Spans are extra cells beyond the anchor, so hspan 1 and vspan 0 test two cells in one row.
     * The merge is refused if any cell lies outside the table, is already covered or merged, or if
     * column 0 of a flagged table is involved.
     */
    public boolean canMerge(int column, int row, int hspan, int vspan) {

        if (settings.flagged && column == 0)
            return false;

        for (int col = column; col < column + hspan + 1; col++) {

            if (col >= columnCount)
                return false;

            for (int r = row; r < row + vspan + 1; r++) {

                if (r >= rowCount)
                    return false;
                TableCell dstCell = this.cellAt(col, r);

                if (dstCell.hasNegativeSpan() || dstCell.isMerged())
                    return false;
            }
        }
        return true;
    }

    public int[] getSpan(int column, int row) {

        int ext[] = new int[2];
        TableCell cl = this.cellAt(column, row);
        ext[0] = cl.getHorizontalSpan();
        ext[1] = cl.getVerticalSpan();

        return ext;
    }

    /**
     * Resets every cell of the anchor's block to span 0, anchor included, and returns the old
     * [horizontal, vertical] span so a caller can restore it.
     */
    public int[] clearSpan(int column, int row) {

        int ext[] = getSpan(column, row);

        for (int col = column; col <= column + ext[0]; col++) {
            for (int r = row; r <= row + ext[1]; r++) {
                TableCell dstCell = this.cellAt(col, r);
                dstCell.setHorizontalSpan(0);
                dstCell.setVerticalSpan(0);
            }
        }
        return ext;
    }

    /**
     * A negative span marks a cell hidden under a merge anchor above or to its left.
     */
    public boolean isCovered(int col, int row) {

        TableCell cl = this.cellAt(col, row);
        return cl.hasNegativeSpan();
    }

    public boolean isMerged(int col, int row) {

        TableCell cl = this.cellAt(col, row);
        return cl.isMerged();
    }

    // returns coord of farmost merged cell
    public int[] getSpanEnd(int col, int row) {
        int ext[] = new int[2];
        TableCell cl = this.cellAt(col, row);
        ext[0] = col + cl.horizontalSpan;
        ext[1] = row + cl.verticalSpan;

        return ext;
    }


    /**
     * True when the far-corner cell points back with the exact negative span that mergeRange gives
     * it. For example, an anchor at (1,2) with horizontal span 2 has its end at (3,…), which
     * stores 1 - 3 = -2.
     */
    public boolean isPairedRow( int col, int row ){
        int ext[] = getSpanEnd( col, row);
        TableCell cl= cellAt(col, row);
        TableCell endC= cellAt(ext[0], ext[1]);
        if( endC.horizontalSpan!=0 && endC.horizontalSpan==-cl.horizontalSpan)
            return true;
        return false;
    }

    public boolean isPairedColumn( int col, int row ){
        int ext[] = getSpanEnd( col, row);
        TableCell cl= cellAt(col, row);
        TableCell endC= cellAt(ext[0], ext[1]);
        if( endC.verticalSpan!=0 && endC.verticalSpan==-cl.verticalSpan)
            return true;
        return false;
    }

    /**
     * Clears any existing merge first, then applies the new one; if the new range cannot be
     * merged, the old spans are re-applied through a recursive call. It always returns the
     * anchor's resulting span.
     */
    public int[] mergeRange(int col, int row, int hspan, int vspan) {

        int[] ext1 = (int[]) null;

        if (this.cellAt(col, row).isMerged())
            ext1 = clearSpan(col, row);

        if (hspan == 0 && vspan == 0)
            return getSpan(col, row); // no merge performed

        if (!canMerge(col, row, hspan, vspan)) {
            if (ext1 != null)
                mergeRange(col, row, ext1[0], ext1[1]); // restore old if cant
            return getSpan(col, row);
        }

        // Each covered cell stores its offset to the anchor: with the anchor at (1,1), the cell
        // (3,2) gets horizontal span -2 and vertical span -1. The anchor's positive spans are set
        // last.
        for (int i = col; i <= col + hspan; i++) {
            for (int j = row; j <= row + vspan; j++) {

                if (i == col && j == row)
                    continue;

                TableCell cl = this.cellAt(i, j);
                cl.setHorizontalSpan(col - i);
                cl.setVerticalSpan(row - j);
            }

        }

        TableCell cl = this.cellAt(col, row);
        cl.setHorizontalSpan(hspan);
        cl.setVerticalSpan(vspan);

        return getSpan(col, row);
    }

    /**
     * Builds a table of the same size under the same parent and deep-copies the arrays and every
     * cell; each copy keeps the source cell's name as its id and is re-parented to the new table.
     * label and tableId are not copied, so the copy gets a fresh id from getName.
     */
    public Object clone() {

        GridTable cl = new GridTable(this.columnCount, this.rowCount, parent);
        cl.kind = this.kind;
        cl.defaultRowHeight = this.defaultRowHeight;
        cl.columnWidths = this.columnWidths.clone();
        cl.rowHeights = this.rowHeights.clone();
        TableCell ncell = null;

        for (int j = 0; j < rowCount; j++) {

            for (int i = 0; i < columnCount; i++) {

                TableCell ncl = this.cellAt(i, j);
                ncell = (TableCell) ncl.clone();
                ncell.id = ncl.getName();

                ncell.addChild(cl);
                cl.setCell(i, j, ncell);
            }
        }
        return cl;
    }

    /**
     * Returns one single-row table for each row, with the same widths, kind and default height;
     * setCell stores the original cell objects rather than copies.
     */
    public ArrayList splitByRows() {
        ArrayList rows = new ArrayList();
        GridTable rowTbl;

        for (int i = 0; i < rowCount; i++) {

            rowTbl = new GridTable(columnCount, 1, parent);
            rowTbl.columnWidths = columnWidths.clone();
            rowTbl.kind = kind;
            rowTbl.defaultRowHeight = defaultRowHeight;
            rowTbl.setRowHeight(0, rowHeights[i]);

            for (int j = 0; j < columnCount; j++) {
                TableCell cl = this.cellAt(j, i);
                rowTbl.setCell(j, 0, cl);
            } // for j

            rows.add(rowTbl);
        } // for i
        return rows;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Keeps existing widths up to the smaller of the old and new counts, with new columns at width
     * 0, then rebuilds the cell map, which drops or creates cells to match.
     */
    public void setColumnCount(int cnt) {
        if (cnt == this.columnCount)
            return;
        double newC[] = new double[cnt];

        if (cnt - this.columnCount > 0) {
            for (int j = 0; j < this.columnCount; j++)
                newC[j] = columnWidths[j];
        } else
            for (int j = 0; j < cnt; j++)
                newC[j] = columnWidths[j];

        columnWidths = newC;
        this.columnCount = cnt;

        rebuildCellMap();
    }

    public void setRowCount(int cnt) {

        if (cnt == this.rowCount)
            return;

        double newC[] = new double[cnt];

        if (cnt - this.rowCount > 0) {
            for (int i = 0; i < this.rowCount; i++)
                newC[i] = rowHeights[i];
        } else
            // shrink
            for (int i = 0; i < cnt; i++)
                newC[i] = rowHeights[i];

        rowHeights = newC;
        this.rowCount = cnt;
        rebuildCellMap();
    }

    /**
     * Resizes both dimensions at once with the same keep-the-common-prefix rule as setColumnCount
     * and setRowCount, but rebuilds the map only once.
     */
    public void resize(int colCount, int rowCount) {

        double newC[] = new double[colCount];
        double newR[] = new double[rowCount];
        if (rowCount - this.rowCount > 0) {
            for (int i = 0; i < this.rowCount; i++)
                newR[i] = rowHeights[i];
        } else
            // shrink
            for (int i = 0; i < rowCount; i++)
                newR[i] = rowHeights[i];

        rowHeights = newR;

        if (colCount - this.columnCount > 0) {
            for (int j = 0; j < this.columnCount; j++)
                newC[j] = columnWidths[j];
        } else
            for (int j = 0; j < colCount; j++)
                newC[j] = columnWidths[j];

        columnWidths = newC;
        this.columnCount = colCount;
        this.rowCount = rowCount;

        rebuildCellMap(); // recreate # mapping after extensive change
    }

    // creates the cell if missing; returns null outside the table
    public TableCell cellAt(int colIndex, int rowIndex) {

        if (colIndex >= columnCount || rowIndex >= rowCount)
            return null;

        String key = Integer.toString(colIndex) + keySeparator
                + Integer.toString(rowIndex);

        // A missing cell is created and stored, so reading a cell inside the bounds never returns
        // null.
        TableCell cl = (TableCell) cells.get(key);

        if (cl == null) {
            cl = new TableCell(this);
            cells.put(key, cl);
        }
        // Values equal to the table-wide settings are reset to markers (0 for sizes, -1 for line
        // width) meaning "inherit"; createLayout later replaces these markers with the parent's
        // current values.
        if (settings != null) {
            if (cl.size == settings.getScaleY())
                cl.size = 0;
            if (cl.widthScale == settings.getScaleX())
                cl.widthScale = 0;
            if (cl.lineWidth == settings.getLineWidth())
                cl.lineWidth = -1;

            // changed is recomputed on every access: it is true only for column 0 of a flagged
            // table.
            cl.changed = settings.flagged && colIndex == 0;
        }

        return cl;
    }

    // stores a cell under its key; null removes it
    public void setCell(int column, int row, TableCell cell) {
        if (column >= columnCount || row >= rowCount)
            return;

        String key = column + keySeparator + row;
        if (cell == null)
            cells.remove(key);
        else
            cells.put(key, cell);
    }

    // ignored outside the table
    public void setCellText(int colIndex, int rowIndex, String text) {
        if (colIndex >= columnCount || rowIndex >= rowCount)
            return;

        cellAt(colIndex, rowIndex).setContent(text);
    }

    public String getCellText(int colIndex, int rowIndex) {
        if (colIndex >= columnCount || rowIndex >= rowCount)
            return null;

        return cellAt(colIndex, rowIndex).getContent();
    }

    public void setColumnWidth(int colIndex, double w) {
        columnWidths[colIndex] = w;
    }

    public double getColumnWidth(int colIndex) {
        return columnWidths[colIndex];
    }

    public void setRowHeight(int rowIndex, double h) {
        rowHeights[rowIndex] = h;
    }

    public double getRowHeight(int rowIndex) {
        return rowHeights[rowIndex];
    }

    public void setDefaultRowHeight(double n) {
        defaultRowHeight = n;
    }

    public double[] getColumnWidthValues() {
        return columnWidths;
    }

    public double getDefaultRowHeight() {
        return defaultRowHeight;
    }

    // the first column is left out when the table is flagged
    public double totalWidth() {
        double res = 0;

        int colCount = 0;
        if (settings.flagged)
            colCount++;
        for (int i = colCount; i < columnWidths.length; i++)
            res += columnWidths[i];
        return res;
    }

    public double totalHeight() {
        double res = 0;
        double height = 0;
        for (int i = 0; i < rowHeights.length; i++) {
            height = rowHeights[i];
            // A zero row height falls back to the parent's getDefaultRowHeight() value, the same way
            // createLayout does.
            if (height == 0)
                height = ((TableModel) parent).getDefaultRowHeight();
            res += height;
        }
        return res;
    }

    // returns placement of the cell hanging below the point (xPt, yPt)
    public Placement createLayout(double xPt, double yPt, int column, int row, String id){

        TableCell tcl = this.cellAt(column, row);

        Placement plc = new Placement( tcl, id );
        Cell dst = (Cell)plc.content;

        double colWidths[] = ((TableModel)parent).getColumnWidths();

        // For column 0 of a flagged table, x moves left by the first column's width, so that
        // column lies before the origin and takes up none of the table width.
        if (tcl.changed)
            xPt -= colWidths[0];

        // Inherit markers set by cellAt are replaced with the parent's scale and line-width values
        // here.
        if (dst.size == 0)
            dst.size = ((TableModel) parent).getScaleY();
        if (dst.widthScale == 0)
            dst.widthScale = ((TableModel) parent).getScaleX();
        if (dst.lineWidth == -1)
            dst.lineWidth = ((TableModel) parent).getLineWidth();

        // A merge anchor spans the sum of its columns and rows. For example, widths [10, 20] with
        // hspan 1 give a width of 30, and heights [0, 4] with vspan 1 and a default of 6 give a
        // height of 10.
        if (tcl.isMerged()) {

            int hspan = tcl.getHorizontalSpan();
            int vspan = tcl.getVerticalSpan();

            double marked = 0;

            for (int j = column; j <= column + hspan; j++) {
                marked += colWidths[j];

            }

            double markedY = 0;

            for (int j = row; j <= row + vspan; j++) {
                double height2 = rowHeights[j];

                if (height2 == 0)
                    height2 = ((TableModel) parent).getDefaultRowHeight();

                markedY += height2;
            }

            dst.size2.x = marked;
            dst.size2.y = markedY;

            plc.position.x = xPt;
            plc.position.y = yPt - markedY;

            return plc;
        }

        double height = rowHeights[row];

        if (height == 0)
            height = ((TableModel) parent).getDefaultRowHeight();

        dst.size2.x = colWidths[column];
        dst.size2.y = height;

        plc.position.x = xPt;
        plc.position.y = yPt - height;

        return plc;
    }

    /**
     * Lays out the table column by column from x = 0; each column restarts at the top y,
     * graphXY[1]. Covered cells get no placement but still move y down, and a null list only
     * computes the dimensions. It returns the total width and the y reached below the last column.
     */
    public double[] computeLayout(ArrayList dst, double graphXY[], String id) {

        double res[] = new double[2];

        double marked = 0; // accumulates x
        double colWidths[] = ((TableModel) parent).getColumnWidths();

        int column, row;
        double markedY = 0;
        for (column = 0; column < columnCount; column++) {

            markedY = graphXY[1]; // all columns move from top row
            for (row = 0; row < rowCount; row++) {

                double height = rowHeights[row];

                if (height == 0)
                    height = ((TableModel) parent).getDefaultRowHeight();

                if (!this.isCovered(column, row) && dst != null) {

                    Placement p1 = createLayout(marked, markedY, column, row, id);

                    // Each placement is registered under its subtitle, with the object registered
                    // under its name, and then bound before it is added to the output list.
                    TextToolsApp2.registerBlock(p1.getSubtitle(), TextToolsApp2.getRegistered(p1
                            .getName()));

                    TextToolsApp2.bindPlacement(p1);

                    Cell dstCell = (Cell) p1.content;
                    dst.add(p1);
                }
                markedY -= height;
            }
            // Matches the left shift in createLayout, so column 1 of a flagged table starts at x =
            // 0.
            if (!(settings.flagged && column == 0))
                marked += colWidths[column]; // flagged first column adds no width
        }

        res[0] = marked; // total table dims returned
        res[1] = markedY; // total markedY
        return res;
    }

    /**
     * Assigns an id lazily on first use, registering the table with the app; later calls return
     * the same id.
     */
    public String getName() {
        if (tableId == null)
            tableId = TextToolsApp2.registerWithNewId(this); // assign engine id
        return tableId;
    }
}
