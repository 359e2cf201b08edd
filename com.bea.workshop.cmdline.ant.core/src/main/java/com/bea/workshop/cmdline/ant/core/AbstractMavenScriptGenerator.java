package com.bea.workshop.cmdline.ant.core;

import com.bea.workshop.cmdline.scriptgen.core.AntScript;

import org.eclipse.core.resources.IProject;

/**
 * Abstract base class for Maven script generation. Create an Ant script
 * containing a 'pom.xml' template and Ant-specific replacements for the Maven
 * "plugins" and "properties" sections.
 */
public abstract class AbstractMavenScriptGenerator extends com.bea.workshop.cmdline.scriptgen.core.AbstractMavenScriptGenerator {

	@Override
	protected AntScript generate(IProject project) {

		// create script
		AntScript script = new AntScript(resource("pom-template"));

		// properties
		String s = resource("properties-template");
		script.insert("@properties", s, 2);

		// plugins
		s = resource("plugins-template");
		script.insert("@plugins", s, 2);

		return script;
	}

}
