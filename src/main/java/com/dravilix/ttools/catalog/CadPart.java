/*
 * CadElement preset with flags 4, reporting document key cadPrt.
 */
package com.dravilix.ttools.catalog;

public class CadPart extends CadElement{
	
	public CadPart(){
		super();
		flags=4; 
	}
	
	public String getKey(){
        return "cadPrt";
    }
}
