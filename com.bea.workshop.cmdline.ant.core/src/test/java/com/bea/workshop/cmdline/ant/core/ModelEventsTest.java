/*
 * Checks the change events of the export models. A listener receives the property, the old value
 * and the new value, and storing a value equal to the current one fires nothing. The second test
 * shows that changes made on the nested metadata model, libraries config and plugin config reach a
 * listener on the outer Maven model, in call order. JUnit creates a new instance for each test, so
 * events starts empty each time.
 */
package com.bea.workshop.cmdline.ant.core;

import static org.junit.Assert.*;

import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperationConfig;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopMavenPluginOperationConfig;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class ModelEventsTest {

	private final List<List<Object>> events = new ArrayList<List<Object>>();

	@Test
	public void oneEventPerRealChangeNoneForAnEqualValue() {
		ExportAntScriptsDataModel model = new ExportAntScriptsDataModel();
		model.addListener((property, oldValue, newValue) -> events.add(Arrays.asList(property, oldValue, newValue)));
		// The default is true, so the first call fires true to false and the repeated call fires
		// nothing; setProperty with Boolean.TRUE fires the same property back.
		model.setExportWorkspaceMetadata(false);
		model.setExportWorkspaceMetadata(false);
		model.setProperty(ExportAntScriptsDataModel.PROP_EXPORT_WORKSPACE_METADATA, Boolean.TRUE);
		assertEquals(Arrays.asList(
				Arrays.asList(ExportAntScriptsDataModel.PROP_EXPORT_WORKSPACE_METADATA, true, false),
				Arrays.asList(ExportAntScriptsDataModel.PROP_EXPORT_WORKSPACE_METADATA, false, true)), events);
	}

	@Test
	public void childChangesAreRefiredByTheParent() {
		ExportMavenScriptsDataModel model = new ExportMavenScriptsDataModel();
		model.addListener((property, oldValue, newValue) -> events.add(Arrays.asList(property, oldValue, newValue)));
		ExportWorkspaceMetadataDataModel metadata = model.getExportWorkspaceMetadataDataModel();
		// The old destination is read first, because its default depends on the workspace.
		File oldDestination = metadata.getExportDestination();
		metadata.setExportDestination(new File("/tmp/ws.xml"));
		ExportWorkshopLibrariesOperationConfig libraries = model.getExportWorkshopLibrariesOperationConfig();
		// The repeated calls with equal values must add no events, so only three are expected.
		libraries.setEnabled(false);
		libraries.setEnabled(false);
		ExportWorkshopMavenPluginOperationConfig plugin = model.getExportWorkshopMavenPluginOperationConfig();
		plugin.setGroupID("org.acme");
		plugin.setGroupID("org.acme");
		assertEquals(Arrays.asList(
				Arrays.asList(ExportWorkspaceMetadataDataModel.PROP_EXPORT_DESTINATION, oldDestination, new File("/tmp/ws.xml")),
				Arrays.asList(ExportWorkshopLibrariesOperationConfig.PROP_ENABLED, true, false),
				Arrays.asList(ExportWorkshopMavenPluginOperationConfig.PROP_GROUP_ID, "com.example", "org.acme")), events);
	}
}
