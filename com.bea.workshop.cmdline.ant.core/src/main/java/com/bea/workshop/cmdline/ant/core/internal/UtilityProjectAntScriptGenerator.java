/*
 * Extends the base generated Ant script for utility projects, and accepts only those. The archive
 * is <project>.jar and the uri property equals the archive name. It also adds a stage.to.ear
 * target that depends on init, with its body in the @stage.to.ear slot.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.ant.core.AbstractAntScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;

public final class UtilityProjectAntScriptGenerator extends AbstractAntScriptGenerator {

	public boolean isCompatible(IProject project) {
		return WtpProjectUtil.isUtilityProject(project);
	}

	@Override
	protected AntScript generate(IProject project) {
		AntScript script = super.generate(project);

		String fragment;

		fragment = resource("property", "archive.name", "${project.name}.jar");
		script.insert("@init", fragment, 4);

		fragment = resource("property", "uri", "${archive.name}");
		script.insert("@init", fragment, 4);

		fragment = resource("target-depends", "stage.to.ear", "init");
		script.insert("@targets", fragment, 2);
		script.insert("@stage.to.ear", resource("stage.to.ear"), 4);

		return script;
	}
}
