/*
 * Holds an Image so that the cell is drawn as a centred picture instead of text.
 */
package com.dravilix.ttools.table;

import org.eclipse.swt.graphics.Image;

/**
 * An image cell value.
 */
public class ImageItem {
	private Image image;

	public ImageItem(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
