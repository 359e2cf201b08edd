/*
 * Holds three settings for an export step: whether the step is enabled, the destination directory
 * and a group ID. Each setter fires a property event only when the value actually changes, and the
 * generic getProperty and setProperty route to the typed accessors by property key. The
 * constructor restores the last destination from the workspace preferences that
 * recordDestinationDirectoryInPrefs writes. validate checks the current values before they are
 * used.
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

public final class ExportWorkshopMavenPluginOperationConfig extends AbstractModel {
	
	/**
	 * Property keys are the fully qualified class name plus a suffix, for example
	 * com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopMavenPluginOperationConfig.ENABLED.
	 */
	private static final String CLASS_NAME = ExportWorkshopMavenPluginOperationConfig.class.getName();
	public static final String PROP_ENABLED = CLASS_NAME + ".ENABLED";
	public static final String PROP_DESTINATION_DIRECTORY = CLASS_NAME + ".DESTINATION_DIRECTORY";
	public static final String PROP_GROUP_ID = CLASS_NAME + ".GROUP_ID";
	
	private static final String DEFAULT_DESTINATION_DIR = "workshop-maven-plugin";
	private static final String PREFS_KEY_LAST_DESTINATION_DIRECTORY = "lastExportWorkshopMavenPluginDestinationDirectory";
	
	private boolean enabled = true;
	private File destinationDirectory;
	private String groupID;
	
	/**
	 * The destination comes from the remembered preference if one was stored, otherwise it is the
	 * workspace root plus the default folder; for a workspace at /home/ws that gives
	 * /home/ws/workshop-maven-plugin. The group ID starts as the defaultGroupID text from the
	 * message bundle.
	 */
	public ExportWorkshopMavenPluginOperationConfig() {
		IEclipsePreferences prefs = AntCorePlugin.getWorkspacePreferences();
		String destdir = prefs.get(PREFS_KEY_LAST_DESTINATION_DIRECTORY, null);
		if (destdir != null) {
			destinationDirectory = new File(destdir);
		} else {
			File wsdir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			destinationDirectory = new File(wsdir, DEFAULT_DESTINATION_DIR);
		}
		groupID = Resources.defaultGroupID;
	}
	
	public synchronized boolean isEnabled() {
		return enabled;
	}
	
	public synchronized void setEnabled(boolean enabled) {
		// An unchanged value returns without an event, so listeners only see real transitions; the
		// old value is boxed so it can be passed as an Object.
		if (this.enabled != enabled) {
			Boolean oldValue = this.enabled;
			this.enabled = enabled;
			notifyListeners(PROP_ENABLED, oldValue, this.enabled);
		}
	}
	
	public synchronized File getDestinationDirectory() {
		return destinationDirectory;
	}

	public synchronized String getGroupID() {
		return groupID;
	}

	public synchronized void setDestinationDirectory(File destinationDirectory) {
		// Setting the same directory again is compared with ObjectUtil.equals and fires nothing.
		if (!ObjectUtil.equals(this.destinationDirectory, destinationDirectory)) {
			File oldValue = this.destinationDirectory;
			this.destinationDirectory = destinationDirectory;
			notifyListeners(PROP_DESTINATION_DIRECTORY, oldValue, this.destinationDirectory);
		}
	}

	public synchronized void setGroupID(String groupID) {
		if (!ObjectUtil.equals(this.groupID, groupID)) {
			String oldValue = this.groupID;
			this.groupID = groupID;
			notifyListeners(PROP_GROUP_ID, oldValue, this.groupID);
		}
	}

	@Override
	public Object getProperty(String property) {
		// This method holds no lock itself; each branch locks through the synchronized accessor it
		// calls. An unknown key throws IllegalArgumentException carrying the key.
		if (property.equals(PROP_ENABLED)) return isEnabled();
		else if (property.equals(PROP_DESTINATION_DIRECTORY)) return getDestinationDirectory();
		else if (property.equals(PROP_GROUP_ID)) return getGroupID();
		else throw new IllegalArgumentException(property);
	}
	
	@Override
	public void setProperty(String property, Object value) {
		// Values are cast to the property's type, so a wrong type fails with ClassCastException,
		// and a null for the enabled key fails when it is unboxed.
		if (property.equals(PROP_ENABLED)) setEnabled((Boolean) value);
		else if (property.equals(PROP_DESTINATION_DIRECTORY)) setDestinationDirectory((File) value);
		else if (property.equals(PROP_GROUP_ID)) setGroupID((String) value);
		else throw new IllegalArgumentException(property);
	}
	
	/**
	 * The checks run in order and the first failure is returned. For example, a relative
	 * destination such as "out" that passes FileUtil.validatePath returns
	 * errorDestDirMustBeAbsolute. When the step is disabled, only the group ID is checked. A
	 * directory that does not exist yet passes, because isFile is false for it.
	 */
	public synchronized IStatus validate() {

		// The group ID info is unconditionally validated.
		if (groupID == null || groupID.trim().length() == 0)
			return AntCorePlugin.createErrorStatus(Resources.errorNoGroupID);

		if (enabled) {
			if (destinationDirectory == null)
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirMustBeSet);
			
			String msg = FileUtil.validatePath(destinationDirectory.getPath());
			if (msg != null)
				return AntCorePlugin.createErrorStatus(msg);
			
			if (!destinationDirectory.isAbsolute())
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirMustBeAbsolute);
			
			if (destinationDirectory.isFile()) 
				return AntCorePlugin.createErrorStatus(Resources.errorDestDirIsFile);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Expects a non-null destination, which validate requires while the step is enabled. The
	 * absolute path is stored so the next constructor can restore it. A failed flush is logged
	 * rather than thrown.
	 */
	public synchronized void recordDestinationDirectoryInPrefs() {
		IEclipsePreferences prefs = AntCorePlugin.getWorkspacePreferences();
		prefs.put(PREFS_KEY_LAST_DESTINATION_DIRECTORY, this.destinationDirectory.getAbsolutePath());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			LoggingService.logException("com.bea.workshop.cmdline.ant.core", e);
		}
	}
	
	/**
	 * NLS loads the message bundle named after the outer class and fills each public static field
	 * from the key of the same name.
	 */
	private static final class Resources extends NLS {
		public static String errorDestDirMustBeSet;
		public static String errorDestDirMustBeAbsolute;
		public static String errorDestDirIsFile;
		public static String errorNoGroupID;
		public static String defaultGroupID;
		static {
			initializeMessages(ExportWorkshopMavenPluginOperationConfig.class.getName(), Resources.class);
		}	
	}
}
