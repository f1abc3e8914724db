// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.ParamValue): a parameter value.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

/** A typed value; each setter also makes its type the value's type. */
public class ParamValue {
	private ParamValueType discr;
	private String stringValue = "";
	private int intValue;
	private boolean boolValue;
	private double doubleValue;

	ParamValue(ParamValueType discr) {
		this.discr = discr;
	}

	public ParamValue copy() {
		ParamValue result = new ParamValue(discr);
		result.stringValue = stringValue;
		result.intValue = intValue;
		result.boolValue = boolValue;
		result.doubleValue = doubleValue;
		return result;
	}

	public ParamValueType Getdiscr() throws jxthrowable {
		return discr;
	}

	public String GetStringValue() throws jxthrowable {
		expect(ParamValueType.PARAM_STRING);
		return stringValue;
	}

	public int GetIntValue() throws jxthrowable {
		expect(ParamValueType.PARAM_INTEGER);
		return intValue;
	}

	public boolean GetBoolValue() throws jxthrowable {
		expect(ParamValueType.PARAM_BOOLEAN);
		return boolValue;
	}

	public double GetDoubleValue() throws jxthrowable {
		expect(ParamValueType.PARAM_DOUBLE);
		return doubleValue;
	}

	public int GetNoteId() throws jxthrowable {
		expect(ParamValueType.PARAM_NOTE);
		return intValue;
	}

	public void SetStringValue(String value) throws jxthrowable {
		discr = ParamValueType.PARAM_STRING;
		stringValue = value;
	}

	public void SetIntValue(int value) throws jxthrowable {
		discr = ParamValueType.PARAM_INTEGER;
		intValue = value;
	}

	public void SetBoolValue(boolean value) throws jxthrowable {
		discr = ParamValueType.PARAM_BOOLEAN;
		boolValue = value;
	}

	public void SetDoubleValue(double value) throws jxthrowable {
		discr = ParamValueType.PARAM_DOUBLE;
		doubleValue = value;
	}

	/** A note value: the id of the note it shows. */
	public static ParamValue note(int noteId) {
		ParamValue result = new ParamValue(ParamValueType.PARAM_NOTE);
		result.intValue = noteId;
		return result;
	}

	private void expect(ParamValueType type) throws jxthrowable {
		if (discr != type) {
			throw new jxthrowable("value is " + discr + ", not " + type);
		}
	}
}
