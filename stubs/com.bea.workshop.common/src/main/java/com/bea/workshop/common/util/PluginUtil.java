package com.bea.workshop.common.util;

import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Stand-in for the maker's extension registry helpers.
 */
public final class PluginUtil {

	private PluginUtil() {
	}

	/** The extensions of an extension point; none when the point is not declared. */
	public static IExtension[] findExtensions(String pluginId, String extensionPointId) {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pluginId, extensionPointId);
		return point == null ? new IExtension[0] : point.getExtensions();
	}

	/** The attribute's value; a missing one is reported to the log and thrown. */
	public static String findRequiredAttribute(IConfigurationElement el, String attribute)
			throws InvalidExtensionException {
		String value = el.getAttribute(attribute);
		if (value == null) {
			reportMissingAttribute(el, attribute);
			throw new InvalidExtensionException(missingAttributeMessage(el, attribute));
		}
		return value;
	}

	public static void reportMissingAttribute(IConfigurationElement el, String attribute) {
		String pluginId = el.getContributor().getName();
		LoggingService.logException(pluginId, new InvalidExtensionException(missingAttributeMessage(el, attribute)));
	}

	/**
	 * Loads the class from the bundle and creates it with its no-argument constructor. Returns
	 * null, and logs why, when that fails or the class is not of the given type.
	 */
	public static Object instantiate(String pluginId, String className, Class<?> type) {
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			Class<?> cl = bundle.loadClass(className);
			if (!type.isAssignableFrom(cl)) {
				throw new ClassCastException(className + " is not a " + type.getName()); //$NON-NLS-1$
			}
			return cl.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LoggingService.logException(pluginId, e);
			return null;
		}
	}

	private static String missingAttributeMessage(IConfigurationElement el, String attribute) {
		return "Element <" + el.getName() + "> contributed by " + el.getContributor().getName() //$NON-NLS-1$ //$NON-NLS-2$
				+ " lacks the attribute " + attribute; //$NON-NLS-1$
	}

	/** An extension that lacks what its extension point requires. */
	public static final class InvalidExtensionException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidExtensionException(String message) {
			super(message);
		}
	}
}
