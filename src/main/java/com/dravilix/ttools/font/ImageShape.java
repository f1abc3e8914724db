/*
 * Places a bitmap centred in the handler's bounds and draws only the part inside the visible clip,
 * mapping that area back to source pixels. Sizes are in units where the longer image side is 1, so
 * pS converts shape units to image pixels. Each draw refreshes pS, the box size when auto-scaled,
 * and the position x, y that hitTest reads. imageUpdate sets loaded from loading progress, and
 * draw polls it to wait for a partial image.
 */
package com.dravilix.ttools.font;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

//===============================================================================================
//                      class ImageShape
//===============================================================================================
class ImageShape extends Shape2 implements ImageObserver {
	Image image = null;
	/**
	 * Volatile because imageUpdate runs on the loading thread while draw polls it; starting true
	 * means draw does not wait before any update arrives.
	 */
	volatile boolean loaded = true;
	boolean autoScale = true;
	Bounds handler;
	double pS = 1.0;

	/**
	 * The 1 by 1 box is replaced by the image's proportions on the first draw where its size is
	 * known.
	 */
	ImageShape (Image image, Bounds handler) { // auto-scaled
		this.image = image;
		boxWidth = 1.0;
		boxHeight = 1.0;
		this.handler = handler;
	}
 
	ImageShape (Image image, Bounds handler, double x, double y, double x1, double y1) { // given size
		super();
		this.x = x;
		this.y = y;
		boxWidth = x1 - x;
		// Height is taken as absolute so the corners may come in either vertical order.
		boxHeight = Math.abs(y - y1);
		this.image = image;
		this.handler = handler;
		autoScale = false;
	}

	final void draw (Graphics g, double scaleX, double scaleY, boolean setAttr) {
		int imageWidth = image.getWidth(this);
		int imageHeight = image.getHeight(this);
		if (imageWidth <= 0 || imageHeight <= 0) return; // dimensions not yet known
		// E.g. a 200 by 100 image gives pS 0.005, so an auto-scaled box is 1.0 by 0.5.
		pS = 1.0 / Math.max(imageWidth, imageHeight); // pixelSize

		if (autoScale) {
			boxWidth = imageWidth * pS;
			boxHeight = imageHeight * pS;
		}

		int canvasW = handler.clipW;
		int canvasH = handler.clipH;
		int origX = handler.minX;
		int origY = handler.minY;

		double boundsW = handler.boundsW;
		double boundsH = handler.boundsH;

		double scaledPosX, scaledPosY;
		double scaledW = boxWidth * scaleX;
		double scaledH = boxHeight * scaleY;
		// Centres the scaled box in the bounds, or pins it to 0 when larger; 300 wide in 500 gives
		// 100, and x, y store this in shape units.
		double posX = Math.max(0, (boundsW - scaledW) / 2);
		double posY = Math.max(0, (boundsH - scaledH) / 2);

		x = posX / scaleX;
		y = posY / scaleY;

		if (setAttr) {
			double drawX, drawY;
			double deltaX, deltaY;
			double actualW, actualH;

			// The drawn part starts at the later of image position and clip origin and is at most
			// the canvas size; dividing device offsets by scale times pS gives source pixels, less
			// the offset limited by the handler's stretch values.
			drawX = Math.max(posX, origX);
			drawY = Math.max(posY, origY);
			actualW = Math.min(scaledW, canvasW);
			actualH = Math.min(scaledH, canvasH);
			deltaX = Math.min(handler.stretchX, Math.max(0, drawX - posX));
			deltaY = Math.min(handler.stretchY, Math.max(0, drawY - posY));
			scaledPosX = (drawX -  posX - deltaX) / (scaleX * pS);
			scaledPosY = (drawY -  posY - deltaY) / (scaleY * pS);
			double srcWidth = Math.min(actualW / (scaleX * pS), imageWidth - scaledPosX);
			double srcHeight = Math.min(actualH / (scaleY * pS), imageHeight - scaledPosY);
			double dx1 = drawX - deltaX;
			double dy1 = drawY - deltaY;
			double dx2 = dx1 + srcWidth * scaleX * pS;
			double dy2 = dy1 + srcHeight * scaleY * pS;
			double sx1 = scaledPosX;
			double sy1 = scaledPosY;
			double sx2 = sx1 + srcWidth;
			double sy2 = sy1 + srcHeight;
			g.drawImage (image, (int)dx1, (int)dy1, (int)dx2, (int)dy2, (int)sx1, (int)sy1, (int)sx2, (int)sy2, this);

			 //-------Wait until the image is fully loaded: --------------
			 while(! loaded) {
					// Polls every 20 ms until imageUpdate reports completion, error or abort; an
					// interrupt ends drawing.
					try {
						 Thread.sleep(20);
					}
					catch (InterruptedException e) { return; }
			 }
		}
	}
	//  ---------------HitTest for images --------------------------------------------------------
	final boolean hitTest (double sx, double sy) {
		// Level 0 shapes never report a hit.
		if (level == 0)  return false;
		if ((sx >= x) && (sy >= y) && (sx <= x + boxWidth) && (sy <= y + boxHeight)) {
			// Dividing the shape-space offset by pS gives the pixel indices to test.
			int ix = (int)((sx - x) / pS);
			int iy = (int)((sy - y) / pS);
			return isOpaquePixel (image, ix, iy);
		}
		else return false;
	}
  //  --------------------------ImageObserver.imageUpdate--------------------------------------------
	public final boolean imageUpdate(Image image, int infoflags, int X, int Y, int w, int h) {
		// Loading counts as finished on full data, error or abort; the return asks for further
		// updates until full data or an error arrives.
		loaded = (infoflags & (ALLBITS | ERROR | ABORT)) != 0;
		return ((infoflags & (ALLBITS | ERROR)) == 0) ? true : false;
	}

	/**
	 * Empty because draw recomputes x and y from the bounds each time.
	 */
	final void translate (double dx, double dy) {};
	//--------------- tests an image pixel's opaqueness:-----------------
	final boolean isOpaquePixel (Image image, int x, int y) {
		int[] pixel = new int[1];
		PixelGrabber grabber = new PixelGrabber(image, x, y, 1, 1, pixel, 0, 1);
		// An interrupted or aborted grab counts as not opaque.
		try {
			grabber.grabPixels();
		}
		catch (InterruptedException e) { return false; }
		if ((grabber.getStatus() & ImageObserver.ABORT) != 0) { return false; }
		//: If alpha less than 0.5, mark it transparent for imagehits:
		return (((pixel[0] >> 24) & 0xff) > 0x7f) ? true : false;
	}
}
