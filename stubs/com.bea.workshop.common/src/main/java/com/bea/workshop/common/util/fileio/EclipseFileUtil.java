package com.bea.workshop.common.util.fileio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Stand-in for the maker's file helpers for workspace files, files on disk and files inside
 * bundles. Text is written as UTF-8.
 */
public final class EclipseFileUtil {

	private static final String PLUGIN_ID = "com.bea.workshop.common"; //$NON-NLS-1$

	private EclipseFileUtil() {
	}

	/** Creates or replaces a workspace file, so the workspace knows of it at once. */
	public static void writeFile(IFile file, String contents) throws CoreException {
		InputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/** Creates or replaces a file on disk, with its missing parent folders. */
	public static void writeFile(File file, String contents) throws CoreException {
		try {
			mkdirs(file);
			Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw error("Could not write " + file, e); //$NON-NLS-1$
		}
	}

	/** Copies a file that a bundle holds to a file on disk. */
	public static void copyFromPlugin(String pluginId, IPath pathInPlugin, File destination) throws CoreException {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			throw error("No bundle " + pluginId, null); //$NON-NLS-1$
		}
		try (InputStream in = FileLocator.openStream(bundle, pathInPlugin, false)) {
			mkdirs(destination);
			Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw error("Could not copy " + pathInPlugin + " of " + pluginId + " to " + destination, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static void mkdirs(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) Files.createDirectories(parent.toPath());
	}

	private static CoreException error(String message, Exception e) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
