/*
 * Paints one grid cell in three steps: it fills the cell with widget colours when fixed, selection
 * colours when marked, or list colours otherwise, then draws the content clipped to the cell, then
 * draws the shadow grid lines. drawContent centres an image and places text at the x that textX
 * gives, which subclasses may override; getOptimalWidth measures the same content for column
 * sizing.
 */
package com.dravilix.ttools.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Draws one cell of a GridTable: text at the left, an ImageItem centred.
 */
public class CellEditor {
	/**
	 * GridTable falls back to DEFAULT when the model gives no renderer; NONE is a separate
	 * instance that draws the same way.
	 */
	public static final CellEditor DEFAULT = new CellEditor();
	public static final CellEditor NONE = new CellEditor();

	protected static final int MARGIN = 3;

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed) {
		Display display = Display.getCurrent();
		if (fixed) {
			gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		}
		else if (focus) {
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		}
		else {
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		gc.fillRectangle(rect);
		Rectangle clip = gc.getClipping();
		// The content clip is the cell cut down to the caller's clip, so long text cannot spill
		// onto neighbouring cells; the old clip comes back before the grid lines.
		gc.setClipping(rect.intersection(clip));
		drawContent(gc, rect, content);
		gc.setClipping(clip);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
		gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
	}

	protected void drawContent(GC gc, Rectangle rect, Object content) {
		if (content instanceof ImageItem) {
			Image image = ((ImageItem) content).getImage();
			if (image == null) return;
			Rectangle b = image.getBounds();
			gc.drawImage(image, rect.x + (rect.width - b.width) / 2, rect.y + (rect.height - b.height) / 2);
		}
		else if (content != null) {
			String text = content.toString();
			Point size = gc.textExtent(text, SWT.DRAW_DELIMITER);
			// Text taller than the cell starts at its top: with height 20 and text 26 high, (20 -
			// 26) / 2 is -3, which is clamped to 0.
			int y = rect.y + Math.max(0, (rect.height - size.y) / 2);
			gc.drawText(text, textX(rect, size.x), y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		}
	}

	protected int textX(Rectangle rect, int textWidth) {
		return rect.x + MARGIN;
	}

	public int getOptimalWidth(GC gc, int col, int row, Object content, boolean fixed) {
		if (content instanceof ImageItem) {
			Image image = ((ImageItem) content).getImage();
			return image == null ? 2 * MARGIN : image.getBounds().width + 2 * MARGIN;
		}
		if (content == null) return 2 * MARGIN;
		// Text takes three margins and an image two, so text 40 wide asks for 49 pixels.
		return gc.textExtent(content.toString(), SWT.DRAW_DELIMITER).x + 3 * MARGIN;
	}
}
