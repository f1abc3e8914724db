package com.dravilix.ttools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** The tests' texttools_home: a copy of the sample home (src/main/home) in a temporary folder. */
public class TestHome {

	/**
	 * Copies the sample home, names it in the home property and forgets the folders that an earlier
	 * start took from another home, so that the next config load places them in this one.
	 */
	public static Path copy(String prefix) throws IOException {
		Path home = Files.createTempDirectory(prefix);
		copyFolder(new File("src/main/home"), home.toFile());
		System.setProperty(TextToolsApp2.HOME_PROPERTY, home.toString());
		TextToolsApp2.templatesDir = null;
		TextToolsApp2.mockupDir = null;
		TextToolsApp2.pdfOutDir = null;
		return home;
	}

	private static void copyFolder(File src, File dst) throws IOException {
		dst.mkdirs();
		File[] files = src.listFiles();
		for (int i = 0; i < files.length; i++) {
			File to = new File(dst, files[i].getName());
			if (files[i].isDirectory())
				copyFolder(files[i], to);
			else
				Files.copy(files[i].toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
