package com.dravilix.ttools.font;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * The <i>HersheyFont</i> class represents an instance of one of the Hershey
 * Faces.
 */
public class HersheyFont
{
	/**
	 * The alignment anchor point states for {@code setAlignment}. align 
	 * text at x by centering it there
	 */

	public static final int ALIGN_CENTER = 0; /* x={x-width/2} */

	/** align left at x (default=as drawn) */
	public static final int ALIGN_LEFT = 1; 

	/** align right at x */
	public static final int ALIGN_RIGHT = 2; /* x={x-width} */

	/** Text baseline code for 'horizontal' center of cap height . */
	public static final int BASELINE_CENTER = 1;

	/** align text at y=0 as drawn */
	public static final int BASELINE_BOTTOM = 0;

	/** reserved */
	public static final int BASELINE_MIDDLE = 1;

	/** reserved */
	public static final int BASELINE_TOP = 2; 

	/** align text at y=-capHeight */
	public static final int BASELINE_ASCENT = 3;

	/** reserved */
	public static final int BASELINE_DESCENT = 3;

	/**
	 * Upper bound on glyph records in one font file. glyphPoints and pointCounts are sized by it,
	 * and loadFont stores one record per slot.
	 */
	private static final int MAX_GLYPHS = 256;

	private static final int MAX_POINTS = 150;

	/** Coordinate move mode is absolute. */
	protected static final int MODE_ABSOLUTE = 0;

	/** Coordinate move mode is relative. */
	protected static final int MODE_RELATIVE = 1;

	private float scaleX = 1;
	private float scaleY = 1;
	private int lineWidth = 1;
	private int alignment = ALIGN_LEFT;

	private int baseline = BASELINE_ASCENT;
	// text rotation angle in degrees clockwise from horizontal
	private double angle = 0;
	private boolean slanted = false;

	private float thickness = .75F; // slant factor for oblique text
	private String copyright="Copyright (c) Jane Doe Mar 30, 1996";

	/**
	 * Added before truncating rotated coordinates so they round to nearest when non-negative, e.g.
	 * 2.6 + 0.5 = 3.1 gives 3.
	 */
	private float roundOffset = 0.5f;

	/** HersheyFont fontname */
	protected String name;

	/** Coordinate pairs (ASCII chars) for font glyph strokes. */
	protected char[][][] glyphPoints = new char[MAX_GLYPHS][][];

	/** Number of x,y pairs for each glyph, plus width. */
	protected int[] pointCounts = new int[MAX_GLYPHS];

	/** x minimum coordinate in each glyph. */
	protected int[] minX;

	/** x maximum coordinate in each glyph. */
	protected int[] maxX;

	/** y minimum coordinate in all glyphs (as read). */
	protected int minY;

	/** y maximum coordinate in all glyphs (as read). */
	protected int maxY;

	/** The number of glyphs in this font file (as read). */
	protected int glyphCount;

	/** Full constructor of a single style Hershey Font object. */
	public HersheyFont(InputStream inStream, String fontName)
	{
		name = fontName;
		loadFont(fontName, inStream);
	}

	/** Alternate constructor of font given complete path filename. */
	public HersheyFont(String filename)
	{
		name = filename;

		// If opening fails, the exception is rethrown unchecked.
		try
		{
			InputStream fontFile = new FileInputStream(filename);
			loadFont(filename, fontFile);
			fontFile.close();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Alternate constructor to load font into memory given URL and filename. */
	public HersheyFont(URL fontURL)
	{
		name = fontURL.toString();
		InputStream fontFile;

		try
		{
			// Same failure handling as the filename constructor: the exception is rethrown
			// unchecked.
			fontFile = fontURL.openStream();
			loadFont(name, fontFile);
			fontFile.close();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Alternate constructor to load font into memory given from context and resource. */
	public HersheyFont(URL context, String resource)
	{
		name = resource;
		InputStream fontFile;

		try
		{
			fontFile = new URL(context, resource).openStream();
			loadFont(name, fontFile);
			fontFile.close();
		} 
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	/* internal use */
	/* computes glyph bounds about the Y/baseline and first point of glyph */
	protected void computeGlyphBounds(int glyphNum, int penWidth)
	{
		// Sentinels outside any char coordinate. A glyph with no points keeps them, so after
		// padding its advance is -2000 + 2 * penWidth.
		minX[glyphNum] = 1000;
		maxX[glyphNum] = -1000;

		/* skip glyph width at index 0 */
		for (int k = 1; k < pointCounts[glyphNum]; ++k)
		{
			// A space in the x column is a pen-up marker, not a coordinate.
			if (glyphPoints[glyphNum][0][k] != ' ')
			{
				char x = glyphPoints[glyphNum][0][k];
				char y = glyphPoints[glyphNum][1][k];

				if (x < minX[glyphNum])
					minX[glyphNum] = x;
				if (x > maxX[glyphNum])
					maxX[glyphNum] = x;
				// minY and maxY are font-wide and accumulate across glyphs; loadFont resets them
				// before the first call.
				if (y < minY)
					minY = y;
				if (y > maxY)
					maxY = y;
			}
		}
		// Pads both sides by the family code, so the advance grows by 2 * penWidth, e.g. 4 units
		// for the gothic code 2.
		minX[glyphNum] -= penWidth;
		maxX[glyphNum] += penWidth;
	}

	/**
	 * Draws one glyph, or only grows bounds when drawIt is false. Points are taken relative to
	 * minXK and the font-wide minY, so the glyph's left edge lands at x. The stroke width comes
	 * from the lineWidth field, not a parameter.
	 */
	protected void drawGlyph(int x, int y, int xx, int yy, float scaleX,
			float scaleY, boolean canRotate, float sin, float cos, boolean drawIt,
			Rectangle bounds, char[][] glyphPoints, int pointCount, int minXK,
			int minY, boolean slanted, float thickness, Graphics g)
	{

		int lastRX = 0;
		int lastRY = 0;
		boolean moveMode = true;
		// The x shift grows with height above minY. For example, thickness .75 and scaleY 2 give
		// slant -1.5, so a point 10 units up moves 15 left.
		float slant = scaleY * -thickness;

		/* skip width at index 0 */
		for (int k = 1; k < pointCount; ++k)
		{

			// The next point starts a new stroke without a connecting segment.
			if (glyphPoints[0][k] == ' ')
			{
				moveMode = true;
				continue;
			}

			int lastX = (slanted ? (int) ((glyphPoints[1][k] - minY) * slant) : 0)
					+ (int) (x + (glyphPoints[0][k] - minXK) * scaleX);
			int lastY = (int) (y + (glyphPoints[1][k] - minY) * scaleY);

			// Rotates about (xx, yy), the string's start point, after scaling and slanting.
			if (canRotate)
			{
				// X = (x * cos) - (y * sin)
				float rx = (lastX - xx) * cos - (lastY - yy) * sin;
				// Y = (x * sin) + (y * cos)
				float ry = (lastX - xx) * sin + (lastY - yy) * cos;
				lastX = (int) (rx + roundOffset) + xx;
				lastY = (int) (ry + roundOffset) + yy;
			}

			// While measuring, bounds.width and bounds.height hold maximum x and y, not extents;
			// getBounds converts them.
			if (drawIt == false)
			{
				if (lastX < bounds.x)
					bounds.x = lastX;
				if (lastY < bounds.y)
					bounds.y = lastY;
				if (lastX > bounds.width)
					bounds.width = lastX;
				if (lastY > bounds.height)
					bounds.height = lastY;
			}

			// The first point of each stroke only positions the pen.
			if (moveMode == false && drawIt)
				drawSegment(lastRX, lastRY, lastX, lastY, lineWidth, g);

			moveMode = false;
			lastRX = lastX;
			lastRY = lastY;
		}
	}

	/**
	 * Widths above 1 fill a band offset by midWidth along one diagonal, so the visible thickness
	 * depends on segment direction. Odd widths lose one: 3 >> 1 = 1, the same as width 2.
	 */
	protected void drawSegment(int x1, int y1, int x2, int y2, int lineWidth,
			Graphics g)
	{
		if (lineWidth > 1)
		{
			Polygon linePoly = new Polygon();
			int midWidth = lineWidth >> 1;
			linePoly.addPoint(x1 - midWidth, y1 + midWidth);
			linePoly.addPoint(x1 + midWidth, y1 - midWidth);
			linePoly.addPoint(x2 + midWidth, y2 - midWidth);
			linePoly.addPoint(x2 - midWidth, y2 + midWidth);
			g.fillPolygon(linePoly);
		} else
		{
			g.drawLine(x1, y1, x2, y2);
		}
	}

	/** Draw a string of text at the specified location on the graphic.(java.awt) */
	public void drawString(String text, int x, int y, Graphics g)
	{
		renderText(text, x, y, scaleX, scaleY, alignment, baseline, angle, true,
				new Rectangle(), g);
	}

	/**
	 * Primary entry point for drawing (draw=true) or finding bounds
	 * (draw=false).
	 */
	protected int renderText(String str, int x, int y, float scaleX,
			float scaleY, int alignment, int baseline, double angle, boolean draw,
			Rectangle bounds, Graphics g)
	{

		int xx = 0, yy = 0, anchorY;
		float cos = 0, sin = 0, bump = 0;
		// sin and cos stay 0 when not rotating; drawGlyph only reads them if rotate is true.
		boolean rotate = (angle != 0.0);

		if (rotate)
		{
			// rotate about the start point; degrees converted to radians
			double radians = -0.0174532925199432957 * angle;
			cos = (float) Math.cos(radians);
			sin = (float) Math.sin(radians);
			xx = x;
			yy = y;
		}
		int lastX = x;
		int lastY = y;

		// Measuring starts from a zero-size rectangle at the start point, so the start point is
		// always inside the result.
		if (draw == false)
		{
			bounds.x = lastX;
			bounds.y = lastY;
			bounds.width = lastX; // bounds.x + width
			bounds.height = lastY; // bounds.y + height
		}

		// bump is the fraction of the scaled font height raised above y. For example, maxY - minY
		// = 30, scaleY 2 and ASCENT give anchorY = y - 60. MIDDLE and DESCENT share values with
		// CENTER and ASCENT. Any other value leaves bump at 0.
		switch (baseline)
		{
		case BASELINE_BOTTOM:
			bump = 0;
			break;
		case BASELINE_CENTER:
			bump = .50f;
			break; // center cap height
		case BASELINE_TOP:
			bump = (float) .25;
			break;
		case BASELINE_ASCENT:
			bump = 1;
			break; // above descent
		}
		anchorY = lastY - (int) (bump * (scaleY * (maxY - minY)));

		/* calculate lastX for text strings that begin right see above */
		if (alignment != ALIGN_LEFT)
		{
			// Centering shifts by half the truncated width, e.g. 41 gives 20.
			int width = measureWidth(scaleX, str);
			if (alignment == ALIGN_CENTER)
				lastX -= width >> 1;
			else
				lastX -= width; // must be alignment == ALIGN_RIGHT
		}

		for (int i = 0; i < str.length(); ++i)
		{
			// Glyph 0 is the space, so only chars from ' ' up to ' ' + glyphCount - 1 have
			// records. Others are skipped.
			int glyphIndex = str.charAt(i) - ' ';
			if (glyphIndex < 0 || glyphIndex >= glyphCount)
				continue;
			drawGlyph(lastX, anchorY, xx, yy, scaleX, scaleY, rotate, sin, cos,
					draw, bounds, glyphPoints[glyphIndex], pointCounts[glyphIndex],
					minX[glyphIndex], minY, slanted, thickness, g);
			// Each advance is truncated separately, while measureWidth truncates only the sum.
			lastX += (int) ((maxX[glyphIndex] - minX[glyphIndex]) * scaleX);
		}
		return 0;
	}

	/**
	 * The returned code becomes the pen-width padding in computeGlyphBounds. Matching is
	 * case-insensitive, and "scri" is tested first.
	 */
	protected int getFamilyCode(String filename)
	{
		int hersheyFamily = 0;
		String name = filename.toLowerCase();

		if (name.indexOf("scri") >= 0)
			hersheyFamily = 0;
		else if (name.indexOf("goth") >= 0)
			hersheyFamily = 2;
		else
			hersheyFamily = 3; // others like Tribeca and Forte
		return hersheyFamily;
	}

	/**
	 * Reads len chars from a fixed-width field, skipping CR and LF. Spaces are dropped, so "  12"
	 * gives 12. Returns -1 at end of stream.
	 */
	private int readNumber(InputStream file, int len) throws IOException
	{
		int num = 0;
		char digit, digits[] = new char[len];

		for (int i = 0; i < len; i++)
		{
			int value;
			do
				value = file.read(); // read digit
			while ((value == 0xa) || (value == 0xd));
			if (value == -1)
				return value;
			digit = (char) value;
			if (digit != ' ')
				digits[num++] = digit;
		}
		return Integer.parseInt(String.copyValueOf(digits, 0, num));
	}

	/**
	 * getName - return the font resource path and name or null if none loaded
	 */
	public String getName()
	{
		return name;
	}

	/** Measure the width of a String without rendering the string. */
	private int measureWidth(float scaleX, String string)
	{
		float width = 0;

		for (int i = 0; i < string.length(); ++i)
		{
			int glyphIndex = string.charAt(i) - ' ';
			if (glyphIndex < 0 || glyphIndex >= glyphCount)
				continue;
			width += (float) (maxX[glyphIndex] - minX[glyphIndex]) * scaleX;
		}

		return (int) width;
	}

	/** Measure the width of the string with the current font scale. */
	public int stringWidth(String string)
	{
		return measureWidth(scaleX, string);
	}

	/** Load one particular Hershey font from a stream and set the Y min and max. */
	private void loadFont(String filename, InputStream fontStream)
	{
		// Each record is a 5-char id, a 3-char pair count, then that many x,y char pairs. The
		// first pair holds the width and is never drawn. Reading stops at an id below 1, including
		// end of stream.
		int glyphNum = 0;
		BufferedInputStream file = new BufferedInputStream(fontStream);
		int fontID, pointCount;

		// used to specify the correct width boundry used when rendering
		int hersheyFamily = getFamilyCode(filename);

		try
		{
			while ((fontID = readNumber(file, 5)) >= 1)
			{

				pointCount = readNumber(file, 3);
				glyphPoints[glyphNum] = new char[2][pointCount];
				pointCounts[glyphNum] = pointCount;

				for (int i = 0; i < pointCount; i++)
				{
					// skip the line break inside long glyph records
					if ((i == 0x20) || (i == 0x44) || (i == 0x68) || (i == 0x8c))
						file.read();

					int value = file.read();
					// Tolerates a line feed sitting where an x coordinate is expected.
					if (value == 0xa)
						value = file.read();
					glyphPoints[glyphNum][0][i] = (char) value;
					glyphPoints[glyphNum][1][i] = (char) file.read();
				}

				// skip the line terminator
				file.read();
				glyphNum++;
			}
			glyphCount = glyphNum;

			// Sized by glyphCount, which limits the valid characters in renderText and
			// measureWidth.
			minX = new int[glyphCount];
			maxX = new int[glyphCount];
			minY = 1000;
			maxY = -1000;

			/* caculate bounds on all glyphs within font */
			for (int glyphIndex = 1; glyphIndex < glyphCount; ++glyphIndex)
				computeGlyphBounds(glyphIndex, hersheyFamily);

			// the space glyph takes the bounds of glyph 0x41, or of the last glyph
			if (0x41 < glyphCount)
			{
				minX[0] = minX[0x41];
				maxX[0] = maxX[0x41];
			} else
			{
				minX[0] = minX[glyphCount - 1];
				maxX[0] = maxX[glyphCount - 1];
			}
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * setAlignment - locates text at x by a point in text
	 * ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT
	 * 
	 * @param alignment
	 *            the alignment for the next text string
	 */
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/**
	 * setSlanted - if true, oblique or italic set, false - reset to default.
	 * 
	 * @param state
	 *            the state to toggle italics
	 */
	public void setSlanted(boolean state)
	{
		this.slanted = state;
	}

	/**
	 * {@code setThickness(float penThickness)} setThickness - set the obliqueness
	 * of the font.
	 * 
	 * @param penThickness
	 *            the slant factor of the next text string
	 */
	public void setThickness(float penThickness)
	{
		this.thickness = penThickness;
	}

	/**
	 * {@code setLineWidth(int penWidth)} setLineWidth - set the line width
	 * of the font strokes.
	 * 
	 * @param penWidth
	 *            the width of the stroke in pixels
	 */
	public void setLineWidth(int penWidth)
	{
		this.lineWidth = penWidth;
	}

	/**
	 * setAngle - set the angle of the text, angles in degrees
	 * 
	 * @param degrees
	 *            the angle for the next text string
	 */
	public void setAngle(double degrees)
	{
		this.angle = degrees;
	}

	/**
	 * setBaseline - locates text at y by a point in text
	 * BASELINE_BOTTOM, BASELINE_MIDDLE, BASELINE_TOP, BASELINE_ASCENT, or
	 * BASELINE_DESCENT
	 * 
	 * @param baseline
	 *            the baseline for all characters in the next text string
	 */
	public void setBaseline(int baseline)
	{
		this.baseline = baseline;
	}

	/** Set the X scale of the font (used for Graphics). */
	public void setScaleX(float xScale)
	{
		this.scaleX = xScale;
	}

	/** Set the Y scale of the font (used for Graphics). */
	public void setScaleY(float yScale)
	{
		this.scaleY = yScale;
	}

	/** Get the bounds for the current string and font setting. */
	public Rectangle getBounds(String text, int x, int y, Graphics g)
	{
		Rectangle bounds = new Rectangle();

		renderText(text, x, y, scaleX, scaleY, alignment, baseline, angle, false,
				bounds, g);

		// Turns maximum coordinates into inclusive extents, e.g. x from 10 to 50 gives width 41.
		bounds.width = bounds.width - bounds.x + 1; // calculate width from -x to x = width
		bounds.height = bounds.height - bounds.y + 1; // calculate height from -y to y = height

		return bounds;
	}

	/**
	 * toString - return a description of this object.
	 * 
	 * @return a string description of the object.
	 */
	@Override
	public String toString()
	{
		return name; // return name of the font resource loaded
	}
}
