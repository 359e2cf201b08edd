package com.bea.workshop.common.util.fileio;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Stand-in for the maker's file helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Checks that the text is a path this file system accepts. Returns the reason it is not, or
	 * null when it is.
	 */
	public static String validatePath(String path) {
		if (path.trim().length() == 0) {
			return "The path is empty."; //$NON-NLS-1$
		}
		try {
			Paths.get(path);
			return null;
		} catch (InvalidPathException e) {
			return e.getMessage();
		}
	}
}
