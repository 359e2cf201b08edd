/*
 * Immutable record of one exportable library: the owning plugin's ID, the file's path inside that
 * plugin, and the file name to use at the destination.
 */
package com.bea.workshop.cmdline.ant.core.libexport.internal;

public final class WorkshopLibraryDescriptor {
	
	private final String pluginId;
	private final String pathInPlugin;
	private final String destFileName;
	
	public WorkshopLibraryDescriptor(String pluginId, String pathInPlugin, String destFileName) {
		this.pluginId = pluginId;
		this.pathInPlugin = pathInPlugin;
		this.destFileName = destFileName;
	}
	
	public String getPluginId() {
		return pluginId;
	}
	
	public String getPathInPlugin() {
		return pathInPlugin;
	}
	
	public String getDestFileName() {
		return destFileName;
	}
	
}
