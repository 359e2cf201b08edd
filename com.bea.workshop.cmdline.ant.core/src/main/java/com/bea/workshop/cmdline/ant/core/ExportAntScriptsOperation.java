/*
 * Runs the export described by an ExportAntScriptsDataModel. It writes a generated build.xml into
 * each selected project, runs the workspace metadata export when that is enabled, and always runs
 * the library export. The constructor builds both child operations from the data model's own child
 * configs, so settings changed on the model reach them. execute records a usage count only after
 * every step has finished without throwing.
 */
package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperation;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperationConfig;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataDataModel;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataOperation;
import com.bea.workshop.cmdline.scriptgen.core.AntScriptSvc;
import com.bea.workshop.cmdline.scriptgen.core.IAntScriptGenerator;
import com.bea.workshop.common.usagetrack.startup.IUsageTracker;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.common.util.IOperation;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ExportAntScriptsOperation implements IOperation {

	/**
	 * The file name of generated build scripts.
	 */
	public static final String BUILD_SCRIPT_NAME = "build.xml"; //$NON-NLS-1$

	/**
	 * Usage key for the number of times export Ant scripts has been used
	 * successfully.
	 */
	private static final String USAGE_KEY_NUM_EXPORTS = 
			"exportAntScriptsUsage.numOfExports"; //$NON-NLS-1$

	protected final ExportAntScriptsDataModel datamodel;
	protected final ExportWorkspaceMetadataOperation exportMetadataOperation;
	protected final ExportWorkshopLibrariesOperation
			exportWorkshopLibrariesOperation;

	public ExportAntScriptsOperation(final ExportAntScriptsDataModel datamodel) {
		this.datamodel = datamodel;

		final ExportWorkspaceMetadataDataModel exportWorkspaceMetadataConfig =
				this.datamodel.getExportWorkspaceMetadataDataModel();
		this.exportMetadataOperation = new ExportWorkspaceMetadataOperation(
				exportWorkspaceMetadataConfig);

		final ExportWorkshopLibrariesOperationConfig exportLibrariesConfig =
				this.datamodel.getExportWorkshopLibrariesOperationConfig();
		exportWorkshopLibrariesOperation = new ExportWorkshopLibrariesOperation(
				exportLibrariesConfig);
	}

	/**
	 * The metadata export's files are included only when that export is enabled, matching what
	 * execute does.
	 */
	public Set<File> getAffectedFiles() {
		final Set<File> affectedFiles = new HashSet<File>();
		for(final IProject project : datamodel.getProjects()) {
			affectedFiles.add(project.getFile(BUILD_SCRIPT_NAME).getLocation()
					.toFile());
		}

		if(datamodel.getExportWorkspaceMetadata()) {
			affectedFiles.addAll(exportMetadataOperation.getAffectedFiles());
		}
		affectedFiles.addAll(exportWorkshopLibrariesOperation
				.getAffectedFiles());

		return affectedFiles;
	}

	public void execute(final IProgressMonitor monitor)
			throws CoreException,
				InterruptedException {
		// Ten units per project, ten for the metadata export when enabled, and ten for the library
		// export. For example, three projects with metadata on give (3 + 1 + 1) * 10 = 50.
		final int amountOfWork = (datamodel.getProjects().size()
				+ (datamodel.getExportWorkspaceMetadata() ? 1 : 0) + 1) * 10;
		ProgressMonitorUtil.beginTask(monitor,
				Resources.exportingAntScripts, amountOfWork);
 
		// Validation sits inside the try, so the monitor is still marked done when it fails with a
		// CoreException.
		try {

			final IStatus validationResult = datamodel.validate();
			if(validationResult.getSeverity() == IStatus.ERROR) {
				throw new CoreException(validationResult);
			}

			for(final IProject project : datamodel.getProjects()) {
				// Index 0 exists because validate rejects any project with no generators; the
				// first generator found is used.
				final IAntScriptGenerator generator
						= AntScriptSvc.getGenerators(project)[0];
				final String script = generator.generateToString(project);

				final IFile f = project.getFile(BUILD_SCRIPT_NAME);
				EclipseFileUtil.writeFile(f, script);

				ProgressMonitorUtil.worked(monitor, 10);
				// Cancellation is checked only between projects, after each build.xml has been
				// written.
				ProgressMonitorUtil.checkIfCanceled(monitor);
			}

			if(datamodel.getExportWorkspaceMetadata()) {
				// Each child operation gets a sub-monitor for its ten units.
				exportMetadataOperation.execute(ProgressMonitorUtil
						.submon(monitor, 10));
			}
			
			exportWorkshopLibrariesOperation.execute(ProgressMonitorUtil
					.submon(monitor, 10));

		}finally {
			ProgressMonitorUtil.done(monitor);
		}

		final IUsageTracker tracker = UsageTrackStartupPlugin
				.getDefault().getTracker();
		// Usage is counted only when a tracker is available, and the increment runs inside the
		// Runnable handed to the tracker.
		if(tracker != null) {
			tracker.track("com.bea.workshop.cmdline.ant.core", //$NON-NLS-1$
				new Runnable() {
					public void run() {
						tracker.incrementNamedLong(
								"com.bea.workshop.cmdline.ant.core", //$NON-NLS-1$
								USAGE_KEY_NUM_EXPORTS);
					}
			});
		}
	}

	protected static final class Resources extends NLS {
		public static String exportingAntScripts;

		static {initializeMessages(ExportAntScriptsOperation.class.getName(),
			Resources.class);
		}
	}
}
