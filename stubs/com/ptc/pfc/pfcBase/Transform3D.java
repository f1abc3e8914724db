// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcBase.Transform3D): a view transform.
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

/** A uniform scale followed by a shift. */
public class Transform3D {
	private double scale;
	private final double[] shift = new double[3];

	public Transform3D(double scale, double dx, double dy, double dz) {
		this.scale = scale;
		shift[0] = dx;
		shift[1] = dy;
		shift[2] = dz;
	}

	public void Invert() throws jxthrowable {
		if (scale == 0) {
			throw new jxthrowable("singular transform");
		}
		for (int i = 0; i < 3; i++) {
			shift[i] = -shift[i] / scale;
		}
		scale = 1 / scale;
	}

	public Point3D TransformPoint(Point3D p) throws jxthrowable {
		return new Point3D(p.get(0) * scale + shift[0], p.get(1) * scale + shift[1], p.get(2) * scale + shift[2]);
	}
}
