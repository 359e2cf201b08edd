package com.bea.workshop.cmdline.export.app;

import com.bea.workshop.cmdline.ant.core.ExportAntScriptsDataModel;
import com.bea.workshop.cmdline.ant.core.ExportAntScriptsOperation;
import com.bea.workshop.cmdline.ant.core.ExportMavenOperation;
import com.bea.workshop.cmdline.ant.core.ExportMavenScriptsDataModel;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperation;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopLibrariesOperationConfig;
import com.bea.workshop.cmdline.ant.core.libexport.ExportWorkshopMavenPluginOperationConfig;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataDataModel;
import com.bea.workshop.cmdline.ant.core.mdexport.ExportWorkspaceMetadataOperation;
import com.bea.workshop.common.util.IModel;
import com.bea.workshop.common.util.IOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Stand-in for the maker's export wizard, as a headless application: it does the wizard's part
 * and no more. It imports the named project folders of the workspace folder (-data), fills the
 * settings model of the job from the arguments, prints validate()'s message (and stops with 1 on
 * an error), prints the affected files, runs the operation with a monitor that prints each task,
 * and for a metadata export prints the paths that stay absolute.
 */
public final class ExportApplication implements IApplication {

	private static final String USAGE = "usage: -job ant|maven|metadata|libraries -projects P1,P2 [-metadata on|off]"
			+ " [-metadataFile F] [-var NAME=DIR]... [-libraries on|off] [-librariesDir D] [-groupId G]"
			+ " [-plugin on|off] [-pluginDir D]";

	private final Map<String, List<String>> args = new HashMap<String, List<String>>();

	public Object start(IApplicationContext context) throws Exception {
		String[] argv = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		for (int i = 0; i + 1 < argv.length; i += 2) {
			args.computeIfAbsent(argv[i].substring(1), k -> new ArrayList<String>()).add(argv[i + 1]);
		}
		Set<IProject> projects = importProjects();
		IModel model;
		IOperation op;
		ExportWorkspaceMetadataDataModel metadata = null;
		String job = arg("job", "");
		if (job.equals("ant") || job.equals("maven")) {
			ExportAntScriptsDataModel m = job.equals("ant") ? new ExportAntScriptsDataModel() : new ExportMavenScriptsDataModel();
			m.setProjects(projects);
			m.setExportWorkspaceMetadata(on("metadata"));
			metadata = m.getExportWorkspaceMetadataDataModel();
			fill(m.getExportWorkshopLibrariesOperationConfig());
			if (m instanceof ExportMavenScriptsDataModel) {
				ExportWorkshopMavenPluginOperationConfig plugin = ((ExportMavenScriptsDataModel) m).getExportWorkshopMavenPluginOperationConfig();
				plugin.setGroupID(arg("groupId", plugin.getGroupID()));
				plugin.setEnabled(on("plugin"));
				plugin.setDestinationDirectory(file("pluginDir", plugin.getDestinationDirectory()));
				op = new ExportMavenOperation((ExportMavenScriptsDataModel) m);
			} else {
				op = new ExportAntScriptsOperation(m);
			}
			model = m;
		} else if (job.equals("metadata")) {
			metadata = new ExportWorkspaceMetadataDataModel();
			metadata.setProjects(projects);
			model = metadata;
			op = new ExportWorkspaceMetadataOperation(metadata);
		} else if (job.equals("libraries")) {
			ExportWorkshopLibrariesOperationConfig config = new ExportWorkshopLibrariesOperationConfig();
			fill(config);
			model = config;
			op = new ExportWorkshopLibrariesOperation(config);
		} else {
			System.err.println(USAGE);
			return 2;
		}
		if (metadata != null) {
			metadata.setExportDestination(file("metadataFile", metadata.getExportDestination()));
			for (String var : args.getOrDefault("var", List.of())) {
				metadata.setPathVariable(var.substring(0, var.indexOf('=')), new File(var.substring(var.indexOf('=') + 1)));
			}
		}

		IStatus status = model.validate();
		if (!status.isOK()) {
			System.err.println(status.getMessage());
			if (status.getSeverity() == IStatus.ERROR) return 1;
		}
		System.out.println("Files to write:");
		for (File f : op.getAffectedFiles()) System.out.println("  " + f);
		try {
			op.execute(new NullProgressMonitor() {
				@Override
				public void beginTask(String name, int totalWork) {
					System.out.println(name);
				}

				@Override
				public void subTask(String name) {
					if (name != null && name.length() > 0) System.out.println("  " + name);
				}
			});
		} catch (CoreException e) {
			System.err.println(e.getStatus().getMessage());
			return 1;
		}
		if (job.equals("metadata")) {
			System.out.println("Paths that stay absolute:");
			for (File f : metadata.getAbsolutePaths()) System.out.println("  " + f);
		}
		ResourcesPlugin.getWorkspace().save(true, null);
		return EXIT_OK;
	}

	public void stop() {
	}

	/** Imports each named folder of the workspace folder, as the wizard's user had done. */
	private Set<IProject> importProjects() throws CoreException {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		Set<IProject> projects = new HashSet<IProject>();
		for (String name : arg("projects", "").split(",")) {
			if (name.length() == 0) continue;
			IProject project = ws.getRoot().getProject(name);
			if (!project.exists()) {
				File dotProject = new File(ws.getRoot().getLocation().toFile(), name + "/.project");
				project.create(ws.loadProjectDescription(new Path(dotProject.getPath())), null);
			}
			project.open(null);
			projects.add(project);
		}
		return projects;
	}

	private void fill(ExportWorkshopLibrariesOperationConfig config) {
		config.setEnabled(on("libraries"));
		config.setDestinationDirectory(file("librariesDir", config.getDestinationDirectory()));
	}

	private String arg(String name, String dflt) {
		List<String> values = args.get(name);
		return values == null ? dflt : values.get(values.size() - 1);
	}

	private boolean on(String name) {
		return !arg(name, "on").equals("off");
	}

	private File file(String name, File dflt) {
		String value = arg(name, null);
		return value == null ? dflt : new File(value);
	}
}
