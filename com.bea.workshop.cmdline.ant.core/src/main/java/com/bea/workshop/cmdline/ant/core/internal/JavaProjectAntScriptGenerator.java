/*
 * Builds an Ant script from scratch for any project with the Java nature, using the project's
 * resolved JDT classpath. It declares init, build and clean targets, then walks the classpath
 * once. Library entries become classpath path elements, and source folders become javac blocks
 * with their include and exclude patterns. path() makes locations absolute against the workspace,
 * and pattern() joins pattern lists.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.scriptgen.core.AbstractAntScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class JavaProjectAntScriptGenerator extends AbstractAntScriptGenerator {

	private static final String JAVA_NATURE = 
		"org.eclipse.jdt.core.javanature";

	public boolean isCompatible(IProject project) {
		try {
			return project.getNature(JAVA_NATURE) != null;
		} catch (CoreException e) {
			return false;
		}
	}

	protected AntScript generate(IProject project) throws CoreException {
		AntScript script = new AntScript(resource("script-template", "build"));
		String fragment;

		// Add init, build and clean targets.
		fragment = resource("target", "init");
		script.insert("@targets", fragment, 2);
		fragment = resource("target-depends", "build", "init");
		script.insert("@targets", fragment, 2);
		fragment = resource("target-depends", "clean", "init");
		script.insert("@targets", fragment, 2);

		// Create script with javac tasks for each Java source path.
		File wsdir = project.getWorkspace().getRoot().getLocation().toFile();
		IJavaProject jproject = JavaCore.create(project);
		// With true, unresolvable entries are skipped instead of failing. The resolved list holds
		// only library, project and source entries, and project entries add nothing here.
		IClasspathEntry[] cpentries = jproject.getResolvedClasspath(true);
		IPath outputdir = jproject.getOutputLocation();
		script.insert("@init", resource("classpath-block"), 4);
		script.insert("@build", resource("mkdir", "${output.dir}"), 4);
		script.insert("@build", "");
		script.insert("@clean", resource("clean"), 4);
		int srcpathcount = 0;
		for (IClasspathEntry entry : cpentries) {
			int kind = entry.getEntryKind();
			IPath path = entry.getPath();
			if (kind == IClasspathEntry.CPE_LIBRARY) {
				fragment = resource("pathelement-path", path(wsdir, path));
				script.insert("@classpath.entry", fragment, 6);
			} else if (kind == IClasspathEntry.CPE_SOURCE) {
				String srcPath = path(wsdir, path);
				String inc = pattern(entry.getInclusionPatterns(), "**");
				String exc = pattern(entry.getExclusionPatterns(), "");
				// Only the first source folder uses the javac-first template. For example, with
				// src and test, src gets javac-first and test gets javac-other.
				if (srcpathcount == 0) {
					fragment = resource("javac-first", srcPath, inc, exc);
				} else {
					fragment = resource("javac-other", srcPath, inc, exc);
				}
				script.insert("@build", fragment, 4);
				++srcpathcount;
			}
		}
		// The output.dir property, which the mkdir step refers to, is added only after the loop,
		// from the project's default output location.
		fragment = resource("property", "output.dir", path(wsdir, outputdir));
		script.insert("@init", fragment, 4);

		return script;
	}

	/**
	 * A relative path, such as lib/a.jar, or a workspace path, such as /Proj/src, becomes
	 * <workspace>/lib/a.jar or <workspace>/Proj/src. A path outside the workspace, such as an
	 * external jar, is kept as is, in OS form.
	 */
	private static String path(File wsdir, IPath path) {
		String s = path.toOSString();
		if (!path.toFile().isAbsolute() || ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).exists())
			s = new File(wsdir, s).getPath();
		return s;
	}

	private static String pattern(IPath[] paths, String dflt) {
		if (paths == null || paths.length == 0)
			return dflt;
		StringBuilder buf = new StringBuilder();
		for (IPath path : paths) {
			if (buf.length() > 0)
				buf.append(',');
			buf.append(path.toOSString());
		}
		return buf.toString();
	}

}
