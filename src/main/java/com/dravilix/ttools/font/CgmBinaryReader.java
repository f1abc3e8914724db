package com.dravilix.ttools.font;

import java.io.DataInputStream;
import java.io.IOException;

// reads a binary CGM (ISO 8632-3) into its document
class CgmBinaryReader extends CgmReader {
    // clear-text names of the elements by class and id
    final static String[][] NAMES = {
	" BEGMF ENDMF BEGPIC BEGPICBODY ENDPIC".split(" "),
	(" MFVERSION MFDESC VDCTYPE INTEGERPREC REALPREC INDEXPREC COLRPREC COLRINDEXPREC"
	 + " MAXCOLRINDEX COLRVALUEEXT MFELEMLIST BEGMFDEFAULTS FONTLIST CHARSETLIST CHARCODING"
	 + " NAMEPREC MAXVDCEXT SEGPRIEXT COLRMODEL").split(" "),
	" SCALEMODE COLRMODE LINEWIDTHMODE MARKERSIZEMODE EDGEWIDTHMODE VDCEXT BACKCOLR".split(" "),
	" VDCINTEGERPREC VDCREALPREC AUXCOLR TRANSPARENCY CLIPRECT CLIP".split(" "),
	(" LINE DISJTLINE MARKER TEXT RESTRTEXT APNDTEXT POLYGON POLYGONSET CELLARRAY GDP RECT"
	 + " CIRCLE ARC3PT ARC3PTCLOSE ARCCTR ARCCTRCLOSE ELLIPSE").split(" "),
	(" LINEINDEX LINETYPE LINEWIDTH LINECOLR MARKERINDEX MARKERTYPE MARKERSIZE MARKERCOLR"
	 + " TEXTINDEX TEXTFONTINDEX TEXTPREC CHAREXPAN CHARSPACE TEXTCOLR CHARHEIGHT CHARORI"
	 + " TEXTPATH TEXTALIGN CHARSETINDEX ALTCHARSETINDEX FILLINDEX INTSTYLE FILLCOLR"
	 + " HATCHINDEX PATINDEX EDGEINDEX EDGETYPE EDGEWIDTH EDGECOLR EDGEVIS FILLREFPT"
	 + " PATTABLE PATSIZE COLRTABLE").split(" ")};

    // precisions in bits, as the metafile descriptor sets them
    int intPrec = 16, indexPrec = 16, colorPrec = 8, colorIndexPrec = 8;
    int vdcType = 0, vdcIntPrec = 16;		// VDC type 0 integer, 1 real
    boolean realFloat = false, vdcFloat = false;	// floating or fixed point reals
    int realBits = 32, vdcBits = 32;

    int remaining = 0;		// bytes left in the partition
    int partLength = 0;		// length of the partition
    boolean more = false;	// another partition follows

    CgmBinaryReader(DataInputStream in, CgmDocument doc) {
	this.doc = doc;
	state = doc;
	input = in;
	thread = new Thread(this);
	thread.start();
    }

    final boolean hasMore() throws IOException {
	while (remaining == 0 && more) {	// header of the next partition
	    int length = input.readUnsignedShort();
	    more = (length & 0x8000) != 0;
	    remaining = partLength = length & 0x7fff;
	}
	return remaining > 0;
    }

    // an unsigned number of the given bits
    final long bits(int n) throws IOException {
	long value = 0;
	for (; n > 0; n -= 8) {
	    if (!hasMore()) throw new IOException("CGM element too short");
	    remaining--;
	    value = (value << 8) | input.readUnsignedByte();
	}
	return value;
    }

    final long signed(int n) throws IOException {
	return (bits(n) << (64 - n)) >> (64 - n);
    }

    final double real(boolean floating, int n) throws IOException {
	if (floating)
	    return (n == 64) ? Double.longBitsToDouble(bits(64))
		: Float.intBitsToFloat((int) bits(32));
	// fixed point: a signed whole part and an unsigned fraction
	double whole = signed(n / 2);
	return whole + bits(n / 2) / (double) (1L << (n / 2));
    }

    // colour components and indices have their own precisions
    protected final double readReal() throws IOException {
	return inColor ? bits(colorPrec) : real(realFloat, realBits);
    }

    protected final int readIndex() throws IOException {
	return (int) (inColor ? bits(colorIndexPrec) : signed(indexPrec));
    }

    final int readInt() throws IOException {
	return (int) signed(intPrec);
    }

    final int readEnum() throws IOException {
	return (int) signed(16);
    }

    final double readVdc() throws IOException {
	return (vdcType == 0) ? signed(vdcIntPrec) : real(vdcFloat, vdcBits);
    }

    final String readString() throws IOException {
	int n = (int) bits(8);
	if (n == 255) n = (int) bits(16) & 0x7fff;	// long string
	byte[] chars = new byte[n];
	for (int i = 0; i < n; i++) chars[i] = (byte) bits(8);
	return new String(chars, "ISO-8859-1");
    }

    // the precision elements; false for any other element
    final boolean precision(String name) throws IOException {
	switch (name) {
	    case "VDCTYPE": vdcType = readEnum(); break;
	    case "INTEGERPREC": intPrec = readInt(); break;
	    case "REALPREC":
		realFloat = readEnum() == 0;
		realBits = readInt() + readInt();
		break;
	    case "INDEXPREC": indexPrec = readInt(); break;
	    case "COLRPREC": colorPrec = readInt(); break;
	    case "COLRINDEXPREC": colorIndexPrec = readInt(); break;
	    case "VDCINTEGERPREC": vdcIntPrec = readInt(); break;
	    case "VDCREALPREC":
		vdcFloat = readEnum() == 0;
		vdcBits = readInt() + readInt();
		break;
	    default: return false;
	}
	return true;
    }

    final void readCommands() throws IOException {
	int count = 0;
	try {
	    for (boolean going = true; going; count++) {
		// header: class, id and parameter length; length 31 means partitions follow
		int head = input.readUnsignedShort();
		int cls = head >>> 12, id = (head >> 5) & 0x7f;
		remaining = partLength = head & 0x1f;
		more = remaining == 31;
		if (more) remaining = 0;
		String name = (cls < NAMES.length && id < NAMES[cls].length) ? NAMES[cls][id] : "";
		inColor = false;
		going = precision(name) || element(name);
		while (hasMore()) {		// parameters not used
		    input.readFully(new byte[remaining]);
		    remaining = 0;
		}
		if ((partLength & 1) != 0) input.readUnsignedByte();	// pad to a word
	    }
	} catch (Exception e) {
	    throw new IOException(e + " at element " + count);
	}
    }
}
