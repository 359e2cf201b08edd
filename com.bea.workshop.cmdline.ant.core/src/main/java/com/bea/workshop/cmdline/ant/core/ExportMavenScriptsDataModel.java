/*
 * Adds Maven plugin export settings to the Ant script export model. It owns one plugin config, and
 * that config's property changes reach this model's listeners just as the inherited children's
 * changes do.
 */
package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopMavenPluginOperationConfig;
import com.bea.workshop.common.util.IModel;

import org.eclipse.core.runtime.IStatus;

public final class ExportMavenScriptsDataModel extends ExportAntScriptsDataModel {

	private final ExportWorkshopMavenPluginOperationConfig exportWorkshopMavenPluginConfig;

	/** Ctor. */
	public ExportMavenScriptsDataModel() {
		final IModel.IListener childOpConfigListener = new IModel.IListener() {
			public void propertyChanged(
					final String property,
					final Object oldValue,
					final Object newValue) {
				notifyListeners(property, oldValue, newValue);
			}};

		exportWorkshopMavenPluginConfig = new ExportWorkshopMavenPluginOperationConfig();
		exportWorkshopMavenPluginConfig.addListener(childOpConfigListener);
	}

	/**
	 * Give access to the ExportWorkshopMavenPluginOperationConfig.
	 * @return {@link ExportWorkshopMavenPluginOperationConfig} instance.
	 * 
	 */
	public ExportWorkshopMavenPluginOperationConfig getExportWorkshopMavenPluginOperationConfig() {
		return exportWorkshopMavenPluginConfig;
	}
	
	/**
	 * Runs the inherited checks first and returns their error unchanged. Otherwise the result is
	 * the plugin config's status, which replaces any lesser status from the parent.
	 */
	@Override
	public synchronized IStatus validate() {
		IStatus st = super.validate();
		if(st.getSeverity() == IStatus.ERROR) {
			return st;
		}
		
		st = exportWorkshopMavenPluginConfig.validate();
		return st;
	}
	
}
