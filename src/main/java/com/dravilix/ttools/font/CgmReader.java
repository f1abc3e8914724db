package com.dravilix.ttools.font;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;

// data reader thread for CGM document importer
abstract class CgmReader implements Runnable {
    CgmDocument doc = null;
    DataInput input = null;
    Color[] colorTab = new Color[257];
    Thread thread = null;
    final static boolean VERBOSE = false;

    CgmRenderState	state;

    final static int RGB_MODE = 0;
    final static int CMYK_MODE = 1;
    final static int INDEXED_MODE = 2;

    int colorType = CMYK_MODE;

    /**
     * Direct colour channels map as (value - offset) * factor, and the Color constructor accepts
     * only 0 to 255. For example, offset 0 and factor 1 pass 200 through as 200, or as 55 when
     * inverted.
     */
    int Rd = 0, Gd = 0, Bd = 0;
    double Rk = 1., Gk = 1., Bk = 1.;

    public CgmReader() {}

    // read a colour in the current colour mode
    final Color readCurrentColor() throws IOException {
	return readColor(colorType);
    }

    // read a colour, based on the type
    final Color readColor(int colorType) throws IOException {
	double nCol1 = 0., nCol2 = 0., nCol3 = 0.;
	Color tCol = null;
	try {	// out-of-range params should be undefined values
	    switch(colorType) {
		case RGB_MODE:
		    nCol1 = readReal();
		    nCol2 = readReal();
		    nCol3 = readReal();
		    break;
		case CMYK_MODE:
		    nCol1 = readReal();
		    nCol2 = readReal();
		    nCol3 = readReal();
		    // The fourth value is read only to keep the stream in step and is then dropped.
		    readReal();
		    break;
		case INDEXED_MODE:
		    int idx = readIndex();
		    try {
			tCol = colorTab[idx];
		    } catch(ArrayIndexOutOfBoundsException e) {
		    // index outside the colour table
			tCol = Color.red;
		    }
		    // A null table entry falls through with all values 0. With zero offsets this gives
		    // black, or white when inverted.
		    if (tCol != null)
			return tCol;	  // stored table colour
		    break;
		default:		 // unknown mode - report and stop
		    System.out.println("Unknown Color Mode: "+colorType);
		    // Terminates the whole JVM, not just this reader.
		    System.exit(1);
		    break;
	    }
	} catch(Exception e) {
	    return null;	// out-of-range colour value means undefined
	}
	// got a direct mode value
	if (state.options.inverted) return new Color(
	   255-(int)((nCol1 - Rd) * Rk),
	   255-(int)((nCol2 - Gd) * Gk),
	   255-(int)((nCol3 - Bd) * Bk));
	return new Color(
	   (int)((nCol1 - Rd) * Rk),
	   (int)((nCol2 - Gd) * Gk),
	   (int)((nCol3 - Bd) * Bk));
    }

    protected abstract double readReal() throws Exception;
    abstract void readCommands() throws IOException;
    protected abstract int readIndex() throws Exception;

    public final void run() {
	try {
	    readCommands();
	} catch (IOException e) {
	    System.out.println("Error reading CGM:"+e);
	}
    }

    /**
     * Returns 0 when both arguments are zero. Apart from PI for a negative a on the axis, results
     * stay within -PI/2..PI/2.
     */
    static final double angleOf(double a, double b) {
	if (b==0.)
	    return (a < 0.) ? Math.PI : 0.;
	if (a==0.)
	    return (b < 0.) ? -Math.PI/2. : Math.PI/2.;
	return Math.atan(b/a);
    }

   public final void waitForCompletion() {
       // Polls with one-second joins and ignores interrupts, so it returns only once the thread
       // ends. thread must be set before calling.
       while (thread.isAlive())
	    try {
		if (thread.isAlive()) thread.join(1000);
	    } catch (InterruptedException e) {} // ignore interrupt
    }
}
