package com.bea.workshop.cmdline.ant.core.libexport.internal;

import com.bea.workshop.common.util.PluginUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads the "library" elements of the exportedLibraries extension point once and caches them for
 * the life of the class.
 */
public final class WorkshopLibrariesExtensionPoint {
	
	private static final String EXTENSION_POINT_ID = "exportedLibraries";  //$NON-NLS-1$
	private static final String EL_LIBRARY = "library";  //$NON-NLS-1$
	private static final String ATTR_PLUGIN = "plugin";  //$NON-NLS-1$
	private static final String ATTR_PATH = "path";  //$NON-NLS-1$
	private static final String ATTR_EXPORTED_FILE_NAME = "exportedFileName";  //$NON-NLS-1$
	
	private static Set<WorkshopLibraryDescriptor> libraries = null;

	/**
	 * Returns the cached set itself, not a copy.
	 */
	public static Set<WorkshopLibraryDescriptor> getLibraries() {
		init();
		return libraries;
	}
	
	private static synchronized void init() {
		// Only the first call reads the registry. Later calls reuse the set, even when it is
		// empty.
		if (libraries == null) {
			readExtensions();
		}
	}
	
	private static synchronized void readExtensions() {
		
		libraries = new HashSet<WorkshopLibraryDescriptor>();
		IExtension[] exts = PluginUtil.findExtensions("com.bea.workshop.cmdline.ant.core", EXTENSION_POINT_ID); //$NON-NLS-1$
		for (IExtension ext : exts) {
			IConfigurationElement[] cels = ext.getConfigurationElements();
			for (IConfigurationElement el : cels) {
				try {
					String elName = el.getName();
					// Elements with other names are ignored. An element lacking the required path
					// attribute is skipped without affecting the rest.
					if (elName.equals(EL_LIBRARY)) {
						
						// Determine the symbolic name of the plugin from which this library came.
						// If the extension provides ATTR_PLUGIN, then that's the owning plugin.
						// If the extension does not provide ATTR_PLUGIN, then the contributing
						// plugin is the owning plugin.
						String pluginId = el.getAttribute(ATTR_PLUGIN);
						if (pluginId == null) pluginId = ext.getContributor().getName();
						
						// Determine the path to the JAR file, relative to the owning plugin.  If
						// the exportedFileName attribute is given, that's the name under which
						// we will export this library.  If the exportedFileName attribute is not
						// provided, use the last segment of the path.
						String path = PluginUtil.findRequiredAttribute(el, ATTR_PATH);
						// e.g. path "lib/foo.jar" with no exportedFileName is exported as
						// "foo.jar".
						String exportedFileName = el.getAttribute(ATTR_EXPORTED_FILE_NAME);
						if (exportedFileName == null) {
							IPath p = new Path(path);
							exportedFileName = p.lastSegment();
						}
						
						WorkshopLibraryDescriptor libdesc = new WorkshopLibraryDescriptor(pluginId, path, exportedFileName);
						libraries.add(libdesc);
					}
				} catch (PluginUtil.InvalidExtensionException ex) {
					// Invalid extension elements are skipped.
				}
			}
		}
	}
	
}
