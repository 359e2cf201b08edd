/*
 * Holds the two settings of the library export, an enabled flag and a destination directory, as an
 * observable model. Each setter notifies listeners with old and new values only when the value
 * changes, and getProperty/setProperty give access to the same fields by name. The directory
 * starts as the last one saved in workspace preferences, or else <workspace>/workshop-lib.
 * validate checks it before the operation copies files, and recordDestinationDirectoryInPrefs
 * saves it afterwards.
 */
package com.bea.workshop.cmdline.ant.core.libexport;

import com.bea.workshop.cmdline.ant.core.internal.AntCorePlugin;
import com.bea.workshop.common.util.AbstractModel;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

public final class ExportWorkshopLibrariesOperationConfig extends
		AbstractModel {

	private static final String CLASS_NAME = ExportWorkshopLibrariesOperationConfig.class
			.getName();

	public static final String PROP_ENABLED = CLASS_NAME + ".ENABLED";

	public static final String PROP_DESTINATION_DIRECTORY = CLASS_NAME
			+ ".DESTINATION_DIRECTORY";

	private static final String DEFAULT_DESTINATION_DIR = "workshop-lib";

	/**
	 * Key in this plugin's workspace preference node, written by recordDestinationDirectoryInPrefs
	 * and read by the constructor.
	 */
	private static final String PREFS_KEY_LAST_DESTINATION_DIRECTORY = "lastExportWorkshopLibrariesDestinationDirectory";

	private boolean enabled = true;

	private File destinationDirectory;

	public ExportWorkshopLibrariesOperationConfig() {
		// Read the workshop libs export destination directory location from
		// prefs, unless it isn't present, in which case use the default
		// <workspace>/workshop-lib
		IEclipsePreferences prefs = AntCorePlugin.getWorkspacePreferences();
		String destdir = prefs.get(
				PREFS_KEY_LAST_DESTINATION_DIRECTORY, null);
		if (destdir != null) {
			destinationDirectory = new File(destdir);
		} else {
			File wsdir = ResourcesPlugin.getWorkspace().getRoot().getLocation()
					.toFile();
			destinationDirectory = new File(wsdir, DEFAULT_DESTINATION_DIR);
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			// Boxed before the assignment so listeners receive the value as it was.
			Boolean oldValue = this.enabled;
			this.enabled = enabled;
			notifyListeners(PROP_ENABLED, oldValue, this.enabled);
		}
	}

	public synchronized File getDestinationDirectory() {
		return destinationDirectory;
	}

	public synchronized void setDestinationDirectory(
			File destinationDirectory) {
		if (!ObjectUtil
				.equals(this.destinationDirectory, destinationDirectory)) {
			File oldValue = this.destinationDirectory;
			this.destinationDirectory = destinationDirectory;
			notifyListeners(PROP_DESTINATION_DIRECTORY, oldValue,
					this.destinationDirectory);
		}
	}

	public Object getProperty(String property) {
		if (property.equals(PROP_ENABLED)) {
			return isEnabled();
		} else if (property.equals(PROP_DESTINATION_DIRECTORY)) {
			return getDestinationDirectory();
		}
		// Any name other than the two PROP_ constants is rejected.
		throw new IllegalArgumentException(property);
	}

	public void setProperty(String property, Object value) {
		if (property.equals(PROP_ENABLED)) {
			setEnabled((Boolean) value);
		} else if (property.equals(PROP_DESTINATION_DIRECTORY)) {
			setDestinationDirectory((File) value);
		} else {
			throw new IllegalArgumentException(property);
		}
	}

	/**
	 * The checks run in order and the first failure is returned: unset, syntactically invalid
	 * path, relative path, then an existing regular file. A directory that does not exist yet
	 * passes. When the export is disabled, OK is returned whatever the directory holds.
	 */
	public synchronized IStatus validate() {
		if (enabled) {
			if (destinationDirectory == null) {
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirMustBeSet);
			}

			String msg = FileUtil.validatePath(destinationDirectory.getPath());
			if (msg != null) {
				return AntCorePlugin.createErrorStatus(msg);
			}

			if (!destinationDirectory.isAbsolute()) {
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirMustBeAbsolute);
			}

			if (destinationDirectory.isFile()) {
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirIsFile);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Package-private, and called by the export operation after all copies. It stores the absolute
	 * form, so a relative directory is saved resolved against the current working directory. A
	 * failed flush is only logged, so the export still finishes.
	 */
	synchronized void recordDestinationDirectoryInPrefs() {
		IEclipsePreferences prefs = AntCorePlugin.getWorkspacePreferences();
		prefs.put(PREFS_KEY_LAST_DESTINATION_DIRECTORY, destinationDirectory
				.getAbsolutePath());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			LoggingService.logException(AntCorePlugin.PLUGIN_ID, e);
		}
	}

	/**
	 * The error texts are loaded from the message bundle named after the config class.
	 */
	private static final class Resources extends NLS {

		public static String errorDestDirMustBeSet;

		public static String errorDestDirMustBeAbsolute;

		public static String errorDestDirIsFile;

		static {
			initializeMessages(
					ExportWorkshopLibrariesOperationConfig.class.getName(),
					Resources.class);
		}
	}

}
