/*
 * Records the server runtimes that the given projects target, as child nodes under a new
 * "server-runtimes" node of the metadata root. It first collects the names of the runtimes
 * targeted by each faceted project, then looks up a server runtime of the same name for each and
 * stores its type id and location. Names are kept in a set, so a runtime shared by several
 * projects appears once. A null faceted project and a name with no matching server runtime are
 * skipped silently, and the result is always OK.
 */
package com.bea.workshop.cmdline.ant.core.mdexport.internal;

import com.bea.workshop.cmdline.ant.core.mdexport.IExportParticipant;
import com.bea.workshop.common.util.TreeNode;
import com.bea.workshop.common.util.fileio.RelativizablePath;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class ServerRuntimesExportParticipant 
		implements 
			IExportParticipant 
{
	private static final String ATTR_LOCATION = "location";
    private static final String ATTR_TYPE = "type";
	private static final String NODE_SERVER_RUNTIMES = "server-runtimes";

	public IStatus participate(Set<IProject> projects, TreeNode root) 
			throws CoreException 
	{
		Set<String> names = new HashSet<String>();
		
		for (IProject pj : projects) 
		{
			// determine runtime(s) for current project
			
			IFacetedProject fproj = ProjectFacetsManager.create(pj);
			
			if (fproj != null)
			{				
				for (Iterator<IRuntime> itr = fproj.getTargetedRuntimes().iterator(); itr.hasNext();) 
				{
				    IRuntime runtime = itr.next();
					names.add(runtime.getName());
				}
			}						
		}
		
		// iterate over server runtimes, and store them
		
		TreeNode runtimes = new TreeNode(NODE_SERVER_RUNTIMES, root);
		for (String name : names) 
		{
			// The faceted-project runtime and the server runtime are matched by name only.
			org.eclipse.wst.server.core.IRuntime r = ServerCore.findRuntime(name);
			if (r != null) 
			{
				// create node for data
				
			    TreeNode node = new TreeNode(name, runtimes);
			    RelativizablePath location = new RelativizablePath(r.getLocation().toFile());
			    
			    // store node data

			    node.setAttribute(ATTR_TYPE, r.getRuntimeType().getId());
			    node.setAttribute(ATTR_LOCATION, location);			    
			}
		}
		
		return Status.OK_STATUS;
	}	
	
}
