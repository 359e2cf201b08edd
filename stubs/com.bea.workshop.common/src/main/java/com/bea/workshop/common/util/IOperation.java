package com.bea.workshop.common.util;

import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the maker's operation interface: what a wizard runs after its page is filled.
 */
public interface IOperation {

	/** The files that execute may write, for the wizard's overwrite warning. */
	Set<File> getAffectedFiles();

	void execute(IProgressMonitor monitor) throws CoreException, InterruptedException;
}
