/*
 * Provides the single variable shared.dir whatever projects it is given; the metadata test puts
 * its classpath variables and server runtime under that folder so the export writes them as
 * %shared.dir% paths.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import com.bea.workshop.cmdline.ant.core.TestProjects;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/** Contributed by the test fragment: shared.dir is the folder "shared" beside the workspace. */
public class SharedDirProvider implements IPathVariablesProvider {

	public static File sharedDir() {
		return new File(TestProjects.wsdir().getParentFile(), "shared");
	}

	public Map<String, File> getPathVariables(Set<IProject> projects) {
		return Map.of("shared.dir", sharedDir());
	}
}
