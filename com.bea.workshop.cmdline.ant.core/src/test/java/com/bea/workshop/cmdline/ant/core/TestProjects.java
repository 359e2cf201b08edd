/*
 * Static helpers that build Eclipse projects from literal file contents and read results back.
 * Every path comes from the workspace root, so the helpers work only inside the framework that
 * EquinoxRunner starts. create() writes all the files before importing, so the project sees a
 * complete folder from the start.
 */
package com.bea.workshop.cmdline.ant.core;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;

/** Makes projects in the test workspace as a user would: files in a folder, then imported. */
public final class TestProjects {

	/**
	 * Nature ids as they appear in a .project file.
	 */
	public static final String JAVA = "org.eclipse.jdt.core.javanature";
	public static final String FACETED = "org.eclipse.wst.common.project.facet.core.nature";

	public static IWorkspaceRoot root() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public static File wsdir() {
		// Folder of the workspace root; the tests write and read generated files under it.
		return root().getLocation().toFile();
	}

	public static void reset() throws CoreException {
		// Deletes each project with its contents on disk, forcing it through; files at the
		// workspace root outside any project are left.
		for (IProject project : root().getProjects()) project.delete(true, true, null);
	}

	/** Writes the files, given as path and text pairs, into the project's folder and imports it. */
	public static IProject create(String name, String... files) throws Exception {
		File dir = new File(wsdir(), name);
		// Arguments alternate between path and text, so an odd count fails on files[i + 1].
		for (int i = 0; i < files.length; i += 2) write(new File(dir, files[i]), files[i + 1]);
		IProject project = root().getProject(name);
		// The description is read from the .project just written, so every call must include a
		// .project pair.
		project.create(ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(dir + "/.project")), null);
		project.open(null);
		return project;
	}

	/** A Java project with the given extra classpath entries (XML) and further files. */
	public static IProject javaProject(String name, String entries, String... files) throws Exception {
		// Four slots are added in front for the .project and .classpath pairs; two extra files,
		// for example, give an array of six.
		String[] all = new String[files.length + 4];
		all[0] = ".project";
		all[1] = dotProject(name, JAVA);
		all[2] = ".classpath";
		// The extra entries go between the JRE container and the output entry, which is bin,
		// unlike the build/classes of AntExportTest's WTP classpath.
		all[3] = "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
				+ "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>" + entries
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>";
		System.arraycopy(files, 0, all, 4, files.length);
		return create(name, all);
	}

	public static String dotProject(String name, String... natures) {
		StringBuilder buf = new StringBuilder("<projectDescription><name>" + name + "</name><natures>");
		// For example, dotProject("A", JAVA) gives
		// <projectDescription><name>A</name><natures><nature>org.eclipse.jdt.core.javanature</nature></natures></projectDescription>.
		for (String nature : natures) buf.append("<nature>").append(nature).append("</nature>");
		return buf.append("</natures></projectDescription>").toString();
	}

	/** The facets file: a targeted runtime (or null) and "facet version" pairs. */
	public static String facets(String runtime, String... facets) {
		StringBuilder buf = new StringBuilder("<faceted-project>");
		if (runtime != null) buf.append("<runtime name=\"").append(runtime).append("\"/>");
		for (String facet : facets) {
			// "jst.java 17" splits into facet jst.java and version 17; a string without a space
			// throws ArrayIndexOutOfBoundsException at f[1].
			String[] f = facet.split(" ");
			buf.append("<installed facet=\"").append(f[0]).append("\" version=\"").append(f[1]).append("\"/>");
		}
		return buf.append("</faceted-project>").toString();
	}

	public static void write(File file, String text) throws Exception {
		// Parent folders are made first, so nested paths such as .settings/... can be written.
		file.getParentFile().mkdirs();
		// Writes UTF-8 and replaces an existing file.
		Files.writeString(file.toPath(), text);
	}

	public static String xpath(File xml, String expression) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		// The result is the string value of the first match, and an empty string when nothing
		// matches.
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}
}
