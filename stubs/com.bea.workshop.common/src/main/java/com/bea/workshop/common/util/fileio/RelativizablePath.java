package com.bea.workshop.common.util.fileio;

import java.io.File;

/**
 * Stand-in for the maker's relativizable path: an absolute path and, once relativized against a
 * context, its relative form. It is written as the relative form where there is one.
 */
public final class RelativizablePath {

	private final File absolutePath;
	private String relativePath;

	public RelativizablePath(File path) {
		this.absolutePath = path.getAbsoluteFile();
	}

	/** Replaces the relative form by the one the context gives, null when none. */
	public void relativize(RelativizationContext context) {
		relativePath = context.relativize(absolutePath);
	}

	public File getAbsolutePath() {
		return absolutePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	@Override
	public String toString() {
		return relativePath != null ? relativePath : absolutePath.getPath();
	}
}
