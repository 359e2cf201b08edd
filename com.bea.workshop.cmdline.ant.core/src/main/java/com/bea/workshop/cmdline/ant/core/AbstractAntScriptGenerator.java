/*
 * Builds a project's build.xml from a template script, inserting text fragments at named markers;
 * every piece of text comes from the inherited resource lookup. Each phase adds a target
 * declaration under @targets. Assemble, stage, archive and clean.all also insert a body under
 * their own marker, such as @stage.
 */
package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.scriptgen.core.AntScript;

import org.eclipse.core.resources.IProject;

/**
 * Abstract base class for Ant script generation. Generates a simple build.xml
 * and uses Ant-specific templates to generate fragments of it.
 */
public abstract class AbstractAntScriptGenerator extends com.bea.workshop.cmdline.scriptgen.core.AbstractAntScriptGenerator {

	@Override
	protected AntScript generate(IProject project) {

		// create script from template-script (header, init, comments)
		AntScript script = new AntScript(resource("script-template", "build"));

		// initialize properties
		String s = resource("description");
		script.insert("@targets", s, 2);
		s = resource("init-target");
		script.insert("@targets", s, 2);

		// build
		s = resource("target-depends-description", "build", "init", resource("build-description"));
		// The target name, the target it depends on and a description are passed to one shared
		// template. Build, assemble and stage all name init as their dependency.
		script.insert("@targets", s, 2);

		// assemble
		s = resource("target-depends-description", "assemble", "init", resource("assemble-description"));
		script.insert("@targets", s, 2);
		s = resource("assemble");
		script.insert("@assemble", s, 4);

		// stage
		s = resource("target-depends-description", "stage", "init", resource("stage-description"));
		script.insert("@targets", s, 2);
		s = resource("stage");
		script.insert("@stage", s, 4);

		// archive
		s = resource("target-depends-description", "archive", "stage", resource("archive-description"));
		// Archive names stage, not init, as its dependency.
		script.insert("@targets", s, 2);
		s = resource("archive");
		script.insert("@archive", s, 4);

		// clean
		s = resource("target-depends-description", "clean", "init", resource("clean-description"));
		script.insert("@targets", s, 2);
		// Clean.all names clean as its dependency. Build is the only phase that gets no body
		// fragment of its own.
		s = resource("target-depends-description", "clean.all", "clean", resource("clean-all-description"));
		script.insert("@targets", s, 2);
		s = resource("clean.all");
		script.insert("@clean.all", s, 4);

		return script;
	}

}
