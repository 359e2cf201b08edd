/*
 * Validates an export data model, has it generate the metadata file contents, and writes them to
 * the model's export destination. getAffectedFiles reports that destination, or an empty set when
 * it is null. execute reports progress on a ten-unit scale and throws CoreException carrying the
 * validation status when validation ends in error, before anything is generated or written.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import com.bea.workshop.common.util.IOperation;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public final class ExportWorkspaceMetadataOperation 
		implements IOperation 
{
	private final ExportWorkspaceMetadataDataModel datamodel;

	public ExportWorkspaceMetadataOperation(ExportWorkspaceMetadataDataModel datamodel)
	{
		this.datamodel = datamodel;
	}

	public Set<File> getAffectedFiles() 
	{
		File wsMetadataDestinationFile = datamodel.getExportDestination();
		if (wsMetadataDestinationFile != null)
			return Collections.singleton(wsMetadataDestinationFile);
		else
			return Collections.emptySet();
	}

	public void execute(IProgressMonitor monitor) 
			throws CoreException, InterruptedException 
	{
		// Ten units in all: two after the contents are generated and eight after the file is
		// written.
		ProgressMonitorUtil.beginTask(monitor, Resources.exportingWorkspaceMetadata, 10);
		try
		{
			IStatus validationResult = datamodel.validate();
			// Only ERROR stops the export; warnings and infos fall through to the write.
			if (validationResult.getSeverity() == IStatus.ERROR)
				throw new CoreException(validationResult);
			
			String contents = datamodel.generateMetadataFileContents();
			ProgressMonitorUtil.worked(monitor, 2);
			// Cancellation is checked once, after generation and before the write, so a cancel
			// never leaves a half-written file from this step.
			ProgressMonitorUtil.checkIfCanceled(monitor);
			
			File f = datamodel.getExportDestination();
			EclipseFileUtil.writeFile(f, contents);
			ProgressMonitorUtil.worked(monitor, 8);
		}
		finally
		{
			// Runs in finally so the monitor is closed even when validation throws.
			ProgressMonitorUtil.done(monitor);
		}
	}
	
	/**
	 * NLS fills the public static string fields from the message bundle named after the outer
	 * class.
	 */
	private static final class Resources
			extends
				NLS 
	{
		public static String exportingWorkspaceMetadata;

		static 
		{
			initializeMessages(ExportWorkspaceMetadataOperation.class.getName(), Resources.class);
		}
	}
}
