/*
 * Exports Ant build scripts for small workspace projects, then runs targets of each generated
 * build.xml in the same JVM and checks which class files and archive entries appear and which are
 * gone after the clean targets. Each test starts from an empty workspace through reset() and
 * builds its projects from literal files with TestProjects. It then calls export(), which runs
 * ExportAntScriptsOperation with metadata and library export turned off, and ant() with a target
 * name. The helper projects form a chain: W's component file refers to U, and the ear project E
 * refers to W, so the archive tests can check archives nested inside archives.
 */
package com.bea.workshop.cmdline.ant.core;

import static com.bea.workshop.cmdline.ant.core.TestProjects.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class AntExportTest {

	/**
	 * Classpath shared by the faceted projects: the src folder, the JRE container and output to
	 * build/classes, the folder that the archive and clean.all assertions look for.
	 */
	private static final String WTP = "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
			+ "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
			+ "<classpathentry kind=\"output\" path=\"build/classes\"/></classpath>";

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void javaProjectBuildsEverySourceFolderAgainstItsJars() throws Exception {
		// Takes the last test class path entry whose path contains junit; that jar is copied over
		// lib/dep.jar, so Main, which refers to org.junit.Assert, compiles only if the script puts
		// the lib entry on the compile path.
		String junit = "";
		for (String entry : System.getProperty("surefire.test.class.path").split(File.pathSeparator)) {
			if (entry.contains("junit")) junit = entry;
		}
		// Skip.java is not valid Java, so the build succeeds only if src2's excluding pattern
		// reaches the compiler; dep.jar is written empty with the project and replaced below.
		IProject j = javaProject("J",
				"<classpathentry kind=\"src\" path=\"src2\" excluding=\"**/Skip*.java\"/>"
						+ "<classpathentry kind=\"lib\" path=\"lib/dep.jar\"/>",
				"src/j/Main.java", "package j; public class Main { Object o = org.junit.Assert.class; }",
				"src2/j/Other.java", "package j; public class Other { Main m; }",
				"src2/j/Skip.java", "package j; broken", "lib/dep.jar", "");
		Files.copy(new File(junit).toPath(), new File(wsdir(), "J/lib/dep.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		export(j);

		// Output lands in J/bin, the output entry that javaProject writes, and clean must remove
		// the whole package folder.
		ant(j, "build");
		File bin = new File(wsdir(), "J/bin/j");
		assertTrue(new File(bin, "Main.class").exists());
		assertTrue(new File(bin, "Other.class").exists());
		assertFalse(new File(bin, "Skip.class").exists());
		ant(j, "clean");
		assertFalse(bin.exists());
	}

	@Test
	public void utilityArchiveHoldsItsClasses() throws Exception {
		IProject u = utility();
		export(u);
		ant(u, "archive");
		// Set.of compares as a set, so the sorted order from entries() does not matter; the exact
		// set shows the jar holds only the manifest and U's one class, with folder entries ending
		// in a slash.
		assertEquals(Set.of("META-INF/", "META-INF/MANIFEST.MF", "u/", "u/Util.class"), entries(new File(wsdir(), "U/U.jar")));
		ant(u, "clean.all");
		assertFalse(new File(wsdir(), "U/U.jar").exists());
		assertFalse(new File(wsdir(), "U/build/classes").exists());
	}

	@Test
	public void annotationProcessingProjectBuildsThroughTheAptBuildSystem() throws Exception {
		IProject u = utility();
		// The preference file is written straight to disk, so refreshLocal lets the workspace see
		// it before export reads the project.
		write(new File(wsdir(), "U/.settings/org.eclipse.jdt.apt.core.prefs"), "org.eclipse.jdt.apt.aptEnabled=true\n");
		u.refreshLocal(IProject.DEPTH_INFINITE, null);
		export(u);
		ant(u, "build");
		assertTrue(new File(wsdir(), "U/build/classes/u/Util.class").exists());
		// .apt_generated is checked as the sign that the build took the annotation-processing
		// path.
		assertTrue(new File(wsdir(), "U/.apt_generated").isDirectory());
	}

	@Test
	public void webArchiveHoldsContentClassesAndUtilityJars() throws Exception {
		// utility() runs before web(), so U already exists when W's component file refers to it.
		export(utility(), web());
		ant(root().getProject("W"), "archive");
		// containsAll rather than equals, because the war may hold more entries than these three.
		assertTrue(entries(new File(wsdir(), "W/W.war")).containsAll(
				Set.of("WEB-INF/web.xml", "WEB-INF/classes/w/Servlet.class", "WEB-INF/lib/U.jar")));
	}

	@Test
	public void earArchiveHoldsModuleArchivesAndMetaInf() throws Exception {
		// E has only the faceted nature, the jst.ear facet and a component that refers to W; its
		// descriptor lives under EarContent/META-INF.
		IProject e = create("E", ".project", dotProject("E", FACETED),
				".settings/org.eclipse.wst.common.project.facet.core.xml", facets(null, "jst.ear 5.0"),
				".settings/org.eclipse.wst.common.component", component("E", "W"),
				"EarContent/META-INF/application.xml", "<application/>");
		export(utility(), web(), e);
		ant(e, "archive");
		File ear = new File(wsdir(), "E/E.ear");
		assertTrue(entries(ear).containsAll(Set.of("W.war", "META-INF/application.xml")));
		// The war sits inside the ear, so it is copied out to inner.war in the workspace folder to
		// list its own entries; this checks that U.jar is carried through two levels of nesting.
		try (ZipFile zip = new ZipFile(ear)) {
			File war = new File(wsdir(), "inner.war");
			Files.copy(zip.getInputStream(zip.getEntry("W.war")), war.toPath(), StandardCopyOption.REPLACE_EXISTING);
			assertTrue(entries(war).contains("WEB-INF/lib/U.jar"));
		}
		// clean.all on the ear must also remove W's build/classes, so the clean reaches referenced
		// modules.
		ant(e, "clean.all");
		assertFalse(ear.exists());
		assertFalse(new File(wsdir(), "W/build/classes").exists());
	}

	@Test
	public void refusesNoProjectAndProjectsNoGeneratorSupports() throws Exception {
		// With no projects, validate() gives the first message; Plain has a .project with no
		// natures, and validate() then names it.
		ExportAntScriptsDataModel model = new ExportAntScriptsDataModel();
		assertEquals("Select at least one project to export.", model.validate().getMessage());
		model.setProjects(Set.of(create("Plain", ".project", dotProject("Plain"))));
		assertTrue(model.validate().getMessage().contains("Plain"));
		try {
			// execute is passed a null monitor and must still fail with a CoreException, without
			// writing a build.xml.
			new ExportAntScriptsOperation(model).execute(null);
			fail();
		} catch (CoreException expected) {
			assertFalse(new File(wsdir(), "Plain/build.xml").exists());
		}
	}

	/**
	 * Faceted Java project U with jst.java 17 and jst.utility 1.0, no targeted runtime, and one
	 * empty class.
	 */
	static IProject utility() throws Exception {
		return create("U", ".project", dotProject("U", JAVA, FACETED), ".classpath", WTP,
				".settings/org.eclipse.wst.common.project.facet.core.xml", facets(null, "jst.java 17", "jst.utility 1.0"),
				"src/u/Util.java", "package u; public class Util {}");
	}

	/**
	 * Servlet has a field of type u.Util, so W compiles only if U's classes are on its class path.
	 */
	static IProject web() throws Exception {
		return create("W", ".project", dotProject("W", JAVA, FACETED), ".classpath", WTP,
				".settings/org.eclipse.wst.common.project.facet.core.xml", facets(null, "jst.java 17", "jst.web 2.5"),
				".settings/org.eclipse.wst.common.component", component("W", "U"),
				"WebContent/WEB-INF/web.xml", "<web-app/>",
				"src/w/Servlet.java", "package w; public class Servlet { u.Util util; }");
	}

	/**
	 * For example, component("W", "U") gives a wb-module with deploy-name W and a dependent-module
	 * handle module:/resource/U/U.
	 */
	static String component(String name, String reference) {
		return "<project-modules><wb-module deploy-name=\"" + name + "\"><dependent-module handle=\"module:/resource/"
				+ reference + "/" + reference + "\"/></wb-module></project-modules>";
	}

	/**
	 * Turns off metadata and library export, so the operation writes only the build scripts;
	 * Set.of throws if the same project is passed twice.
	 */
	static void export(IProject... projects) throws Exception {
		ExportAntScriptsDataModel model = new ExportAntScriptsDataModel();
		model.setProjects(Set.of(projects));
		model.setExportWorkspaceMetadata(false);
		model.getExportWorkshopLibrariesOperationConfig().setEnabled(false);
		new ExportAntScriptsOperation(model).execute(new NullProgressMonitor());
	}

	/** Runs a target of the project's build.xml with the Ant bundle, as `ant target` would. */
	static void ant(IProject project, String target) {
		File buildFile = new File(project.getLocation().toFile(), "build.xml");
		System.clearProperty("basedir"); // Surefire's: Ant would take it for the build's own.
		Project ant = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		ant.addBuildListener(logger);
		// ant.file is set as a user property before init() and before the build file is parsed.
		ant.setUserProperty("ant.file", buildFile.getPath());
		ant.init();
		// configureProject parses build.xml into the Project; executeTarget runs the target after
		// the targets it depends on and throws BuildException on failure, which fails the test.
		ProjectHelper.configureProject(ant, buildFile);
		ant.executeTarget(target);
	}

	/**
	 * Lists the name of every entry, folder entries included, in sorted order.
	 */
	static Set<String> entries(File zip) throws Exception {
		try (ZipFile file = new ZipFile(zip)) {
			Set<String> names = new TreeSet<String>();
			Collections.list(file.entries()).forEach(entry -> names.add(entry.getName()));
			return names;
		}
	}
}
