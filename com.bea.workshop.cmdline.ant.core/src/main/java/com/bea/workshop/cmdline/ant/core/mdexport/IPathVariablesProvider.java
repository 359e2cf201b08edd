/*
 * Contract for supplying named path variables, each mapped to a file, for a set of projects.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IPathVariablesProvider 
{
	Map<String, File> getPathVariables(Set<IProject> allRelevantProjects) throws CoreException;
}
