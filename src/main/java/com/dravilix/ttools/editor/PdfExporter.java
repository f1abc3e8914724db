/*
 * Renders the cell layout held in TextToolsApp2.lineBuffer into a PDF and opens it: a "document"
 * project gets one page per buffer entry, any other project a single page. For each page,
 * collectVisible drops changed cells and gathers cell borders into the shared strokeSegments map,
 * and computeBounds measures the extent that sizes the page; only then are the borders stroked and
 * each cell's text drawn through the same rotate-then-translate matrices. The min/max fields,
 * strokeSegments and pageIndex are per-page state, so pages are exported one at a time in order.
 * The first page opens the document and export closes it.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadDocEngine;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.model.Cell;
import com.dravilix.ttools.model.Document2;
import com.dravilix.ttools.model.Placement;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.program.Program;

public class PdfExporter {
	private AffineTransform pageTransform = null;
	private boolean useTextLayout = false;
	/**
	 * Reused for every TextLayout; the FONT entry is overwritten before each line is laid out.
	 */
	private final static Hashtable attributes = new Hashtable();
	/**
	 * Set by the constructor whenever an engine is given, so it refers to the most recently built
	 * exporter.
	 */
	public static PdfExporter instance;
	private Vector pageList;
	private Placement rootEntity;
	public EngineBase engine;
	private Graphics2D graphics;
	private Document2 project;
	private double pageScale;
	private float maxX = 0f;
	private float minX = 0f;
	private float maxY = 0f;
	private float minY = 0f;
	private int pageCount = 0;
	private int pageIndex = 0;

	Document document = null;
	PdfWriter pdfWriter = null;
	PdfContentByte contentByte = null;
	String outputPath = null;
	float scaleFactor = 0;

	/**
	 * Static, so it is shared by all instances; it is cleared in the constructor and again at the
	 * start of each page. Keys come from lineKey.
	 */
	private final static HashMap strokeSegments = new HashMap(2000);
	DefaultFontMapper fontMapper;
	BaseFont baseFont = null;

	public PdfExporter(EngineBase engine) {
		this.engine = engine;
		// Clears borders left over from any earlier exporter, since the map is static.
		strokeSegments.clear();
		// A1 is 841 mm tall, so this is points per millimetre (about 2.835), and one model unit
		// becomes one millimetre on the page.
		scaleFactor = PageSize.A1.getHeight() / 841f;
		if (engine != null) {
			this.engine.clearLog();
			project = (Document2) engine.model;
			instance = this;
			useTextLayout = project.textInGraph;
			// When text is drawn as TextLayout no font mapper is built and fontMapper stays null.
			if (!useTextLayout) {
				fontMapper = new DefaultFontMapper();
				String systemroot = TextToolsApp2.loadEnvironment().getProperty("systemroot");
				System.out.print(systemroot);
				// Without systemroot (not Windows) the fonts come from the font_dir system property or
				// the system's font folders; every folder below it is loaded.
				String fontDir = systemroot != null ? systemroot + TextToolsApp2.SEP + "Fonts" : System.getProperty("font_dir", "/usr/share/fonts");
				insertDirectories(new File(fontDir));
			}
			// Only a cadDocEngine gets an output path: pdfOutDir, then the lower-cased cad name
			// with IdGenerator.separator turned into dots, then the pdfSuffix and ".pdf". For
			// other engines outputPath stays null.
			if (engine.getKey().equals("cadDocEngine")) {
				CadEngine ce = ((CadDocEngine) engine).engine;
				outputPath = TextToolsApp2.pdfOutDir;
				outputPath += ce.cad.name.toLowerCase();
				outputPath = TextToolsApp2.replaceAll(outputPath, IdGenerator.separator, ".");
				outputPath += "." + project.pdfSuffix + ".pdf";
			}
			pageIndex = 0;
		}
	}

	/** Loads the fonts of the folder and of every folder below it. */
	private void insertDirectories(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a path that is not a readable folder, so such a path is
		// skipped without being registered.
		if (files == null) {
			return;
		}
		fontMapper.insertDirectory(dir.getPath());
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				insertDirectories(files[i]);
			}
		}
	}

	public void export() {
		ArrayList list = TextToolsApp2.lineBuffer;
		Placement thisPage = null;
		if (project.getKey().equals("document")) {
			// pageCount is set before any page is drawn so the &t.pages placeholder in drawText
			// knows the total.
			pageCount = list.size();
			for (int i = 0; i < pageCount; i++) {
				thisPage = (Placement) list.get(i);
				Placement ph = thisPage;
				Placement singlePage = new Placement(ph.list);
				exportPage(singlePage);
				// Incremented after the page so drawText sees a zero-based index while the page is
				// drawn.
				pageIndex++;
			}
		} else {
			exportPage(new Placement(list));
		}
		// The PDF could not be created, so there is nothing to close or show.
		if (document == null)
			return;
		document.close();
		// Opens the finished file with the program the system associates with it.
		Program.launch(outputPath);
	}

	private void exportPage(Placement rootEntity) {
		// Clears the previous page's borders so they are not stroked again on this one.
		strokeSegments.clear();
		// Must run before computeBounds: changed cells are removed from the lists here, so they
		// neither add border segments nor widen the page.
		collectVisible(rootEntity, new AffineTransform());
		computeBounds(rootEntity);
		// Page size is the model extent times scaleFactor; for example minX 10 and maxX 110 give a
		// width of about 100 * 2.835 = 283.5 points.
		float width = scaleFactor * (maxX - minX);
		float height = scaleFactor * (maxY - minY);
		float offsetX = scaleFactor * minX;
		float offsetY = scaleFactor * minY;
		Rectangle cl = new Rectangle(width, height);
		if (document == null) {
			try {
				document = new Document(cl);
				pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputPath));
				document.open();
				contentByte = pdfWriter.getDirectContent();
			} catch (Exception e) {
				document = null;
				e.printStackTrace();
				return;
			}
		} else {
			// setPageSize applies to the next page, so it has to come before newPage.
			document.setPageSize(cl);
			try {
				document.newPage();
			} catch (Exception e) {}
		}
		// Each page is drawn into its own template, which is placed at the page origin once
		// drawing is done.
		PdfTemplate template = contentByte.createTemplate(width, height);
		graphics = template.createGraphics(width, height, fontMapper);
		graphics.setColor(TextUtil.textColor);
		applyRenderingHints();
		// Maps model (minX, minY) to graphics (0, height) and (maxX, maxY) to (width, 0): x = s*x
		// - s*minX and y = height - s*(y - minY), so model y grows up the page.
		pageTransform = new AffineTransform();
		pageTransform.translate(0, height);
		pageTransform.translate(-offsetX, offsetY);
		pageTransform.scale(scaleFactor, -scaleFactor);
		graphics.setTransform(pageTransform);
		// Borders are stroked before any text, so text lands on top of the lines.
		strokeSegments();
		drawChildren(rootEntity, pageTransform);
		// The graphics are disposed before the template is added to the page.
		graphics.dispose();
		contentByte.addTemplate(template, 0, 0);
	}

	private void drawText(Placement ph, AffineTransform matrix) {
		Rectangle2D.Double shape;
		Shape oldClip;
		AffineTransform fontTransform;
		Cell cell = (Cell) ph.content;
		String s = cell.getContent();
		String subString;
		// Blank cells, cells holding only one of the two marker characters, and cells starting
		// with <+ produce nothing.
		if (s.trim().length() == 0)
			return;
		if (s.equals("\u25e6"))
			return;
		if (s.equals("\u2192"))
			return;
		if (s.startsWith("<+"))
			return;
		graphics.setTransform(matrix);

		// The clip box is the cell rectangle in its parent's coordinates; it intersects any
		// existing clip and is restored at the end.
		shape = new Rectangle2D.Double(ph.position.x, ph.position.y, cell.size2.x, cell.size2.y);
		oldClip = graphics.getClip();
		graphics.clip(shape);
		subString = TextToolsApp2.replaceAll(s, "\\n", "\n");
		
		String prefix = "&t.pages", infix = "&t.cpage";
		// Both placeholders are replaced only when at least one is present; on the third page of
		// five, "&t.cpage/&t.pages" becomes "3/5".
		if (subString.indexOf(prefix) >= 0 || subString.indexOf(infix) >= 0) {
			subString = TextToolsApp2.replaceAll(subString, prefix, "" + pageCount);
			subString = TextToolsApp2.replaceAll(subString, infix, "" + (pageIndex + 1));
		}
		
		float size = (float) cell.getSize();
		Point2D.Double origin = new Point2D.Double(0, 0);
		Point2D.Double base = new Point2D.Double(0, size);
		matrix.transform(origin, origin);
		matrix.transform(base, base);
		Point2D.Float tp = new Point2D.Float(0f, 0f);
		Point2D.Float rsize = new Point2D.Float(TextUtil.referenceSize.x, TextUtil.referenceSize.y);
		int vAlign = cell.getVAlign();
		int hAlign = cell.getHAlign();
		double angle = cell.getDirection();
		// Degrees to radians; 90 becomes pi/2.
		double angrad = angle * Math.PI / 360 * 2;
		float left = 0;
		float top = 0;
		float a;
		int style = cell.getStyle();
		a = TextUtil.currentFont.getSize2D();
		float ratio = a;
		AffineTransform fontMatrix = new AffineTransform(TextUtil.currentTransform);
		// Scales the current font by size * (font size / referenceSize.y); y is negated to cancel
		// the y flip of the page transform so glyphs stay upright.
		fontMatrix.scale(size * (ratio / rsize.y), -size * (ratio / rsize.y));
		Font font = TextUtil.currentFont.deriveFont(style, fontMatrix);
		fontTransform = null;
		ArrayList strings;

		// Cells registered as "iCell" are wrapped by TextUtil.wrapText; all others are split only
		// at line breaks.
		String rid = TextToolsApp2.getRegistered(ph.name).getKey();
		if (rid.equals("iCell"))
			strings = TextUtil.wrapText(cell);
		else
			strings = TextToolsApp2.splitLines(subString);

		float ascend = size;
		float vmargin = size / 3F;
		float hmargin = size / 3F;
		float leading = size / 2F;

		// Height of the text block: n lines of size plus n-1 leadings; three lines at size 6 give
		// 18 + 2 * 3 = 24.
		tp.y += ascend * strings.size();
		tp.y = tp.y + (strings.size() - 1) * leading;
		float px = 0, py = 0;
		// origin of the text box in the rotated text coordinate system
		float baseX, baseY;
		AffineTransform textMatrix = new AffineTransform(matrix);
		// Only exactly 90, 180 and 270 rotate the text; any other angle, 0 included, is drawn
		// unrotated. For 90 and 270 the box width and height are swapped so alignment works along
		// the rotated axes.
		if (angle == 90) {
			baseX = (float) shape.y;
			baseY = (float) -(shape.getMaxX());
			double h = shape.height;
			shape.height = shape.width;
			shape.width = h;
			textMatrix.rotate(angrad);
		} else if (angle == 180) {
			baseX = (float) -(shape.getMaxX());
			baseY = (float) -(shape.getMaxY());
			textMatrix.rotate(angrad);
		} else if (angle == 270) {
			baseX = (float) -(shape.getMaxY());
			baseY = (float) shape.x;
			double h = shape.height;
			shape.height = shape.width;
			shape.width = h;
			textMatrix.rotate(angrad);
		} else {
			baseX = (float) shape.x;
			baseY = (float) shape.y;
		}
		// A box lower than one line plus both margins is always centred vertically; at size 6 that
		// means any box under 10 units high.
		if (shape.height < size + 2f * vmargin) {
			vAlign = 1;
		}
		// With vAlign 0 the last baseline lands vmargin above the box edge at baseY; with 2 lines
		// at size 6 the first top is 15 + 2 - 6 = 11 and the second 11 - 9 = 2. vAlign 1 centres
		// the block and 2 puts the first baseline size + vmargin below the far edge.
		if (vAlign == 0) {
			top = tp.y + vmargin - size;
		} else if (vAlign == 1) {
			top = (float) ((shape.height + (tp.y)) / 2) - size;
		} else if (vAlign == 2) {
			top = (float) (shape.height - size - vmargin);
		}

		graphics.setTransform(textMatrix);
		fontTransform = font.getTransform();
		double scale = 1;
		for (int i = 0; i < strings.size(); i++) {
			String string = (String) strings.get(i);
			// fitScale gives a horizontal squeeze per line; only x is scaled, so the line height
			// is kept.
			scale = TextUtil.fitScale(string, cell);
			AffineTransform deprived = new AffineTransform(fontTransform);
			deprived.scale(scale, 1);
			Font newFont = font.deriveFont(deprived);
			float swid2 = TextUtil.stringWidth(newFont, " ");
			// Leading spaces shift the start of the trimmed string, while the horizontal alignment
			// above still uses the full width, spaces included.
			float leftSpaces = swid2 * TextToolsApp2.countLeadingSpaces(string);
			float rightSpaces = swid2 * TextToolsApp2.countTrailingSpaces(string);
			float textWidth = TextUtil.stringWidth(newFont, string);
			if (hAlign == 0) {
				left = hmargin;
			} else if (hAlign == 1) {
				left = (float) ((shape.width - textWidth) / 2);
			} else if (hAlign == 2) {
				left = (float) (shape.width - textWidth - hmargin);
			}
			px = baseX + left + leftSpaces;
			py = baseY + top;
			// The width left after removing leading and trailing spaces is what the decoration
			// lines below span.
			float u = textWidth - leftSpaces - rightSpaces;
			textWidth = u;

			string = string.trim();
			if (string.length() == 0)
				string = " ";
			if (useTextLayout) {
				attributes.put(TextAttribute.FONT, newFont);
				TextLayout tl = new TextLayout(string, attributes, TextUtil.renderContext);
				tl.draw(graphics, px, py);
			} else {
				graphics.setFont(newFont);
				graphics.drawString(string, px, py);
			}
			// Style bit 4 draws a line vmargin/2.5 below the baseline, and bit 8 one size/2.5
			// above it; the stroke is size/20 wide, doubled when bold, so size 6 gives 0.3 or 0.6.
			if ((style & 4) > 0) {
				float xs = px;
				float xe = px + textWidth;
				float y = (float) (py - vmargin / 2.5);
				Line2D.Float underline = new Line2D.Float(xs, y, xe, y);
				float dist2 = size;
				float w = dist2 / 20;
				if ((style & Font.BOLD) > 0)
					w *= 2;
				BasicStroke st = new BasicStroke(w);
				graphics.setStroke(st);
				graphics.draw(underline);
			}
			if ((style & 8) > 0) {
				float xs = px;
				float xe = px + textWidth;
				float y = (float) (py + size / 2.5);
				Line2D.Float underline = new Line2D.Float(xs, y, xe, y);
				float dist2 = size;
				float w = dist2 / 20;
				if ((style & Font.BOLD) > 0)
					w *= 2;
				BasicStroke st = new BasicStroke(w);
				graphics.setStroke(st);
				graphics.draw(underline);
			}
			// Moves to the next line's baseline; at size 6 each step is 6 + 3 = 9 units.
			top = top - (size + leading);
		}
		// Restores the cell's parent transform and clip so the next cell starts from the same
		// state.
		graphics.setTransform(matrix);
		graphics.setClip(oldClip);
	}

	/**
	 * Walks the tree with the same matrices as collectVisible and updateBounds; nested placements
	 * rotate about their position and then translate to it, while leaf cells are drawn with the
	 * parent matrix because drawText applies their position itself.
	 */
	private void drawChildren(Placement ph, AffineTransform matrix) {
		ArrayList cList = ph.list;
		AffineTransform m2;
		Placement c = null;
		for (int pi = 0; pi < cList.size(); pi++) {
			c = (Placement) cList.get(pi);
			if (c.list != null) {
				m2 = new AffineTransform(matrix);
				m2.rotate(c.getAngleRadians(), c.position.x, c.position.y);
				m2.translate(c.position.x, c.position.y);
				drawChildren(c, m2);
			} else {
				Shape clip = graphics.getClip();
				try {
					drawText(c, matrix);
				} catch (Exception e) {
					e.printStackTrace();
					graphics.setTransform(matrix);
					graphics.setClip(clip);
				}
			}
		}
	}

	/**
	 * Line and text antialiasing follow two separate application flags.
	 */
	public void applyRenderingHints() {
		if (TextToolsApp2.linesAntialias)
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (TextToolsApp2.textAntialias)
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	}

	/**
	 * Segments match only when all four coordinates are exactly equal, so both endpoints must
	 * first be put in order by normalizedLine.
	 */
	private static String lineKey(Line2D.Double line) {
		Point2D.Double p1 = (Point2D.Double) line.getP1();
		Point2D.Double p2 = (Point2D.Double) line.getP2();
		return "" + p1.x + "," + p1.y + "," + p2.x + "," + p2.y;
	}

	/**
	 * Orders endpoints by y, then by x, so (5,0)-(0,0) and (0,0)-(5,0) give the same line and the
	 * same key.
	 */
	private static Line2D.Double normalizedLine(Point2D.Double a, Point2D.Double b) {
		Line2D.Double line = new Line2D.Double();
		if (a.y < b.y) {
			line.setLine(a, b);
		} else if (a.y == b.y) {
			if (a.x < b.x) {
				line.setLine(a, b);
			} else {
				line.setLine(b, a);
			}
		} else {
			line.setLine(b, a);
		}
		return line;
	}

	/**
	 * A lineWidth of 0 means the cell has no border. The four corners are mapped into page-root
	 * coordinates so edges of cells in different groups can match.
	 */
	private void collectSegments(Placement ph, AffineTransform matrix) {
		Cell cell = (Cell) ph.content;
		int lw = cell.lineWidth;
		if (lw == 0) {
			return;
		}
		Point2D.Double a, b, c, d;
		a = new Point2D.Double(ph.position.x, ph.position.y);
		b = new Point2D.Double(ph.position.x + cell.size2.x, ph.position.y);
		c = new Point2D.Double(ph.position.x + cell.size2.x, ph.position.y + cell.size2.y);
		d = new Point2D.Double(ph.position.x, ph.position.y + cell.size2.y);
		matrix.transform(a, a);
		matrix.transform(b, b);
		matrix.transform(c, c);
		matrix.transform(d, d);
		Line2D.Double[] lines = new Line2D.Double[4];
		lines[0] = normalizedLine(a, b);
		lines[1] = normalizedLine(b, c);
		lines[2] = normalizedLine(c, d);
		lines[3] = normalizedLine(d, a);
		// edges shared by neighbouring cells keep the heaviest line weight
		for (int i = 0; i < 4; i++) {
			Line2D.Double line = lines[i];
			StrokeSegment secondSegment = new StrokeSegment(line, lw);
			String key = lineKey(line);
			StrokeSegment firstSegment = (StrokeSegment) strokeSegments.get(key);
			if (firstSegment == null) {
				strokeSegments.put(key, secondSegment);
			} else {
				// Only a strictly heavier weight replaces the stored edge; on equal weights the
				// first one stays.
				if (secondSegment.weightIndex > firstSegment.weightIndex) {
					strokeSegments.put(key, secondSegment);
				} else if (secondSegment.weightIndex == firstSegment.weightIndex) {
				}
			}
		}
	}

	/**
	 * Segments come out in HashMap order, so the stroke is rebuilt only when the weight differs
	 * from the previous segment. lastLineWidth starts at 0 and stored weights are never 0, so the
	 * first segment always sets a stroke.
	 */
	private void strokeSegments() {
		BasicStroke stroke = null;
		StrokeSegment seg = null;
		float secondLineWidth = 0f;
		int lastLineWidth = 0;
		Collection segments = strokeSegments.values();
		Iterator iter = segments.iterator();
		while (iter.hasNext()) {
			try {
				seg = (StrokeSegment) iter.next();
			} catch (RuntimeException e) {}
			if (lastLineWidth != seg.weightIndex) {
				// weightIndex selects a width from TextToolsApp2.scaleSteps.
				secondLineWidth = ((Double) TextToolsApp2.scaleSteps.get(seg.weightIndex)).floatValue();
				stroke = new BasicStroke(secondLineWidth);
				graphics.setStroke(stroke);
			}
			lastLineWidth = seg.weightIndex;
			graphics.draw(seg.line);
		}
	}

	private void collectVisible(Placement ph, AffineTransform matrix) {
		ArrayList cList = ph.list;
		AffineTransform m2;
		Placement c = null;
		int i;
		// iterates backwards because changed cells are removed from the list
		for (i = cList.size() - 1; i >= 0; i--) {
			c = (Placement) cList.get(i);
			if (c.list != null) {
				m2 = new AffineTransform(matrix);
				m2.rotate(c.getAngleRadians(), c.position.x, c.position.y);
				m2.translate(c.position.x, c.position.y);
				collectVisible(c, m2);
			} else {
				if (((Cell) c.content).changed) {
					// Removes the cell from the model's own list, so it is also gone when the page
					// is drawn.
					cList.remove(i);
				} else {
					collectSegments(c, matrix);
				}
			}
		}
	}

	/**
	 * Starts from opposite extremes so the first corner sets every bound.
	 */
	public void computeBounds(Placement maxPg) {
		minX = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;
		updateBounds(maxPg, new AffineTransform());
	}

	private void updateBounds(Placement placement, AffineTransform matrix) {
		AffineTransform m2 = null;
		Cell cell = null;
		ArrayList cList;
		Placement c = null;
		cList = placement.list;
		c = null;
		for (int pi = 0; pi < cList.size(); pi++) {
			c = (Placement) cList.get(pi);
			if (c.list != null) {
				m2 = new AffineTransform(matrix);
				m2.rotate(c.getAngleRadians(), c.position.x, c.position.y);
				m2.translate(c.position.x, c.position.y);
				updateBounds(c, m2);
			} else {
				cell = (Cell) c.content;
				if (cell == null)
					cell.size2 = null;
				// All four corners are transformed because a rotated group can move any of them to
				// an extreme.
				Point2D.Float p2 = new Point2D.Float((float) (c.position.x), (float) (c.position.y));
				Point2D.Float p3 = new Point2D.Float((float) (c.position.x + cell.size2.x), (float) (c.position.y));
				Point2D.Float p4 = new Point2D.Float((float) (c.position.x), (float) (c.position.y + cell.size2.y));
				Point2D.Float p5 = new Point2D.Float((float) (c.position.x + cell.size2.x), (float) (c.position.y + cell.size2.y));
				matrix.transform(p2, p2);
				matrix.transform(p3, p3);
				matrix.transform(p4, p4);
				matrix.transform(p5, p5);
				updateBounds(p2);
				updateBounds(p3);
				updateBounds(p4);
				updateBounds(p5);
			}
		}
	}

	/**
	 * Widens the bounds to include the point.
	 */
	private void updateBounds(Point2D.Float p1) {
		minX = (p1.x < minX ? p1.x : minX);
		maxX = (p1.x > maxX ? p1.x : maxX);
		minY = (p1.y < minY ? p1.y : minY);
		maxY = (p1.y > maxY ? p1.y : maxY);
	}

	private class StrokeSegment {
		Line2D.Double line;
		/**
		 * Index into TextToolsApp2.scaleSteps, also used to pick the heavier of two shared edges.
		 */
		int weightIndex;

		public StrokeSegment(Line2D.Double line, int lw) {
			this.line = line;
			this.weightIndex = lw;
		}
	}
}
