/*
 * Copies each library listed by the workshop libraries extension point out of its plugin into the
 * configured destination directory. It then remembers that directory in workspace preferences. The
 * shared config decides whether anything happens: when disabled, getAffectedFiles is empty and
 * execute only opens and closes the progress task. getAffectedFiles names the same destination
 * files that execute writes.
 */
package com.bea.workshop.cmdline.ant.core.libexport;

import com.bea.workshop.cmdline.ant.core.libexport.internal.WorkshopLibrariesExtensionPoint;
import com.bea.workshop.cmdline.ant.core.libexport.internal.WorkshopLibraryDescriptor;
import com.bea.workshop.common.util.IOperation;
import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public final class ExportWorkshopLibrariesOperation implements IOperation {

    private final ExportWorkshopLibrariesOperationConfig config;

    public ExportWorkshopLibrariesOperation(
            final ExportWorkshopLibrariesOperationConfig config) {
        this.config = config;
    }

    public Set<File> getAffectedFiles() {
        if (config.isEnabled()) {
            File destdir = config.getDestinationDirectory();
            // This is a set, so two libraries with the same destination file name count once.
            Set<File> files = new HashSet<File>();
            for (WorkshopLibraryDescriptor libdesc : WorkshopLibrariesExtensionPoint.getLibraries()) {
                files.add(new File(destdir, libdesc.getDestFileName()));
            }
            return files;
        } else {
            return Collections.emptySet();
        }
    }

    public void execute(IProgressMonitor monitor) throws CoreException,
            InterruptedException {
        if (config.isEnabled()) {
            Set<WorkshopLibraryDescriptor> libraries = WorkshopLibrariesExtensionPoint.getLibraries();
            // One work unit goes to validation, one to each library and one to recording prefs;
            // three libraries give 5.
            ProgressMonitorUtil.beginTask(monitor, Resources.taskName,
                    libraries.size() + 2);
            try {
                IStatus status = config.validate();
                // Only ERROR severity stops the export; any other severity lets it go on.
                if (status.getSeverity() == IStatus.ERROR) {
                    throw new CoreException(status);
                }
                ProgressMonitorUtil.checkIfCanceled(monitor);
                ProgressMonitorUtil.worked(monitor, 1);

                File destdir = config.getDestinationDirectory();
                for (WorkshopLibraryDescriptor libdesc : libraries) {
                    File file = new File(destdir, libdesc.getDestFileName());
                    EclipseFileUtil.copyFromPlugin(libdesc.getPluginId(),
                            new Path(libdesc.getPathInPlugin()), file);
                    ProgressMonitorUtil.checkIfCanceled(monitor);
                    ProgressMonitorUtil.worked(monitor, 1);
                }

                // This is reached only after every copy succeeds, so a failed export leaves the
                // previous destination in prefs.
                config.recordDestinationDirectoryInPrefs();
                ProgressMonitorUtil.worked(monitor, 1);
            } finally {
                // This also runs when validation, a copy or a cancellation check throws.
                ProgressMonitorUtil.done(monitor);
            }
        } else {
            ProgressMonitorUtil.beginTask(monitor, Resources.taskName, 1);
            ProgressMonitorUtil.done(monitor);
        }
    }

    /**
     * The taskName text is loaded from the message bundle named after the operation class.
     */
    private static final class Resources extends NLS {
        public static String taskName;

        static {
            initializeMessages(ExportWorkshopLibrariesOperation.class.getName(),
                    Resources.class);
        }
    }

}
