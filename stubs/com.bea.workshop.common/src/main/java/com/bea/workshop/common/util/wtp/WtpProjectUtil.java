package com.bea.workshop.common.util.wtp;

import com.bea.workshop.common.util.jdt.JavaProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Stand-in for the maker's WTP helpers: a project's kind is told by its Java EE facets.
 */
public final class WtpProjectUtil {

	private WtpProjectUtil() {
	}

	public static boolean isEarProject(IProject project) {
		return hasFacet(project, "jst.ear"); //$NON-NLS-1$
	}

	public static boolean isDynamicWebProject(IProject project) {
		return hasFacet(project, "jst.web"); //$NON-NLS-1$
	}

	public static boolean isEJBProject(IProject project) {
		return hasFacet(project, "jst.ejb"); //$NON-NLS-1$
	}

	public static boolean isUtilityProject(IProject project) {
		return hasFacet(project, "jst.utility"); //$NON-NLS-1$
	}

	public static boolean isJavaProject(IProject project) {
		return JavaProjectUtil.isJavaProject(project);
	}

	private static boolean hasFacet(IProject project, String facetId) {
		try {
			IFacetedProject fproj = ProjectFacetsManager.create(project);
			return fproj != null && ProjectFacetsManager.isProjectFacetDefined(facetId)
					&& fproj.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facetId));
		} catch (CoreException e) {
			return false;
		}
	}
}
