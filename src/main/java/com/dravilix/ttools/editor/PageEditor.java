/*
 * Shows one page of placed text cells in an AWT panel and lets the mouse select, move, resize,
 * rotate and insert items on it. rebuildPageTree turns TextToolsApp2.lineBuffer into rootItem, a
 * tree of Placement groups and cells, and collects the cell outlines into two edge maps. paint and
 * paintContent then draw the cells, the outlines, the origin and the grid through viewTransform,
 * which flips Y so that model coordinates grow upward. Mouse handlers turn pixels into
 * grid-snapped model coordinates in mousePos and draw the cursor, labels, rubber bands and
 * selection handles as XOR overlays, so drawing an overlay a second time in the same place erases
 * it. handleEvent takes tool codes from outside, and onEvent reports changes to the registered
 * ChangeListeners. rebuildPageTree and refresh use graphics2d, so a paint must have run before
 * them.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.DocumentNode;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.model.Cell;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.GridTable;
import com.dravilix.ttools.model.IccCell;
import com.dravilix.ttools.model.InlineCell;
import com.dravilix.ttools.model.PlacedInstance;
import com.dravilix.ttools.model.Placement;
import com.dravilix.ttools.model.ShiftedTable;
import com.dravilix.ttools.model.TableBlock;
import com.dravilix.ttools.model.TextElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PageEditor extends Panel implements MouseListener, MouseMotionListener,ToolListener {

  /**
   * Outline edges of unchanged cells, keyed by edgeKey of the normalized segment so that an edge
   * shared by neighbouring cells is stored once; addItemEdges fills it during rebuildPageTree and
   * drawEdges draws it.
   */
  private HashMap edgeMap = new HashMap(2000);
  /**
   * Same layout as edgeMap, but for cells whose changed flag is set; paintContent draws it through
   * drawHiddenEdges only while TextToolsApp2.autoSave is on.
   */
  private HashMap hiddenEdgeMap = new HashMap(1000);

  private static final int TOOL_TEXT = 4;
  private static final int TOOL_NONE = 0;
  private static final int TOOL_SELECT = 1;
  private static final int TOOL_DRAG = 2;
  private static final int EDIT_SIZE = 1;
  private static final int EDIT_MOVE = 2;
  private static final int EDIT_ROTATE = 3;
  private static final int VIEW_FIT = 1;
  private static final int VIEW_PAN = 2;
  private static final int PAN_MODE = 2;
  private static final int ZOOM_MODE = 1;

  /**
   * Set by checkKeys from the modifier keys of each mouse event; with Shift alone,
   * inCornerSymetricMode makes mouseDragged draw a zoom rectangle or a pan line.
   */
  private boolean sizeListening=false;
  private boolean inCornerSymetricMode=false;
  /**
   * Outline of the selection in model coordinates, rebuilt by buildHandles from the four live
   * corners; beginOverlay draws them and updateHoverHandle measures the mouse distance to them.
   */
  private Line2D.Double topLine=new Line2D.Double();
  private Line2D.Double leftLine=new Line2D.Double();
  private Line2D.Double rightLine=new Line2D.Double();
  private Line2D.Double bottomLine=new Line2D.Double();
  /**
   * Live selection geometry: moveHandle and rotateHandles change these while the user drags, and
   * applyEdit writes them back into the model.
   */
  private Point2D.Double selectOrigin=new Point2D.Double();
  private Point2D.Double topLeftPoint=new Point2D.Double();
  private Point2D.Double bottomLeftPoint=new Point2D.Double();
  private Point2D.Double topRightPoint=new Point2D.Double();
  private Point2D.Double bottomRightPoint=new Point2D.Double();
  /**
   * Reference geometry captured by updateSelectionState and applyEdit; rotateHandles always
   * rotates these into the live points, so repeated rotation steps do not add up rounding error.
   */
  private Point2D.Double originalOrigin=new Point2D.Double();
  private Point2D.Double baseTopLeft=new Point2D.Double();
  private Point2D.Double baseBottomLeft=new Point2D.Double();
  private Point2D.Double baseTopRight=new Point2D.Double();
  private Point2D.Double baseBottomRight=new Point2D.Double();

  /**
   * Bit values combined in activeEffects and edgeFlags. A corner is two bits, so the bottom-left
   * corner is 64|4 = 68. HANDLE_ROTATE (8) is toggled in activeEffects by a left release and means
   * the hovered handle is grabbed and follows the mouse.
   */
  private static final int HANDLE_CENTER = 1;
  private static final int HANDLE_TOP = 2;
  private static final int HANDLE_LEFT = 4;
  private static final int HANDLE_ROTATE = 8;
  private static final int HANDLE_CORNER = 16;
  private static final int HANDLE_RIGHT = 32;
  private static final int HANDLE_BOTTOM = 64;
  /**
   * Parallel lists of the items hit by the last selectAt and the transform each was hit in; right
   * clicks cycle through them, and they are nulled when there is only one hit or the selection
   * ends.
   */
  private ArrayList storedXformList = null;
  private ArrayList storedItemList = null;

  /**
   * Rotation snap in degrees, used by mouseMoved.
   */
  public double angleStep=15;
  /**
   * Prefix and value pairs filled by drawOverlay according to displayMode, just before it fires
   * event 312.
   */
  public String[] labelsX={"",""};
  public String[] labelsY={"",""};
  /**
   * Transform from the selected item's coordinates into model coordinates, taken from the hit that
   * selected it.
   */
  public AffineTransform xform=null;
  public Placement selectedItem=null;
  public String selectedId=null;
  public String statusText=null;
  public double gridLevel;
  /**
   * Holds TOOL_NONE or one of the codes 310 and 318 that handleEvent assigns directly.
   */
  private int activeTool = TOOL_NONE;

  /**
   * Reused for every cursor and label image draw in drawOverlay and reset to identity after each
   * one.
   */
  private AffineTransform scratchTransform=new AffineTransform();// translate , rotate, scale

  /**
   * Model-to-screen transform; it always starts as scale(1,-1), followed by a positive zoom and a
   * pan.
   */
  public AffineTransform viewTransform=new AffineTransform();//view translation & scale;
  /**
   * Stack of earlier view transforms with the newest at index 0, filled by pushView and emptied by
   * undoView.
   */
  public ArrayList viewHistory;

  /**
   * Button from mousePressed; finishPress clears it to 0 once it has acted on the release.
   */
  private int mouseButton=0;
  /**
   * Chooses the labels drawn by drawOverlay: 1 gives X/Y, 2 gives dX/dY, 3 gives W/H and 4 gives
   * the angle. While it is 3, mouseEntered and mouseExited leave the overlay alone.
   */
  private int displayMode=VIEW_FIT;
  /**
   * 2 after a Shift drag with the left button (zoom rectangle), 1 after a Shift drag with the
   * right button (pan line); finishPress acts on it and resets it to 0.
   */
  private int dragMode=0;

  private Vector pendingVector;
  private Placement rootItem;
  public EngineBase document;

  private boolean inserting=false;
  /**
   * True until the first full-size paint, which then draws each overlay image once and fits the
   * page with resetView.
   */
  private boolean needsUpdate=true;
  /**
   * Set after a repaint has wiped the XOR cursor, so the next mouseMoved draws the cursor once
   * instead of erasing a copy that no longer exists.
   */
  private boolean mustPaint=false;
  private Graphics2D graphics2d;
  private boolean showGrid=false;
  private ArrayList listeners=new ArrayList();
  /**
   * 1 for normal picking, 2 after a double click. It selects the hit mode in collectHits and the
   * dash pattern in beginOverlay, and checkKeys sets it back to 1 on each press, drag and release.
   * Being static, it is shared by every PageEditor.
   */
  private static int pointerState = 1;
  /**
   * HANDLE_ bits for the handle under the mouse or being dragged; 0 when none.
   */
  private int activeEffects=0;
  /**
   * Screen pixel of the snapped mouse point; paint clears a partial repaint area only when that
   * area holds this point.
   */
  private Point lastKnownMousePosition=new Point();
  /**
   * currentPage is the document's model; page is the container actually shown, either one page of
   * a "document" or currentPage itself.
   */
  private ContainerNode currentPage;
  public ContainerNode page;
  private ArrayList pageLabels=null;
  public ArrayList pageList;

  private Paint fillPaint;
  /**
   * False while paint runs and true afterwards; mouseMoved only draws the cursor overlay once a
   * paint has finished.
   */
  private boolean painted=false;
  private double xformAngle=0.0;
  private double xformDistance=0.0;
  private int markIndex;
  private boolean rotating=false;
  /**
   * Pivot of the rotation, set by hitHandleAt to the centre of the handle that was hit; null when
   * there is no pivot.
   */
  private Point2D.Double xformPoint=null;
  private double scaleFactor;
  /**
   * HANDLE_ edge bits that buildHandles enables for the selected kind; updateHoverHandle tests
   * only these edges.
   */
  private int edgeFlags=0;
  private int selectIndex=0;
  private DotMarker dotTopLeft=null;
  private DotMarker dotBottomLeft=null;
  private DotMarker dotTopRight=null;
  private DotMarker dotBottomRight=null;
  private DotMarker dotCenter=null;
  private double lastScale;
  /**
   * Grid step in model units, used for mouse snapping and as the base spacing of drawGrid. It must
   * be positive, because setPlacements divides by it and drawGrid keeps adding it until the
   * spacing is wide enough.
   */
  private double snapLevel=1.0;
  private CanvasToolBar selectedChoice;
  /**
   * Running bounds that resetBounds, expandBounds and getContentBounds share while a view is being
   * fitted.
   */
  private double maximumX=0;
  private double minimumX=0;
  private double maximumY=0;
  private double minimumY=0;
  protected Image cursorImage = null;
  protected Image labelImage=null;
  EngineBase pendingDocument;
  /**
   * Bounds of the document waiting to be placed under tool 318, drawn offset by the mouse
   * position.
   */
  Rectangle2D.Double moveRect;
  ContainerNode pendingPage;
  /**
   * Rubber band of tool 310 as x0, y0, x1, y1; drawInsertRect updates the second corner.
   */
  double[] insertRect=new double[4];
  double[] spanBuffer=new double[2];
  /**
   * Previous and current snapped mouse positions in model units. They start far outside any page,
   * so the first cursor draw lands off view.
   */
  double[] previousPos={-999999,-999999};
  double[] mousePos={-999999,-999999};
  /**
   * Start and end of the current drag as x0, y0, x1, y1; mousePressed sets both corners to the
   * press point.
   */
  double[] dragRect=new double[4];
  Color xorColor=new Color(255,255,255);
  private long lastEventTime=0;
  private PlacedInstance pendingInstance;
  /**
   * Double-click detection: mouseReleased starts a DelayedNotifier thread, and a second release
   * while that thread is still alive turns the click into a double click.
   */
  private Thread workerThread;
  private DelayedNotifier worker;
  private Shape clipShape;
  private int paintCount=0;
  /**
   * pointerState at the last beginOverlay, so cancelSelection can erase the outline with the same
   * dash pattern it was drawn with; 0 when no outline is shown.
   */
  private int savedDragState=0;
  /**
   * Screen-space rectangle of the selected outline, clipped to the panel's screen rectangle by
   * updateScreenBounds.
   */
  protected Rectangle screenBounds=new Rectangle(0,0,0,0);

  /**
   * Clears the document log, loads the shared TextUtil images on the first construction only, and
   * registers the panel as its own mouse listener.
   */
  public PageEditor(EngineBase aParList) {
    this.document=aParList;
    this.document.clearLog();
    if (TextUtil.crossCursorImage==null){
      TextUtil.loadImages(this);
    }
    cursorImage=TextUtil.crossCursorImage;
    addMouseListener(this);
    addMouseMotionListener(this);

    // The system cursor is replaced by a custom cursor built from a toolkit image, while
    // drawOverlay XOR-draws cursorImage at the snapped mouse position.
    Image iconSW = Toolkit.getDefaultToolkit().getImage("");
    setCursor(Toolkit.getDefaultToolkit().createCustomCursor(iconSW,new Point(0,0),""));

    viewHistory=new ArrayList();
    viewTransform=new AffineTransform();
    // The Y flip makes model Y grow upward on screen; fits and zooms scale on top of it.
    viewTransform.scale(1,-1);

    if (this.document!=null){
      currentPage=this.document.model;
    }
    // Every new editor starts on the first page of the shared page index.
    TextToolsApp2.currentPageIndex=0;
  }

  /**
   * Only the references change here; page and rootItem are rebuilt by the next rebuildPageTree,
   * for example through refresh.
   */
  public void setDocument(EngineBase anEngine){
    this.document=anEngine;
    currentPage=this.document.model;
  }

  /**
   * pageLabels is created only by rebuildPageTree when the current model's key is "document", and
   * the label returned is the one at the shared page index.
   */
  public String getPageLabel(){
    if (pageLabels.size()>0){
      return (String)pageLabels.get(TextToolsApp2.currentPageIndex);
    }
    return null;
  }

  /**
   * Shift together with Ctrl clears both flags, Shift alone sets inCornerSymetricMode, and Ctrl
   * alone sets sizeListening. A single-key case leaves the other flag as it was, and no modifier
   * clears both.
   */
  private void checkKeys(MouseEvent anEvent){
    // Each mouse event starts again in normal picking mode; only a detected double click in
    // mouseReleased sets 2.
    pointerState=1;
    if((anEvent.getModifiers() & InputEvent.SHIFT_MASK)>0 &&
        (anEvent.getModifiers() & InputEvent.CTRL_MASK)>0){
      inCornerSymetricMode=false;
      sizeListening=false;
    } else if ((anEvent.getModifiers() & InputEvent.SHIFT_MASK)>0 ){
      inCornerSymetricMode=true;
    } else if ((anEvent.getModifiers() & InputEvent.CTRL_MASK)>0 ){
      sizeListening=true;
    } else {
      inCornerSymetricMode=false;
      sizeListening=false;
    }
  }

  public void addChangeListener(ChangeListener anAdapter) {
    listeners.add(anAdapter);
  }

  /**
   * Sends the event to every listener synchronously and in the order they were added.
   */
  public void onEvent(ToolEvent anEvent) {
    // Listeners must not call addChangeListener or removeChangeListener from changed, because the list is iterated
    // directly.
    Iterator it=listeners.iterator();
    while (it.hasNext()){
      ChangeListener listener=((ChangeListener)it.next());
      listener.changed(anEvent);
    }
  }

  public double[] getMousePos(){
    return mousePos;
  }

  /**
   * Signed extent of a rectangle stored as x0, y0, x1, y1; for example {1,2,4,7} gives {3,5}, and
   * {4,7,1,2} gives {-3,-5}.
   */
  public double[] getSpan(double[] pos){
    double[] span=new double[2];
    span[0]=pos[2]-pos[0];
    span[1]=pos[3]-pos[1];
    return span;
  }

  public void mouseClicked(MouseEvent e) {
    e.consume();
  }

  /* events */
  public void mouseDragged(MouseEvent event) {
    // A drag updates mousePos first, so the rubber band and the cursor follow the snapped point.
    // Only Shift drags draw a band, and the band type depends on the button recorded at the press.
    event.consume();
    setPlacements(event);
    checkKeys(event);
    if (inCornerSymetricMode){
      if (mouseButton==MouseEvent.BUTTON1){
        drawInsertRect(false,dragRect);
        dragMode=2;
      }else if (mouseButton==MouseEvent.BUTTON3){
        drawDragLine(false);
        dragMode=1;
      }
    }
    drawOverlay(2);
  }

  public void mouseEntered(MouseEvent e) {
    // Overlays are left untouched while a rubber band is active (displayMode 3) or the right
    // button is held.
    if (displayMode!=3 && mouseButton!=MouseEvent.BUTTON3){
      drawOverlay(0);
    }
  }

  public void mouseExited(MouseEvent event) {
    if (displayMode!=3 && mouseButton!=MouseEvent.BUTTON3){
      drawOverlay(0);
      // drawOverlay(0) has just XOR-erased the cursor at its last position; both positions then
      // move far off, so the erase step of the next move lands outside the view.
      previousPos[0]=999999999;
      previousPos[1]=999999999;
      mousePos[0]=999999999;
      mousePos[1]=999999999;
    }
  }

  /**
   * After a repaint (mustPaint) only the current cursor is drawn; otherwise drawOverlay(2) erases
   * the cursor at the previous position and draws it at the new one.
   */
  public void mouseMoved(MouseEvent anEvent) {
    anEvent.consume();
    setPlacements(anEvent);
    if (painted){
      if (mustPaint){
        drawOverlay(0);
        mustPaint=false;
      } else {
        drawOverlay(2);
      }
    }

    // Tool 318 drags its dashed bounds with the mouse, and tool 310 stretches its rubber band once
    // the first corner has been clicked.
    if (activeTool==318){
      drawBoundsOverlay(false);
    } else if (activeTool==310&&inserting){
      drawInsertRect(false,insertRect);
    } else {
      // A grabbed handle: the XOR outline is erased, the handle moves to the mouse, the handles
      // are rebuilt and the outline is drawn again. Returning here also keeps updateHoverHandle
      // from clearing activeEffects during the drag.
      if ((activeEffects&HANDLE_ROTATE)>0){
        beginOverlay(null);
        moveHandle();
        buildHandles();
        beginOverlay(null);
        return;
      }
      // The angle of the mouse around the pivot is found in [0, 2π) from asin of the vertical part
      // and a quadrant fix. For b=-3, h=4 the distance is 5, asin(0.8)=0.927, and h>0 with b<0
      // gives π-0.927=2.214 (126.9°). For b=-4, h=-3, asin(0.6)=0.644 plus π gives 3.785 (216.9°).
      // Within a squared distance of 10 the angle stays 0.
      if (rotating){
        double b=mousePos[0]-xformPoint.x;
        double h=mousePos[1]-xformPoint.y;
        double distanceSquared=Math.pow(b,2)+Math.pow(h,2);
        double angleNow=0;
        if (distanceSquared>10){
          xformDistance=Math.sqrt(distanceSquared);
          angleNow=Math.asin(Math.abs(h/xformDistance));
          if (h>0 && b<0){
            angleNow=Math.PI-angleNow;
          }else if(b<0){
            angleNow+=Math.PI;
          }else if (h<0){
            angleNow=2*Math.PI-angleNow;
          }
        }
        // snap to multiples of angleStep degrees
        double theta=angleStep*Math.PI/180;
        // The angle is rounded to the nearest step; with angleStep 15, 126.9° gives
        // 126.9/15+0.5=8.96, truncated to 8, so 120°.
        double snappedAngle=(long)(angleNow/theta+0.5)*theta;
        // The outline is redrawn only when the snapped angle changes, since each redraw is an XOR
        // erase followed by a draw.
        if (snappedAngle!=xformAngle){
          drawOverlay(2);
          beginOverlay(null);
          xformAngle=snappedAngle;
          rotateHandles();
          buildHandles();
          beginOverlay(null);
          drawOverlay(2);
        }
        return;
      }
    }
    if(selectedItem!=null){
      updateHoverHandle();
    }
  }

  /**
   * The drag starts as a zero-length rectangle at the last snapped position; mousePos itself is
   * not updated by a press.
   */
  public void mousePressed(MouseEvent anEvent) {
    anEvent.consume();
    mouseButton=anEvent.getButton();
    checkKeys(anEvent);
    dragRect[0]=mousePos[0];
    dragRect[1]=mousePos[1];
    dragRect[2]=mousePos[0];
    dragRect[3]=mousePos[1];
  }

  /**
   * A left release with no tool and no handle is held back: the first one starts a delay thread
   * whose callback runs finishPress later. A second release while that thread is alive stops it,
   * sets pointerState 2 and is handled at once as a double click.
   */
  public void mouseReleased(MouseEvent event) {
    event.consume();
    setPlacements(event);
    checkKeys(event);
    final MouseEvent releaseEvent=event;
    if (mouseButton==MouseEvent.BUTTON1 && activeEffects==0 && activeTool==TOOL_NONE){
      if (workerThread==null){
        // the single click is handled after a delay, a second click meanwhile makes it a double click
        worker=new DelayedNotifier();
        worker.addChangeListener(new ChangeListener(){
          public void changed(ToolEvent anEvent){
            workerThread=null;
            finishPress(releaseEvent);
          }
        });
        workerThread=new Thread(worker);
        workerThread.start();
        return;
      }
      if (workerThread.isAlive()){
        worker.finished=true;
        workerThread=null;
        pointerState=2;
      }
    }
    finishPress(event);
  }

  /**
   * Acts on a completed click or drag using mouseButton, activeTool, activeEffects and dragMode;
   * every path ends by returning or by clearing mouseButton, and the path through the drag
   * branches also resets dragMode.
   */
  private void finishPress(MouseEvent anEvent){
    if (mouseButton==MouseEvent.BUTTON1 && activeEffects==0 && dragMode==0){
      // Tool 318: the pending document is registered with tmplEngine, wrapped in a PlacedInstance
      // named after it and placed at the mouse. The child is added through
      // TextToolsApp2.display.syncExec, and refresh rebuilds the tree so it shows.
      if (activeTool==318){
        // The first drawOverlay erases the cursor together with its label image; with the label
        // cleared, the second draws the plain cursor back.
        drawOverlay(0);
        labelImage=null;
        drawOverlay(0);
        activeTool=TOOL_NONE;
        TextToolsApp2.tmplEngine.addEngine(pendingDocument);
        ContainerNode myPars=pendingDocument.model;
        pendingInstance=new PlacedInstance(myPars,page);
        myPars.setCaption(pendingInstance.getName());
        pendingInstance.position.x=mousePos[0];
        pendingInstance.position.y=mousePos[1];
        TextToolsApp2.display.syncExec(new Runnable(){
          public void run(){
            page.addChild(pendingInstance);
          }
        });
        refresh();
        return;
      }
      // Tool 310 takes two clicks: the first starts the rubber band and shows W/H, the second
      // builds an iCell from the normalized rectangle. Clicks at (10,20) and (4,30) give position
      // (4,20) and size 6×10.
      if (activeTool==310){
        inserting=!inserting;
        if (!inserting){
          drawInsertRect(true,insertRect);
          drawOverlay(0);
          labelImage=null;
          activeTool=TOOL_NONE;
          Rectangle2D.Double tempReal=toRect(insertRect);
          pendingInstance=new PlacedInstance("iCell",page);
          InlineCell myInlineCell=(InlineCell)pendingInstance.getChild();
          myInlineCell.size=TextToolsApp2.defaultTextHeight;
          myInlineCell.widthScale=TextToolsApp2.defaultTextWidth;
          myInlineCell.getName();
          selectedId=myInlineCell.getSubtitle();
          myInlineCell.size2.x=tempReal.width;
          myInlineCell.size2.y=tempReal.height;
          pendingInstance.position.x=tempReal.x;
          pendingInstance.position.y=tempReal.y;
          TextToolsApp2.display.syncExec(new Runnable(){
            public void run(){
              page.addChild(pendingInstance);
            }
          });
          refresh();
          // refresh has just replaced rootItem, so the new cell is looked up again by its
          // subtitle. An identity xform means its coordinates are already model coordinates, and
          // pointerState 2 selects it the way a double click would.
          selectedItem=findItem(rootItem,selectedId);
          xform=new AffineTransform();
          redrawSelected();
          pointerState=2;
          updateSelectionState();
          drawOverlay(0);
          displayMode=1;
          return;
        }
        insertRect[0]=mousePos[0];
        insertRect[1]=mousePos[1];
        insertRect[2]=mousePos[0];
        insertRect[3]=mousePos[1];
        displayMode=3;
      }
    } else if (mouseButton==MouseEvent.BUTTON3 && dragMode==0){
      if (activeTool==318){
        drawOverlay(0);
        labelImage=null;
        drawOverlay(0);
        activeTool=TOOL_NONE;
        pendingDocument=null;
        drawBoundsOverlay(true);
        return;
      }
      if (activeTool==310){
        drawOverlay(0);
        labelImage=null;
        drawOverlay(0);
        activeTool=TOOL_NONE;
        if (inserting){
          drawInsertRect(true,insertRect);
        }
        displayMode=1;
        inserting=false;
        return;
      }
    }

    // Both points are equal when the button was released without a Shift drag, and that is what
    // the click branch below tests.
    Point2D.Double dragPoint0 = new Point2D.Double(dragRect[0],dragRect[1]);
    Point2D.Double dragPoint1 = new Point2D.Double(dragRect[2],dragRect[3]);
    // A release over a handle. A left release either applies a grabbed edit or grabs the handle.
    // Corners and the centre show X/Y while moving, a single edge shows W/H. The HANDLE_ROTATE bit
    // is then flipped, so grab and apply alternate.
    if (activeEffects>0 && dragMode==0){
      if (mouseButton==MouseEvent.BUTTON1){
        if ((activeEffects&HANDLE_ROTATE)>0){
          applyEdit();
          displayMode=1;
        }else if (!rotating){
          if (activeEffects!=HANDLE_BOTTOM &&
            activeEffects!=HANDLE_TOP &&
            activeEffects!=HANDLE_LEFT &&
            activeEffects!=HANDLE_RIGHT){
            displayMode=1;
          }else {
            displayMode=3;
          }
        }
        activeEffects^=HANDLE_ROTATE;
      }else if (mouseButton==MouseEvent.BUTTON3){
        String key=selectedItem.findByFullId().getKey();
        if (key.equals("block") || key.equals("format")){
          if (xformPoint==null && hitHandleAt(mousePos[0],mousePos[1])){
            rotating=!rotating;
            if (rotating){
              xformAngle=selectedItem.getAngleRadians();
              setCursorImage(TextUtil.rotateCursorImage);
              activeEffects=0;
              displayMode=4;
            }else {
              setCursorImage(TextUtil.moveCursorImage);
              activeEffects=HANDLE_CENTER;
              displayMode=1;
            }
          }else if (rotating){
            cancelSelection();
          }
        }
      }
      // Any handle action ends cycling through overlapped items.
      storedItemList=null;
      mouseButton=0;
      return;
    }

    // A plain click with no tool: the left button applies a pending rotation or selects at the
    // point, and the right button steps to the next overlapped hit kept by the last selectAt.
    if (dragPoint0.x==dragPoint1.x && dragPoint0.y==dragPoint1.y && activeTool==TOOL_NONE){
      if (mouseButton==MouseEvent.BUTTON1){
        if (rotating){
          applyEdit();
          activeEffects=0;
          rotating=false;
          xformPoint=null;
          displayMode=1;
          updateSelectionState();
        }else{
          selectAt(dragPoint0);
        }
      }else if (mouseButton==MouseEvent.BUTTON3 && storedItemList!=null){
        selectNextOverlappedItem();
      }
      mouseButton=0;
      return;
    }

    // The view is pushed before it changes, so event 305 can restore it. Panning translates by end
    // minus start in model units, which puts the content that was under the drag start under the
    // drag end.
    if (dragMode==2){
      pushView();
      zoomFit(dragPoint0,dragPoint1);
      repaint();
      mustPaint=true;
      // mousePos is recomputed under the new view transform so that the cursor overlay stays
      // aligned.
      setPlacements(anEvent);
    }else if (dragMode==1){
      pushView();
      panBy(dragPoint0,dragPoint1);
      repaint();
      mustPaint=true;
      setPlacements(anEvent);
    }
    dragMode=0;
    mouseButton=0;
  }

  /**
   * paint also publishes graphics2d and its font render context in TextUtil, where text measuring
   * reads them.
   */
  public void paint(Graphics g){
    painted=false;
    mustPaint=true;
    super.paintComponents(g);
    TextUtil.graphics=graphics2d=(Graphics2D)g;
    TextUtil.renderContext=graphics2d.getFontRenderContext();

    // The tree is rebuilt when no blocks are registered yet or the registered "_PageKey_" differs
    // from page; rebuildPageTree registers page under that key, so later paints skip the rebuild.
    if (TextToolsApp2.blocksById==null){
      rebuildPageTree();
    }
    DocumentNode treeNode=TextToolsApp2.getBlock("_PageKey_");
    if (treeNode==null || !treeNode.equals(page)){
      rebuildPageTree();
    }

    Rectangle clipBounds=g.getClipBounds();
    Rectangle paintBounds=getBounds();
    // A repaint of the whole panel; anything smaller is a partial repaint handled further down.
    if (paintBounds.height==clipBounds.height && paintBounds.width==clipBounds.width){
      graphics2d=(Graphics2D)g;
      // On the first full paint each cursor and label image is XOR-drawn once at the far sentinel
      // position, the cursor is left as the cross, and the page is fitted.
      if (needsUpdate){
        mousePos[0]=999999999;
        mousePos[1]=999999999;
        cursorImage=TextUtil.hMoveCursorImage;
        labelImage=TextUtil.blockImage;
        drawOverlay(0);
        cursorImage=TextUtil.vMoveCursorImage;
        labelImage=TextUtil.formatImage;
        drawOverlay(0);
        cursorImage=TextUtil.moveCursorImage;
        labelImage=TextUtil.textRectImage;
        drawOverlay(0);
        cursorImage=TextUtil.crossCursorImage;
        drawOverlay(0);
        labelImage=null;
        resetView();
        needsUpdate=false;
      }
      paintContent(null);
      painted=true;
      return;
    }
    // A partial repaint: the clip is widened by 10 pixels on each side, and if it holds the mouse
    // the area is cleared, so leftover XOR cursor pixels do not survive the repaint.
    clipBounds.x-=10;
    clipBounds.y-=10;
    clipBounds.width+=20;
    clipBounds.height+=20;
    if (clipBounds.contains(lastKnownMousePosition)){
      g.setClip(clipBounds);
      g.clearRect(clipBounds.x,clipBounds.y,clipBounds.width,clipBounds.height);
    }
    graphics2d=(Graphics2D)g;
    paintContent(graphics2d);
    painted=true;
  }

  /**
   * Clears the log, rebuilds the tree from TextToolsApp2.lineBuffer and requests a repaint.
   */
  public void refresh() {
    document.clearLog();
    rebuildPageTree();
    repaint();
  }

  /**
   * Builds rootItem and page for the current view and refills both edge maps. Cells removed by
   * collectEdges are taken out of the Placement lists themselves.
   */
  private void rebuildPageTree() {
    ArrayList pars=TextToolsApp2.lineBuffer;
    // For a "document" each lineBuffer entry is one page Placement, labelled like "2 [type]". The
    // shared index is clamped into range, so index 7 with 5 pages becomes 4.
    if (currentPage.getKey().equals("document")){
      pageLabels=new ArrayList();
      TextToolsApp2.pageCount=pars.size();
      for (int i=0;i<TextToolsApp2.pageCount;i++){
        DocumentNode content=((Placement)pars.get(i)).content;
        pageLabels.add((i+1)+" ["+content.getType()+"]");
      }
      if (TextToolsApp2.currentPageIndex>=TextToolsApp2.pageCount){
        TextToolsApp2.currentPageIndex=pars.size()-1;
      }
      if (TextToolsApp2.currentPageIndex<0){
        TextToolsApp2.currentPageIndex=0;
      }
      // With an empty lineBuffer the index ends at 0 and get throws; the exception is swallowed,
      // leaving page and rootItem as they were.
      try{
        Placement currentItem=(Placement)pars.get(TextToolsApp2.currentPageIndex);
        rootItem=new Placement(currentItem.list);
        page=(ContainerNode)currentItem.content;
      }catch(RuntimeException f){
      }
      onEvent(new ToolEvent(this,324));
    }else{
      // Any other model is a single page whose items are the lineBuffer entries.
      page=currentPage;
      rootItem=new Placement(pars);
    }
    // clipShape is read after the view transform is set, so that drawing later culls against it in
    // model units.
    edgeMap.clear();
    hiddenEdgeMap.clear();
    graphics2d.setTransform(viewTransform);
    clipShape=graphics2d.getClip();
    collectEdges(rootItem,new AffineTransform());
    // paint compares this registration with page to decide whether to rebuild.
    TextToolsApp2.registerBlock("_PageKey_",page);
    System.gc();
  }

  public void removeAllChangeListeners() {
    listeners=new ArrayList();
  }

  public void removeChangeListener(ChangeListener anAdapter) {
    listeners.remove(anAdapter);
  }

  public void setPendingPage(ContainerNode pendingPage){
    this.pendingPage=pendingPage;
  }

  /**
   * Applies the app's line and text antialias switches and quality hints to whatever graphics2d
   * refers to at the time.
   */
  public void applyRenderingHints(){
    if (TextToolsApp2.linesAntialias){
      graphics2d.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    }else{
      graphics2d.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    if (TextToolsApp2.textAntialias){
      graphics2d.setRenderingHint(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }else{
      graphics2d.setRenderingHint(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    graphics2d.setRenderingHint(
      RenderingHints.KEY_RENDERING,
      RenderingHints.VALUE_RENDER_QUALITY);
    graphics2d.setRenderingHint(
      RenderingHints.KEY_COLOR_RENDERING,
      RenderingHints.VALUE_COLOR_RENDER_QUALITY);
  }

  /**
   * Fits the rectangle spanned by the two points into the panel. The scale is the smaller of the
   * width and height ratios: a 100×50 rectangle in an 800×600 panel gives min(8, 12) = 8.
   */
  public void zoomFit(Point2D.Double orgPoint, Point2D.Double trgPoint) {
    resetBounds();
    expandBounds(orgPoint);
    expandBounds(trgPoint);

    Point2D.Double screenCtr=new Point2D.Double(0,0);
    Point2D.Double pixelCtr=new Point2D.Double(0,0);

    // Centre coordinates use integer division, so a width of 801 gives 400.
    Rectangle paintBounds=super.getBounds();
    screenCtr.x=paintBounds.width/2;
    screenCtr.y=paintBounds.height/2;
    viewTransform=new AffineTransform();
    viewTransform.scale(1,-1);

    /* remember Y is flipped */
    Rectangle2D.Double viewRect=getContentBounds();
    double wTmp=viewRect.width;
    double hTmp=viewRect.height;
    double scaleI=Math.min(paintBounds.width/wTmp,paintBounds.height/hTmp);
    viewTransform.scale(scaleI,scaleI);

    pixelCtr.x=viewRect.getCenterX();
    pixelCtr.y=viewRect.getCenterY();

    // The panel centre is mapped back into model units under the new scale, and panBy then moves
    // the rectangle's centre onto it.
    try {
      viewTransform.inverseTransform(screenCtr,screenCtr);
    } catch (Exception e) {
    }
    // Handles are kept in model units, so they are rebuilt to refresh screenBounds.
    panBy(pixelCtr,screenCtr);
    if(selectedItem!=null){
      buildHandles();
    }
  }

  /**
   * Fits every cell of the page with a 10-pixel margin on each side; when nothing was measured,
   * getContentBounds supplies its default area instead.
   */
  public void resetView() {
    resetBounds();
    AffineTransform anXform= new AffineTransform();
    accumulateBounds(rootItem,anXform);

    Point2D.Double screenCtr=new Point2D.Double(0,0);
    Point2D.Double pixelCtr=new Point2D.Double(0,0);

    Rectangle paintBounds=super.getBounds();
    // The margin shrinks the area used for the scale, but the centre is taken before shrinking, so
    // the content stays centred.
    int padding=10;
    screenCtr.x=paintBounds.width/2;
    screenCtr.y=paintBounds.height/2;
    viewTransform=new AffineTransform();
    viewTransform.scale(1,-1);
    paintBounds.height-=2*padding;
    paintBounds.width-=2*padding;

    /* remember Y is flipped */
    Rectangle2D.Double viewRect=getContentBounds();
    double wTmp=viewRect.width;
    double hTmp=viewRect.height;
    double scaleI=Math.min(paintBounds.width/wTmp,paintBounds.height/hTmp);
    viewTransform.scale(scaleI,scaleI);

    pixelCtr.x=viewRect.getCenterX();
    pixelCtr.y=viewRect.getCenterY();

    try {
      viewTransform.inverseTransform(screenCtr,screenCtr);
    } catch (Exception e) {
    }
    panBy(pixelCtr,screenCtr);
  }

  /* private methods */

  private void updateHoverHandle(){
    double cursorPosX=mousePos[0];
    double cursorPosY=mousePos[1];
    // Picks the handle under the mouse and sets the matching cursor. Dots are tested before edges,
    // the centre before the corners, and edges must lie within a quarter of DotMarker.radius in
    // model units.
    double mouseDist=DotMarker.radius/4.0f;
    Point2D.Double newHandle = new Point2D.Double(cursorPosX,cursorPosY);
    boolean found=true;
    if (dotCenter!=null && dotCenter.contains(cursorPosX,cursorPosY)){
      activeEffects=HANDLE_CENTER;
    }else if (dotBottomLeft!=null && dotBottomLeft.contains(cursorPosX, cursorPosY)){
      activeEffects=HANDLE_BOTTOM|HANDLE_LEFT;
    }else if (dotTopLeft!=null && dotTopLeft.contains(cursorPosX, cursorPosY)){
      activeEffects=HANDLE_TOP|HANDLE_LEFT;
    }else if (dotBottomRight!=null && dotBottomRight.contains(cursorPosX, cursorPosY)){
      activeEffects=HANDLE_BOTTOM|HANDLE_RIGHT;
    }else if (dotTopRight!=null && dotTopRight.contains(cursorPosX, cursorPosY)){
      activeEffects=HANDLE_TOP|HANDLE_RIGHT;
    }else{
      found=false;
    }
    // While rotating, hovering never grabs a handle; the rotation cursor and the angle label stay.
    if (rotating){
      activeEffects=0;
      setCursorImage(TextUtil.rotateCursorImage);
      displayMode=4;
      return;
    }
    if (found){
      setCursorImage(TextUtil.moveCursorImage);
      return;
    }
    // Only the edges enabled in edgeFlags respond: a horizontal edge shows the vertical move
    // cursor, a vertical edge the horizontal one.
    if ((edgeFlags&HANDLE_BOTTOM)>0 && bottomLine.ptSegDist(newHandle)<mouseDist){
      activeEffects=HANDLE_BOTTOM;
      setCursorImage(TextUtil.vMoveCursorImage);
      return;
    }
    if ((edgeFlags&HANDLE_TOP)>0 && topLine.ptSegDist(newHandle)<mouseDist){
      activeEffects=HANDLE_TOP;
      setCursorImage(TextUtil.vMoveCursorImage);
      return;
    }
    if ((edgeFlags&HANDLE_LEFT)>0 && leftLine.ptSegDist(newHandle)<mouseDist){
      activeEffects=HANDLE_LEFT;
      setCursorImage(TextUtil.hMoveCursorImage);
      return;
    }
    if ((edgeFlags&HANDLE_RIGHT)>0 && rightLine.ptSegDist(newHandle)<mouseDist){
      activeEffects=HANDLE_RIGHT;
      setCursorImage(TextUtil.hMoveCursorImage);
      return;
    }
    if (!cursorImage.equals(TextUtil.crossCursorImage)){
      setCursorImage(TextUtil.crossCursorImage);
    }
    displayMode=1;
    activeEffects=0;
  }

  /**
   * Draws a cross 10 pixels each way from the model origin at any zoom: scaling by 1/scale cancels
   * the view scale, and scaling back afterwards restores the transform.
   */
  private void drawOrigin() {
    Color prev=graphics2d.getColor();
    Stroke store=graphics2d.getStroke();
    double scale=viewTransform.getScaleX();
    graphics2d.setColor(TextUtil.errorColor);
    graphics2d.setStroke(new BasicStroke(2.0f));
    graphics2d.scale(1/scale,1/scale);
    try{
      graphics2d.draw(new Line2D.Double(-10,0,10,0));
      graphics2d.draw(new Line2D.Double(0,-10,0,10));
    }catch(RuntimeException anException){
      anException.printStackTrace();
    }
    graphics2d.scale(scale,scale);
    graphics2d.setColor(prev);
    graphics2d.setStroke(store);
  }

  /**
   * XOR-draws the cursor image, and the label image when set, at mousePos. With aDragMode 2 it
   * first draws them at previousPos too, which erases the old copy. It takes a fresh graphics from
   * getGraphics each time.
   */
  private void drawOverlay(int aDragMode){
    Graphics myGraphics=getGraphics();
    graphics2d=(Graphics2D)myGraphics;
    graphics2d.setXORMode(new Color(255,255,255));
    graphics2d.setTransform(viewTransform);
    double scaleI=viewTransform.getScaleX();

    /*draw mouse cursor */
    double cursorScale=cursorImage.getHeight(null)/(scaleI*2);
    // cursorScale is half the image height in model units, so the image is centred on the point;
    // scaling by 1/scale keeps its size in pixels.
    if (aDragMode==2){
      scratchTransform.translate(previousPos[0]-cursorScale,previousPos[1]-cursorScale);
      scratchTransform.scale(1/scaleI,1/scaleI);
      graphics2d.drawImage(cursorImage,scratchTransform,this);
      scratchTransform.setToTranslation(0,0);
      scratchTransform.setToScale(1,1);
    }
    scratchTransform.translate(mousePos[0]-cursorScale,mousePos[1]-cursorScale);
    scratchTransform.scale(1/scaleI,1/scaleI);
    graphics2d.drawImage(cursorImage,scratchTransform,this);

    /*labels*/
    if (displayMode==1){
      // The label text only changes the public arrays; the images are what get drawn.
      labelsX[0]="X=";
      labelsY[0]="Y=";
      labelsX[1]=mousePos[0]+"";
      labelsY[1]=mousePos[1]+"";
    }else if (displayMode==3){
      labelsX[0]="W=";
      labelsY[0]="H=";
      if (activeTool==310){
        labelsX[1]=Math.abs(insertRect[2]-insertRect[0])+"";
        labelsY[1]=Math.abs(insertRect[3]-insertRect[1])+"";
      }else if (activeEffects!=0){
        labelsX[1]=Math.abs(topLeftPoint.x-bottomRightPoint.x)+"";
        labelsY[1]=Math.abs(topLeftPoint.y-bottomRightPoint.y)+"";
      }
    }else if (displayMode==2){
      labelsX[0]="dX=";
      labelsY[0]="dY=";
      labelsX[1]=(dragRect[2]-dragRect[0])+"";
      labelsY[1]=(dragRect[3]-dragRect[1])+"";
    }else if (displayMode==4){
      labelsX[0]="A=";
      labelsY[0]="";
      // The angle is rounded to whole degrees and 360 shows as 0; for example 6.2832 rad gives
      // 360.5, truncated to 360, which becomes 0.
      int degrees=(int)(xformAngle*180/Math.PI+0.5);
      if (degrees==360){
        degrees=0;
      }
      labelsX[1]=degrees+"\u00b0";
      labelsY[1]="";
    }else{
      labelsX[0]="";
      labelsX[1]="";
      labelsY[0]="";
      labelsY[1]="";
    }
    // The label sits 4 pixels right of the point and one image height above it. The negative Y
    // scale undoes the view's flip so the image appears upright.
    if (labelImage!=null){
      double extraOffsetTotal=4/scaleI;
      double htmp=labelImage.getHeight(null)/scaleI+extraOffsetTotal;
      scratchTransform.setToTranslation(0,0);
      scratchTransform.setToScale(1,1);
      if (aDragMode==2){
        scratchTransform.translate(previousPos[0]+extraOffsetTotal,previousPos[1]+htmp);
        scratchTransform.scale(1/scaleI,-1/scaleI);
        graphics2d.drawImage(labelImage,scratchTransform,this);
        scratchTransform.setToTranslation(0,0);
        scratchTransform.setToScale(1,1);
      }
      scratchTransform.translate(mousePos[0]+extraOffsetTotal,mousePos[1]+htmp);
      scratchTransform.scale(1/scaleI,-1/scaleI);
      graphics2d.drawImage(labelImage,scratchTransform,this);
    }
    scratchTransform.setToTranslation(0,0);
    scratchTransform.setToScale(1,1);
    myGraphics.setPaintMode();

    // Event 312 goes out after every overlay update.
    onEvent(new ToolEvent(this,312));
  }

  /**
   * Endpoints are written out as text, so equal segments from different cells give equal keys; the
   * line must already be normalized.
   */
  private static String edgeKey(Line2D.Double edge) {
    Point2D.Double aPoint=(Point2D.Double)edge.getP1();
    Point2D.Double otherPoint=(Point2D.Double)edge.getP2();
    return ""+aPoint.x+","+aPoint.y+","+otherPoint.x+","+otherPoint.y;
  }

  /**
   * Orders endpoints by y, then by x, so a segment gets the same key in either direction; for
   * example (5,2)-(1,2) becomes (1,2)-(5,2).
   */
  private static Line2D.Double normalizeLine(Point2D.Double orgPoint,Point2D.Double otherPoint){
    Line2D.Double result=new Line2D.Double();
    if (orgPoint.y<otherPoint.y){
      result.setLine(orgPoint,otherPoint);
    }else if (orgPoint.y==otherPoint.y){
      if (orgPoint.x<otherPoint.x){
        result.setLine(orgPoint,otherPoint);
      }else {
        result.setLine(otherPoint,orgPoint);
      }
    }else {
      result.setLine(otherPoint,orgPoint);
    }
    return result;
  }

  /**
   * Maps the four corners of the cell into model space with the accumulated group transform and
   * files its four edges, using lineWidth as the depth.
   */
  private void addItemEdges(Placement item, AffineTransform anXform) {
    Cell p=(Cell)item.content;
    int g=p.lineWidth;
    Point2D.Double orgPoint=new Point2D.Double(item.position.x,item.position.y);
    Point2D.Double trgPoint=new Point2D.Double(item.position.x+p.size2.x,item.position.y);
    Point2D.Double farPoint=new Point2D.Double(item.position.x+p.size2.x,item.position.y+p.size2.y);
    Point2D.Double topPoint=new Point2D.Double(item.position.x,item.position.y+p.size2.y);
    anXform.transform(orgPoint,orgPoint);
    anXform.transform(trgPoint,trgPoint);
    anXform.transform(farPoint,farPoint);
    anXform.transform(topPoint,topPoint);
    Line2D.Double[] edges={
      normalizeLine(orgPoint,trgPoint),
      normalizeLine(trgPoint,farPoint),
      normalizeLine(farPoint,topPoint),
      normalizeLine(topPoint,orgPoint)
    };
    // shared edges keep only the heaviest line
    for (int i=0;i<edges.length;i++){
      Line2D.Double edge=edges[i];
      EdgeEntry entry=new EdgeEntry(edge,g);
      String lineKey=edgeKey(edge);
      // For an edge that is already stored, the new one wins only with a strictly greater depth,
      // and even then a changed cell files it in hiddenEdgeMap while the lighter entry stays in
      // edgeMap. At equal depth the stored entry stays, and collectEdges visits items from last to
      // first.
      EdgeEntry ghost=(EdgeEntry)edgeMap.get(lineKey);
      if (ghost!=null){
        if (entry.depth>ghost.depth){
          if (p.changed){
            hiddenEdgeMap.put(lineKey,entry);
          }else{
            edgeMap.put(lineKey,entry);
          }
        }
      }else if (p.changed){
        hiddenEdgeMap.put(lineKey,entry);
      }else{
        edgeMap.put(lineKey,entry);
      }
    }
  }

  /**
   * Draws each stored edge that meets the clip bounds. Stroke and colour are set only when the
   * depth differs from the previous entry, and the HashMap gives no particular order.
   */
  private void drawEdges() {
    EdgeEntry entry=null;
    Rectangle2D clipRect=null;
    double scaleI=Math.abs(viewTransform.getScaleX());
    int lastDepth=-1;
    if (clipShape!=null){
      clipRect=clipShape.getBounds2D();
    }
    Iterator lines=edgeMap.values().iterator();
    while (lines.hasNext()){
      try{
        entry=(EdgeEntry)lines.next();
      }catch(RuntimeException e){
        // the map changed under the iterator (layout runs on the SWT thread): it can't go on
        break;
      }
      Line2D.Double lineA=entry.line;
      if (clipRect!=null && !clipRect.intersectsLine(lineA)){
        continue;
      }
      int depth=entry.depth;
      if (depth==0 && lastDepth!=depth){
        // Depth 0 uses a hairline of half a screen pixel; any other depth looks up its width in
        // scaleSteps, in model units, so those lines scale with the zoom.
        BasicStroke thinStroke=new BasicStroke((float)(0.5/scaleI));
        graphics2d.setColor(TextUtil.gridColor);
        graphics2d.setStroke(thinStroke);
      }else if(lastDepth!=depth){
        float penWidth=((Double)TextToolsApp2.scaleSteps.get(entry.depth)).floatValue();
        BasicStroke thinStroke=new BasicStroke(penWidth);
        graphics2d.setColor(TextUtil.selectionColor);
        graphics2d.setStroke(thinStroke);
      }
      lastDepth=entry.depth;
      graphics2d.draw(entry.line);
    }
  }

  /**
   * Every hidden edge that meets the clip bounds is drawn as a one-pixel line in the warning
   * colour.
   */
  private void drawHiddenEdges() {
    EdgeEntry entry=null;
    Rectangle2D clipRect=null;
    double scaleI=Math.abs(viewTransform.getScaleX());
    graphics2d.setColor(TextUtil.warningColor);
    graphics2d.setStroke(new BasicStroke((float)(1/scaleI)));
    if (clipShape!=null){
      clipRect=clipShape.getBounds2D();
    }
    Iterator lines=hiddenEdgeMap.values().iterator();
    while (lines.hasNext()){
      try{
        entry=(EdgeEntry)lines.next();
      }catch(RuntimeException e){
        // the map changed under the iterator (layout runs on the SWT thread): it can't go on
        break;
      }
      Line2D.Double lineA=entry.line;
      if (clipRect!=null && !clipRect.intersectsLine(lineA)){
        continue;
      }
      graphics2d.draw(lineA);
    }
  }

  /**
   * Draws one cell's text inside its rectangle under anXform. When isHighlighted is set the
   * rectangle is first filled with the background colour, so drawUntilId can repaint a selected
   * cell over its old pixels.
   */
  private void drawItem(Placement item,AffineTransform anXform,boolean isHighlighted) {
    Cell p=(Cell)item.content;
    graphics2d.setTransform(anXform);
    String b=p.getContent();
    clipShape=graphics2d.getClip();
    boolean hasGlyph=false;
    Rectangle2D.Double aRect2=new Rectangle2D.Double(
      item.position.x,
      item.position.y,
      p.size2.x,
      p.size2.y);
    // Cells whose rectangle lies outside the clip are skipped.
    if (clipShape!=null && !clipShape.contains(aRect2) && !clipShape.intersects(aRect2)){
      return;
    }
    if (isHighlighted){
      graphics2d.setColor(TextUtil.backgroundColor);
      graphics2d.fill(aRect2);
    }
    if (b==null){
      return;
    }
    if (b.length()==0){
      return;
    }
    if (b.equals("\u25e6")){
      hasGlyph=true;
    }else{
      b=TextToolsApp2.replaceAll(b,"\\n","\n");
    }
    // Under TextToolsApp2.modified, &t.pages and &t.cpage are replaced by pageCount and
    // currentPageIndex+1; on page 3 of 5 they read 5 and 3. Other text starting with <+ takes the
    // glyph colour.
    if (TextToolsApp2.modified){
      if (b.indexOf("&t.pages")<0 && b.indexOf("&t.cpage")<0){
        if (b.startsWith("<+")){
          hasGlyph=true;
        }
      }else{
        b=TextToolsApp2.replaceAll(
          TextToolsApp2.replaceAll(b,"&t.pages",TextToolsApp2.pageCount+""),
          "&t.cpage",(TextToolsApp2.currentPageIndex+1)+"");
      }
    }
    // Colour priority: dirty before glyph before normal, and kind 2 or 1 overrides all three.
    if (item.dirty){
      graphics2d.setColor(TextUtil.okColor);
    } else if (hasGlyph){
      graphics2d.setColor(TextUtil.gridColor);
    } else{
      graphics2d.setColor(TextUtil.selectionColor);
    }
    if (p.kind==2){
      graphics2d.setColor(TextUtil.shadowColor);
    }else if (p.kind==1){
      graphics2d.setColor(TextUtil.alertColor);
    }

    float basisStep=(float)p.getSize();

    // skip text that would be smaller than 3 pixels
    Point2D.Double componentStart=new Point2D.Double(0,0);
    // Measures the on-screen length of a vertical vector one text size long; at size 4 and a view
    // scale of 0.5 it is 2 pixels, and the cell is skipped.
    Point2D.Double componentEnd=new Point2D.Double(0,basisStep);
    anXform.transform(componentStart,componentStart);
    anXform.transform(componentEnd,componentEnd);
    if (Math.sqrt(
      Math.pow(componentStart.x-componentEnd.x,2)+
      Math.pow(componentStart.y-componentEnd.y,2)
    )<3){
      return;
    }
    // Text is clipped to the cell rectangle, and the clip is restored at the end.
    Shape savedClip=graphics2d.getClip();
    graphics2d.clip(aRect2);
    Point2D.Float limit=new Point2D.Float(0,0);
    Point2D.Float refData=new Point2D.Float(
      TextUtil.referenceSize.x,
      TextUtil.referenceSize.y);
    int vAlignment=p.getVAlign();
    int hAlignment=p.getHAlign();
    double direction=p.getDirection();
    // The direction in degrees is converted to radians, so 90 gives π/2.
    double savedAngle=direction*Math.PI/360*2;
    float hostOffsetX=0;
    float cursorPosition=0;
    int fontStyle=p.getStyle();
    TextUtil.renderContext=graphics2d.getFontRenderContext();
    float fontHeight=TextUtil.currentFont.getSize2D();
    AffineTransform myXform=new AffineTransform(TextUtil.currentTransform);
    // The font is scaled so that the reference glyph height equals the cell size, and its negative
    // Y scale cancels the view flip. With size 10, a font of 12 and a reference height of 12,
    // fontScale is 10.
    float fontScale=basisStep*(fontHeight/refData.y);
    myXform.scale(fontScale,-fontScale);
    Font aFont=TextUtil.currentFont.deriveFont(fontStyle,myXform);
    ArrayList lineArray;
    // Cells whose registered key is "iCell" wrap their text to the cell; all others split only at
    // line breaks.
    if (TextToolsApp2.getRegistered(item.name).getKey().equals("iCell")){
      lineArray=TextUtil.wrapText(p);
    }else{
      lineArray=TextToolsApp2.splitLines(b);
    }
    // Margins and line spacing follow the size. The block height is n·size + (n−1)·size/2, so 3
    // lines at size 10 need 30 + 10 = 40.
    float lineGap=basisStep/3;
    float bottomGap=basisStep/3;
    float verticalGap=basisStep/2;
    limit.y+=basisStep*lineArray.size();
    limit.y+=verticalGap*(lineArray.size()-1);
    AffineTransform midXform=new AffineTransform(anXform);
    float savedX;
    float savedY;
    // For 90, 180 and 270 the text is drawn in a rotated frame; the origin is mapped into that
    // frame, and for 90 and 270 width and height swap so that alignment uses the turned box. Any
    // other direction is drawn unrotated.
    if (direction==90){
      savedX=(float)aRect2.y;
      savedY=(float)-(aRect2.x+aRect2.width);
      double height=aRect2.height;
      aRect2.height=aRect2.width;
      aRect2.width=height;
      midXform.rotate(savedAngle);
    }else if (direction==180){
      savedX=(float)-(aRect2.x+aRect2.width);
      savedY=(float)-(aRect2.y+aRect2.height);
      midXform.rotate(savedAngle);
    }else if (direction==270){
      savedX=(float)-(aRect2.y+aRect2.height);
      savedY=(float)aRect2.x;
      double height=aRect2.height;
      aRect2.height=aRect2.width;
      aRect2.width=height;
      midXform.rotate(savedAngle);
    }else{
      savedX=(float)aRect2.x;
      savedY=(float)aRect2.y;
    }
    // A box shorter than one line plus both margins always centres vertically.
    if (aRect2.height<basisStep+2*bottomGap){
      vAlignment=1;
    }
    // cursorPosition is the first baseline measured up from the box bottom. With 3 lines at size
    // 10 in a box 60 high: 0 puts the baselines at 33.3, 18.3 and 3.3 (bottom), 1 at 40, 25 and 10
    // (centred), and 2 at 46.7, 31.7 and 16.7 (top).
    if (vAlignment==0){
      cursorPosition=limit.y+bottomGap-basisStep;
    }else if (vAlignment==1){
      cursorPosition=(float)((aRect2.height+limit.y)/2)-basisStep;
    }else if (vAlignment==2){
      cursorPosition=(float)(aRect2.height-basisStep-bottomGap);
    }
    graphics2d.setTransform(midXform);
    AffineTransform baseFontXform=aFont.getTransform();
    TextUtil.attributeMap.clear();

    for (int z=0;z<lineArray.size();z++){
      String line=(String)lineArray.get(z);
      // Each line gets its own horizontal scale from TextUtil.fitScale before it is measured.
      double myScale=TextUtil.fitScale(line,p);
      AffineTransform fontXform=new AffineTransform(baseFontXform);
      fontXform.scale(myScale,1);
      Font lineFont=aFont.deriveFont(fontXform);
      // Leading spaces shift the start because only the trimmed text is drawn; trailing spaces are
      // left out of the width used for the decoration lines.
      float spaceWidth=TextUtil.stringWidth(lineFont," ");
      float leadingWidth=spaceWidth*TextToolsApp2.countLeadingSpaces(line);
      float trailingWidth=spaceWidth*TextToolsApp2.countTrailingSpaces(line);
      float stringWidth=TextUtil.stringWidth(lineFont,line);
      if (hAlignment==0){
        hostOffsetX=lineGap;
      }else if (hAlignment==1){
        hostOffsetX=(float)((aRect2.width-stringWidth)/2);
      }else if (hAlignment==2){
        hostOffsetX=(float)(aRect2.width-stringWidth-lineGap);
      }
      float startX=savedX+hostOffsetX+leadingWidth;
      float baseY=savedY+cursorPosition;
      float textWidth=stringWidth-leadingWidth-trailingWidth;
      TextUtil.attributeMap.put(TextAttribute.FONT,lineFont);
      String glyphBase=line.trim();
      // A blank line draws a single space, since TextLayout rejects an empty string.
      if (glyphBase.length()==0){
        glyphBase=" ";
      }
      new TextLayout(glyphBase,TextUtil.attributeMap,TextUtil.renderContext).draw(graphics2d,startX,baseY);
      // style bit 4: line below the baseline
      if ((fontStyle&4)>0){
        float lineY=(float)(baseY-bottomGap/2.5);
        Line2D.Float aLine=new Line2D.Float(startX,lineY,startX+textWidth,lineY);
        float thickness=basisStep/20;
        if ((fontStyle&Font.BOLD)>0){
          thickness*=2;
        }
        graphics2d.setStroke(new BasicStroke(thickness));
        graphics2d.draw(aLine);
      }
      // style bit 8: line through the text
      if ((fontStyle&8)>0){
        float lineY=(float)(baseY+basisStep/2.5);
        Line2D.Float aLine=new Line2D.Float(startX,lineY,startX+textWidth,lineY);
        float thickness=basisStep/20;
        if ((fontStyle&Font.BOLD)>0){
          thickness*=2;
        }
        graphics2d.setStroke(new BasicStroke(thickness));
        graphics2d.draw(aLine);
      }
      // Each next line sits one size plus half a size lower.
      cursorPosition-=basisStep+verticalGap;
    }
    if (item.dirty){
      graphics2d.setColor(TextUtil.selectionColor);
    }
    // The caller's transform and clip are restored, so later drawing is unaffected.
    graphics2d.setTransform(anXform);
    graphics2d.setClip(savedClip);
  }

  /**
   * With a null id every cell is drawn unhighlighted and the result is 0. With an id, cells are
   * skipped until the subtitle matches; that one is drawn highlighted and 1 is returned up the
   * recursion to stop.
   */
  private int drawUntilId(Placement included,String id,AffineTransform anXform) {
    ArrayList items=included.list;
    boolean found=false;
    for (int i=0;i<items.size();i++){
      Placement item=(Placement)items.get(i);
      // A group's transform rotates about the group position and then translates to it; leaf cells
      // are drawn with the parent transform, because drawItem adds their own position.
      if (item.list!=null){
        AffineTransform lastTransform=new AffineTransform(anXform);
        lastTransform.rotate(item.getAngleRadians(),item.position.x,item.position.y);
        lastTransform.translate(item.position.x,item.position.y);
        if(drawUntilId(item,id,lastTransform)==1){
          return 1;
        }
      }else{
        if (id!=null){
          if (!item.getSubtitle().equals(id)){
            continue;
          }
          found=true;
        }
        drawItem(item,anXform,found);
        if (found){
          return 1;
        }
      }
    }
    return 0;
  }

  private void collectEdges(Placement aPlacement,AffineTransform anXform){
    ArrayList items=aPlacement.list;
    for (int i=items.size()-1;i>=0;i--){
      Placement item=(Placement)items.get(i);
      if (item.list!=null){
        AffineTransform lastTransform=new AffineTransform(anXform);
        lastTransform.rotate(item.getAngleRadians(),item.position.x,item.position.y);
        lastTransform.translate(item.position.x,item.position.y);
        collectEdges(item,lastTransform);
      }else{
        Cell fParam=(Cell)item.content;
        if (!TextToolsApp2.autoSave && fParam.changed){
          items.remove(i);
        }else if (fParam.changed && (fParam.content.equals("\u25e6") || fParam.dirty)){
          items.remove(i);
        }else{
          addItemEdges(item,anXform);
        }
      }
    }
  }

  /**
   * XOR-draws the selection outline, and in state 1 the handles, so a second call erases it. State
   * 1 uses dashes of 2·radius with handles, state 2 dashes of radius without them.
   */
  private void beginOverlay(Graphics2D paramGraphics) {
    if (paramGraphics!=null){
      graphics2d=paramGraphics;
    }else{
      graphics2d=(Graphics2D)getGraphics();
    }
    applyRenderingHints();
    float scaleI=(float)viewTransform.getScaleX();
    float baseHeight=DotMarker.radius/scaleI;
    float[] dashes=new float[2];
    if (pointerState==1){
      dashes[0]=dashes[1]=2*baseHeight;
    }else if (pointerState==2){
      dashes[1]=baseHeight;
      dashes[0]=baseHeight;
    }
    float strokeWidth=2f/scaleI;
    Stroke savedStroke=graphics2d.getStroke();
    graphics2d.setXORMode(xorColor);
    graphics2d.setTransform(viewTransform);
    BasicStroke dashedStroke=new BasicStroke(strokeWidth,0,0,10.0f,dashes,0.0f);
    graphics2d.setStroke(dashedStroke);
    graphics2d.draw(leftLine);
    graphics2d.draw(rightLine);
    graphics2d.draw(bottomLine);
    graphics2d.draw(topLine);
    BasicStroke thinStroke=new BasicStroke(1/scaleI,0,0,10.0f,null,0.0f);
    graphics2d.setStroke(thinStroke);
    graphics2d.setTransform(viewTransform);
    if (pointerState==1){
      drawHandles();
    }
    graphics2d.setStroke(savedStroke);
    graphics2d.setPaintMode();
    // This remembers the pattern used, so cancelSelection can erase the outline exactly.
    savedDragState=pointerState;
  }

  /**
   * Handles that buildHandles did not create are null and skipped; the centre dot is filled, and
   * the corners are drawn as outlines.
   */
  private void drawHandles(){
    double scaleI=viewTransform.getScaleX();
    if (dotCenter!=null){
      dotCenter.fillDot(graphics2d,scaleI);
    }
    if (dotBottomLeft!=null){
      dotBottomLeft.drawOutline(graphics2d,scaleI);
    }
    if (dotTopLeft!=null){
      dotTopLeft.drawOutline(graphics2d,scaleI);
    }
    if (dotBottomRight!=null){
      dotBottomRight.drawOutline(graphics2d,scaleI);
    }
    if (dotTopRight!=null){
      dotTopRight.drawOutline(graphics2d,scaleI);
    }
  }

  /**
   * The dashed bounds follow the mouse. With isTransaction false the copy at previousPos is drawn
   * again to erase it, and with true only the copy at mousePos is toggled.
   */
  private void drawBoundsOverlay(boolean isTransaction){
    graphics2d=(Graphics2D)getGraphics();
    graphics2d.setXORMode(TextUtil.highlightColor);
    graphics2d.setTransform(viewTransform);
    Stroke savedStroke = graphics2d.getStroke();
    float scaleI=(float)viewTransform.getScaleX();
    float[] savedFloatArray=new float[]{ 4f/scaleI, 4f/scaleI};
    BasicStroke dashedStroke=new BasicStroke(1/scaleI, 0, 0, 10.0f,savedFloatArray, 0 );
    graphics2d.setStroke(dashedStroke);
    Rectangle2D.Double bounds=(Rectangle2D.Double)moveRect.clone();
    bounds.x+=mousePos[0];
    bounds.y+=mousePos[1];
    graphics2d.draw(bounds);
    if (!isTransaction){
      bounds=(Rectangle2D.Double)moveRect.clone();
      bounds.x+=previousPos[0];
      bounds.y+=previousPos[1];
      graphics2d.draw(bounds);
    }
    graphics2d.setStroke(savedStroke);
    graphics2d.setPaintMode();
  }

  /**
   * Erases the line last drawn, moves its end to the mouse and, unless isTransaction, draws the
   * new line.
   */
  private void drawDragLine(boolean isTransaction){
    graphics2d=(Graphics2D)getGraphics();
    graphics2d.setXORMode(TextUtil.highlightColor);
    graphics2d.setTransform(viewTransform);
    Stroke savedStroke = graphics2d.getStroke();
    float scaleI=(float)viewTransform.getScaleX();
    float[] savedFloatArray=new float[]{ 4f/scaleI, 4f/scaleI};
    BasicStroke dashedStroke=new BasicStroke(1/scaleI, 0, 0, 10.0f,savedFloatArray, 0 );
    graphics2d.setStroke(dashedStroke);
    graphics2d.draw(toLine(dragRect));
    dragRect[2]=mousePos[0];
    dragRect[3]=mousePos[1];
    if (!isTransaction){
      graphics2d.draw(toLine(dragRect));
    }
    graphics2d.setStroke(savedStroke);
    graphics2d.setPaintMode();
  }

  /**
   * rectD is updated in place, so it must still hold the rectangle last drawn for the first draw
   * to erase it.
   */
  private void drawInsertRect(boolean isTransaction,double[] rectD){
    graphics2d=(Graphics2D)getGraphics();
    graphics2d.setXORMode(TextUtil.highlightColor);
    graphics2d.setTransform(viewTransform);
    Stroke savedStroke = graphics2d.getStroke();
    float scaleI=(float)viewTransform.getScaleX();
    float[] savedFloatArray=new float[]{ 4f/scaleI, 4f/scaleI};
    BasicStroke dashedStroke=new BasicStroke(1/scaleI, 0, 0, 10.0f,savedFloatArray, 0 );
    graphics2d.setStroke(dashedStroke);
    graphics2d.draw(toRect(rectD));
    rectD[2]=mousePos[0];
    rectD[3]=mousePos[1];
    if (!isTransaction){
      graphics2d.draw(toRect(rectD));
    }
    graphics2d.setStroke(savedStroke);
    graphics2d.setPaintMode();
  }

  /**
   * Erases the outline with the state it was drawn in, restores the cross cursor, clears all
   * selection state and fires event 320.
   */
  private void cancelSelection(){
    displayMode=1;
    if (selectedItem!=null){
      int saveState=pointerState;
      if (savedDragState!=0){
        // erase the outline with the state it was drawn in
        pointerState=savedDragState;
        beginOverlay(null);
        pointerState=saveState;
        savedDragState=0;
      }
      setCursorImage(TextUtil.crossCursorImage);
    }
    storedItemList=null;
    storedXformList=null;
    selectedItem=null;
    xform=null;
    selectedId=null;
    xformPoint=null;
    activeEffects=0;
    rotating=false;
    onEvent(new ToolEvent(this,320));
  }

  private Line2D.Double toLine(double[] startPosition){
    double startPositionX=startPosition[0];
    double startPositionY=startPosition[1];
    double xa=startPosition[2];
    double ya=startPosition[3];
    return new Line2D.Double(startPositionX,startPositionY,xa,ya);
  }

  /**
   * Erases the current outline and steps to the next hit, wrapping from the last to the first;
   * with 3 hits index 2 goes to 0. updateSelectionState draws the new outline.
   */
  private void selectNextOverlappedItem(){
    beginOverlay(null);
    selectIndex++;
    if (selectIndex==storedItemList.size()){
      selectIndex=0;
    }
    selectedItem=(Placement)storedItemList.get(selectIndex);
    xform=(AffineTransform)storedXformList.get(selectIndex);
    selectedId=selectedItem.getSubtitle();
    updateSelectionState();
  }

  /**
   * Normalizes negative spans; {10,20,4,30} gives x 4, y 20, width 6, height 10.
   */
  private Rectangle2D.Double toRect(double[] rectD){
    double x=rectD[0];
    double y=rectD[1];
    double w=rectD[2]-rectD[0];
    double h=rectD[3]-rectD[1];
    if (w<0){
      x+=w;
      w*=-1;
    }
    if (h<0){
      y+=h;
      h*=-1;
    }
    return new Rectangle2D.Double(x,y,w,h);
  }

  /**
   * The mouse point is mapped into the item's space and tested against its bounds. If the
   * transform cannot be inverted, the point stays at (0,0) and is tested anyway.
   */
  private boolean containsPoint(Placement aPlacement,AffineTransform anXform,Point2D.Double aMousePosition) {
    Point2D.Double untransformedPosition=new Point2D.Double();
    try {
      anXform.inverseTransform(aMousePosition,untransformedPosition);
    } catch (NoninvertibleTransformException nie) {
      nie.printStackTrace();
    }
    if (aPlacement.getBounds().contains(untransformedPosition)){
      return true;
    }
    return false;
  }

  /**
   * Collects every item under the point, sorts the hits with ColumnOrderComparator and selects the
   * first. The rest are kept for right-click cycling unless there was only one hit or the click
   * was a double click.
   */
  private void selectAt(Point2D.Double aMousePosition){
    cancelSelection();
    storedItemList=new ArrayList();
    // storedItemList briefly holds [item, transform] pairs; they are split into the two parallel
    // lists after sorting.
    ArrayList sortedItems=new ArrayList();
    ArrayList sortedXforms=new ArrayList();
    AffineTransform rootXform=new AffineTransform();
    collectHits(rootItem,rootXform,aMousePosition);
    if (storedItemList.size()>0){
      Collections.sort(storedItemList, new ColumnOrderComparator());
      for (int i=0;i<storedItemList.size();i++){
        ArrayList pair=(ArrayList)storedItemList.get(i);
        Placement hitItem=(Placement)pair.get(0);
        AffineTransform hitXform=(AffineTransform)pair.get(1);
        sortedItems.add(hitItem);
        sortedXforms.add(hitXform);
      }
      storedItemList=sortedItems;
      storedXformList=sortedXforms;
      selectIndex=0;
      selectedItem=(Placement)storedItemList.get(selectIndex);
      xform=(AffineTransform)storedXformList.get(selectIndex);
      selectedId=selectedItem.getSubtitle();
      if (storedItemList.size()==1||pointerState==2){
        storedItemList=null;
        storedXformList=null;
        /* table cells that cannot be edited are not selected */
        if (selectedItem.content.getKey().equals("cell")){
          Cell myCell=(Cell)selectedItem.content;
          if (myCell.content.equals("\u25e6") || myCell.weight==2){
            cancelSelection();
            onEvent(new ToolEvent(this,320));
            return;
          }
        }
      }
      updateSelectionState();
      return;
    }
    cancelSelection();
    onEvent(new ToolEvent(this,320));
  }

  /**
   * In state 1 only the top-level items of the given placement are tested: "instance" items in
   * their own transform, the others in the parent's. In state 2 groups are descended and leaf
   * cells are tested in the parent transform.
   */
  private void collectHits(Placement aPlacement,AffineTransform anXform,Point2D.Double aMousePosition){
    ArrayList items=aPlacement.list;
    for (int i=0;i<items.size();i++){
      Placement item=(Placement)items.get(i);
      ArrayList children=item.list;
      AffineTransform lastTransform=new AffineTransform(anXform);
      lastTransform.rotate(item.getAngleRadians(),item.position.x,item.position.y);
      lastTransform.translate(item.position.x,item.position.y);
      if (pointerState==1){
        if (item.content!=null){
          AffineTransform hitXform;
          if (item.content.getKey().equals("instance")){
            hitXform=lastTransform;
          }else{
            hitXform=anXform;
          }
          if (containsPoint(item,hitXform,aMousePosition)){
            ArrayList pair=new ArrayList(2);
            pair.add(item);
            pair.add(hitXform);
            storedItemList.add(pair);
          }
        }
      }else if (pointerState==2){
        if (children!=null){
          collectHits(item,lastTransform,aMousePosition);
        }else if (containsPoint(item,anXform,aMousePosition)){
          ArrayList pair=new ArrayList(2);
          pair.add(item);
          pair.add(anXform);
          storedItemList.add(pair);
        }
      }
    }
  }

  /**
   * Runs the action for a tool code. The three points are scratch values for the zoom cases.
   */
  public void handleEvent(final ToolEvent source){
    Point2D.Double orgPoint=new Point2D.Double(0,0);
    Point2D.Double lastPoint=new Point2D.Double(0,0);
    Point2D.Double curPoint=new Point2D.Double(0,0);
    switch (source.getCode()) {
      case 216:{
        Cell selectedCell=(Cell)selectedItem.content;
        if (selectedCell.content.trim().length()==0){
          selectedCell.content="\u2192";
        }
        syncIfSelected();
        document.markModified();
        break;
      }
      // The source is the placement whose cell was edited. Its content is compared with the cell
      // registered under its name to decide whether a page-level copy is added, updated or
      // removed.
      case 217:{
        Placement matchedItem=(Placement)source.getSource();
        ContainerNode myParentModel=page;
        if (myParentModel.getParent()!=null){
          myParentModel=(ContainerNode)page.getParent();
        }
        Cell matchedCell=(Cell)matchedItem.content;
        Cell targetCell=(Cell)TextToolsApp2.getRegistered(matchedItem.getName());
        IccCell iccCell=null;
        IccCell newIccCell=null;
        TableBlock worldParam=null;
        boolean newInLine=false;
        boolean inCellTables=false;
        boolean inMatrixTable=false;
        // For a cCell, iccCell keeps the registered cell, inCellTables records whether page
        // already has its icc key, and targetCell becomes the inherited cell or, failing that, the
        // cell registered under sourceId.
        if (targetCell.getKey().equals("cCell")){
          iccCell=(IccCell)targetCell;
          inCellTables=page.hasCell(iccCell.getIccKey());
          targetCell=TextToolsApp2.findInheritedCell(matchedItem);
          if (targetCell==null){
            targetCell=(Cell)TextToolsApp2.getRegistered(iccCell.sourceId);
          }
        }else if (targetCell.getKey().equals("iCell")){
          // An iCell owned by this page is edited in place.
          if (targetCell.owner.equals(page)){
            newInLine=true;
          }
        }else{
          // A cell inside a "matrix" brings that table's settings, and inMatrixTable records
          // whether the parent model contains them.
          DocumentNode parentNode=targetCell.getParent();
          if (parentNode.getKey().equals("matrix")){
            worldParam=((GridTable)parentNode).getSettings();
            inMatrixTable=myParentModel.containsNode(worldParam);
          }
        }
        if (targetCell.content.equals("\u2192")){
          targetCell.content="";
        }
        // When the content differs, the text and format are copied into an existing page cell, or
        // into a new one that is registered under its icc key, with the item marked dirty. Matrix
        // and inline cells take it directly.
        if (!targetCell.isSameAs(matchedCell)){
          if (!inMatrixTable && !newInLine){
            if (inCellTables){
              if (matchedCell.content.length()==0){
                matchedCell.content="\u2192";
              }
              iccCell.copyFrom(matchedCell);
            }else{
              if (worldParam!=null){
                if (matchedCell.getSize()==0.0){
                  matchedCell.setSize(worldParam.getScaleY());
                }
                if (matchedCell.lineWidth==0){
                  matchedCell.lineWidth=worldParam.getLineWidth();
                }
              }
              // A new icc cell is added under the source id when one exists, otherwise under the
              // target id, and the item is renamed to point at it.
              if (iccCell!=null){
                newIccCell=page.addCell(iccCell.sourceId,matchedItem.groupId);
              }else{
                newIccCell=page.addCell(targetCell.id,matchedItem.groupId);
              }
              TextToolsApp2.registerBlock(newIccCell.getIccKey(),newIccCell);
              newIccCell.copyFrom(matchedCell);
              newIccCell.visible=true;
              if (newIccCell.content.trim().length()==0){
                newIccCell.content="\u2192";
              }
              matchedItem.dirty=true;
              matchedItem.name=newIccCell.getName();
            }
          }else{
            targetCell.copyFrom(matchedCell);
          }
        }else{
          if (inCellTables){
            if (targetCell.content.length()==0){
              targetCell.content="\u2192";
            }
            cancelSelection();
            pointerState=1;
            refresh();
            break;
          }
          // Equal content otherwise: the page's icc cell is removed, and the item goes back to its
          // sourceId name and registered content; dirty is cleared unless targetCell is still a
          // cCell.
          if (iccCell!=null){
            page.removeCell(iccCell);
            matchedItem.name=iccCell.sourceId;
            ((Cell)matchedItem.content).copyFrom((TextElement)TextToolsApp2.getRegistered(matchedItem.name));
            selectedId=selectedItem.getSubtitle();
            if (!targetCell.getKey().equals("cCell")){
              matchedItem.dirty=false;
            }
          }
        }
        if (worldParam!=null && newIccCell!=null){
          /* a new cell takes the defaults of the underlying table */
          if (newIccCell.getSize()==0.0){
            newIccCell.setSize(worldParam.getScaleY());
          }
          if (newIccCell.widthScale==0.0){
            newIccCell.widthScale=worldParam.getScaleX();
            if (newIccCell.lineWidth==-1){
              newIccCell.lineWidth=worldParam.getLineWidth();
            }
          }
        }
        // Every completed edit ends with no selection, normal picking and a rebuilt page.
        cancelSelection();
        pointerState=1;
        refresh();
        document.markModified();
        break;
      }
      case 218:
        repaint();
        cancelSelection();
        pointerState=1;
        break;
      case 301:
        cancelSelection();
        refresh();
        break;
      // Fits the whole page; the previous view goes on the history first.
      case 302:
        pushView();
        resetView();
        rebuildPageTree();
        if (selectedItem!=null){
          buildHandles();
        }
        repaint();
        break;
      // Zooms in by 1.75 about the panel centre. The model point under the centre is taken before
      // and after scaling, and panning by their difference puts that point back under the centre.
      case 303:{
        pushView();
        Rectangle windowBounds=super.getBounds();
        orgPoint.x=windowBounds.width/2;
        orgPoint.y=windowBounds.height/2;
        try {
          viewTransform.inverseTransform(orgPoint,lastPoint);
          viewTransform.scale(1.75,1.75);
          viewTransform.inverseTransform(orgPoint,curPoint);
        } catch (Exception e) {
        }
        panBy(lastPoint,curPoint);
        if(selectedItem!=null){
          buildHandles();
        }
        repaint();
        break;
      }
      // The same as 303 with the factor 1/1.75, so one step of each returns to the same view.
      case 304:{
        pushView();
        Rectangle windowBounds=super.getBounds();
        orgPoint.x=windowBounds.width/2;
        orgPoint.y=windowBounds.height/2;
        try {
          viewTransform.inverseTransform(orgPoint,lastPoint);
          viewTransform.scale(1/(1.75),1/(1.75));
          viewTransform.inverseTransform(orgPoint,curPoint);
        } catch (Exception e) {
        }
        panBy(lastPoint,curPoint);
        if(selectedItem!=null){
          buildHandles();
        }
        repaint();
        break;
      }
      // The history must not be empty here, since undoView removes its first entry.
      case 305:
        undoView();
        if(selectedItem!=null){
          buildHandles();
        }
        repaint();
        break;
      // Tool 310 starts with its label image and no selection; the next left click sets the first
      // corner.
      case 310:
        activeTool=310;
        labelImage=TextUtil.textRectImage;
        cancelSelection();
        break;
      case 313:
        showGrid=true;
        repaint();
        break;
      case 314:
        showGrid=false;
        repaint();
        break;
      // The event source is a Double, unboxed here as the new grid step.
      case 315:
        snapLevel=(Double)source.getSource();
        repaint();
        break;
      case 317:
        page.removeChildByName(selectedItem.getName());
        cancelSelection();
        refresh();
        document.markModified();
        break;
      // The document to place is loaded from the text after the last SEP in the toolbar's
      // pasteSource. Its key chooses the label image, and its measured bounds are drawn at the
      // mouse straight away.
      case 318:{
        cancelSelection();
        activeTool=318;
        String pasteId=((CanvasToolBar)source.getSource()).pasteSource;
        pasteId=pasteId.substring(pasteId.lastIndexOf(TextToolsApp2.SEP)+1);
        pendingDocument=TextToolsApp2.tmplEngine.getOrLoad(pasteId);
        String sectionKey=pendingDocument.model.getKey();
        if (sectionKey.equals("block")){
          labelImage=TextUtil.blockImage;
        }else if (sectionKey.equals("format")){
          labelImage=TextUtil.formatImage;
        }
        moveRect=pendingDocument.model.measureBounds();
        drawBoundsOverlay(false);
        break;
      }
      // Next page, wrapping from the last to the first; with 5 labels index 4 becomes 0. The view
      // history is dropped, events 324 and 307 go out, and the new page is rebuilt and fitted.
      case 322:
        TextToolsApp2.currentPageIndex++;
        if (TextToolsApp2.currentPageIndex==pageLabels.size()){
          TextToolsApp2.currentPageIndex=0;
        }
        onEvent(new ToolEvent(this,324));
        onEvent(new ToolEvent(this,307));
        viewHistory=new ArrayList();
        cancelSelection();
        rebuildPageTree();
        resetView();
        repaint();
        break;
      // Previous page, wrapping from the first to the last, with the same follow-up as 322.
      case 323:
        TextToolsApp2.currentPageIndex--;
        if (TextToolsApp2.currentPageIndex==-1){
          TextToolsApp2.currentPageIndex=pageLabels.size()-1;
        }
        onEvent(new ToolEvent(this,324));
        onEvent(new ToolEvent(this,307));
        viewHistory=new ArrayList();
        cancelSelection();
        rebuildPageTree();
        resetView();
        repaint();
        break;
      case 331:
      case 332:
      case 333:
        cancelSelection();
        rebuildPageTree();
        repaint();
        break;
      case 602:
        cancelSelection();
        rebuildPageTree();
        repaint();
        break;
      default:
        break;
    }
    // Event 215 is sent after every code, including those with no case.
    onEvent(new ToolEvent(this,215));
  }

  /**
   * Redraws the selected cell only when a selection exists.
   */
  private void syncIfSelected() {
    if (selectedItem==null){
      return;
    }
    redrawSelected();
  }

  /**
   * Sentinel values that getContentBounds recognizes as "nothing measured".
   */
  private void resetBounds() {
    minimumX=Double.MAX_VALUE;
    maximumX=-Double.MAX_VALUE;
    minimumY=Double.MAX_VALUE;
    maximumY=-Double.MAX_VALUE;
  }

  /**
   * With nothing measured the default area is x -5, y -5, width 220, height 307.
   */
  private Rectangle2D.Double getContentBounds() {
    Rectangle2D.Double result=new Rectangle2D.Double();
    if (minimumX!=Double.MAX_VALUE &&
        maximumX!=-Double.MAX_VALUE &&
        minimumY!=Double.MAX_VALUE &&
        maximumY!=-Double.MAX_VALUE){
      result.x=minimumX;
      result.y=minimumY;
      result.width=maximumX-minimumX;
      result.height=maximumY-minimumY;
    }else{
      /* default page area when nothing was measured */
      result.x=-5;
      result.y=-5;
      result.width=220;
      result.height=307;
    }
    return result;
  }

  private void expandBounds(Point2D.Double pageItem) {
    minimumX=pageItem.x<minimumX?pageItem.x:minimumX;
    maximumX=pageItem.x>maximumX?pageItem.x:maximumX;
    minimumY=pageItem.y<minimumY?pageItem.y:minimumY;
    maximumY=pageItem.y>maximumY?pageItem.y:maximumY;
  }

  /**
   * Finds the handle under the point and stores its centre as the rotation pivot, testing the
   * centre, then bottom-left, bottom-right, top-left and top-right. With no hit xformPoint is
   * cleared and the result is false.
   */
  private boolean hitHandleAt(double cursorPosX, double cursorPosY) {
    boolean found=true;
    xformPoint=new Point2D.Double();
    if (dotCenter!=null && dotCenter.contains(cursorPosX,cursorPosY)){
      xformPoint.x=dotCenter.x;
      xformPoint.y=dotCenter.y;
    }else if (dotBottomLeft!=null && dotBottomLeft.contains(cursorPosX,cursorPosY)){
      xformPoint.x=dotBottomLeft.x;
      xformPoint.y=dotBottomLeft.y;
    }else if (dotBottomRight!=null && dotBottomRight.contains(cursorPosX,cursorPosY)){
      xformPoint.x=dotBottomRight.x;
      xformPoint.y=dotBottomRight.y;
    }else if (dotTopLeft!=null && dotTopLeft.contains(cursorPosX,cursorPosY)){
      xformPoint.x=dotTopLeft.x;
      xformPoint.y=dotTopLeft.y;
    }else if (dotTopRight!=null && dotTopRight.contains(cursorPosX,cursorPosY)){
      xformPoint.x=dotTopRight.x;
      xformPoint.y=dotTopRight.y;
    }else{
      found=false;
      xformPoint=null;
    }
    return found;
  }

  /**
   * Pops the newest view; event 307 is sent when the history becomes empty.
   */
  private void undoView() {
    viewTransform=(AffineTransform)viewHistory.remove(0);
    graphics2d.setTransform(viewTransform);
    if (viewHistory.size()==0){
      onEvent(new ToolEvent(this,307));
    }
  }

  /**
   * Saves the transform currently set on graphics2d, and event 306 is sent when the history gains
   * its first entry.
   */
  private void pushView() {
    viewHistory.add(0,graphics2d.getTransform());
    if (viewHistory.size()==1){
      onEvent(new ToolEvent(this,306));
    }
  }

  /**
   * Erases the outline, repaints the selected cell over a background fill, and draws the outline
   * again.
   */
  private void redrawSelected(){
    graphics2d=(Graphics2D)getGraphics();
    graphics2d.setTransform(viewTransform);
    applyRenderingHints();
    beginOverlay(null);
    drawUntilId(rootItem,selectedId,viewTransform);
    beginOverlay(null);
  }

  /**
   * A depth-first search that returns the first leaf whose subtitle matches, or null.
   */
  private Placement findItem(Placement item,String findThis) {
    ArrayList items=item.list;
    for (int i=0;i<items.size();i++){
      Placement inner=(Placement)items.get(i);
      if (inner.list!=null){
        Placement result=findItem(inner,findThis);
        if (result!=null){
          return result;
        }
      }else if (inner.getSubtitle().equals(findThis)){
        return inner;
      }
    }
    return null;
  }

  /**
   * Draws cells first and outlines over them, then hidden outlines when autoSave is on, the origin
   * and the grid, and finally the selection outline or the pending bounds of tool 318.
   */
  private void paintContent(Graphics2D g) {
    Color saveColor=graphics2d.getColor();
    if (g!=null){
      graphics2d=g;
    }
    applyRenderingHints();
    graphics2d.setTransform(viewTransform);
    clipShape=graphics2d.getClip();
    graphics2d.setPaint(fillPaint);
    Stroke store=graphics2d.getStroke();
    // Nothing is drawn for the page until rebuildPageTree has created rootItem.
    if (rootItem!=null){
      AffineTransform anXform=new AffineTransform(viewTransform);
      drawUntilId(rootItem,null,anXform);
      graphics2d.setTransform(viewTransform);
      clipShape=graphics2d.getClip();
      drawEdges();
      if (TextToolsApp2.autoSave){
        drawHiddenEdges();
      }
    }
    graphics2d.setStroke(store);
    graphics2d.setColor(saveColor);
    drawOrigin();
    if (showGrid){
      drawGrid();
    }
    if (selectedItem!=null){
      beginOverlay(null);
    }else if (activeTool==318 && painted){
      drawBoundsOverlay(true);
    }
    // A selection made by double click is repainted highlighted on top of everything.
    if (pointerState==2){
      redrawSelected();
    }
  }

  /**
   * Stores the old position, converts the event pixel into model units and snaps it to the grid;
   * lastKnownMousePosition is the pixel of the snapped point.
   */
  protected void setPlacements(MouseEvent myEvent){
    previousPos[0]=mousePos[0];
    previousPos[1]=mousePos[1];
    mousePos[0]=myEvent.getX();
    mousePos[1]=myEvent.getY();
    double halfStep=snapLevel/2;
    try {
      // Adding half a step away from zero and then truncating rounds to the nearest multiple. With
      // snapLevel 5: 12.4 gives 14.9, then 2 steps, so 10; 13 gives 15.5, so 15; -12.4 gives
      // -14.9, so -10.
      viewTransform.inverseTransform(mousePos,0,mousePos,0,1);
      if (mousePos[0]>0){
        mousePos[0]+=halfStep;
      }else {
        mousePos[0]-=halfStep;
      }
      if (mousePos[1]>0){
        mousePos[1]+=halfStep;
      }else {
        mousePos[1]-=halfStep;
      }
      // snap to the grid unless rotating
      if (!rotating){
        long stepsX=(long)(mousePos[0]/snapLevel);
        long stepsY=(long)(mousePos[1]/snapLevel);
        mousePos[0]=stepsX*snapLevel;
        mousePos[1]=stepsY*snapLevel;
      }
    } catch (Exception e) {}
    Point2D.Double screenPoint=new Point2D.Double(mousePos[0],mousePos[1]);
    viewTransform.transform(screenPoint,screenPoint);
    lastKnownMousePosition.x=(int)screenPoint.x;
    lastKnownMousePosition.y=(int)screenPoint.y;
  }

  /**
   * Erases the current cursor, swaps the image and draws the new one, so the old image must be
   * showing when this is called.
   */
  private void setCursorImage(Image aCursorImage){
    drawOverlay(0);
    cursorImage=aCursorImage;
    drawOverlay(0);
  }

  /**
   * Writes the live selection geometry back into the model and the owning PlacedInstance, then
   * rebuilds the page; the document is marked modified through TextToolsApp2.display.asyncExec.
   */
  private void applyEdit(){
    DocumentNode node=selectedItem.findByFullId();
    PlacedInstance instance=(PlacedInstance)TextToolsApp2.getRegistered(selectedItem.groupId);
    String key=node.getKey();
    xform=new AffineTransform();
    xform.translate(selectOrigin.x,selectOrigin.y);
    originalOrigin.setLocation(selectOrigin);
    baseTopLeft.setLocation(topLeftPoint);
    baseTopRight.setLocation(topRightPoint);
    baseBottomLeft.setLocation(bottomLeftPoint);
    baseBottomRight.setLocation(bottomRightPoint);
    // If a drag crossed the corners, the left or lower corner is taken from the opposite point and
    // the span made positive.
    double width=baseBottomRight.x-baseTopLeft.x;
    if (width<0){
      baseTopLeft.x=baseTopRight.x;
      width*=-1;
    }
    double height=baseBottomRight.y-baseTopLeft.y;
    if (height<0){
      baseTopLeft.y=baseBottomLeft.y;
      height*=-1;
    }
    // A rotation sets both positions to the original origin and stores the angle in whole degrees,
    // with 360 as 0; 1.5708 rad gives 90.
    if (rotating){
      xform.rotate(xformAngle);
      Point2D.Double position=selectedItem.position;
      position.x=originalOrigin.x;
      position.y=originalOrigin.y;
      int degrees=(int)(xformAngle*180/Math.PI+0.5);
      if (degrees==360){
        degrees=0;
      }
      Point2D.Double instancePosition=instance.position;
      instancePosition.x=originalOrigin.x;
      instancePosition.y=originalOrigin.y;
      instance.angle=degrees;
      selectedItem.angle=degrees;
    }else if (key.equals("iCell")){
      // An iCell moves to the normalized corner and takes the edited width and height.
      instance.position.x=baseTopLeft.x;
      instance.position.y=baseTopLeft.y;
      Cell cell=(Cell)node;
      cell.size2.x=width;
      cell.size2.y=height;
    }else if (key.equals("table0")){
      // Tables are placed at their bottom-left corner, and their height is passed to setX. The
      // editable check applies only to table0; table1 is always updated.
      instance.position.x=baseBottomLeft.x;
      instance.position.y=baseBottomLeft.y;
      TableBlock table=(TableBlock)node;
      if (table.isEditable()){
        table.setX(height);
        Point2D.Double offset=table.getPosition();
        baseTopLeft.y=baseBottomLeft.y-offset.y;
        baseTopRight.y=baseBottomRight.y-offset.y;
      }
    }else if (key.equals("table1")){
      instance.position.x=baseBottomLeft.x;
      instance.position.y=baseBottomLeft.y;
      ShiftedTable table=(ShiftedTable)node;
      table.setX(height);
      Point2D.Double offset=table.getPosition();
      baseTopLeft.y=baseBottomLeft.y-offset.y;
      baseTopRight.y=baseBottomRight.y-offset.y;
    }else if (key.equals("format") || key.equals("block")){
      // "format" and "block" items move by their origin only.
      instance.position.x=originalOrigin.x;
      instance.position.y=originalOrigin.y;
    }
    TextToolsApp2.display.asyncExec(new Runnable(){
      public void run(){
        document.markModified();
      }
    });
    refresh();
  }

  /**
   * Creates the handles allowed for the selected kind, then updates the screen bounds and the four
   * outline edges from the live corners.
   */
  private void buildHandles(){
    edgeFlags=0;
    dotCenter=null;
    dotBottomLeft=null;
    dotTopLeft=null;
    dotBottomRight=null;
    dotTopRight=null;
    // The registry key is the part of the placement name after its last "-", or the whole name
    // when there is none.
    String name=selectedItem.name;
    DocumentNode node=TextToolsApp2.getRegistered(name.substring(name.lastIndexOf("-")+1));
    String key=node.getKey();
    // iCell gets four corners and four edges. table0 gets bottom corners, plus the top edge when
    // editable or top corners otherwise. table1 gets bottom corners and the top edge. format and
    // block get a centre dot and the corners that are not on the origin.
    if (key.equals("iCell")){
      edgeFlags=HANDLE_BOTTOM|HANDLE_RIGHT|HANDLE_LEFT|HANDLE_TOP;
      dotBottomLeft=new DotMarker(bottomLeftPoint);
      dotTopLeft=new DotMarker(topLeftPoint);
      dotBottomRight=new DotMarker(bottomRightPoint);
      dotTopRight=new DotMarker(topRightPoint);
    }else if (key.equals("table0")){
      TableBlock table=(TableBlock)node;
      dotBottomLeft=new DotMarker(bottomLeftPoint);
      dotBottomRight=new DotMarker(bottomRightPoint);
      if (table.isEditable()){
        edgeFlags=HANDLE_TOP;
      }else{
        dotTopLeft=new DotMarker(topLeftPoint);
        dotTopRight=new DotMarker(topRightPoint);
      }
    }else if (key.equals("table1")){
      dotBottomLeft=new DotMarker(bottomLeftPoint);
      dotBottomRight=new DotMarker(bottomRightPoint);
      edgeFlags=HANDLE_TOP;
    }else if (key.equals("format") || key.equals("block")){
      dotCenter=new DotMarker(selectOrigin);
      // corners on the origin get no extra handle
      if (originalOrigin.distance(baseBottomLeft)!=0.0){
        dotBottomLeft=new DotMarker(bottomLeftPoint);
      }
      if (originalOrigin.distance(baseTopLeft)!=0.0){
        dotTopLeft=new DotMarker(topLeftPoint);
      }
      if (originalOrigin.distance(baseBottomRight)!=0.0){
        dotBottomRight=new DotMarker(bottomRightPoint);
      }
      if (originalOrigin.distance(baseTopRight)!=0.0){
        dotTopRight=new DotMarker(topRightPoint);
      }
    }
    updateScreenBounds();
    leftLine.setLine(topLeftPoint,bottomLeftPoint);
    rightLine.setLine(topRightPoint,bottomRightPoint);
    bottomLine.setLine(bottomLeftPoint,bottomRightPoint);
    topLine.setLine(topLeftPoint,topRightPoint);
  }

  /**
   * Maps the four live corners to pixels, takes their bounding box, shifts it by the panel's
   * screen location and clips it to the panel's screen rectangle.
   */
  private void updateScreenBounds(){
    int minX=Integer.MAX_VALUE;
    int minY=Integer.MAX_VALUE;
    int maxX=-Integer.MAX_VALUE;
    int maxY=-Integer.MAX_VALUE;
    int[] xs=new int[4];
    int[] ys=new int[4];
    Point2D.Double topLeft=(Point2D.Double)topLeftPoint.clone();
    Point2D.Double bottomLeft=(Point2D.Double)bottomLeftPoint.clone();
    Point2D.Double topRight=(Point2D.Double)topRightPoint.clone();
    Point2D.Double bottomRight=(Point2D.Double)bottomRightPoint.clone();
    viewTransform.transform(topLeft,topLeft);
    viewTransform.transform(bottomLeft,bottomLeft);
    viewTransform.transform(topRight,topRight);
    viewTransform.transform(bottomRight,bottomRight);
    xs[0]=(int)topLeft.x;
    xs[1]=(int)bottomLeft.x;
    xs[2]=(int)topRight.x;
    xs[3]=(int)bottomRight.x;
    ys[0]=(int)topLeft.y;
    ys[1]=(int)bottomLeft.y;
    ys[2]=(int)topRight.y;
    ys[3]=(int)bottomRight.y;
    for (int i=0;i<4;i++){
      int x=xs[i];
      minX=minX<x?minX:x;
      maxX=maxX>x?maxX:x;
      int y=ys[i];
      minY=minY<y?minY:y;
      maxY=maxY>y?maxY:y;
    }
    Point locationOnScreen=getLocationOnScreen();
    Rectangle bounds=getBounds();
    bounds.x=locationOnScreen.x;
    bounds.y=locationOnScreen.y;
    screenBounds.x=minX+locationOnScreen.x;
    screenBounds.y=minY+locationOnScreen.y;
    screenBounds.height=maxY-minY;
    screenBounds.width=maxX-minX;
    screenBounds=screenBounds.intersection(bounds);
  }

  /**
   * A corner or centre grab translates the whole outline by the mouse minus the handle, so it
   * moves without resizing; grabbing bottom-left at (0,0) with the mouse at (3,4) shifts every
   * point by (3,4). A single edge grab moves only that edge's two points.
   */
  private void moveHandle(){
    double cursorPosX=mousePos[0];
    double cursorPosY=mousePos[1];
    double handleDiffX=0;
    double handleDiffY=0;
    boolean hasChanged=false;
    // Corner pairs are tested first, so HANDLE_BOTTOM|HANDLE_LEFT never falls through to the
    // single-edge branches.
    if ((activeEffects&HANDLE_BOTTOM)>0 && (activeEffects&HANDLE_LEFT)>0){
      handleDiffX=cursorPosX-bottomLeftPoint.x;
      handleDiffY=cursorPosY-bottomLeftPoint.y;
      hasChanged=true;
    }else if ((activeEffects&HANDLE_TOP)>0 && (activeEffects&HANDLE_LEFT)>0){
      handleDiffX=cursorPosX-topLeftPoint.x;
      handleDiffY=cursorPosY-topLeftPoint.y;
      hasChanged=true;
    }else if ((activeEffects&HANDLE_TOP)>0 && (activeEffects&HANDLE_RIGHT)>0){
      handleDiffX=cursorPosX-topRightPoint.x;
      handleDiffY=cursorPosY-topRightPoint.y;
      hasChanged=true;
    }else if ((activeEffects&HANDLE_BOTTOM)>0 && (activeEffects&HANDLE_RIGHT)>0){
      handleDiffX=cursorPosX-bottomRightPoint.x;
      handleDiffY=cursorPosY-bottomRightPoint.y;
      hasChanged=true;
    }else if ((activeEffects&HANDLE_CENTER)>0){
      handleDiffX=cursorPosX-selectOrigin.x;
      handleDiffY=cursorPosY-selectOrigin.y;
      hasChanged=true;
    }
    if (hasChanged){
      AffineTransform anXform2=new AffineTransform();
      anXform2.translate(handleDiffX,handleDiffY);
      anXform2.transform(selectOrigin,selectOrigin);
      anXform2.transform(topLeftPoint,topLeftPoint);
      anXform2.transform(topRightPoint,topRightPoint);
      anXform2.transform(bottomLeftPoint,bottomLeftPoint);
      anXform2.transform(bottomRightPoint,bottomRightPoint);
    }else if ((activeEffects&HANDLE_BOTTOM)>0){
      bottomLeftPoint.y=cursorPosY;
      bottomRightPoint.y=cursorPosY;
    }else if ((activeEffects&HANDLE_TOP)>0){
      topLeftPoint.y=cursorPosY;
      topRightPoint.y=cursorPosY;
    }else if ((activeEffects&HANDLE_LEFT)>0){
      topLeftPoint.x=cursorPosX;
      bottomLeftPoint.x=cursorPosX;
    }else if ((activeEffects&HANDLE_RIGHT)>0){
      topRightPoint.x=cursorPosX;
      bottomRightPoint.x=cursorPosX;
    }
  }

  /**
   * Rotates the base points about the pivot by the snapped angle minus the item's stored angle; an
   * item at 30° snapped to 45° turns by 15°.
   */
  private void rotateHandles(){
    AffineTransform anXform2=new AffineTransform();
    anXform2.rotate(xformAngle-selectedItem.getAngleRadians(),xformPoint.x,xformPoint.y);
    anXform2.transform(originalOrigin,selectOrigin);
    anXform2.transform(baseTopLeft,topLeftPoint);
    anXform2.transform(baseTopRight,topRightPoint);
    anXform2.transform(baseBottomLeft,bottomLeftPoint);
    anXform2.transform(baseBottomRight,bottomRightPoint);
  }

  /**
   * Draws dotted horizontal lines whose dots fall on grid points. The spacing starts at snapLevel
   * and grows in snapLevel steps until lines are at least 6.5 pixels apart; with snapLevel 1 at 2
   * pixels per unit it stops at 4.
   */
  private void drawGrid() {
    gridLevel=snapLevel;
    Point2D.Double orgPoint=new Point2D.Double(0,0);
    Point2D.Double curPoint=new Point2D.Double(0,gridLevel);
    viewTransform.transform(orgPoint,orgPoint);
    // widen the spacing until grid lines are at least 6.5 pixels apart
    while (true){
      viewTransform.transform(curPoint,curPoint);
      if (orgPoint.y-curPoint.y>=6.5){
        break;
      }
      gridLevel=gridLevel+snapLevel;
      curPoint.y=gridLevel;
    }
    // Steps back one snap when the accumulated spacing is not an exact multiple of snapLevel.
    if (gridLevel!=snapLevel && gridLevel%snapLevel>0){
      gridLevel=gridLevel-snapLevel;
    }
    Rectangle windowBounds=super.getBounds();
    orgPoint.x=0;
    orgPoint.y=0;
    curPoint.x=windowBounds.getWidth();
    curPoint.y=windowBounds.getHeight();
    try {
      viewTransform.inverseTransform(orgPoint,orgPoint);
      viewTransform.inverseTransform(curPoint,curPoint);
    } catch (Exception e) {
      return;
    }
    // The view corners in model units are pushed outward to grid multiples, so lines cover the
    // whole panel; because of the flip, the top edge has the larger Y.
    orgPoint.x=orgPoint.x-gridLevel-orgPoint.x%gridLevel;
    orgPoint.y=orgPoint.y+gridLevel-orgPoint.y%gridLevel;
    curPoint.x=curPoint.x+gridLevel-curPoint.x%gridLevel;
    curPoint.y=curPoint.y-gridLevel-curPoint.y%gridLevel;
    int lineCount=(int)((orgPoint.y-curPoint.y)/gridLevel);
    float scaleI=(float)viewTransform.getScaleX();
    // Each dash is fontSizeScale pixels long and its gap fills the rest of gridLevel, so the dots
    // repeat once per grid step along every line.
    float[] dashes={TextToolsApp2.fontSizeScale/scaleI,(float)gridLevel-TextToolsApp2.fontSizeScale/scaleI};
    BasicStroke dotStroke=new BasicStroke(TextToolsApp2.fontSizeScale/scaleI,0,0,10.0f,dashes,0.0f);
    Stroke store=graphics2d.getStroke();
    Color saveColor=graphics2d.getColor();
    graphics2d.setColor(new Color(0,0,0));
    graphics2d.setStroke(dotStroke);
    // Shifting back by half a dot centres each dot on its grid point.
    orgPoint.x-=(double)(TextToolsApp2.fontSizeScale/scaleI/2.0f);
    Line2D.Double gridLine=new Line2D.Double(orgPoint.x,orgPoint.y,curPoint.x,orgPoint.y);
    for (int i=0;i<lineCount;i++){
      gridLine.y1-=gridLevel;
      gridLine.y2=gridLine.y1;
      graphics2d.draw(gridLine);
    }
    graphics2d.setColor(saveColor);
    graphics2d.setStroke(store);
    onEvent(new ToolEvent(this,316));
  }

  /**
   * Builds the base and live corners from the item's bounds mapped through xform, creates the
   * handles and draws the outline. In state 1 it fires 319, or 320 for tables; in state 2 it
   * repaints the cell and fires 321.
   */
  private void updateSelectionState(){
    Rectangle2D.Double bounds=selectedItem.getBounds();
    originalOrigin.setLocation(selectedItem.position.x,selectedItem.position.y);
    baseTopLeft.setLocation(bounds.x,bounds.y);
    baseTopRight.setLocation(bounds.x+bounds.width,bounds.y);
    baseBottomLeft.setLocation(bounds.x,bounds.y+bounds.height);
    baseBottomRight.setLocation(bounds.x+bounds.width,bounds.y+bounds.height);
    // The corner names follow the unflipped bounds: topLeft is (x, y), the smaller Y, which
    // appears lower on screen because the view flips Y.
    AffineTransform anXform=new AffineTransform();
    anXform.concatenate(xform);
    anXform.transform(baseBottomLeft,baseBottomLeft);
    anXform.transform(baseTopLeft,baseTopLeft);
    anXform.transform(baseBottomRight,baseBottomRight);
    anXform.transform(baseTopRight,baseTopRight);
    selectOrigin.setLocation(originalOrigin);
    topLeftPoint.setLocation(baseTopLeft);
    topRightPoint.setLocation(baseTopRight);
    bottomLeftPoint.setLocation(baseBottomLeft);
    bottomRightPoint.setLocation(baseBottomRight);
    // Without a model node the corners are set, but no handles or outline are drawn.
    DocumentNode node=selectedItem.findByFullId();
    if (node==null){
      return;
    }
    String key=node.getKey();
    buildHandles();
    beginOverlay(null);
    if (pointerState==1){
      if (!key.equals("table0") && !key.equals("table1")){
        onEvent(new ToolEvent(this,319));
      }else{
        onEvent(new ToolEvent(this,320));
      }
    }else{
      redrawSelected();
      onEvent(new ToolEvent(this,321));
    }
  }

  /**
   * The translation is in model units, applied before the existing view transform.
   */
  private void panBy(Point2D.Double fromPoint, Point2D.Double toPoint){
    double dx=toPoint.x-fromPoint.x;
    double dy=toPoint.y-fromPoint.y;
    viewTransform.translate(dx,dy);
  }

  /**
   * Expands the bounds by all four corners of every cell under its accumulated group transform, so
   * rotated groups are measured by their real corners.
   */
  private void accumulateBounds(Placement aPlacement,AffineTransform anXform){
    ArrayList items=aPlacement.list;
    for (int i=0;i<items.size();i++){
      Placement item=(Placement)items.get(i);
      if (item.list!=null){
        AffineTransform lastTransform=new AffineTransform(anXform);
        lastTransform.rotate(item.getAngleRadians(),item.position.x,item.position.y);
        lastTransform.translate(item.position.x,item.position.y);
        accumulateBounds(item,lastTransform);
      }else{
        Cell p=(Cell)item.content;
        if (p==null){
          p.size2=null;
        }
        Point2D.Double orgPoint=new Point2D.Double(item.position.x,item.position.y);
        Point2D.Double rightPoint=new Point2D.Double(item.position.x+p.size2.x,item.position.y);
        Point2D.Double upPoint=new Point2D.Double(item.position.x,item.position.y+p.size2.y);
        Point2D.Double farPoint=new Point2D.Double(item.position.x+p.size2.x,item.position.y+p.size2.y);
        anXform.transform(orgPoint,orgPoint);
        anXform.transform(rightPoint,rightPoint);
        anXform.transform(upPoint,upPoint);
        anXform.transform(farPoint,farPoint);
        expandBounds(orgPoint);
        expandBounds(rightPoint);
        expandBounds(upPoint);
        expandBounds(farPoint);
      }
    }
  }

  /**
   * Returns true while more image data is expected, and false once a full frame, all bits or an
   * error has arrived, which ends further notifications.
   */
  public boolean imageUpdate(Image imageData,int infoFlags,int x,int y,int width,int height) {
    return (infoFlags&(FRAMEBITS|ALLBITS|ERROR))==0;
  }

  /**
   * One stored outline edge; depth is the cell's lineWidth, and the heavier edge is kept when
   * cells share an edge.
   */
  private class EdgeEntry {
    Line2D.Double line;
    int depth;

    public EdgeEntry(Line2D.Double lineA,int newDepth){
      line=lineA;
      depth=newDepth;
    }
  }
}
