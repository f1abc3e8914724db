/*
 * Holds a table as a root grid plus child items (headers, regions, text matrices) and lays them
 * out into page columns of placed cells. Children are read from and written to tagged text lines.
 * rebuildBlocks gathers the children's values into a queue of sub-blocks, and each layoutRows call
 * takes from that queue until its column height is used up. layoutShifts calls layoutRows once per
 * shift, moving sideways each time, so later columns resume where earlier ones stopped. Leftover
 * height in a column is filled with placeholder rows.
 */
package com.dravilix.ttools.model;

import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class TableBlock extends ItemBase implements TableModel, Positioned, LayoutNode {
	private GridTable root;
	
	/**
	 * Extra page tables; labelPages casts them to ShiftedTable and applySpacing to TableModel.
	 */
	public ArrayList pages;
	public  int lineWidth=0;
	public double size=0;
	public double wScale=1;
	public int padding=6;
	/**
	 * Queue of TableItem2 sub-blocks that layoutRows takes from, starting at blockIndex; it is
	 * null until rebuildBlocks runs.
	 */
	protected ArrayList subBlocks;
	protected int blockIndex=0;
	/**
	 * Width and signed height from the latest fillValues call; layoutRows and layoutShifts use
	 * bounds[0] as the column width.
	 */
	protected double[] bounds=new double[2];
	private static final TextSplitter SPLITTER=TextSplitter.INSTANCE;
	public boolean collapsed=false;
	public static final String SYS_TAG="[Sys]";
	
	public boolean isEmpty() {
		return empty;
	}
	
	private boolean empty=false;
	/**
	 * Only children keyed "header" or "region" are cast to LayoutNode and refreshed; other
	 * children are skipped.
	 */
	public void refreshChildren(){
		LayoutNode ln=null;
		String type="";
		for (DocumentNode item: (ArrayList<DocumentNode>) this.items){
			type=item.getKey();
			if (type.equals("header") || type.equals("region")) {
			ln=(LayoutNode)item;
			ln.refreshChildren();
			}
		}
	}
	
	/**
	 * Adds a column to the root, refreshes each child, then sets flagged so that isVisible does
	 * not trigger this again.
	 */
	public void refresh(){
		root.insertColumn();
		for (int i=0;i<size();i++) {
			((TableModel)getItem(i)).refresh();
		}
		flagged=true;
	}
	public TableBlock(Object parent, int X, int Y, String name){
		this.name = name;
		names = new ArrayList();
		root = new GridTable(X, Y, this);
		this.parent = (DocumentNode)parent;
		type = "table0";
		items = new ArrayList();
		pages = new ArrayList();
		
	}
	
	public void resetDefaults(){
		size = TextToolsApp2.defaultTextHeight;
		wScale = TextToolsApp2.defaultTextWidth;
	}
	
	/**
	 * Numbers the extra pages from 2, since getType marks the main table " [1]"; with caption
	 * "Parts" and two pages they become "Parts [2]" and "Parts [3]".
	 */
	public void labelPages(){
		ShiftedTable shiftTable;
		int pc = pages.size();
		if (pc>0){
			for (int i=0;i<pc; i++){
				shiftTable = (ShiftedTable)pages.get(i);
				shiftTable.setName(caption+" ["+(i+2)+"]");
			}
		}
	}
	
	/**
	 * Must run before layoutRows, which reads subBlocks; resetting blockIndex starts the queue
	 * from its first block again.
	 */
	public void rebuildBlocks(){
		blockIndex=0;
		subBlocks=new ArrayList();
		subBlocks.addAll(this.getValues());
	}
	
	public TableItem2 getItem(){
		return new TableItem2(root);
	}
	
	public ArrayList getValues(){
		ArrayList values = new ArrayList();
		for (int i=0;i<size();i++){
			values.addAll(((TableModel)getItem(i)).getValues());
		}
		return values;
	}
	
	/**
	 * For each placement with non-blank cell text, passes the text to the splitter in result[0]
	 * and stores its return value in cell.kind. Only when result[1] differs from the old text,
	 * ignoring case, is content replaced (through TextToolsApp2.replaceAll with the two-character
	 * sequence backslash-n and a newline) and altStyle set to the splitter's current object.
	 */
	private void normalizeText(ArrayList values){
		Cell cell=null;
		Placement p=null;
		String text="";
		String[] result=null;
		String textNew="";
		for (int j=0;j<values.size();j++){
			p=(Placement)values.get(j);
			cell=(Cell)p.content;
			text=cell.content;
			if (text.trim().length()>0) {
				// the splitter reads result[0] and writes the processed text to result[1]
				result=new String[2];
				result[0]=text;
				cell.kind=SPLITTER.expandTo(true,result);
				textNew=result[1];
				if (!text.equalsIgnoreCase(textNew)){
					cell.content=TextToolsApp2.replaceAll(textNew, "\\n","\n");
					cell.altStyle=SPLITTER.currentObject;
				}
			}
		}
	}
	
	/**
	 * Fills one column of height yHeight at x offset leftX. First it places the root grid if the
	 * mode bit allows it, then queued sub-blocks stacked downward, then placeholder rows. Finally
	 * it either clears values or puts a frame placement for the whole column at index 0.
	 */
	public void layoutRows(ArrayList values, double leftX, double yHeight, int mode, String type){
		int vcount=0;
		double yOffset=0;
		double hFooter=0;
		ArrayList vlist=new ArrayList();
		TableItem2 subBlock=null;
		boolean goOn=false;
		Placement p=null;
		this.collapsed=false;
		// mode bit 1 applies to the first column, bit 2 to shifted ones
		if (leftX==0) {
			if (((mode&1)>0) || !isVisible()) goOn=true;
		}
		else {
			if (((mode&2)>0) || !isVisible()) goOn=true;
		}
			
		// hFooter sums the absolute heights placed so far and is the downward offset for the next
		// block.
		if (goOn){
			
			vlist.clear();
			subBlock=this.getItem();
			bounds=subBlock.fillValues(vlist, type);
			
			if (TextToolsApp2.modified) this.normalizeText(vlist);
			
			hFooter=hFooter+Math.abs(bounds[1]);
			for (int i=0;i<vlist.size();i++){
				p=(Placement)vlist.get(i);
				p.position.x+=leftX;
			}
			values.addAll(vlist);
		}
		
		// If no sub-blocks exist, the method returns here, so neither placeholder rows nor the
		// frame placement are added.
		if (subBlocks.size()==0) return; 
		
		do {
			vlist.clear();
			if (this.isHidden()){
				subBlock=(TableItem2)subBlocks.get(blockIndex);
				bounds=subBlock.fillValues(vlist, type);
				for (int i=0;i<vlist.size();i++){
					p=(Placement)vlist.get(i);
					p.position.x+=leftX;
					p.position.y-=hFooter;
				}
				this.collapsed=true;
			}
			yOffset=hFooter;
			hFooter=hFooter+Math.abs(bounds[1]);
			// A block that would overflow is not counted: blockIndex stays put, so the next column
			// starts with that same block.
			if (hFooter>yHeight) break;
			if (this.isHidden()){
				blockIndex++;
				values.addAll(vlist);
			}
			else break;
			
		} while (true);

		// A non-empty vlist here means the last block overflowed. yOffset then exceeds yHeight,
		// vcount comes out zero or negative, and no placeholder rows are added.
		if (vlist.size()>0) {
			yOffset=hFooter;
		}
		// Example: yHeight 100, yOffset 40 and row height 12 give (100-40)/12 = 5 placeholder
		// rows.
		vcount=(int)((yHeight-yOffset)/this.getDefaultRowHeight());
		GridTable matrix2=null;
		TableCell cell=null;
		for (int i=0; i<vcount;i++){
			// Each placeholder is a one-row grid with the root's column widths, holding a centred
			// "◦" in every cell.
			matrix2=new GridTable(this.getColumnCount(),1, this);
			matrix2.setColumnWidths(root.getColumnWidths());
			for (int j=0;j<matrix2.columnCount;j++){
				cell=matrix2.cellAt(j, 0);
				cell.content="◦";
				cell.hAlign=1;
			}
			matrix2.setDefaultRowHeight(this.getDefaultRowHeight());
			subBlock=new TableItem2(matrix2);
			vlist=new ArrayList();
			subBlock.fillValues(vlist, type);
			
			
			for (int j=0;j<vlist.size();j++){
				p=(Placement)vlist.get(j);
				p.position.x+=leftX;
				p.position.y-=yOffset;
			}
			values.addAll(vlist);
			yOffset=yOffset+this.getDefaultRowHeight();
		}
		
		// With nothing taken from the queue, TextToolsApp2.modified set and shifts zero, the
		// column is dropped entirely; otherwise a frame cell of width bounds[0] and height yHeight
		// is put at its top-left.
		if (!this.collapsed && TextToolsApp2.modified  && this.shifts==0) {
			values.clear();
			return;
		}
		else {
			 p=new Placement(this, type);
			 p.content=new Cell(bounds[0],yHeight,this);
			 p.position.y=-yHeight;
			 p.position.x=leftX;
			 values.add(0, p);
			}
	}
	
	/**
	 * True while queued sub-blocks remain to be placed.
	 */
	public  boolean isHidden(){
		if (blockIndex<subBlocks.size()) return true;
		else return false;
	}
	
	/**
	 * Adds a child tree node only when treeNode is non-null and the child's own layout returns
	 * non-null. This method itself always returns null.
	 */
	public BomTree layout(BomTree tree, TreeNode treeNode){
		LayoutNode ln=null;
		DocumentNode object=null;
		TreeNode nodeChild=null;
		String type="";
		for (int i=0;i<this.size();i++) {
			object=this.getItem(i);
			type=object.getKey();
			if (type.equals("header") || type.equals("region")) {
			ln=(LayoutNode)object;
			nodeChild=null;
			if (treeNode!=null) nodeChild=new TreeNode(object);
			if (ln.layout(tree, nodeChild)!=null && treeNode!=null) treeNode.addChild(nodeChild);
			}
		}
		
		return null;
	}
	
	@Override
	public void layoutShifts(ArrayList result, String type){
		double x=0;
		ArrayList chunk;
		for (int i=0;i<shifts;i++){
			chunk=new ArrayList();
			layoutRows(chunk, x, height, showNames, type);
			if (shiftMode==2) x=x-(shift+this.bounds[0]);
			else if (shiftMode==1) x=x+(shift+this.bounds[0]);
			result.addAll(chunk);
		}
		
	}
	
	/**
	 * Works on a copy of range and passes each child the range returned by the previous child.
	 */
	public double[] fillRange(ArrayList values, double[] range, String type){
		double range_[]=new double[2];
		range_[0]=range[0];
		range_[1]=range[1];
		for (int i=0;i<size();i++){
			range_=((TableModel)getItem(i)).fillRange(values, range_, type);
		}
		return range_;
	}
	
	@Override
	public double[] getColumnWidths(){
		return root.getColumnWidthValues();
	}
	public double getScaleY(){
		return size;
	}
	public int getLineWidth(){
		return this.lineWidth;
	}
	public double getScaleX(){
		return this.wScale;
	}

	public double getDefaultRowHeight(){
		return root.getDefaultRowHeight();
	}
	/**
	 * True if a direct child is a region or any header group reports a region.
	 */
	public boolean hasRegions(){
		String name="";
		HeaderGroup headers;
		for (int i=0;i<this.items.size();i++){
			name=((DocumentNode)items.get(i)).getKey();
			if (name.equals("region")) return true;
			if (name.equals("header")){
				headers=(HeaderGroup)this.items.get(i);
				if (headers.hasRegion()) return true;
			}
		}
		return false;
	}
	// resets the pages when there are no regions and lets a "page0" parent update itself
	protected void refreshPage(){
		if (!this.hasRegions()) this.resetPages();
		DocumentNode node=null;
		PageTableRegion tableRegion=null;
		String key="";
		node=this.parent;
		key=node.getKey();
		if (key.equals("page0")){
			tableRegion=(PageTableRegion)node;
			tableRegion.finishIfNoTable();
		}
	}
	

	/**
	 * Each line is matched by its tag prefix. An unparsable number throws out of this method,
	 * whereas TextElement.fromLines ignores it.
	 */
	public void fromLines(ArrayList lines){
		int count=lines.size();
		String item="";
		String value="";
		for (int i=0;i<count;i++){
			item=(String)lines.get(i);
			value=TextToolsApp2.extractTagValue(item);
			// "<name>" goes through setName, while "<iPath>" writes the name field directly.
			if (item.startsWith("<name>")){
				setName(TextToolsApp2.unescapeXml(value));
				
			}
			else if (item.startsWith("<id>")){
				path=value;
				TextToolsApp2.registerObject(path, this);
			}
			else if (item.startsWith("<sysCol>")){
				if (value.equalsIgnoreCase("true")) flagged=true;
				else flagged=false;
			}
			else if (item.startsWith("<iPath>")){
				this.name=value;
			}
			else if (item.startsWith("<parentId>")){
				parent=TextToolsApp2.getRegistered(value);
			}
			else if (item.startsWith("<showNames>")){
				showNames=Integer.parseInt(value);
			}
			else if (item.startsWith("<h>")){
				height=Double.parseDouble(value);
			}
			else if (item.startsWith("<shiftMode>")){
				shiftMode=Integer.parseInt(value);
			}
			else if (item.startsWith("<shifts>")){
				shifts=Integer.parseInt(value);
			}
			else if (item.startsWith("<shift>")){
				shift=Double.parseDouble(value);
			}
			
			else if (item.startsWith("<matrix>")){
				// collectChildren returns the nested lines; i is moved past them by 1+size, plus
				// the loop's own increment. Example: at index 5 with 3 children, reading resumes
				// at index 10.
				ArrayList content=TextToolsApp2.collectChildren(lines,i);
				root.fromLines(content);
				i=i+1+content.size();
			}
			else if (item.startsWith("<lineW>")){
				lineWidth=Integer.parseInt(value);
			}
			else if (item.startsWith("<size>")){
				size=Double.parseDouble(value);
			}
			else if (item.startsWith("<wScale>")){
				wScale=Double.parseDouble(value);
			}
			else if (item.startsWith("<objects>")){
				ArrayList content=TextToolsApp2.collectChildren(lines,i);
				readObjects(content);
				i=i+1+content.size();
			}
			else if (item.startsWith("<idList>")){
				ArrayList content=TextToolsApp2.collectChildren(lines,i);
				names=new ArrayList();
				for (int j=0;j<content.size();j++){
					value=(String)content.get(j);
					value=TextToolsApp2.extractTagValue(value);
					names.add(value);
				}
				i=i+1+content.size();
			}
			
		}
	}
	
	/**
	 * Children are sized from the root's current column and row counts, so "<matrix>" must be read
	 * before "<objects>", which is the order toLines writes. Tags must match exactly; unknown ones
	 * are skipped.
	 */
	private void readObjects(ArrayList lines){
		String item=""; 
		int count=lines.size();
		ArrayList content=null;
		int X=this.root.columnCount;
		int Y=this.root.rowCount;
		
		
		for (int i=0;i<count;i++){
			item=(String)lines.get(i);
			TextToolsApp2.extractTagValue(item);
			if (item.equals("<region>")){
				content=TextToolsApp2.collectChildren(lines,i);
				Region region=new Region(this,X,Y);
				region.fromLines(content);
				addItem(region);
				i=i+1+content.size();
			}
			else if (item.equals("<text>")){
				content=TextToolsApp2.collectChildren(lines,i);
				IdentifiedMatrix matrix=new IdentifiedMatrix(this,X,Y);
				matrix.fromLines(content);
				addItem(matrix);
				i=i+1+content.size();
				
			}
			else if (item.equals("<header>")){
				content=TextToolsApp2.collectChildren(lines,i);
				HeaderGroup headerGroup=new HeaderGroup(this,X,Y);
				headerGroup.fromLines(content);
				addItem(headerGroup);
				i=i+1+content.size();
			}
		}
	}
	
	public ArrayList toLines(){
		ArrayList lines=new ArrayList();
		LineSerializable content=null;
		DocumentNode node=null;
		String item="";
		// The name is written under "<id>" and getType's label under "<name>", and fromLines reads
		// them into path and setName respectively.
		item=TextToolsApp2.wrapStringInTag(getName(), "<id>");
		lines.add(item);
		item=TextToolsApp2.wrapStringInTag(parent.getName(), "<parentId>");
		lines.add(item);
		
		item=TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(getType()), "<name>");
		lines.add(item);
		
		lines.addAll(super.toLines());
	
		// Zero or false values are omitted, so when read back those fields keep whatever value the
		// object already had.
		if (lineWidth!=0) lines.add(TextToolsApp2.wrapInTag(lineWidth, "<lineW>"));
		if (size!=0) lines.add(TextToolsApp2.wrapInTag(size, "<size>"));
		if (wScale!=0) lines.add(TextToolsApp2.wrapInTag(wScale, "<wScale>"));
		if (this.flagged) lines.add(TextToolsApp2.wrapInTag(flagged, "<sysCol>"));
		
		String compound="<matrix>";
	
		lines.add(compound);
		lines.addAll(root.toLines());
		item=TextToolsApp2.closingTag(compound);
		lines.add(item);
		
		compound="<objects>";
		lines.add(compound);
		for (int i=0;i<size();i++) {
			node=getItem(i); 
			content=(LineSerializable)node;
			// Each child is wrapped in a tag made from its key; readObjects rebuilds only the
			// "region", "text" and "header" keys.
			item="<"+node.getKey()+">";
			lines.add(item);
			lines.addAll(content.toLines());
			item=TextToolsApp2.closingTag(item);
			lines.add(item);
		}
		item=TextToolsApp2.closingTag(compound);
		lines.add(item);
		
		compound="<idList>";
		lines.add(compound);
		for (int i=0;i<this.names.size();i++){
			item=(String)names.get(i);
			item=TextToolsApp2.wrapStringInTag(item, "<id>");
			lines.add(item);
		}
		item=TextToolsApp2.closingTag(compound);
		lines.add(item);
		
		return lines;
	}
	
	@Override
	public boolean isVisible(){
		DocumentNode docNode=this.parent;
		String type=docNode.getKey();
		if (type.equals("block") || type.equals("format") || type.equals("page1")) return false;
		if (!this.flagged) this.refresh();
		return true;
	}
	@Override
	public boolean isEditable(){
		if (!this.isVisible()) return false;
		return this.hasRegions();
	}
	

	public GridTable getRoot() {
		return root;
	}

	public void setRoot(GridTable root) {
		this.root = root;
	}
	
	public int getColumnCount(){
		return root.columnCount;
	}
	
	public int getRowCount(){
		return root.rowCount;
	}
	public String getDisplayName(){
		String item="";
		item=item+"header";
		item=item+"region";
		item=item+"text";
		return item;
	}
	public String getType(){
		String label=this.caption;
		if (pages.size()>0) label=label+" [1]";
		return label;
	}
	
	public void removePage(Object obj){
		this.pages.remove(obj);
	}
	
	public void resetPages(){
		pages=new ArrayList();
	}
	@Override
	public void removeItem(String itemId){
		super.removeItem(itemId);
		refreshPage();
	}
	
	@Override
	public void clearItems(){
		while (items.size()>0){
			items.remove(0);
		}
	}
	
	/**
	 * Gives, per column, the text of the lowest row that has non-blank text. Example: rows "A",
	 * "", "C" in column 0 give "C".
	 */
	@Override
	public ArrayList getColumnTexts(){
		ArrayList values=new ArrayList(root.columnCount);
		for (int i=0; i<root.columnCount; i++){
			values.add("");
		}
		String text="";
		for (int y=0; y<root.rowCount; y++){
			for (int x=0;x<root.columnCount; x++){
				text=root.getCellText(x, y);
				if (text.trim().length()>0) values.set(x, text);
			}
		}
		return values;
	}
	
	@Override
    public void insertItemAfter(String item, String existing) {
        ListOps.insertAfter(this.names, item, existing);
        DocumentNode obj = TextToolsApp2.getRegistered(item);
        this.items.add(obj);
    }
	@Override
    public void moveItemUp(String name) {
		ListOps.moveUp(this.names, name);
    }
	@Override
    public void moveItemDown(String name) {
		ListOps.moveDown(this.names, name);
    }
	@Override
	public void onItemChanged(int columnCount){
		root.setColumnCount(columnCount);
		for (int i=0; i<this.items.size(); i++){
			try {
				((ItemList)items.get(i)).onItemChanged(columnCount);
			}
			catch (Exception e1){
				try {
					((TableModel)items.get(i)).getRoot().setColumnCount(columnCount);
				}
				catch (Exception e2){};
			}
		}
	}
	
	@Override
	public int identity(int obj){
		return obj;
	}
	
	@Override
	public void setX(double obj) {
		double h_=this.getMinWidth();
		if (obj > h_) this.height = obj;
		else {
			this.height=h_;
		}
	}
	
	@Override
	public double getMinWidth() {
		// Example: first row 15 and default row height 10 with padding 6 give 15+60 = 75.
		return root.getRowHeight(0)+root.getDefaultRowHeight()*padding;
	}
	
	/**
	 * Also updates height: with regions it is only raised to the minimum, and without regions it
	 * is set to the root grid's absolute height.
	 */
	@Override
	public Point2D.Double getPosition() {
		double[] range=new double[2];
		double[] size_ = root.computeLayout(null, range, null);
		double range_=size_[0];
		double h_=Math.abs(size_[1]);
		if (this.hasRegions()) {
			double h2_=getMinWidth();
			if (height<h2_) height=h2_;
		}
		else height=h_;
		return new Point2D.Double(range_, height);
	}
	
	@Override
    public void setY(double obj) {
    }
	
	@Override
    public void applySpacing(double sizeY) {
		root.setDefaultRowHeight(sizeY);
		TableModel model=null;
		for (int i=0;i<pages.size();i++){
			model=(TableModel)pages.get(i);
			model.getRoot().setDefaultRowHeight(sizeY);
		}
	}
	
	@Override
    public Cell cellAt(Point2D.Double pt) {
		Cell cell=null;
		ArrayList values = new ArrayList();
		double[] size = root.computeLayout(values, new double[2], null);
		
		for (int i=0;i<this.items.size();i++){
			size=((TableModel)items.get(i)).fillRange(values, size, null);
		}
		Placement placement=null;
		Rectangle2D.Double rect=new Rectangle2D.Double();
		for (int i=0; i<values.size(); i++){
			placement=(Placement)values.get(i);
			cell=(Cell)placement.content;
			rect.x=placement.position.x;
			rect.y=placement.position.y;
			rect.width=cell.size2.x;
			rect.height=cell.size2.y;
			if (rect.contains(pt)){
				return (Cell)placement.findByFullId();
			}
		}
		
		return null;
	}
	
	@Override
    public TableBlock getLayout() {
		return this;
	}
	
}
