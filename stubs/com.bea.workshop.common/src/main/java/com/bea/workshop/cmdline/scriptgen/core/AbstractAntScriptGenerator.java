package com.bea.workshop.cmdline.scriptgen.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Stand-in for the maker's generator base class. A subclass builds the script from its templates
 * (see resource); a generator registered with buildSystem="true" then has its script customized
 * by the build system that AntScriptSvc picks for the project.
 */
public abstract class AbstractAntScriptGenerator implements IAntScriptGenerator, IExecutableExtension {

	private boolean customizable;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		customizable = Boolean.parseBoolean(config.getAttribute("buildSystem")); //$NON-NLS-1$
	}

	protected abstract AntScript generate(IProject project) throws CoreException;

	/**
	 * The named template of this class or of a superclass, with {0}, {1}... filled in by the
	 * arguments.
	 */
	protected String resource(String name, Object... args) {
		return Templates.resource(getClass(), name, args);
	}

	public String generateToString(IProject project) throws CoreException {
		AntScript script = generate(project);
		if (customizable) {
			AntScriptSvc.customize(project, script);
		}
		return script.toString();
	}
}
