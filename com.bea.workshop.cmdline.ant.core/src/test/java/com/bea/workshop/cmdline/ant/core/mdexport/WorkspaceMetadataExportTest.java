package com.bea.workshop.cmdline.ant.core.mdexport;

import static com.bea.workshop.cmdline.ant.core.TestProjects.*;
import static org.junit.Assert.*;

import com.bea.workshop.cmdline.ant.core.EquinoxRunner;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class WorkspaceMetadataExportTest {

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
		assertEquals("%workspace.dir%/A", xpath(xml, PROJECTS + "[@name='A']/@location"));
		assertEquals("%workspace.dir%/B", xpath(xml, PROJECTS + "[@name='B']/@location"));
		File jvm = JavaRuntime.getDefaultVMInstall().getInstallLocation();
		assertEquals(jvm.getPath(), xpath(xml, "//node[@name='vm-locations']/@defaultVM"));
		assertEquals(Set.of(jvm), model.getAbsolutePaths());
	}
}
