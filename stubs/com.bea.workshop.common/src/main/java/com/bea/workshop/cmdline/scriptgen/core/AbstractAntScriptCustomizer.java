package com.bea.workshop.cmdline.scriptgen.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the maker's build system base class: adds fragments from its templates to a
 * generated script.
 */
public abstract class AbstractAntScriptCustomizer {

	/**
	 * @param conditions what AntScriptSvc found of the project, such as "annotationProcessing"
	 */
	public abstract void customize(IProject project, AntScript script, Map<String, Object> conditions);

	/** As AbstractAntScriptGenerator.resource. */
	protected String resource(String name, Object... args) {
		return Templates.resource(getClass(), name, args);
	}
}
