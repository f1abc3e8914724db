package com.dravilix.ttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * testID: rounds of COUNT ids of length LEN until one repeats inside a round.
 */
public class IdCheckTest {

	@Test
	public void aRepeatedIdEndsTheRun() throws Exception {
		// "1000 8" gives rounds of 1000 ids of 8 characters, which practically never repeat. With one
		// character (36 values) the first round of 1000 must hold a repeat.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "com.dravilix.ttools.testID", "1000", "1")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
		assertTrue(out, out.contains("Oops!"));
		assertTrue(out, out.contains("ID len = 1\nIDs = "));
		// at most 36 new ids come before the repeat
		assertTrue(out, Integer.parseInt(out.replaceAll("(?s).*IDs = (\\d+).*", "$1")) <= 36);
		assertTrue(out, out.contains("Iteration len = 1000\nIterations = 0\n"));
	}
}
