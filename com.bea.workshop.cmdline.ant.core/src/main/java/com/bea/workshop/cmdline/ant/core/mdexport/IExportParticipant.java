/*
 * Contract for contributors that add their own nodes under a shared metadata tree root for the
 * selected projects, reporting the outcome as a status.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import com.bea.workshop.common.util.TreeNode;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public interface IExportParticipant 
{
	public IStatus participate(Set<IProject> selectedProjects, TreeNode metadataRoot) throws CoreException;
}
