/*
 * Collects the JRE installs and classpath variables that the Java projects in the set depend on,
 * then writes them under the metadata root as a "vm-locations" node and a "classpath-vars" node.
 * Variables are gathered from each project's raw classpath, from the enabled variable-based
 * entries of its annotation processor factory path, and from raw processor options starting with a
 * %VAR% reference. The first JRE or variable that cannot be resolved returns an ERROR status at
 * once, before any node is added to the root, so a failed run leaves the tree unchanged. Non-Java
 * projects are skipped.
 */
package com.bea.workshop.cmdline.ant.core.mdexport.internal;

import com.bea.workshop.cmdline.ant.core.mdexport.IExportParticipant;
import com.bea.workshop.common.util.TreeNode;
import com.bea.workshop.common.util.fileio.RelativizablePath;
import com.bea.workshop.common.util.jdt.JavaProjectUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.util.NLS;

public final class JavaExportParticipant 
		implements 
			IExportParticipant 
{
	private static final String ATTR_DEFAULT_VM = "defaultVM";
	private static final String ATTR_LOCATION = "location";
	private static final String ATTR_VALUE = "value";
	private static final String NODE_CLASSPATH_VARS = "classpath-vars";
	private static final String NODE_VM_LOCATIONS = "vm-locations";

	/**
	 * First segment of a raw classpath path that marks a JRE container entry.
	 */
	private static final String CONTAINER_ID = "org.eclipse.jdt.launching.JRE_CONTAINER";

	public IStatus participate(Set<IProject> projects, TreeNode root) throws CoreException 
	{
		// Keyed by "type/name" and shared across projects, so each JRE is looked up and written
		// once.
		Map<String, IVMInstall> usedVms = new HashMap<String, IVMInstall>();
		// Variable name to resolved path, shared across projects so each variable is resolved
		// once.
		Map<String, IPath> vars = new HashMap<String, IPath>();

		for (IProject pj : projects) 
		{
			if (JavaProjectUtil.isJavaProject(pj)) 
			{
				IJavaProject jpj = JavaCore.create(pj);

				// extract information for VM installs and classpath variables
				// from classpath

				Set<String> varsUsedByProject = new HashSet<String>();

				// Raw entries keep container and variable references unresolved, which is what
				// must be recorded here.
				for (IClasspathEntry cpe : jpj.getRawClasspath()) 
				{
					int kind = cpe.getEntryKind();
					IPath path = cpe.getPath();

					if (path.segment(0).equals(CONTAINER_ID) && (path.segmentCount() > 1)) 
					{
						String type = path.segment(1);
						String name = path.segment(2);
						// For a path "org.eclipse.jdt.launching.JRE_CONTAINER/T/N" this gives the
						// id "T/N", which also becomes the child node's name.
						String id = type + "/" + name; //$NON-NLS-1$

						if (!usedVms.containsKey(id)) 
						{
							// Returns the install that the container path resolves to, or null
							// when none is installed.
							IVMInstall vminstall = JavaRuntime.getVMInstall(path);
							if (vminstall == null) 
							{
								// Resolved as JDT binds the container, so an execution environment
								// gives its JRE. A JRE that is not installed stops the export, as
								// an undefined variable does below.
								String msg = NLS.bind(Resources.vmNotDefined, id, pj.getName());
								return new Status(IStatus.ERROR, "com.bea.workshop.cmdline.ant.core", 0, msg, null);
							}
							usedVms.put(id, vminstall);
						}
					} 
					else if (kind == IClasspathEntry.CPE_VARIABLE) 
					{
						// The first segment of a variable entry is the variable name; any further
						// segments are a path under it.
						varsUsedByProject.add(path.segment(0));
				    }
			    }
				
				// classpath variables referenced by enabled variable-based
				// entries of the annotation processor factory path

				FactoryPath fpath = (FactoryPath) AptConfig.getFactoryPath(jpj);
				for (FactoryContainer cont : fpath.getEnabledContainers().keySet()) 
				{
					if (cont.getType() == FactoryContainer.FactoryType.VARJAR) 
					{
						// A variable-based factory container id is a path whose first segment is
						// the variable name.
						IPath id = new Path(cont.getId());
						varsUsedByProject.add(id.segment(0));
					}
				}

				// now the APT options: values of the form %VAR%... that
				// name a defined classpath variable (the raw values: the
				// resolved ones have %VAR% replaced by its path)

				Map<String,String> aptOptions = AptConfig.getRawProcessorOptions(jpj);
				for (String value : aptOptions.values()) 
				{
					if (value.startsWith("%")) //$NON-NLS-1$
					{
						// For "%FOO%/lib/a.jar" the second percent sign is at index 4, so the name
						// is "FOO"; a value without a closing percent sign is ignored.
						int second = value.indexOf('%', 1);
						if (second != -1) 
						{
						    String var = value.substring(1, second);
						    // Only names that already resolve are kept, so APT options can never
						    // cause the undefined-variable error below.
						    if (isClasspathVariable(var)) 
						    {
						    	varsUsedByProject.add(var);
						    }
						}
					}
				}

				// resolve the collected variables
				
				for (String var : varsUsedByProject) 
				{
					if (!vars.containsKey(var)) 
					{
						// Returns null for a variable with no value, which ends the export naming
						// this project.
						IPath p = JavaCore.getClasspathVariable(var);
						if (p != null) 
						{
							vars.put(var, p);
						}
						else 
						{
							String msg = NLS.bind(Resources.variableNotDefined, var, pj.getName());
							return new Status(IStatus.ERROR, "com.bea.workshop.cmdline.ant.core", 0, msg, null);
						}
					}
				}
			}
		}
		
		// generate common part

		TreeNode vmlocs = new TreeNode(NODE_VM_LOCATIONS, root);

		// The workspace default JRE is recorded whether or not any project uses it.
		IVMInstall defvm = JavaRuntime.getDefaultVMInstall();
		RelativizablePath defloc = new RelativizablePath(defvm.getInstallLocation());
		vmlocs.setAttribute(ATTR_DEFAULT_VM, defloc);
		
		for (Map.Entry<String, IVMInstall> entry : usedVms.entrySet()) 
		{
			// One child per used JRE, named by its "type/name" id, holding its install location.
			TreeNode node = new TreeNode(entry.getKey(), vmlocs);
			RelativizablePath location = new RelativizablePath(entry.getValue().getInstallLocation());
			node.setAttribute(ATTR_LOCATION, location);
		}

		TreeNode varsnode = new TreeNode(NODE_CLASSPATH_VARS, root);

		for (Map.Entry<String, IPath> entry : vars.entrySet()) 
		{
			// Each variable's resolved path is stored as a file under a child named after the
			// variable.
			RelativizablePath path = new RelativizablePath(entry.getValue().toFile());
			TreeNode node = new TreeNode(entry.getKey(), varsnode);
			node.setAttribute(ATTR_VALUE, path);
		}

		return Status.OK_STATUS;
	}

	private static boolean isClasspathVariable(String var) {
		return JavaCore.getClasspathVariable(var) != null;
	}

	private static final class Resources extends NLS 
	{
		public static String variableNotDefined;
		public static String vmNotDefined;
		
        static 
        {
            initializeMessages(JavaExportParticipant.class.getName(), Resources.class);
        }
    }
}
