package com.dravilix.ttools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

/** The tests' texttools_home: a copy of the sample home (src/main/home) in a temporary folder. */
public class TestHome {

	/**
	 * Copies the sample home, names it in the home property and forgets the folders that an earlier
	 * start took from another home, so that the next config load places them in this one.
	 */
	public static Path copy(String prefix) throws IOException {
		Path home = Files.createTempDirectory(prefix);
		Path src = Paths.get("src/main/home");
		try (Stream<Path> files = Files.walk(src)) {
			for (Iterator<Path> it = files.iterator(); it.hasNext();) {
				Path p = it.next();
				Path dst = home.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(dst);
				else
					Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty(TextToolsApp2.HOME_PROPERTY, home.toString());
		TextToolsApp2.templatesDir = null;
		TextToolsApp2.mockupDir = null;
		TextToolsApp2.pdfOutDir = null;
		return home;
	}
}
