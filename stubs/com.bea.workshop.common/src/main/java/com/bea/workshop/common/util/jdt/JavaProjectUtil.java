package com.bea.workshop.common.util.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Stand-in for the maker's JDT helpers.
 */
public final class JavaProjectUtil {

	private JavaProjectUtil() {
	}

	/** Whether the project is open and has the Java nature. */
	public static boolean isJavaProject(IProject project) {
		try {
			return project.isOpen() && project.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}
}
