/*
 * read() turns CR, LF and CR LF endings into one space each and counts them in lineCount, which
 * starts at 1.
 */
package com.dravilix.ttools.font;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

//==================================================================
class NewlineFilterStream extends FilterInputStream {
	int lineCount = 1;
	private boolean lastWasCR = false;
	protected NewlineFilterStream (InputStream in) {
		super(in);
	}
	public final int read() throws IOException {
		int c = in.read();
		if (c == '\r') { ++lineCount; lastWasCR = true; return ' '; }
		if (c == '\n')  {
			// An LF right after CR belongs to the same ending, so it is skipped by reading the
			// next byte.
			if (lastWasCR) {
				lastWasCR = false;
				return read();
			}
			else {
				++lineCount;
				return ' ';
			}
		}
		lastWasCR = false;
		return c;
	}
}
