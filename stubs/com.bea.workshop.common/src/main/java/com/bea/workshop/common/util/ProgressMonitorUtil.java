package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Stand-in for the maker's progress helpers. Every method accepts a null monitor.
 */
public final class ProgressMonitorUtil {

	private ProgressMonitorUtil() {
	}

	public static void beginTask(IProgressMonitor monitor, String name, int totalWork) {
		if (monitor != null) monitor.beginTask(name, totalWork);
	}

	public static void worked(IProgressMonitor monitor, int work) {
		if (monitor != null) monitor.worked(work);
	}

	public static void done(IProgressMonitor monitor) {
		if (monitor != null) monitor.done();
	}

	/** Throws InterruptedException once the user has cancelled. */
	public static void checkIfCanceled(IProgressMonitor monitor) throws InterruptedException {
		if (monitor != null && monitor.isCanceled()) throw new InterruptedException();
	}

	/** A monitor for a step that takes the given ticks of the parent's work. */
	@SuppressWarnings("deprecation")
	public static IProgressMonitor submon(IProgressMonitor monitor, int ticks) {
		return monitor == null ? new NullProgressMonitor() : new SubProgressMonitor(monitor, ticks);
	}
}
