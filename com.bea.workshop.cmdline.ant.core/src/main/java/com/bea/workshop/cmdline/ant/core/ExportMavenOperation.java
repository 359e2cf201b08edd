/*
 * Extends the Ant script export to Maven: for each project it writes both build.xml and pom.xml.
 * When enabled, it also copies a bundled Maven plugin jar and readme into a chosen directory.
 * execute replaces the inherited one entirely and records no usage count. A separate generator
 * produces each project's pom. It is given the library destination, a workspace data location and
 * a group ID, all read from the Maven data model.
 */
package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.ant.core.internal.WorkshopMavenScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScriptSvc;
import com.bea.workshop.cmdline.scriptgen.core.IAntScriptGenerator;
import com.bea.workshop.common.util.IOperation;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public final class ExportMavenOperation extends ExportAntScriptsOperation implements IOperation {

	/**
	 * The file name of generated build scripts.
	 */
	public static final String BUILD_SCRIPT_NAME = "build.xml"; //$NON-NLS-1$

	private static final String WORKSHOP_MAVEN_PLUGIN_JAR = "WorkshopMavenPlugin-1.0.jar";
	private static final String WORKSHOP_MAVEN_PLUGIN_README = "WorkshopMavenPluginReadme.txt";

	public ExportMavenOperation(final ExportMavenScriptsDataModel datamodel) {
		super(datamodel);
	}

	/**
	 * The cast holds because the only constructor takes an ExportMavenScriptsDataModel and stores
	 * it as datamodel.
	 */
	private ExportMavenScriptsDataModel getDataModel() {
		return (ExportMavenScriptsDataModel) datamodel;
	}

	@Override
	public Set<File> getAffectedFiles() {
		final Set<File> affectedFiles = super.getAffectedFiles();

		// Add the pom.xml files we are going to create
		for(final IProject project : datamodel.getProjects()) {
			// The pom.xml files are added on top of the inherited build.xml, metadata and library
			// files.
			affectedFiles.add(project.getFile("pom.xml").getLocation().toFile());
		}

		return affectedFiles;
	}

	@Override
	public void execute(final IProgressMonitor monitor)
			throws CoreException,
				InterruptedException {
		// The work total matches the parent's. The plugin copy has no units of its own, and each
		// pom is written within its project's ten units.
		final int amountOfWork = (datamodel.getProjects().size()
				+ (datamodel.getExportWorkspaceMetadata() ? 1 : 0) + 1) * 10;
		ProgressMonitorUtil.beginTask(monitor,
				Resources.exportingAntScripts, amountOfWork);
 
		try {

			final IStatus validationResult = datamodel.validate();
			if(validationResult.getSeverity() == IStatus.ERROR) {
				throw new CoreException(validationResult);
			}

			for(final IProject project : datamodel.getProjects()) {
				final IAntScriptGenerator generator
				= AntScriptSvc.getGenerators(project)[0];
				final String script = generator.generateToString(project);
			
				final IFile f = project.getFile(BUILD_SCRIPT_NAME);
				EclipseFileUtil.writeFile(f, script);
			
				// The pom.xml is written straight after build.xml for the same project, before the
				// cancel check.
				final IFile mavenFile = project.getFile("pom.xml");
				EclipseFileUtil.writeFile(mavenFile,
						getMavenPomAsString(project));
			
				ProgressMonitorUtil.worked(monitor, 10);
				ProgressMonitorUtil.checkIfCanceled(monitor);
			}
			
			if(datamodel.getExportWorkspaceMetadata()) {
				exportMetadataOperation.execute(ProgressMonitorUtil
						.submon(monitor, 10));
			}
			
			// The destination paths are built before the enabled flag is checked, but they are
			// used only when it is set.
			final File destdir = getDataModel().getExportWorkshopMavenPluginOperationConfig().getDestinationDirectory();
			final File mojo = new File(destdir, WORKSHOP_MAVEN_PLUGIN_JAR);
			final File readme = new File(destdir, WORKSHOP_MAVEN_PLUGIN_README);
			
			// Both files are copied from paths under maven/ in the bundle whose ID is passed as
			// the first argument.
			if (getDataModel().getExportWorkshopMavenPluginOperationConfig().isEnabled()) {
				EclipseFileUtil.copyFromPlugin("com.bea.workshop.cmdline.ant.core", new Path( //$NON-NLS-1$
						"maven/" + WORKSHOP_MAVEN_PLUGIN_JAR), mojo);
				
				EclipseFileUtil.copyFromPlugin("com.bea.workshop.cmdline.ant.core", new Path( //$NON-NLS-1$
						"maven/" + WORKSHOP_MAVEN_PLUGIN_README), readme);

				// The destination is remembered only after both files have been copied.
				getDataModel().getExportWorkshopMavenPluginOperationConfig().recordDestinationDirectoryInPrefs();
			}
			
			// The library export still runs last and takes its ten units.
			exportWorkshopLibrariesOperation.execute(ProgressMonitorUtil
					.submon(monitor, 10));
		} finally {
			ProgressMonitorUtil.done(monitor);
		}
	}

	private String getMavenPomAsString(final IProject project)
			throws CoreException {
		final File workspaceData;
		// When metadata is exported, the pom points at the metadata export destination; otherwise
		// it uses the workspace root's location on disk.
		if(datamodel.getExportWorkspaceMetadata()) {
			workspaceData = datamodel.getExportWorkspaceMetadataDataModel()
					.getExportDestination();
		}
		else {
			workspaceData = project.getWorkspace().getRoot()
					.getLocation().toFile();
		}
		
		// A new generator is built for every project, so the group ID and directories are read
		// fresh each time.
		final WorkshopMavenScriptGenerator gen =
				new WorkshopMavenScriptGenerator(
						datamodel.getExportWorkshopLibrariesOperationConfig()
						.getDestinationDirectory(),
						workspaceData,
						getDataModel().getExportWorkshopMavenPluginOperationConfig().getGroupID() );

		return gen.generateToString(project);
	}

}
