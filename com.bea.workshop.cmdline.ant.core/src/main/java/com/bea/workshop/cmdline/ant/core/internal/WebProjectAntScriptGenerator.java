/*
 * Extends the base generated Ant script for dynamic web projects, and accepts only those. The
 * archive is <project>.war and its uri equals that name. It adds the link-webinflib-utilities
 * fragment to @assemble and package-webinflib-utilities to @stage. It also adds a stage.to.ear
 * target that depends on init.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.ant.core.AbstractAntScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;

public final class WebProjectAntScriptGenerator extends AbstractAntScriptGenerator {

	public boolean isCompatible(IProject project) {
		return WtpProjectUtil.isDynamicWebProject(project);
	}

	@Override
	protected AntScript generate(IProject project) {
		AntScript script = super.generate(project);

		String fragment;

		fragment = resource("property", "archive.name", "${project.name}.war");
		script.insert("@init", fragment, 4);

		fragment = resource("property", "uri", "${archive.name}");
		script.insert("@init", fragment, 4);

		fragment = resource("link-webinflib-utilities");
		script.insert("@assemble", fragment, 4);

		fragment = resource("package-webinflib-utilities");
		script.insert("@stage", fragment, 4);

		fragment = resource("target-depends", "stage.to.ear", "init");
		script.insert("@targets", fragment, 2);
		script.insert("@stage.to.ear", resource("stage.to.ear"), 4);

		return script;
	}
}
