package com.bea.workshop.cmdline.scriptgen.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for the maker's script generator interface.
 */
public interface IAntScriptGenerator {

	/** Whether this generator can write a script for the project. */
	boolean isCompatible(IProject project);

	/** The whole script for the project, as the text of the file. */
	String generateToString(IProject project) throws CoreException;
}
