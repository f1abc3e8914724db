// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.pfcDetail): the factories of detail objects.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.Point3D;
import com.ptc.pfc.pfcSelect.Selection;

/**
 * Factories for detail objects; FreeAttachment_Create ignores its position, so this stub's free
 * attachment keeps no point.
 */
public class pfcDetail {
	public static DetailVariantText DetailVariantText_Create(String prompt, String value) throws jxthrowable {
		return new DetailVariantText(prompt, value);
	}

	public static DetailSymbolInstInstructions DetailSymbolInstInstructions_Create(DetailSymbolDefItem symbolDef)
			throws jxthrowable {
		if (symbolDef == null) {
			throw new jxthrowable("no symbol definition");
		}
		return new DetailSymbolInstInstructions(symbolDef);
	}

	public static FreeAttachment FreeAttachment_Create(Point3D position) throws jxthrowable {
		return new FreeAttachment();
	}

	public static ParametricAttachment ParametricAttachment_Create(Selection geometry) throws jxthrowable {
		return new ParametricAttachment(geometry);
	}

	public static DetailLeaders DetailLeaders_Create() throws jxthrowable {
		return new DetailLeaders();
	}
}
