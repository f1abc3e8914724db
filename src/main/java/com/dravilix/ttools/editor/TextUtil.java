/*
 * Holds shared text-measurement state and helpers for a table-cell text editor. updateFont records
 * the current font, its transform and the height of a trial string. wrapText and fitScale read
 * those values to derive a per-cell font whose height follows the cell's size, then break lines or
 * choose a horizontal squeeze factor. stringWidth and textBounds measure with renderContext when
 * it is set, otherwise with a plain default context. The class also keeps UI colours, the cursor
 * images loaded by loadImages, and preview-window state.
 */
package com.dravilix.ttools.editor;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.model.Cell;
import com.dravilix.ttools.model.GridTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.graphics.Rectangle;

public class TextUtil {
	public static Color	errorColor = new Color( 255, 0, 0 );
	public static Color	backgroundColor = new Color( 255, 255, 255 );
	public static Color	textColor = new Color( 0, 0, 0 );
	public static Color	selectionColor = new Color( 0, 0, 200 );
	public static Color	gridColor = new Color( 127, 127, 127 );
		
	public static Color warningColor = new Color( 255, 0, 0 );
	public static Color highlightColor = new Color( 255, 255, 255 );
	public static Color alertColor = new Color( 255, 0, 0 );
	public static Color shadowColor = new Color( 127, 64, 0 );
		
	public static Color okColor = new Color( 0, 127, 64 );

	private static double baseSize = 0;
	private static float spacing = 0;
	private static Font defaultFont = null;
	private static Font fallbackFont = null;
	private static AffineTransform baseTransform = null;
	private static double[] dashPattern = { 4, 12 };
	
	protected static java.awt.Image	crossCursorImage;
	protected static java.awt.Image	rotateCursorImage;
	protected static java.awt.Image	moveCursorImage;
	protected static java.awt.Image hMoveCursorImage;
	protected static java.awt.Image vMoveCursorImage;
	protected static java.awt.Image	textRectImage;
	protected static java.awt.Image	formatImage;
	protected static java.awt.Image	blockImage;
	
	public static java.awt.Graphics2D			graphics = null;
	public static java.awt.Font				currentFont = null;
	public static AffineTransform			currentTransform = null;
	
	/**
	 * Width and above-baseline height of the trial string at currentFont, set by updateFont; the
	 * height is the divisor that turns a cell size into a font scale.
	 */
	public static java.awt.geom.Point2D.Float	referenceSize = null;
	/**
	 * When null, every measurement here falls back to defaultRenderContext.
	 */
	public static FontRenderContext			renderContext = null;
	public static final String PAGE_KEY = "_PageKey_";
	public static PreviewFrame previewFrame;
	public static Rectangle previewBounds;
	public static boolean previewVisible = false;
	
	/**
	 * Shared and reused: wrapText clears and refills it with the derived font on every call, so it
	 * reflects only the last wrapped cell.
	 */
	public static final Hashtable attributeMap = new Hashtable();
	/**
	 * A null transform means identity, with antialiasing and fractional metrics both off.
	 */
	private static final FontRenderContext defaultRenderContext = new FontRenderContext( null, false, false );
	public static long cacheLimit = 250;

	/**
	 * Must be called before wrapText or fitScale, which read all three values it sets.
	 */
	public static void updateFont( Font font, String trialString ) {
		TextUtil.currentFont = font;
		
		TextUtil.currentTransform = TextUtil.currentFont.getTransform();
		TextUtil.referenceSize = TextUtil.textBounds( TextUtil.currentFont, trialString );
	}
	/**
	 * Splits the cell content into display lines no wider than the cell width minus the text
	 * size. Empty content yields an empty list. A blank source line yields one empty entry, so
	 * blank lines survive.
	 */
	public static ArrayList wrapText( Cell cell ) {
		String original;
		int hAlign;
		String text;
		String split;
		int start;
		int stop;
		
		ArrayList wrap = new ArrayList();
		original = cell.content;
		if ( original.length() == 0 )
			return wrap;
		
		// The cell size serves both as the target text height and as the margin subtracted from
		// the cell width below.
		double spacing = cell.getSize();
		double editScale = 0;
		// If currentFont is null the exception is printed and editScale stays 0.
		try {
			editScale = TextUtil.currentFont.getSize2D();
		} catch ( RuntimeException e ) {
			e.printStackTrace();
		}
		// Taken from the cell's stored size before any default is applied, e.g. a 120-wide cell of
		// size 10 wraps at 110.
		double width = cell.size2.x - spacing;
		int style = cell.getStyle();
		Font font = null;
		double widthScale = cell.widthScale;
		// The cast throws only when the owner is not a GridTable; then a zero size or width scale
		// is replaced by the application defaults and written back into the cell.
		try {
			GridTable grid = (GridTable)cell.owner;
		} catch ( RuntimeException e ) {
			if ( spacing == 0 ) {
				cell.size = TextToolsApp2.defaultTextHeight;
				spacing = cell.size;
			}

			if ( widthScale == 0 ) {
				cell.widthScale = TextToolsApp2.defaultTextWidth;
				widthScale = cell.widthScale;
			}
		}
		
		// Values still zero here come from the grid's settings, scale Y for the height and scale X
		// for the width, and are not stored into the cell.
		if ( widthScale == 0 || spacing == 0 ) {
			GridTable grid = (GridTable)cell.owner;
			if ( widthScale == 0 )
				widthScale = grid.getSettings().getScaleX();
			if ( spacing == 0 )
				spacing = grid.getSettings().getScaleY();
		}

		// The trial string's height is multiplied by this factor; e.g. spacing 3, font size 12 and
		// reference height 9 give 4, so that string becomes 36 high, and the width scale then
		// stretches horizontally only.
		double sizeFactor = spacing * ( editScale / TextUtil.referenceSize.y );
		AffineTransform temp = new AffineTransform( TextUtil.currentTransform );
		temp.scale( sizeFactor, sizeFactor );
		temp.scale( widthScale, 1 );
		font = TextUtil.currentFont.deriveFont( style, temp );
		
		TextUtil.attributeMap.clear();
		TextUtil.attributeMap.put( TextAttribute.FONT, font );

		String displayText = TextToolsApp2.replaceAll( original, "\\n", "\n" );
		ArrayList list = TextToolsApp2.splitLines( displayText );
		java.awt.font.FontRenderContext frc = null;
		if ( TextUtil.renderContext == null )
			frc = TextUtil.defaultRenderContext;
		else
			frc = TextUtil.renderContext;
		hAlign = cell.hAlign;

		for ( int index = 0; index < list.size(); ++index ) {
			text = (String)list.get( index );

			// Alignment 0 keeps leading spaces, 2 keeps trailing spaces and any other value trims
			// both sides, so spaces that position text inside the cell survive.
			if ( hAlign == 0 ) 
				split = TextToolsApp2.trimTrailingSpaces( text );
			else if ( hAlign == 2 ) 
				split = TextToolsApp2.trimLeadingSpaces( text );
			else 
				split = text.trim();
			
			if ( split.length() == 0 )
				wrap.add( split );
			else {
				AttributedString wrapString = new AttributedString( split, TextUtil.attributeMap );
				AttributedCharacterIterator iterator = wrapString.getIterator();

				int endIndex = iterator.getEndIndex();
				// Measures with the derived font held in attributeMap, so breaks follow the cell's
				// scaled glyph widths.
				LineBreakMeasurer measurer = new LineBreakMeasurer( iterator, frc );
		         	
				// Each pass takes the next break offset that fits the width, moves the measurer
				// there and emits the characters since the previous break, until the end of the
				// line.
				for ( start = 0, stop = 0; measurer.getPosition() < endIndex; ) {
					stop = measurer.nextOffset( (float)width );
					measurer.setPosition( stop );
					wrap.add( split.substring( start, stop ) );
					start = stop;
				}
			}
		}

		return wrap;
	}
	/**
	 * Returns the horizontal scale that lets the widest line fit, never above the cell's
	 * widthScale; blank text returns widthScale unchanged.
	 */
	public static double fitScale( String original, Cell cell ) {
		if ( original.trim().length() == 0 )
			return cell.widthScale;

		double width = cell.widthScale;
		double heightScale = 0;
		double maximumWidth = 0;
		// At 0 or 180 degrees the text runs along the cell width; any other direction is limited
		// by the cell height.
		if ( cell.direction == 0 || cell.direction == 180 )
			maximumWidth = cell.size2.x;
		else
			maximumWidth = cell.size2.y;

		heightScale = cell.getSize();
		int style = cell.getStyle();
		double editScale = TextUtil.currentFont.getSize2D();
		// Same height scaling as wrapText but without the width scale, so lines are measured at
		// natural width.
		double sizeFactor = heightScale * ( editScale / TextUtil.referenceSize.y );
		AffineTransform temp = new AffineTransform( TextUtil.currentTransform );
		temp.scale( sizeFactor, sizeFactor );
		Font font = TextUtil.currentFont.deriveFont( style, temp );

		ArrayList list = TextToolsApp2.splitLines( original );
		String text = "";
		double widthBase = 0;
		Iterator iterator = list.iterator();
		
		while ( iterator.hasNext() ) {
			text = (String)iterator.next();
	 		double lineWidth = TextUtil.stringWidth( font, text );
			if ( lineWidth > widthBase )
				widthBase = lineWidth;
		}

		// A margin of 0.6 times the size is added to the widest line; e.g. maximum 100, widest 80,
		// size 10 gives 100 / 86 ≈ 1.16, capped to a widthScale of 1.0, while a widest line of 200
		// gives 0.49, raised to the floor of 0.65.
		double result = maximumWidth / ( widthBase + ( heightScale * 0.6 ) );
		if ( result > width )
			result = width;
		else
			if ( result < 0.65 )
				result = 0.65;

		return result;
	}
	/**
	 * Uses the logical bounds from getStringBounds, which can differ from the inked width that
	 * textBounds reports.
	 */
	public static float stringWidth( Font font, String string ) {
		FontRenderContext frc = null;
		if ( TextUtil.renderContext == null )
			frc = TextUtil.defaultRenderContext;
		else
			frc = TextUtil.renderContext;
		Rectangle2D bounds = font.getStringBounds( string, frc );

		return( (float)bounds.getWidth() );
	}
	public static Point2D.Float textBounds( Font font, String trialString ) {
		Point2D.Float result = new Point2D.Float( 0, 0 );
		TextLayout layout = null;
		// TextLayout rejects a zero-length string, so empty input returns 0,0 instead.
		if ( trialString.length() == 0 )
			return result;

		Rectangle2D bounds = null;
		FontRenderContext frc = null;
		if ( TextUtil.renderContext == null )
			frc = TextUtil.defaultRenderContext;
		else
			frc = TextUtil.renderContext;
		layout = new TextLayout( trialString, font, frc );

		try {
			bounds = layout.getBounds();
		} catch ( Exception ex ) {
			return result; 	
		}

		result.x = (float)bounds.getWidth();
		// The bounds' top sits above the baseline at a negative y, so negating it gives the glyph
		// height above the baseline.
		result.y = (float)-bounds.getY();
			
		return result;
	}
	public static void loadImages( java.awt.Panel panel ) {
		java.net.URL url = null;
		Class loader = TextUtil.class;
		
		url = loader.getResource( "/com/dravilix/ttools/images/cTextrect.gif" );
		// The default toolkit creates each image from its classpath resource and loads the pixel
		// data lazily.
		textRectImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );
		url = loader.getResource( "/com/dravilix/ttools/images/cFormat.gif" );
		formatImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );
		url = loader.getResource( "/com/dravilix/ttools/images/cBlock.gif" );
		blockImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );
		url = loader.getResource( "/com/dravilix/ttools/images/crossCursor.gif" );
		crossCursorImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );		
		url = loader.getResource( "/com/dravilix/ttools/images/moveCursor.gif" );
		moveCursorImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );		
		url = loader.getResource( "/com/dravilix/ttools/images/rotateCursor.gif" );
		rotateCursorImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );		
		url = loader.getResource( "/com/dravilix/ttools/images/hMoveCursor.gif" );
		hMoveCursorImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );		
		url = loader.getResource( "/com/dravilix/ttools/images/vMoveCursor.gif" );
		vMoveCursorImage = java.awt.Toolkit.getDefaultToolkit().createImage( url );		
	}
	/**
	 * Returns a copy with non-negative width and height covering the same area; e.g. x 10, width
	 * -4 becomes x 6, width 4, and the argument is left unchanged.
	 */
	public static Rectangle2D.Double normalizeRect( Rectangle2D.Double rect ) {
		Rectangle2D.Double result = (Rectangle2D.Double)rect.clone();
		
		if ( result.width < 0 ) {
			result.width *= -1;
			result.x -= result.width;
		}
		
		if ( result.height < 0 ) {
			result.height *= -1;
			result.y -= result.height;
		}
		
		return result;
	}
}
