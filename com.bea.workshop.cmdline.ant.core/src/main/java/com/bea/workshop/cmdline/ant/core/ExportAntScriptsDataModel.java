/*
 * Holds the settings for exporting Ant build scripts: the chosen projects, whether workspace
 * metadata is exported, and two child models for metadata and library export. The constructor
 * creates both children once, and this model keeps them for its lifetime. Changes to this model's
 * own properties and to either child reach this model's listeners, so one listener sees the whole
 * export configuration. validate() checks this model's own rules first, then the children, and
 * stops at the first error.
 */
package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.ant.core.internal.AntCorePlugin;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperationConfig;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataDataModel;
import com.bea.workshop.cmdline.scriptgen.core.AntScriptSvc;
import com.bea.workshop.cmdline.scriptgen.core.IAntScriptGenerator;
import com.bea.workshop.common.util.AbstractModel;
import com.bea.workshop.common.util.IModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ExportAntScriptsDataModel extends AbstractModel {

	public static final String PROP_PROJECTS = "PROJECTS"; //$NON-NLS-1$
	public static final String PROP_EXPORT_WORKSPACE_METADATA = "EXPORT_WORKSPACE_METADATA"; //$NON-NLS-1$
	public static final String PROP_WORKSPACE_METADATA_EXPORT_DESTINATION = "WORKSPACE_METADATA_EXPORT_DESTINATION"; //$NON-NLS-1$

	/**
	 * The projects field is the private mutable copy. projectsReadOnly is the unmodifiable view
	 * returned by getProjects and sent as the old and new values in notifications.
	 */
	private Set<IProject> projects = Collections.emptySet();
	private Set<IProject> projectsReadOnly = Collections.emptySet();
	private boolean exportWorkspaceMetadata = true;

	private final ExportWorkspaceMetadataDataModel exportWorkspaceMetadataDataModel;
	private final ExportWorkshopLibrariesOperationConfig exportWorkshopLibrariesConfig;

	/** Ctor. */
	public ExportAntScriptsDataModel() {
		// Re-broadcasts every child property change under the child's own property name and
		// values.
		final IModel.IListener childOpConfigListener = new IModel.IListener() {
			public void propertyChanged(
					final String property,
					final Object oldValue,
					final Object newValue) {
				notifyListeners(property, oldValue, newValue);
			}};

		exportWorkspaceMetadataDataModel = new ExportWorkspaceMetadataDataModel();
		exportWorkspaceMetadataDataModel.addListener(childOpConfigListener);

		exportWorkshopLibrariesConfig = new ExportWorkshopLibrariesOperationConfig();
		exportWorkshopLibrariesConfig.addListener(childOpConfigListener);
	}

	/**
	 * The set of IProjects to be exported - must not be <code>null</code>
	 * but may be empty.
	 */
	public synchronized Set<IProject> getProjects() {
		return projectsReadOnly;
	}

	/**
	 * The set of IProjects to be exported.
	 * 
	 * @param projects the Set<IProject> of IProjects to export.
	 * @throws NullPointerException if projects is null.
	 */
	public synchronized void setProjects(final Set<IProject> projects) {
		// Copying and notifying happen only when the contents differ. A null argument fails equals
		// and then throws NullPointerException when it is copied into the HashSet.
		if(!this.projects.equals(projects)) {
			Set<IProject> oldValue = projectsReadOnly;
			this.projects = new HashSet<IProject>(projects);
			projectsReadOnly = Collections.unmodifiableSet(this.projects);
			// Keeps the metadata child's project list in step with this model.
			exportWorkspaceMetadataDataModel.setProjects(this.projects);
			notifyListeners(PROP_PROJECTS, oldValue, projectsReadOnly);
		}
	}

	/**
	 * Whether the operation will export the workspace metadata.
	 *
	 */
	public synchronized boolean getExportWorkspaceMetadata() {
		return exportWorkspaceMetadata;
	}

	/**
	 * Set whether the operation will export the workspace metadata.
	 * @param export <code>true</code> if the operation will export
	 * the workspace metadata else <code>false</code>.
	 */
	public synchronized void setExportWorkspaceMetadata(final boolean export) {
		if(exportWorkspaceMetadata != export) {
			exportWorkspaceMetadata = export;
			// The old value can be given as the negation because the flag has just changed.
			notifyListeners(PROP_EXPORT_WORKSPACE_METADATA,
					!export, export);
		}
	}
	
	/**
	 * Give access to the ExportWorkspaceMetadataDataModel
	 *
	 * @return {@link ExportWorkspaceMetadataDataModel} instance
	 */
	public ExportWorkspaceMetadataDataModel
			getExportWorkspaceMetadataDataModel() {
		return exportWorkspaceMetadataDataModel;
	}
	
	/**
	 * Give access to the ExportWorkshopLibrariesOperationConfig
	 *
	 * @return {@link ExportWorkshopLibrariesOperationConfig} instance
	 */
	public
			ExportWorkshopLibrariesOperationConfig
			getExportWorkshopLibrariesOperationConfig() {
		return exportWorkshopLibrariesConfig;
	}

	@Override
	public synchronized IStatus validate() {
		// Checks run in order and the first error wins: an empty selection, then any project with
		// no script generator, then the metadata model, then the libraries config.
		if(projects.isEmpty()) {
			return AntCorePlugin.createErrorStatus(Resources.selectAtLeastOneProject);
		}
		
		for(final IProject project : projects) {
			final IAntScriptGenerator[] gens = AntScriptSvc.getGenerators(project);
			if (gens.length == 0) {
				final String msg = NLS.bind(Resources.antExportNotSupportedForProject, project.getName());
				return AntCorePlugin.createErrorStatus(msg);
			}
		}
		
		// The metadata model is validated even when the metadata export flag is false. Only an
		// ERROR from it stops here; otherwise the libraries config's status is returned.
		IStatus st = exportWorkspaceMetadataDataModel.validate();
		if(st.getSeverity() == IStatus.ERROR) {
			return st;
		}
		st = exportWorkshopLibrariesConfig.validate();
		return st;
	}

	@Override
	public synchronized Object getProperty(final String property) {
		// Only PROP_PROJECTS and PROP_EXPORT_WORKSPACE_METADATA are served. Any other name,
		// including PROP_WORKSPACE_METADATA_EXPORT_DESTINATION, throws IllegalArgumentException,
		// and a null name throws NullPointerException.
		if(property.equals(PROP_PROJECTS)) {
			return getProjects();
		}
		else if(property.equals(PROP_EXPORT_WORKSPACE_METADATA)) {
			return getExportWorkspaceMetadata();
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void setProperty(final String property, final Object value) {
		if(property.equals(PROP_PROJECTS)) {
			setProjects((Set<IProject>)value);
		}
		else if(property.equals(PROP_EXPORT_WORKSPACE_METADATA)) {
			// A value that is not a Boolean throws ClassCastException, and a null value throws
			// NullPointerException on unboxing.
			setExportWorkspaceMetadata(((Boolean)value).booleanValue());
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * NLS fills the static fields from a message bundle named after ExportAntScriptsDataModel.
	 */
	private static final class Resources extends NLS {
		public static String selectAtLeastOneProject;
		public static String antExportNotSupportedForProject;

		static {initializeMessages(ExportAntScriptsDataModel.class.getName(), Resources.class);}
	}
}
