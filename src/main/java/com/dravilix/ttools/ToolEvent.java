/*
 * Event object sent from a source to listeners, carrying an integer code and a text message. Each
 * constructor sets only what it is given, so the code defaults to -1 and the message to an empty
 * string. The CODE_ constants name the numeric codes in groups 0–21, 100–112, 200–218, 301–335,
 * 401–410, 501–510 and 601–602. No meanings are assigned here. No constant equals -1, so that
 * default can be told apart from any named code.
 */
package com.dravilix.ttools;

import java.util.EventObject;

public class ToolEvent extends EventObject {

	/**
	 * A fixed serialVersionUID keeps serialized events readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -2062218677690873415L;
	private String message = "";
	/**
	 * -1 marks an event that was created without a code.
	 */
	private int code = -1;

	public static final int CODE_0= 0;
	public static final int CODE_1= 1;
	public static final int CODE_2= 2;
	public static final int CODE_3= 3;
	public static final int CODE_4= 4;
	public static final int CODE_5= 5;
	public static final int CODE_6= 6;
	public static final int CODE_7= 7;
	public static final int CODE_8= 8;
	public static final int CODE_9= 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	public static final int CODE_16 = 16;
	public static final int CODE_17 = 17;
	public static final int CODE_18 = 18;
	/**
	 * There is no constant for 19; the sequence jumps from 18 to 20.
	 */
	public static final int CODE_20 = 20;
	public static final int CODE_21 = 21;
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	public static final int CODE_104 = 104;
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_107 = 107;
	public static final int CODE_108 = 108;
	public static final int CODE_109 = 109;
	public static final int CODE_110 = 110;
	public static final int CODE_111 = 111;
	public static final int CODE_112 = 112;

	public static final int CODE_200 = 200;
	public static final int CODE_201 = 201;
	public static final int CODE_202 = 202;
	public static final int CODE_203 = 203;
	public static final int CODE_204 = 204;
	public static final int CODE_205 = 205;
	public static final int CODE_206 = 206;
	public static final int CODE_207 = 207;
	public static final int CODE_208 = 208;
	public static final int CODE_209 = 209;
	public static final int CODE_210 = 210;
	public static final int CODE_211 = 211;
	public static final int CODE_212 = 212;
	public static final int CODE_213 = 213;
	public static final int CODE_214 = 214;
	/**
	 * CODE_213B and CODE_214B hold the same values as CODE_213 and CODE_214, so a receiver
	 * comparing codes cannot tell them apart.
	 */
	public static final int CODE_213B = 213;
	public static final int CODE_214B = 214;
	public static final int CODE_215 = 215;
	public static final int CODE_216 = 216;
	public static final int CODE_217 = 217;
	public static final int CODE_218 = 218;

	public static final int CODE_301 = 301;
	public static final int CODE_302 = 302;
	public static final int CODE_303 = 303;
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_306 = 306;
	public static final int CODE_307 = 307;
	public static final int CODE_308 = 308;
	public static final int CODE_309 = 309;
	public static final int CODE_310 = 310;
	public static final int CODE_311 = 311;
	public static final int CODE_312 = 312;
	public static final int CODE_313 = 313;
	public static final int CODE_314 = 314;
	public static final int CODE_315 = 315;
	public static final int CODE_316 = 316;
	public static final int CODE_317 = 317;
	public static final int CODE_318 = 318;
	public static final int CODE_319 = 319;
	public static final int CODE_320 = 320;
	public static final int CODE_321 = 321;
	public static final int CODE_322 = 322;
	public static final int CODE_323 = 323;
	public static final int CODE_324 = 324;
	public static final int CODE_325 = 325;
	public static final int CODE_326 = 326;
	public static final int CODE_327 = 327;
	public static final int CODE_328 = 328;
	public static final int CODE_329 = 329;

	/**
	 * No constant has the value 330, and this range has none for 300 either.
	 */
	public static final int CODE_331 = 331;
	public static final int CODE_332 = 332;
	public static final int CODE_333 = 333;
	public static final int CODE_334 = 334;
	public static final int CODE_335 = 335;

	public static final int CODE_401 = 401;
	public static final int CODE_402 = 402;
	public static final int CODE_403 = 403;
	public static final int CODE_404 = 404;
	public static final int CODE_405 = 405;
	public static final int CODE_406 = 406;
	public static final int CODE_407 = 407;
	public static final int CODE_408 = 408;
	public static final int CODE_409 = 409;
	public static final int CODE_410 = 410;

	public static final int CODE_501 = 501;
	public static final int CODE_502 = 502;
	public static final int CODE_503 = 503;
	public static final int CODE_504 = 504;
	public static final int CODE_505 = 505;
	public static final int CODE_506 = 506;
	public static final int CODE_507 = 507;
	public static final int CODE_508 = 508;
	public static final int CODE_509 = 509;
	public static final int CODE_510 = 510;

	public static final int CODE_601 = 601;
	public static final int CODE_602 = 602;

	/**
	 * Carries only the source: getCode returns -1 and getMessage returns an empty string.
	 */
	public ToolEvent(Object source) {
		super(source);
	}

	public ToolEvent(Object source, int code) {
		super(source);
		this.code = code;
	}
	
	/**
	 * The code stays -1, and a null msg is stored as given and returned by getMessage.
	 */
	public ToolEvent(Object source, String msg) {
		super(source);
		this.message = msg;
	}

	public ToolEvent(Object source, int code, String msg) {
		super(source);
		this.code = code;
		this.message = msg;
	}
	
	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
