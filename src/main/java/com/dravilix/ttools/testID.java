/*
 * Sets TextToolsApp2.idLength from the arguments and runs checkIdUniqueness. With no arguments, or
 * more than two, it uses length 8 and count 2000000.
 */
package com.dravilix.ttools;

public class testID {

    /**
     * Runs the ID uniqueness check. Arguments: [count] idLength.
     */
    public static void main(String[] args) { 
	int count = 2000000;
	if (args.length == 1) {
	    TextToolsApp2.idLength = Integer.parseInt(args[0]);
	} else if (args.length == 2) {
	    count = Integer.parseInt(args[0]);
	    TextToolsApp2.idLength = Integer.parseInt(args[1]);
	} else {
	    TextToolsApp2.idLength = 8;
	}
	TextToolsApp2.checkIdUniqueness(count);
    }
}
