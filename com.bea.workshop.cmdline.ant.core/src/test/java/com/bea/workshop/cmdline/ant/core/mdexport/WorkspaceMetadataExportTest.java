/*
 * Exports workspace metadata to XML and checks it with XPath: project locations, JVMs, classpath
 * variables and server runtimes, each written relative to a path variable when one covers it.
 * getAbsolutePaths() reports what no variable covers. Path variables come from the default
 * workspace.dir, from SharedDirProvider's shared.dir, and from setPathVariable and
 * removePathVariable. The last test walks validate() through each message and shows that execute
 * refuses when it fails.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import static com.bea.workshop.cmdline.ant.core.TestProjects.*;
import static org.junit.Assert.*;

import com.bea.workshop.cmdline.ant.core.EquinoxRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class WorkspaceMetadataExportTest {

	/**
	 * Selects the nodes under the projects node; a name predicate is added to it below.
	 */
	private static final String PROJECTS = "/node/node[@name='projects']/node";

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void exportsProjectLocationsAndDefaultJvm() throws Exception {
		IProject a = javaProject("A", ""), b = javaProject("B", "");
		ExportWorkspaceMetadataDataModel model = new ExportWorkspaceMetadataDataModel();
		model.setProjects(Set.of(a, b));
		new ExportWorkspaceMetadataOperation(model).execute(new NullProgressMonitor());

		File xml = new File(wsdir(), "workspace.xml");
		// The workspace.dir variable replaces the workspace folder, so locations become
		// %workspace.dir%/A.
		assertEquals("%workspace.dir%/A", xpath(xml, PROJECTS + "[@name='A']/@location"));
		assertEquals("%workspace.dir%/B", xpath(xml, PROJECTS + "[@name='B']/@location"));
		File jvm = JavaRuntime.getDefaultVMInstall().getInstallLocation();
		assertEquals(jvm.getPath(), xpath(xml, "//node[@name='vm-locations']/@defaultVM"));
		// No variable covers the JVM, so its folder is the only path that stays absolute.
		assertEquals(Set.of(jvm), model.getAbsolutePaths());
	}

	@Test
	public void exportsJvmsVariablesAndServerRuntimesRelativeToProvidedVariables() throws Exception {
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		// Type id and VM name, joined by a slash as in the JRE container path below.
		String vmKey = vm.getVMInstallType().getId() + "/" + vm.getName();
		File shared = SharedDirProvider.sharedDir();
		// One variable is used by each kind of reference: a classpath var entry, a factorypath
		// VARJAR and an apt processor option written as %APTVAR%. All three must be exported.
		JavaCore.setClasspathVariable("LIBS", new Path(shared + "/libs"), null);
		JavaCore.setClasspathVariable("FPVAR", new Path(shared + "/fp"), null);
		JavaCore.setClasspathVariable("APTVAR", new Path(shared + "/apt"), null);
		// The runtime is saved so that project S can target it by the name srv.
		IRuntimeWorkingCopy server = ServerCore.findRuntimeType("org.eclipse.jst.javaee.stub.runtime").createRuntime("srv", null);
		server.setLocation(new Path(shared + "/server"));
		server.save(true, null);
		IProject a = javaProject("A", "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER/" + vmKey + "\"/>"
				+ "<classpathentry kind=\"var\" path=\"LIBS/x.jar\"/>",
				".factorypath", "<factorypath><factorypathentry kind=\"VARJAR\" id=\"FPVAR/p.jar\" enabled=\"true\" runInBatchMode=\"false\"/></factorypath>",
				".settings/org.eclipse.jdt.apt.core.prefs", "org.eclipse.jdt.apt.processorOptions/out=%APTVAR%/gen\n");
		IProject s = create("S", ".project", dotProject("S", FACETED),
				".settings/org.eclipse.wst.common.project.facet.core.xml", facets("srv", "jst.utility 1.0"));
		ExportWorkspaceMetadataDataModel model = new ExportWorkspaceMetadataDataModel();
		model.setProjects(Set.of(a, s));
		// The out folder is not there beforehand, so the operation must create it.
		File xml = new File(wsdir(), "out/ws.xml");
		model.setExportDestination(xml);
		new ExportWorkspaceMetadataOperation(model).execute(null);

		assertEquals(vm.getInstallLocation().getPath(), xpath(xml, "//node[@name='vm-locations']/node[@name='" + vmKey + "']/@location"));
		String vars = "//node[@name='classpath-vars']/node[@name='";
		assertEquals("%shared.dir%/libs", xpath(xml, vars + "LIBS']/@value"));
		assertEquals("%shared.dir%/fp", xpath(xml, vars + "FPVAR']/@value"));
		assertEquals("%shared.dir%/apt", xpath(xml, vars + "APTVAR']/@value"));
		String srv = "//node[@name='server-runtimes']/node[@name='srv']/@";
		assertEquals("org.eclipse.jst.javaee.stub.runtime", xpath(xml, srv + "type"));
		assertEquals("%shared.dir%/server", xpath(xml, srv + "location"));
		// Every shared path became %shared.dir%, which leaves only the JVM absolute.
		assertEquals(Set.of(vm.getInstallLocation()), model.getAbsolutePaths());
	}

	@Test
	public void settingAndRemovingVariablesRewritesThePaths() throws Exception {
		ExportWorkspaceMetadataDataModel model = new ExportWorkspaceMetadataDataModel();
		File jvm = JavaRuntime.getDefaultVMInstall().getInstallLocation();
		// jvms is set before and again after setProjects, and the generated text must use it, as
		// in defaultVM="%jvms%/" plus the JVM folder's name.
		model.setPathVariable("jvms", jvm.getParentFile());
		model.setProjects(Set.of(javaProject("A", "")));
		model.setPathVariable("jvms", jvm.getParentFile());
		assertTrue(model.generateMetadataFileContents().contains("defaultVM=\"%jvms%/" + jvm.getName() + '"'));
		// Empty because jvms covers the JVM and workspace.dir covers A.
		assertEquals(Set.of(), model.getAbsolutePaths());
		// Without workspace.dir, A's folder is left absolute.
		model.removePathVariable("workspace.dir");
		assertTrue(model.getAbsolutePaths().contains(new File(wsdir(), "A")));
		model.setPathVariables(Map.of());
		// An empty map removes every variable, so the location is written as the full path.
		assertTrue(model.generateMetadataFileContents().contains("location=\"" + new File(wsdir(), "A") + '"'));
	}

	@Test
	public void refusesNoProjectBadDestinationsAndUndefinedVariables() throws Exception {
		ExportWorkspaceMetadataDataModel model = new ExportWorkspaceMetadataDataModel();
		assertEquals("Select at least one project whose workspace metadata is exported.", model.validate().getMessage());
		List<Object> changedProjects = new ArrayList<Object>();
		model.addListener((property, oldValue, newValue) -> {
			if (property.equals(ExportWorkspaceMetadataDataModel.PROP_PROJECTS)) changedProjects.add(newValue);
		});
		model.setProjects(Set.of(javaProject("A", "<classpathentry kind=\"var\" path=\"UNDEF/x.jar\"/>")));
		assertEquals("Classpath variable UNDEF, used by project A, is not defined.", model.validate().getMessage());
		// Exactly one projects event is expected, carrying the new set.
		assertEquals(List.of(model.getProjects()), changedProjects);
		String jre = "org.eclipse.jdt.launching.JRE_CONTAINER/";
		String vmType = JavaRuntime.getDefaultVMInstall().getVMInstallType().getId();
		model.setProjects(Set.of(javaProject("R", "<classpathentry kind=\"con\" path=\"" + jre + vmType + "/removed\"/>")));
		// The container names a VM called removed, which the check reports as not installed.
		assertEquals("JRE " + vmType + "/removed, used by project R, is not installed.", model.validate().getMessage());
		model.setProjects(Set.of(javaProject("B", "<classpathentry kind=\"con\" path=\"" + jre + vmType + "/JavaSE-17\"/>")));
		assertTrue(model.generateMetadataFileContents().contains(vmType + "/JavaSE-17\" location=\""));
		model.setExportDestination(null);
		assertEquals("Set the file that the workspace metadata is exported to.", model.validate().getMessage());
		model.setExportDestination(new File("ws.xml"));
		assertEquals("The workspace metadata file must be an absolute path.", model.validate().getMessage());
		// The workspace folder exists as a folder, so it is refused as the file to write.
		model.setExportDestination(wsdir());
		assertEquals("The workspace metadata file is an existing folder.", model.validate().getMessage());
		try {
			new ExportWorkspaceMetadataOperation(model).execute(null);
			fail();
		} catch (CoreException expected) {
		}
	}
}
