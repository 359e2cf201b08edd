/*
 * Exports Maven build files for U and W, then reads the generated pom.xml files with XPath. A
 * second run on the same model turns metadata and the plugin copy off and checks what changes. The
 * plugin folder is remembered: a model created later starts with the folder of the last export
 * that copied the plugin, and a disabled export neither creates its folder nor changes the
 * remembered one. The second test walks validate() through the group id and plugin folder
 * messages.
 */
package com.bea.workshop.cmdline.ant.core;

import static com.bea.workshop.cmdline.ant.core.TestProjects.*;
import static org.junit.Assert.*;

import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopMavenPluginOperationConfig;

import java.io.File;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class MavenExportTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void writesBuildAndPomAndCopiesThePlugin() throws Exception {
		ExportMavenScriptsDataModel model = new ExportMavenScriptsDataModel();
		model.setProjects(Set.of(AntExportTest.utility(), AntExportTest.web()));
		ExportWorkshopMavenPluginOperationConfig plugin = model.getExportWorkshopMavenPluginOperationConfig();
		// Without this call the group id keeps its default value, "com.example", as
		// ModelEventsTest shows.
		plugin.setGroupID("org.acme");
		File pluginDir = new File(wsdir(), "mvn-plugin");
		plugin.setDestinationDirectory(pluginDir);
		new ExportMavenOperation(model).execute(null);

		File pom = new File(wsdir(), "W/pom.xml");
		assertTrue(new File(wsdir(), "W/build.xml").exists());
		// W's pom takes the group id from the plugin config and the project name as its
		// artifactId.
		assertEquals("org.acme", xpath(pom, "/project/groupId"));
		assertEquals("W", xpath(pom, "/project/artifactId"));
		assertEquals("workshopwar", xpath(pom, "/project/packaging"));
		assertEquals("workshopjar", xpath(new File(wsdir(), "U/pom.xml"), "/project/packaging"));
		assertEquals(".war", xpath(pom, "//configuration/artifactExtension"));
		// With metadata on, workshop.workspace names the exported workspace.xml, and
		// workshop.lib.dir names the libraries config's folder.
		assertEquals(new File(wsdir(), "workspace.xml").getPath(), xpath(pom, "/project/properties/workshop.workspace"));
		assertEquals(model.getExportWorkshopLibrariesOperationConfig().getDestinationDirectory().getPath(),
				xpath(pom, "/project/properties/workshop.lib.dir"));
		assertTrue(new File(pluginDir, "WorkshopMavenPlugin-1.0.jar").isFile());
		assertTrue(new File(pluginDir, "WorkshopMavenPluginReadme.txt").isFile());
		// A new model starts with the folder used by this export.
		assertEquals(pluginDir, new ExportMavenScriptsDataModel().getExportWorkshopMavenPluginOperationConfig().getDestinationDirectory());

		model.setExportWorkspaceMetadata(false);
		plugin.setEnabled(false);
		File otherDir = new File(wsdir(), "other");
		plugin.setDestinationDirectory(otherDir);
		new ExportMavenOperation(model).execute(null);
		// With metadata off, workshop.workspace falls back to the workspace folder itself.
		assertEquals(wsdir().getPath(), xpath(pom, "/project/properties/workshop.workspace"));
		assertFalse(otherDir.exists());
		assertEquals(pluginDir, new ExportMavenScriptsDataModel().getExportWorkshopMavenPluginOperationConfig().getDestinationDirectory());
	}

	@Test
	public void refusesEmptyGroupIdAndAPluginFolderThatIsAFile() throws Exception {
		ExportMavenScriptsDataModel model = new ExportMavenScriptsDataModel();
		model.setProjects(Set.of(AntExportTest.utility()));
		ExportWorkshopMavenPluginOperationConfig plugin = model.getExportWorkshopMavenPluginOperationConfig();
		// A group id of only a space counts as empty.
		plugin.setGroupID(" ");
		assertEquals("Enter a Maven group id.", model.validate().getMessage());
		plugin.setGroupID("g");
		// U/.project is an existing file, used as the plugin folder to trigger the second message.
		plugin.setDestinationDirectory(new File(wsdir(), "U/.project"));
		assertEquals("The Maven plugin folder is an existing file.", model.validate().getMessage());
	}
}
