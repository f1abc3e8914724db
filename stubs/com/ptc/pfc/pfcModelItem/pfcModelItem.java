// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModelItem.pfcModelItem): the factories of parameter values.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

public class pfcModelItem {
	public static ParamValue CreateIntParamValue(int value) throws jxthrowable {
		ParamValue result = new ParamValue(ParamValueType.PARAM_INTEGER);
		result.SetIntValue(value);
		return result;
	}

	public static ParamValue CreateBoolParamValue(boolean value) throws jxthrowable {
		ParamValue result = new ParamValue(ParamValueType.PARAM_BOOLEAN);
		result.SetBoolValue(value);
		return result;
	}

	public static ParamValue CreateDoubleParamValue(double value) throws jxthrowable {
		ParamValue result = new ParamValue(ParamValueType.PARAM_DOUBLE);
		result.SetDoubleValue(value);
		return result;
	}

	public static ParamValue CreateStringParamValue(String value) throws jxthrowable {
		ParamValue result = new ParamValue(ParamValueType.PARAM_STRING);
		result.SetStringValue(value);
		return result;
	}
}
