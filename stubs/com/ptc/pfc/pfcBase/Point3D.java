// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcBase.Point3D): a point.
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

public class Point3D {
	private final double[] xyz = new double[3];

	public Point3D(double x, double y, double z) {
		xyz[0] = x;
		xyz[1] = y;
		xyz[2] = z;
	}

	public double get(int index) throws jxthrowable {
		if (index < 0 || index > 2) {
			throw new jxthrowable("index " + index + " out of range");
		}
		return xyz[index];
	}
}
