/*
 * Hands out random uppercase base-36 ids, retrying until one not yet reserved turns up. It also
 * holds static state shared across the catalog, including the collected key set that BomTree uses.
 */
package com.dravilix.ttools.catalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class IdGenerator {
	public static int counter=0;				// initially at zero
	private static Set usedIds = new HashSet();	// ids already handed out
	public static int idLength = 12;			// length of each id
	private static Random random=new Random((long)(Math.random()*Long.MAX_VALUE));
	
	public static final String ID_FIELD="id";
	public static final HashMap cache=new HashMap();
	public static String separator="|";
	public static Thread worker=null;
	
	public static final HashSet collected=new HashSet();
	public static final byte[] CONFIG_BYTES={
		 105, 102, 99, 111, 110, 102, 105, 103 };
	
	public IdGenerator() {
	}

	public static void reserve(String key){
		usedIds.add(key);
	}
	
	/**
	 * Each returned id is reserved, so it is never handed out again by this class.
	 */
	public static String nextId(){
		String returnVal=randomId();
		while (usedIds.contains(returnVal)) {
			returnVal = randomId();
		}
		reserve(returnVal);
		return returnVal;
	}
	
	/**
	 * The base-36 digits of the long's magnitude are left-padded with twelve zeros and cut to the
	 * last idLength characters, so digits 'abc' give '000000000ABC'.
	 */
	private static String randomId( ){
      	  long negLong = random.nextLong();
    
      	  String returnVal= Long.toString( Math.abs( negLong ), 36 );
      	  returnVal = "000000000000" + returnVal;
      	  return returnVal.substring( returnVal.length() - idLength ).toUpperCase();
	}
	
}
