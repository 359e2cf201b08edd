package com.bea.workshop.cmdline.scriptgen.core;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.JavaCore;

/**
 * Stand-in for the maker's script generation service: the generators and build systems that
 * plug-ins register (see this bundle's plugin.xml).
 */
public final class AntScriptSvc {

	private static final String NAMESPACE = "com.bea.workshop.cmdline.scriptgen.core"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String COND_ANNOTATION_PROCESSING = "annotationProcessing"; //$NON-NLS-1$

	private AntScriptSvc() {
	}

	/**
	 * The registered generators that accept the project, the highest priority first, so that a
	 * generator for a kind of project comes before a more general one. Empty when none accepts it.
	 */
	public static IAntScriptGenerator[] getGenerators(IProject project) {
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>(Arrays.asList(
				Platform.getExtensionRegistry().getConfigurationElementsFor(NAMESPACE, "generators"))); //$NON-NLS-1$
		Collections.sort(elements, Comparator.comparingInt((IConfigurationElement el) -> priority(el)).reversed());
		List<IAntScriptGenerator> generators = new ArrayList<IAntScriptGenerator>();
		for (IConfigurationElement el : elements) {
			try {
				IAntScriptGenerator generator = (IAntScriptGenerator) el.createExecutableExtension(ATTR_CLASS);
				if (generator.isCompatible(project)) {
					generators.add(generator);
				}
			} catch (CoreException e) {
				LoggingService.logException(el.getContributor().getName(), e);
			}
		}
		return generators.toArray(new IAntScriptGenerator[generators.size()]);
	}

	/**
	 * Lets the first registered build system whose condition holds for the project customize the
	 * script. The one condition is whether the project has annotation processing on.
	 */
	static void customize(IProject project, AntScript script) throws CoreException {
		Boolean apt = Boolean.valueOf(AptConfig.isEnabled(JavaCore.create(project)));
		for (IConfigurationElement el : Platform.getExtensionRegistry().getConfigurationElementsFor(NAMESPACE, "buildSystems")) { //$NON-NLS-1$
			String when = el.getAttribute(COND_ANNOTATION_PROCESSING);
			if (when == null || Boolean.valueOf(when).equals(apt)) {
				AbstractAntScriptCustomizer customizer = (AbstractAntScriptCustomizer) el.createExecutableExtension(ATTR_CLASS);
				customizer.customize(project, script, Map.<String, Object>of(COND_ANNOTATION_PROCESSING, apt));
				return;
			}
		}
	}

	private static int priority(IConfigurationElement el) {
		String priority = el.getAttribute("priority"); //$NON-NLS-1$
		return priority == null ? 0 : Integer.parseInt(priority);
	}
}
