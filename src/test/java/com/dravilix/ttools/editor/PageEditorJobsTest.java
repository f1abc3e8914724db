/*
 * Drives the page preview through its events on a new document with one text frame, checking page
 * switching, adding and deleting a frame with the frame tool, applying and cancelling the frame
 * dialog, and the PDF export. startApp builds a temporary home and sets up the application's
 * static state once, and leaveCadMode resets the parts that tests change. The tests share the
 * static done flag and frameCell. showPreview and click run their canvas work on AWT's thread
 * through onAwt, which serves SWT events until that work sets done.
 */
package com.dravilix.ttools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.cad.proe.ProeModelReader;
import com.dravilix.ttools.catalog.CadPart;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.InlineCell;
import com.dravilix.ttools.model.PageTableRegion;
import com.dravilix.ttools.model.PlacedInstance;
import com.dravilix.ttools.model.Placement;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page preview, the cell text dialog and the PDF export, on a new document as the main window
 * makes it (type 1) with one text frame on its page.
 */
public class PageEditorJobsTest {

	/**
	 * The config and parameter files are written into a fresh home, named with nanoTime so runs do
	 * not share a directory, before initSettings, initPaths and initFonts run. The shell and its
	 * GC are made only after the fonts are set up.
	 */
	@BeforeClass
	public static void startApp() throws Exception {
		// Fixed 500 by 400 bounds, set before any preview is opened.
		TextUtil.previewBounds = new org.eclipse.swt.graphics.Rectangle(0, 0, 500, 400);
		File home = new File(System.getProperty("java.io.tmpdir"), "pejt" + System.nanoTime());
		home.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(home, "config.itt"));
		out.write("doc_font_name DejaVu Sans\nline_w1 0.5\n".getBytes("UTF-8"));
		out.close();
		System.setProperty(TextToolsApp2.HOME_PROPERTY, home.getPath());
		TextToolsApp2.display = Display.getDefault();
		TextToolsApp2.initIconCache();
		out = new FileOutputStream(new File(home, TextToolsApp2.PARAMS_FILE));
		out.write("[parameters]\nNAME string\n".getBytes("UTF-8"));
		out.close();
		TextToolsApp2.initSettings();
		TextToolsApp2.initPaths();
		TextToolsApp2.initFonts();
		TextToolsApp2.mainShell = new Shell(TextToolsApp2.display);
		TextToolsApp2.gc = new org.eclipse.swt.graphics.GC(TextToolsApp2.mainShell);
		TextToolsApp2.labelFont = TextToolsApp2.uiFont;
		TextToolsApp2.tmplEngine = new com.dravilix.ttools.engine.TemplateEngines();
		TextToolsApp2.cadEngine = new com.dravilix.ttools.engine.CadEngines();
		// the option lists of the line weight, text size and snap combos
		TextToolsApp2.docList = new java.util.Vector(java.util.Arrays.asList(new String[] {"0", "1"}));
		TextToolsApp2.openDocs = new java.util.Vector(java.util.Arrays.asList(new String[] {"0.0", "3.0"}));
		TextToolsApp2.recentFiles = new java.util.Vector(java.util.Arrays.asList(new String[] {"1.0", "2.0"}));
		TextUtil.updateFont(new java.awt.Font(TextToolsApp2.docFontName, java.awt.Font.PLAIN, 1), "AQ|~BCDEWSg\u0419");
	}

	/**
	 * Runs after each test, so the modified flag, the CAD document and engine owner set by the PDF
	 * test, and the preview's visibility do not carry over into the next test.
	 */
	@After
	public void leaveCadMode() {
		TextToolsApp2.modified = false;
		TextToolsApp2.cadDocument = null;
		TextToolsApp2.cadEngine.setOwner(null);
		TextUtil.previewVisible = false;
	}

	/**
	 * Only the property is cleared; the temporary home directory stays on disk.
	 */
	@AfterClass
	public static void dropHome() {
		System.clearProperty(TextToolsApp2.HOME_PROPERTY);
	}

	/**
	 * The cell of the frame most recently made by addFrame; tests read it right after building
	 * their document.
	 */
	private static InlineCell frameCell;

	/** A new document whose first page holds one 60x12 text frame with the given text. */
	private static TemplateEngine documentWithFrame(String text) {
		TemplateEngine engine = new TemplateEngine("document");
		addFrame(engine, text);
		return engine;
	}

	/**
	 * Makes the current page the engine's current node and appends a PlacedInstance of "iCell" to
	 * it. Its InlineCell is sized 60 by 12 with size 3 and holds the given text. Used both for
	 * plain documents and for the CAD document engine in the PDF test.
	 */
	private static void addFrame(TemplateEngine engine, String text) {
		ContainerNode page = ((Document2) engine.model).getCurrentPage();
		engine.currentNode = page;
		PlacedInstance frame = new PlacedInstance("iCell", page);
		InlineCell cell = (InlineCell) frame.getChild();
		cell.size = 3;
		cell.widthScale = 1;
		cell.lineWidth = 1;
		cell.size2.x = 60;
		cell.size2.y = 12;
		cell.content = text;
		page.addChild(frame);
		frameCell = cell;
	}

	/**
	 * Depth-first search in which a node with a null list is a leaf matched by name. The first
	 * match in list order wins, and null means no leaf has that name. Inner nodes are never
	 * returned, even when their name matches.
	 */
	private static Placement findLeaf(Placement p, String name) {
		if (p.list == null)
			return name.equals(p.name) ? p : null;
		for (int i = 0; i < p.list.size(); i++) {
			Placement found = findLeaf((Placement) p.list.get(i), name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The dialog's text area, the one scrolling Text. */
	private static Text textArea(Composite parent) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Text && (children[i].getStyle() & SWT.V_SCROLL) != 0)
				return (Text) children[i];
			if (children[i] instanceof Composite) {
				Text found = textArea((Composite) children[i]);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The graph window as the main window opens it (328, then 325), once the canvas has painted. */
	private PreviewFrame showPreview(TemplateEngine engine) {
		PreviewFrame preview = new PreviewFrame();
		preview.handleEvent(new ToolEvent(engine, 328));
		TextUtil.previewVisible = true;
		preview.handleEvent(new ToolEvent(this, 325));
		final PageEditor editor = preview.canvas;
		onAwt(new Runnable() {
			public void run() {
				if (!editor.isShowing() || editor.getWidth() == 0) {
					// AWT has not shown the canvas yet: look again after its next events
					java.awt.EventQueue.invokeLater(this);
					return;
				}
				java.awt.Graphics g = editor.getGraphics();
				// The clip covers the whole canvas, so paint draws all of it.
				g.setClip(0, 0, editor.getWidth(), editor.getHeight());
				editor.paint(g);
				done.set(true);
			}
		});
		return preview;
	}

	/**
	 * Shared by onAwt and the steps it runs. Every step must set it on each path that ends, or
	 * onAwt never returns.
	 */
	private static final AtomicBoolean done = new AtomicBoolean();

	/**
	 * Runs the step on AWT's thread, where the canvas draws, and serves SWT's events until the step
	 * sets done: AWT's own drawing never runs beside it, and the editor's syncExec calls are answered.
	 */
	private static void onAwt(Runnable step) {
		// Reset before queueing, so a true left over from an earlier step does not end the wait
		// early.
		done.set(false);
		java.awt.EventQueue.invokeLater(step);
		while (!done.get())
			if (!Display.getDefault().readAndDispatch()) {
				// AWT setting done posts no SWT event. This empty timer wakes sleep within 20 ms,
				// so the loop checks done again.
				Display.getDefault().timerExec(20, new Runnable() {
					public void run() {
					}
				});
				Display.getDefault().sleep();
			}
	}

	/**
	 * With a second page named "Лист", the test expects 322 to step from page 1 to page 2 and,
	 * from the last page, to wrap back to index 0; 323 is expected to move to index 1. Like every
	 * test here, it ends by sending 14 to the preview.
	 */
	@Test
	public void previewShowsPagesAndSwitchesThem() {
		TemplateEngine engine = documentWithFrame("A");
		Document2 doc = (Document2) engine.model;
		PageTableRegion second = new PageTableRegion(doc, null);
		second.setName("Лист");
		doc.addItem(second);
		// Numbering must come before the preview opens, since the labels checked below carry the
		// page numbers.
		doc.renumberPages();
		TextToolsApp2.currentPageIndex = 0;
		PreviewFrame preview = showPreview(engine);
		assertEquals("1 [Лист1]", preview.canvas.getPageLabel());
		preview.canvas.handleEvent(new ToolEvent(preview.editor, 322));
		assertEquals("2 [Лист2]", preview.canvas.getPageLabel());
		preview.canvas.handleEvent(new ToolEvent(preview.editor, 322));
		assertEquals(0, TextToolsApp2.currentPageIndex);
		preview.canvas.handleEvent(new ToolEvent(preview.editor, 323));
		assertEquals(1, TextToolsApp2.currentPageIndex);
		preview.handleEvent(new ToolEvent(this, 14));
	}

	/**
	 * Sends moved, pressed and released events at one point with one timestamp, using button 1 and
	 * a click count of 1, all on AWT's thread.
	 */
	private static void click(final PageEditor editor, final int x, final int y) {
		onAwt(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				editor.mouseMoved(new MouseEvent(editor, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false, MouseEvent.NOBUTTON));
				editor.mousePressed(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				editor.mouseReleased(new MouseEvent(editor, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				done.set(true);
			}
		});
	}

	/**
	 * Tool 310 and clicks at (20,20) and (120,80) are expected to add a frame spanning them, with
	 * the default text height and a positive size. Then 317 is expected to delete it.
	 */
	@Test
	public void textFrameToolAddsAFrameAndDeleteRemovesIt() {
		TemplateEngine engine = documentWithFrame("A");
		PreviewFrame preview = showPreview(engine);
		PageEditor editor = preview.canvas;
		// Counted before the tool runs, so index `frames` afterwards is the new frame, appended
		// last.
		int frames = editor.page.getChildCount();
		preview.editor.onEvent(new ToolEvent(preview.editor, 310));
		click(editor, 20, 20);
		click(editor, 120, 80);
		assertEquals(frames + 1, editor.page.getChildCount());
		InlineCell added = (InlineCell) editor.page.getChild(frames).getChild();
		assertEquals(TextToolsApp2.defaultTextHeight, added.size, 0);
		assertTrue(added.size2.x > 0 && added.size2.y > 0);
		// the new frame is selected, so the delete button removes it
		preview.editor.onEvent(new ToolEvent(preview.editor, 317));
		assertEquals(frames, editor.page.getChildCount());
		// the dialog that the new frame opened
		dialogShell().close();
		preview.handleEvent(new ToolEvent(this, 14));
	}

	@Test
	public void dialogApplyReachesTheCellAndCancelLeavesIt() {
		TemplateEngine engine = documentWithFrame("alt");
		PreviewFrame preview = showPreview(engine);
		InlineCell cell = frameCell;

		openDialog(preview, cell);
		Shell shell = dialogShell();
		textArea(shell).setText("neu");
		applyItem(shell).notifyListeners(SWT.Selection, new Event());
		assertEquals("neu", cell.content);
		// Apply has to reach three places: the cell, the model's serialized lines and the cell
		// shown in the first entry of lineBuffer.
		assertTrue(engine.model.toLines().contains("<content>neu</content>"));
		Placement shown = findLeaf((Placement) TextToolsApp2.lineBuffer.get(0), cell.getName());
		assertEquals("neu", ((com.dravilix.ttools.model.Cell) shown.content).content);

		openDialog(preview, cell);
		shell = dialogShell();
		textArea(shell).setText("weg");
		// Closing without apply must leave the text from the earlier apply.
		shell.close();
		assertEquals("neu", cell.content);
		preview.handleEvent(new ToolEvent(this, 14));
	}

	/** A double-click on the frame selects it and sends 321; the toolbar opens the dialog. */
	private static void openDialog(PreviewFrame preview, InlineCell cell) {
		// The selection has to be set before 321 is dispatched. It is the leaf found by the cell's
		// name in the first entry of lineBuffer.
		preview.canvas.selectedItem = findLeaf((Placement) TextToolsApp2.lineBuffer.get(0), cell.getName());
		preview.editor.dispatchEvent(new ToolEvent(preview.canvas, 321));
	}

	/**
	 * Looks up the dialog by its title among the shells that are not disposed, and returns null
	 * when it is not open.
	 */
	private static Shell dialogShell() {
		Shell[] shells = Display.getDefault().getShells();
		for (int i = 0; i < shells.length; i++)
			if (!shells[i].isDisposed() && "Свойства рамки".equals(shells[i].getText()))
				return shells[i];
		return null;
	}

	/** The last item of the dialog's bottom bar (reset, separator, apply). */
	private static ToolItem applyItem(Shell shell) {
		// Relies on the bottom toolbar being the shell's last child.
		Control[] children = shell.getChildren();
		ToolBar bar = (ToolBar) children[children.length - 1];
		return bar.getItem(bar.getItemCount() - 1);
	}

	/**
	 * A CAD part named "PLATE|prt" with the PDF suffix "spec" is expected to export as
	 * "plate.prt.spec.pdf" in pdfOutDir, with one page.
	 */
	@Test
	public void pdfButtonWritesTheDocumentOfTheModel() throws Exception {
		CadPart part = new CadPart();
		part.name = "PLATE|prt";
		// as the CAD readers fill a model's inputs
		part.inputList = TextToolsApp2.defaultParams.copyModelParams(part);
		CadEngine cad = new CadEngine(part);
		TextToolsApp2.cadEngine.setOwner(cad);
		CadDocEngine engine = cad.createDocument();
		addFrame(engine, "PDF text");
		((Document2) engine.model).pdfSuffix = "spec";
		// The CAD document is set alongside the engine owner; leaveCadMode clears both.
		TextToolsApp2.cadDocument = new ProeModelReader();
		PreviewFrame preview = showPreview(engine);
		assertTrue(preview.editor.acrobatItem.isEnabled());
		preview.editor.acrobatItem.notifyListeners(SWT.Selection, new Event());
		preview.handleEvent(new ToolEvent(this, 14));

		PdfReader reader = new PdfReader(new File(TextToolsApp2.pdfOutDir, "plate.prt.spec.pdf").getPath());
		assertEquals(1, reader.getNumberOfPages());
		// Takes the first XObject in page 1's resources as the form that holds the drawing.
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		PRStream form = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) xobjects.getKeys().iterator().next()));
		// ISO-8859-1 maps each byte to one char, so the operators can be searched as text.
		String drawn = new String(PdfReader.getStreamBytes(form), "ISO-8859-1");
		reader.close();
		// the frame's four edges and its text
		assertTrue(drawn, drawn.contains(" l") && drawn.contains("Tj"));
	}
}
