/*
 * CadNode subtype that differs only in its document key, txtModel.
 */
package com.dravilix.ttools.catalog;

public class TextModel extends CadNode {
    public String getKey(){
        return "txtModel";
    }
}
