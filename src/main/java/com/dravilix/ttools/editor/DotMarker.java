/*
 * Marks a point with a circle whose radius is divided by the scale d so it keeps one size on
 * screen; the filled dot is one unit wider than the outline.
 */
package com.dravilix.ttools.editor;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

public class DotMarker {
	private Arc2D.Double dot = null;
	public double x, y;
	public static float radius = 6f;

	public DotMarker(Point2D.Double c) {
		x = c.x;
		y = c.y;
		dot = new Arc2D.Double();
	}

	public void drawOutline(Graphics2D g, double d) {
		double r = radius / d;
		dot.setArcByCenter(x, y, r, 0, 360, Arc2D.CHORD);
		g.draw(dot);
	}

	public void fillDot(Graphics2D g, double d) {
		double r = (radius + 1) / d;
		dot.setArcByCenter(x, y, r, 0, 360, Arc2D.CHORD);
		g.fill(dot);
	}
	
	/**
	 * Tests against the arc as last set by drawOutline or fillDot; before either runs the arc is
	 * empty and this returns false.
	 */
	public boolean contains(double dx, double dy){
		return dot.contains(dx, dy);
	}
	
	public Point2D.Double getCenter(){
		Point2D.Double p = new Point2D.Double();
		p.x = x;
		p.y = y;
		return p;
	}
}
