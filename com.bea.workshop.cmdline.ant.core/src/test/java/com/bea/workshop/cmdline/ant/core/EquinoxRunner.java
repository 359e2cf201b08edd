/*
 * Hands JUnit each test class as loaded by the plug-in's bundle, so the tests see OSGi class
 * loading and the workspace services. host() is synchronized and keeps its result in a static
 * field. The first call wipes target/osgi, sets the launch properties, installs by reference every
 * test class path entry that has a Bundle-SymbolicName, resolves all of them and starts the few
 * bundles that the workspace needs. Later runners reuse the same framework.
 */
package com.bea.workshop.cmdline.ant.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs a test class inside Equinox: starts the framework once per JVM with every bundle of the test
 * class path (target/test-classes is a fragment of the plug-in), then loads the class through the
 * plug-in's bundle.
 */
public final class EquinoxRunner extends BlockJUnit4ClassRunner {

	/**
	 * Null until the first host() call. Once set it is never cleared, and the framework is not
	 * shut down.
	 */
	private static Bundle host;

	public EquinoxRunner(Class<?> testClass) throws Exception {
		// JUnit supplies the class from the application loader; the runner works on the bundle's
		// copy of the same name, so its test methods and annotations are the bundle's.
		super(host().loadClass(testClass.getName()));
	}

	private static synchronized Bundle host() throws Exception {
		if (host != null) return host;
		File area = new File("target/osgi").getAbsoluteFile();
		// Reverse order puts each path before its parent, so files and subfolders are deleted
		// before the folders that hold them.
		if (area.exists()) try (Stream<java.nio.file.Path> s = Files.walk(area.toPath())) {
			s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.configuration.area", new File(area, "configuration").getPath());
		props.put("osgi.instance.area", new File(area, "workspace").getPath());
		// ignoreApp lets startup return without running an application, and noShutdown keeps the
		// framework running after it.
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		props.put("osgi.parentClassloader", "app");
		props.put("org.osgi.framework.bootdelegation", "com.sun.*,javax.*");
		// Exporting org.junit from the system bundle makes test classes inside bundles use the
		// same JUnit classes as the runner.
		props.put("org.osgi.framework.system.packages.extra", "org.junit,org.junit.runner");
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		Map<String, Bundle> bundles = new HashMap<String, Bundle>();
		for (String entry : System.getProperty("surefire.test.class.path").split(File.pathSeparator)) {
			String name = symbolicName(new File(entry));
			// Entries without a symbolic name, such as plain jars, are skipped. org.eclipse.osgi
			// is skipped too, because it is the framework that is already running.
			if (name != null && !name.equals("org.eclipse.osgi")) {
				// A reference: location installs the folder or jar in place without copying it.
				bundles.put(name, context.installBundle("reference:" + new File(entry).toURI()));
			}
		}
		// Passing null resolves every installed bundle that is not yet resolved, before any of
		// them is started.
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		for (String name : List.of("org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.core.runtime")) {
			bundles.get(name).start();
		}
		host = bundles.get("com.bea.workshop.cmdline.ant.core");
		return host;
	}

	/**
	 * Reads the manifest from a folder's META-INF or from a jar. It returns null when there is no
	 * manifest or no attribute, or when the path is neither a folder nor a file. Directives are
	 * cut off, so "a.b; singleton:=true" gives "a.b".
	 */
	private static String symbolicName(File entry) throws IOException {
		Manifest manifest = null;
		if (entry.isDirectory()) {
			File file = new File(entry, "META-INF/MANIFEST.MF");
			if (file.exists()) try (java.io.InputStream in = new java.io.FileInputStream(file)) {
				manifest = new Manifest(in);
			}
		} else if (entry.isFile()) try (JarFile jar = new JarFile(entry)) {
			manifest = jar.getManifest();
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}
}
