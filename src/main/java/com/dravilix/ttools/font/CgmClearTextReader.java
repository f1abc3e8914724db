package com.dravilix.ttools.font;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

// reads a clear-text CGM (ISO 8632-4) into its document
class CgmClearTextReader extends CgmReader {
    // enumerated values by name, each group counting from 0
    final static String[] ENUMS = {"INDEXED DIRECT", "ABS SCALED FRACTIONAL MM",
	"INTEGER REAL", "HOLLOW SOLID PAT HATCH EMPTY", "OFF ON", "NOTFINAL FINAL"};

    NewlineFilterStream filter;
    String token = null;	// the current token, null at the end of the file
    boolean quoted = false;	// the token is a quoted string
    int next = ' ';		// the character after the token

    CgmClearTextReader(DataInputStream in, CgmDocument doc) {
	this.doc = doc;
	state = doc;
	input = in;
	filter = new NewlineFilterStream(in);
	thread = new Thread(this);
	thread.start();
    }

    // read the next word, number, quoted string or element terminator
    final void next() throws IOException {
	StringBuffer buf = new StringBuffer();
	quoted = false;
	while ((next >= 0 && next <= ' ') || ",()%".indexOf(next) >= 0) {
	    if (next == '%')		// comment
		do next = filter.read(); while (next != '%' && next >= 0);
	    next = filter.read();
	}
	if (next < 0) {
	    token = null;
	    return;
	}
	if (next == '\'' || next == '"') {
	    int quote = next;
	    quoted = true;
	    // a doubled quote stands for one quote character
	    while ((next = filter.read()) >= 0) {
		if (next == quote && (next = filter.read()) != quote) break;
		buf.append((char) next);
	    }
	} else if (next == ';' || next == '/') {
	    buf.append((char) next);
	    next = ' ';
	} else
	    do {
		buf.append((char) next);
		next = filter.read();
	    } while (next > ' ' && ",()%;/'\"".indexOf(next) < 0);
	token = buf.toString();
    }

    // the current token ends the element
    final boolean end() {
	return token == null || (!quoted && (token.equals(";") || token.equals("/")));
    }

    final boolean hasMore() {
	return !end();
    }

    protected final double readReal() throws IOException {
	double value = Double.parseDouble(token);
	next();
	return value;
    }

    protected final int readIndex() throws IOException {
	return (int) readReal();
    }

    final int readInt() throws IOException {
	return (int) readReal();
    }

    final double readVdc() throws IOException {
	return readReal();
    }

    final int readEnum() throws IOException {
	String name = token.toUpperCase();
	if (!Character.isLetter(name.charAt(0))) return readInt();
	next();
	for (int i = 0; i < ENUMS.length; i++) {
	    int value = Arrays.asList(ENUMS[i].split(" ")).indexOf(name);
	    if (value >= 0) return value;
	}
	return 0;
    }

    final String readString() throws IOException {
	String value = token;
	next();
	return value;
    }

    final void readCommands() throws IOException {
	try {
	    next();
	    while (token != null) {
		if (end()) {		// empty element
		    next();
		    continue;
		}
		// keywords ignore case, '_' and '$'
		String name = token.toUpperCase().replace("_", "").replace("$", "");
		next();
		boolean going = element(name);
		while (!end()) next();	// parameters not used
		if (!going) break;
		next();
	    }
	} catch (Exception e) {
	    throw new IOException(e + " at line " + filter.lineCount);
	}
    }
}
