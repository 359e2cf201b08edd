package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.nio.file.Path;

/**
 * Stand-in for the maker's relativization context: named folders that paths are written relative
 * to. A path under one of them is written as name/rest, under the deepest one that holds it; with
 * parent references allowed, a path under none of them is written as name/../rest from the first
 * folder on the same root.
 */
public final class RelativizationContext {

	private final NamedPath[] paths;
	private final boolean allowParentReferences;

	public RelativizationContext(NamedPath[] paths, boolean allowParentReferences) {
		this.paths = paths;
		this.allowParentReferences = allowParentReferences;
	}

	/** The relative form of the file, or null when no named folder serves. */
	String relativize(File file) {
		Path target = normalize(file);
		NamedPath best = null;
		for (NamedPath named : paths) {
			Path base = normalize(named.path);
			if (target.startsWith(base) && (best == null || base.getNameCount() > normalize(best.path).getNameCount())) {
				best = named;
			}
		}
		if (best == null && allowParentReferences) {
			for (NamedPath named : paths) {
				if (normalize(named.path).getRoot().equals(target.getRoot())) {
					best = named;
					break;
				}
			}
		}
		if (best == null) {
			return null;
		}
		String rest = normalize(best.path).relativize(target).toString().replace(File.separatorChar, '/');
		return rest.length() == 0 ? best.name : best.name + '/' + rest;
	}

	private static Path normalize(File file) {
		return file.getAbsoluteFile().toPath().normalize();
	}

	/** A folder and the name it is written as, %workspace.dir% say. */
	public static final class NamedPath {

		private final String name;
		private final File path;

		public NamedPath(String name, File path) {
			this.name = name;
			this.path = path;
		}
	}
}
