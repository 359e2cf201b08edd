/*
 * Extends the base generated Ant script for EAR projects, and accepts only those. It starts from
 * the superclass script and fills its named slots: archive and uri properties go into @init, and a
 * per-project loop goes into build, clean and clean.all. META-INF copying and component linking go
 * into @assemble, and staging of referenced components goes into @stage.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.ant.core.AbstractAntScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;

public final class EarProjectAntScriptGenerator extends AbstractAntScriptGenerator {

	public boolean isCompatible(IProject project) {
		return WtpProjectUtil.isEarProject(project);
	}

	@Override
	protected AntScript generate(IProject project) {
		AntScript script = super.generate(project);

		String fragment;

		fragment = resource("property", "archive.name", "${project.name}.ear");
		script.insert("@init", fragment, 4);

		// The EAR's uri property is empty, whereas web and utility modules set uri to their
		// archive name.
		fragment = resource("property", "uri", "");
		script.insert("@init", fragment, 4);

		fragment = resource("projects-loop", "build");
		script.insert("@build", fragment, 4);

		script.insert("@before.assemble", resource("before-assemble"), 4);

		fragment = resource("copy-metainf", "assemble");
		script.insert("@assemble", fragment, 4);

		fragment = resource("link-referenced-components");
		script.insert("@assemble", fragment, 4);

		fragment = resource("stage-referenced-components");
		script.insert("@stage", fragment, 4);

		fragment = resource("projects-loop", "clean");
		script.insert("@clean", fragment, 4);

		fragment = resource("projects-loop", "clean.all");
		script.insert("@clean.all", fragment, 4);

		return script;
	}
}
