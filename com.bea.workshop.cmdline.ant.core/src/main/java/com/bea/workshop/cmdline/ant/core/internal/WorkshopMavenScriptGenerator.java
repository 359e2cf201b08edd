/*
 * Turns the base generated script into a Maven build file for any project by plain text
 * substitution of @@ placeholders. The group id, workspace location and library directory come
 * from the constructor, and the project name comes from the project. Packaging and artifact
 * extension follow the project's type, while the staging directory, archive directory and version
 * are fixed. The result is rebuilt as a new AntScript from the substituted text.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.ant.core.AbstractMavenScriptGenerator;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;

import java.io.File;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

public final class WorkshopMavenScriptGenerator extends AbstractMavenScriptGenerator {

	private File workshopLibDirectory;
	private File workspaceLocation;
	private String groupID;

	public WorkshopMavenScriptGenerator(File workshopLibDirectory, File workspaceLocation, String groupID) {
		this.workshopLibDirectory = workshopLibDirectory;
		this.workspaceLocation = workspaceLocation;
		this.groupID = groupID;
	}

	public boolean isCompatible(IProject project) {
		return true;
	}
	
	/**
	 * On Windows, where the separator is a backslash, C:\ws\lib becomes C:/ws/lib; elsewhere the
	 * path is returned unchanged.
	 */
	private String toOsNeutralPath(File file)
	{
		String filePath = file.getPath();
		if (File.separator.equals("\\"))
		{
			filePath = filePath.replace('\\', '/');
		}
		
		return filePath;
	}

	@Override
	protected AntScript generate(IProject project) {
		AntScript script = super.generate(project);
		
		String text = script.toString();
		// quoteReplacement stops $ and backslashes in the values from being read as group
		// references by replaceAll.
		text = text.replaceAll("@@groupid", Matcher.quoteReplacement(this.groupID));
		String projectLiteral = Matcher.quoteReplacement(project.getName());
		text = text.replaceAll("@@artifactid", projectLiteral);
		text = text.replaceAll("@@projectName", projectLiteral);
		text = text.replaceAll("@@workspaceLocation", Matcher.quoteReplacement(toOsNeutralPath(this.workspaceLocation)));
		text = text.replaceAll("@@workshopLibDir", Matcher.quoteReplacement(toOsNeutralPath(this.workshopLibDirectory)));
		
		String artifactExtension = "";
		String packaging = "";
		
		// The checks run in this order and stop at the first match. A project of none of these
		// types gets empty strings for both placeholders.
		if (WtpProjectUtil.isEarProject(project)) {
			artifactExtension = ".ear";
			packaging = "workshopear";
		} else if (WtpProjectUtil.isDynamicWebProject(project)) {
			artifactExtension = ".war";
			packaging = "workshopwar";
		} else if (WtpProjectUtil.isEJBProject(project)) {
			artifactExtension = ".jar";
			packaging = "workshopjar";
		} else if (WtpProjectUtil.isUtilityProject(project)) {
			artifactExtension = ".jar";
			packaging = "workshopjar";
		} else if (WtpProjectUtil.isJavaProject(project)) {
			artifactExtension = ".jar";
			packaging = "workshopjar";
		}
		
		text = text.replaceAll("@@artifactExtension", artifactExtension);
		text = text.replaceAll("@@packaging", packaging);
		
		text = text.replaceAll("@@stagedir", ".staging");
		text = text.replaceAll("@@archivedir", "./");
		
		text = text.replaceAll("@@version", "1.0-SNAPSHOT");
		
		script = new AntScript(text);
		
		return script;
	}

}
