package com.bea.workshop.cmdline.export.app;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Eclipse with the export application and exits with its status. (The framework's own
 * main never exits: it forces osgi.noShutdown=true.) The configuration, unless -configuration
 * names another, is the folder "configuration" beside "plugins".
 */
public final class Main {

	public static void main(String[] args) throws Exception {
		File plugins = new File(EclipseStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		EclipseStarter.setInitialProperties(Map.of("osgi.noShutdown", "false", //$NON-NLS-1$ //$NON-NLS-2$
				"osgi.configuration.area", new File(plugins.getParentFile(), "configuration").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 1);
	}
}
