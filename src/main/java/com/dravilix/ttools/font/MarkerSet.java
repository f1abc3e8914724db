/*
 * Draws one marker of the same style and color at every stored point, scaling each point's
 * coordinates by the given factors first. The constructor sizes both coordinate arrays to the
 * point count, and nothing is drawn while color is null.
 */
package com.dravilix.ttools.font;

import java.awt.Graphics;

/**
 * The <i>MarkerSet</i> class is a point set drawn as markers of one style.
 */
class MarkerSet extends PolyShape
{
	MarkerSet(int points)
	{
		this.xs = new double[points];
		this.ys = new double[points];
		this.pointCount = points;
	}

	final void draw(Graphics g, double scaleX, double scaleY, boolean odd)
	{
		if (this.color != null) // nothing drawn without a color
		{
			g.setColor(this.color);
			// Marker edge in pixels, never below 2: size 3 at scaleX 1.5 gives (int)(4.5+.5)=5, so
			// the half is 2 and the third is 1.
			int size10 = (int) Math.max(2, this.size * scaleX + .5);
			int msize2 = size10 >> 1;
			int third = size10 / 3;

			for (int vertex = 0; vertex < pointCount; vertex++)
			{
				// Adding .6 before truncating rounds up from .4, so 10.4 becomes 11.
				int repairX = (int) (xs[vertex] * scaleX + .6); // round off
				int repairY = (int) (ys[vertex] * scaleY + .6);
				switch (this.style)
				{
				case 1: // filled circle

					g.fillOval(repairX - msize2, repairY - msize2, size10, size10);
					break;

				case 2: // plus

					g.drawLine(repairX - msize2, repairY, repairX + msize2, repairY);
					g.drawLine(repairX, repairY - msize2, repairX, repairY + msize2);
					break;

				case 4: // open circle

					g.drawOval(repairX - msize2, repairY - msize2, size10, size10);
					break;

				case 5: // cross

					g.drawLine(repairX - msize2, repairY - msize2, repairX + msize2,
							repairY + msize2);
					g.drawLine(repairX + msize2, repairY - msize2, repairX - msize2,
							repairY + msize2);
					break;

				// Any style other than 1, 2, 4 and 5 lands here.
				default: // star

					g.drawLine(repairX - third, repairY - msize2, repairX + third,
							repairY + msize2);
					g.drawLine(repairX + third, repairY - msize2, repairX - third,
							repairY + msize2);
					g.drawLine(repairX - msize2, repairY, repairX + msize2, repairY);
				}
			}
		}
	}
}
