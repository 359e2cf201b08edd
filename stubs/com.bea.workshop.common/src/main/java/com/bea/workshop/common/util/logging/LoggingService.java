package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the maker's logging service: writes to the platform log under the given plug-in.
 */
public final class LoggingService {

	private LoggingService() {
	}

	public static void logException(String pluginId, Throwable e) {
		log(pluginId, new Status(IStatus.ERROR, pluginId, String.valueOf(e.getMessage()), e));
	}

	public static void logInfo(String pluginId, String message) {
		log(pluginId, new Status(IStatus.INFO, pluginId, message));
	}

	private static void log(String pluginId, IStatus status) {
		Bundle bundle = Platform.getBundle(pluginId);
		Platform.getLog(bundle != null ? bundle : FrameworkUtil.getBundle(LoggingService.class)).log(status);
	}
}
