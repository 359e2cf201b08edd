/*
 * Describes a workspace metadata export: a set of projects, a destination file and named path
 * variables. Setting the projects rebuilds a tree that lists each project's location and lets
 * registered export participants add to it. Path variables are then gathered from providers, and
 * every path attribute in the tree is relativized against them. Paths that stay absolute are
 * tracked and published as a read-only property. Participants and providers are loaded once from
 * the extension registry when the class is initialized. generateMetadataFileContents renders the
 * current tree as text.
 */
package com.bea.workshop.cmdline.ant.core.mdexport;

import com.bea.workshop.cmdline.ant.core.internal.AntCorePlugin;
import com.bea.workshop.common.util.AbstractModel;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.PluginUtil;
import com.bea.workshop.common.util.TreeNode;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.common.util.fileio.RelativizablePath;
import com.bea.workshop.common.util.fileio.RelativizationContext;
import com.bea.workshop.common.util.logging.LoggingService;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public final class ExportWorkspaceMetadataDataModel extends AbstractModel {
	
	/**
	 * These plain keys are passed to notifyListeners by the setters and accepted by getProperty
	 * and setProperty.
	 */
	public static final String PROP_PROJECTS = "PROJECTS";  //$NON-NLS-1$
	public static final String PROP_EXPORT_DESTINATION = "EXPORT_DESTINATION";  //$NON-NLS-1$
	public static final String PROP_PATH_VARIABLES = "PATH_VARIABLES";  //$NON-NLS-1$
	public static final String PROP_ABSOLUTE_PATHS = "ABSOLUTE_PATHS";  //$NON-NLS-1$
	
	private static final String DEFAULT_EXPORTED_FILE_NAME = "workspace.xml";  //$NON-NLS-1$

	/**
	 * Extension point IDs are looked up inside the com.bea.workshop.cmdline.ant.core namespace;
	 * each paired trace key is a debug option that turns on registration logging.
	 */
	private static final String EXT_EXPORT_PARTICIPANT = "metadataExportParticipant"; //$NON-NLS-1$
	private static final String TRACE_EXT_POINT_EXPORT_PARTICIPANT = "com.bea.workshop.cmdline.ant.core/exportParticipantExtensionPoint"; //$NON-NLS-1$

	private static final String EXT_PATH_VARIABLES_PROVIDER = "pathVariablesProvider"; //$NON-NLS-1$
	private static final String TRACE_EXT_POINT_PATH_VARIABLES_PROVIDER = "com.bea.workshop.cmdline.ant.core/pathVariablesProviderExtensionPoint"; //$NON-NLS-1$
	
	private static final String EL_EXPORT_PARTICIPANT = "export-participant"; //$NON-NLS-1$
	private static final String EL_PATH_VARIABLES_PROVIDER = "path-variables-provider"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class";  //$NON-NLS-1$
	
	private static final String VAR_WORKSPACE_DIR = "workspace.dir";  //$NON-NLS-1$
	private static final String ATTR_LOCATION = "location"; //$NON-NLS-1$
	
	private static final String NODE_METADATA = "metadata"; //$NON-NLS-1$
	private static final String NODE_PROJECTS = "projects"; //$NON-NLS-1$
	
	/**
	 * Filled once by the static block and shared by every instance. Their order follows the
	 * extension registry and sets the order in which participants and providers run.
	 */
	private static final List<IExportParticipant> participants = new ArrayList<IExportParticipant>();
	private static final List<IPathVariablesProvider> pathVariablesProviders = new ArrayList<IPathVariablesProvider>();
	
	static {
		readExportParticipantExtensions();
		readPathVariablesProviderExtensions();
	}
	
	/**
	 * Stays null until the first setProjects call builds the tree.
	 */
	private TreeNode root;
	/**
	 * Each collection is paired with an unmodifiable view, which getters and events expose. Every
	 * change installs a new backing collection, so an old view passed to listeners keeps showing
	 * the previous contents.
	 */
	private Set<IProject> projects;
	private Set<IProject> projectsReadOnly;
	private File exportDestination;
	private Map<String,File> variables;
	private Map<String,File> variablesReadOnly;
	private Set<File> absolutePaths;
	private Set<File> absolutePathsReadOnly;
	/**
	 * Null until setProjects runs; afterwards it holds the first ERROR status returned by a
	 * participant, if any.
	 */
	private IStatus exportParticipantStatus;
	
	/**
	 * Defaults to workspace.xml in the workspace root, for example /home/ws/workspace.xml. The
	 * path variables, including workspace.dir, stay empty until projects are set.
	 */
	public ExportWorkspaceMetadataDataModel() {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		File wsdir = ws.getRoot().getLocation().toFile();
		root = null;
		projects = Collections.emptySet();
		projectsReadOnly = Collections.emptySet();
		exportDestination = new File(wsdir, DEFAULT_EXPORTED_FILE_NAME);
		variables = Collections.emptyMap();
		variablesReadOnly = Collections.emptyMap();
		absolutePaths = Collections.emptySet();
		absolutePathsReadOnly = Collections.emptySet();
	}
	
	public synchronized Set<IProject> getProjects() {
		return projectsReadOnly;
	}
	
	public synchronized void setProjects(Set<IProject> projects) {
		// A set with the same contents returns without rebuilding the tree or firing any event.
		if (this.projects.equals(projects)) return;
		Set<IProject> oldProjectsValue = this.projectsReadOnly;
		
		// The caller's set is copied, so later changes to it do not leak into this model.
		this.projects = new HashSet<IProject>(projects);
		this.projectsReadOnly = Collections.unmodifiableSet(this.projects);
		
		// The metadata file always contains the path locations of the projects, so construct them
		// first, then let the export participants contribute to the file as well.
		root = new TreeNode(NODE_METADATA);
		// Tree shape: metadata, then projects, then one node per project name whose location
		// attribute holds the project's absolute directory as a RelativizablePath.
		TreeNode pjsroot = new TreeNode(NODE_PROJECTS);
		root.addChildNode(pjsroot);
		for (IProject pj : projects) {
			TreeNode pjnode = new TreeNode(pj.getName());
			RelativizablePath path = new RelativizablePath(pj.getLocation().toFile());
			pjnode.setAttribute(ATTR_LOCATION, path);
			pjsroot.addChildNode(pjnode);
		}
		
		// Participants run in registry order. A participant that throws is logged and treated as
		// returning no status. The first ERROR status stops the remaining participants and the
		// variable collection below, PROP_PROJECTS still fires, and validate() then reports it.
		exportParticipantStatus = null;
		for (IExportParticipant participant : participants) {
			IStatus st = null;
			try {
				// Each participant receives the live tree to add nodes to, along with the set
				// exactly as the caller passed it.
				st = participant.participate(projects, root);
			} catch (Throwable e) {
				LoggingService.logException("com.bea.workshop.cmdline.ant.core", e); //$NON-NLS-1$
			}
			if (st != null && st.getSeverity() == IStatus.ERROR) {
				exportParticipantStatus = st;	
				notifyListeners(PROP_PROJECTS, oldProjectsValue, projectsReadOnly);
				return;
			}
		}
		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		Map<String,File> newVariables = new HashMap<String,File>();
		// workspace.dir is seeded first, and the providers' maps are merged after it in order, so
		// a later entry wins. For example, if two providers both return lib.dir, the second one's
		// value is kept; a provider that returns workspace.dir replaces the seeded value.
		newVariables.put(VAR_WORKSPACE_DIR, ws.getRoot().getLocation().toFile());
		for (IPathVariablesProvider provider : pathVariablesProviders) {
			Map<String,File> providedVariables = null;
			try {
				providedVariables = provider.getPathVariables(projects);
			} catch (Throwable e) {
				LoggingService.logException("com.bea.workshop.cmdline.ant.core", e); //$NON-NLS-1$
			}
			if (providedVariables != null) {
				newVariables.putAll(providedVariables);
			}
		}
		
		Map<String,File> oldVariablesValue = this.variablesReadOnly;
		boolean variablesChanged = false;
		// The map is replaced only when its contents differ, and only then does
		// PROP_PATH_VARIABLES fire.
		if (!this.variables.equals(newVariables)) {
			this.variables = newVariables;
			variablesReadOnly = Collections.unmodifiableMap(this.variables);
			variablesChanged = true;
		}
	
		// Relativization runs even when the variables are unchanged, because the tree was just
		// rebuilt. Any PROP_ABSOLUTE_PATHS event it fires reaches listeners before PROP_PROJECTS
		// does.
		performRelativization();
		notifyListeners(PROP_PROJECTS, oldProjectsValue, projectsReadOnly);
		if (variablesChanged) {
			notifyListeners(PROP_PATH_VARIABLES, oldVariablesValue, variablesReadOnly);
		}
	}
	
	public synchronized File getExportDestination() {
		return exportDestination;
	}
	
	/**
	 * The value is not checked here; validate does that.
	 */
	public synchronized void setExportDestination(File destination) {
		if (!ObjectUtil.equals(exportDestination, destination)) {
			File oldValue = exportDestination;
			exportDestination = destination;
			notifyListeners(PROP_EXPORT_DESTINATION, oldValue, destination);
		}
	}
	
	public synchronized Map<String,File> getPathVariables() {
		return this.variablesReadOnly;
	}
	
	/**
	 * The caller's map is copied. Relativization runs before the event, so listeners that read the
	 * absolute paths see them already updated.
	 */
	public synchronized void setPathVariables(Map<String,File> variables) {
		if (!this.variables.equals(variables)) {
			Map<String,File> oldValue = this.variablesReadOnly;
			this.variables = new HashMap<String,File>(variables);
			this.variablesReadOnly = Collections.unmodifiableMap(this.variables);
			performRelativization();
			notifyListeners(PROP_PATH_VARIABLES, oldValue, this.variablesReadOnly);
		}
	}
	
	/**
	 * Returns early only when the variable already maps to an equal non-null path. The map is
	 * copied before the put, so the old view handed to listeners keeps the earlier contents.
	 */
	public synchronized void setPathVariable(String variable, File path) {
		File currentPathValue = variables.get(variable);
		if (currentPathValue != null && currentPathValue.equals(path)) return; // Path variable already set to given value
		Map<String,File> oldValue = this.variablesReadOnly;
		this.variables = new HashMap<String,File>(variables);
		this.variablesReadOnly = Collections.unmodifiableMap(variables);
		variables.put(variable, path);
		performRelativization();
		notifyListeners(PROP_PATH_VARIABLES, oldValue, this.variablesReadOnly);
	}
	
	/**
	 * A variable that is absent returns silently with no event. Otherwise the same
	 * copy-before-change applies.
	 */
	public synchronized void removePathVariable(String variable) {
		File currentPathValue = variables.get(variable);
		if (currentPathValue == null) return; // Path variable already absent
		Map<String,File> oldValue = this.variablesReadOnly;
		this.variables = new HashMap<String,File>(variables);
		this.variablesReadOnly = Collections.unmodifiableMap(variables);
		variables.remove(variable);
		performRelativization();
		notifyListeners(PROP_PATH_VARIABLES, oldValue, this.variablesReadOnly);
	}

	public synchronized Set<File> getAbsolutePaths() {
		return absolutePathsReadOnly;
	}
	
	@Override
	public synchronized Object getProperty(String property) {
		if (property.equals(PROP_PROJECTS)) return getProjects();
		else if (property.equals(PROP_EXPORT_DESTINATION)) return getExportDestination();
		else if (property.equals(PROP_PATH_VARIABLES)) return getPathVariables();
		else if (property.equals(PROP_ABSOLUTE_PATHS)) return getAbsolutePaths();
		else throw new IllegalArgumentException();
	}

	@Override
	public synchronized void setProperty(String property, Object value) {
		// These casts are unchecked, so the element types of a set or map passed in are not
		// verified at run time.
		if (property.equals(PROP_PROJECTS)) setProjects((Set<IProject>) value);
		else if (property.equals(PROP_EXPORT_DESTINATION)) setExportDestination((File) value);
		else if (property.equals(PROP_PATH_VARIABLES)) setPathVariables((Map<String,File>) value);
		else if (property.equals(PROP_ABSOLUTE_PATHS)) {
			// Absolute paths are only derived by relativization, so setting them is refused.
			String msg = createPropertyIsReadOnlyMessage(property);
			throw new IllegalArgumentException(msg);
		}
		else throw new IllegalArgumentException();
	}
	
	/**
	 * Checks run in order: project set, destination present, path syntax, absolute, and not an
	 * existing directory. A participant's error is reported only after all destination checks
	 * pass. A destination file that does not exist yet is accepted.
	 */
	public synchronized IStatus validate() {
		
		if (projects.isEmpty())
			return AntCorePlugin.createErrorStatus(Resources.errorAtLeastOneProjectMustBeSelected);
		
		if (exportDestination == null)
			return AntCorePlugin.createErrorStatus(Resources.errorExportDestMustBeSet);
		
		String msg = FileUtil.validatePath(exportDestination.getPath());
		if (msg != null)
			return AntCorePlugin.createErrorStatus(msg);
		
		if (!exportDestination.isAbsolute())
			return AntCorePlugin.createErrorStatus(Resources.errorExportDestMustBeAbsolute);
			
		if (exportDestination.isDirectory())
			return AntCorePlugin.createErrorStatus(Resources.errorExportDestIsDirectory);
		
		if (exportParticipantStatus != null) return exportParticipantStatus;
		
		return Status.OK_STATUS;
	}

	/**
	 * Needs the tree built by setProjects. The output includes participant nodes and the
	 * relativized paths. IOException is not expected from a StringWriter, and is rethrown
	 * unchecked if it occurs.
	 */
	synchronized String generateMetadataFileContents() {
		try {
			StringWriter sw = new StringWriter();
			root.write(sw);
			return sw.getBuffer().toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Examine all path-valued attributes in the entire tree.  For each such path, try to
	 * relativize it against the defined path variables.  Once the relativization is complete,
	 * determine the set of paths that are still absolute. Before the first project set there is
	 * no tree, and so no path, to walk.
	 */
	private void performRelativization() {
		if (root == null) return;
		// One NamedPath per variable, named with its key wrapped in percent signs, so
		// workspace.dir becomes %workspace.dir%. The HashMap gives these entries no fixed order.
		RelativizationContext.NamedPath[] paths = new RelativizationContext.NamedPath[variables.size()];
		int i = 0;
		for (Map.Entry<String,File> entry : variables.entrySet()) {
			paths[i] = new RelativizationContext.NamedPath("%" + entry.getKey() + "%", entry.getValue());  //$NON-NLS-1$ //$NON-NLS-2$
			i++;
		}
		performRelativization(root, new RelativizationContext(paths, false));
		Set<File> newAbsolutePaths = new HashSet<File>();
		getAbsolutePaths(root, newAbsolutePaths);
		// Fires only when the set of still-absolute paths has changed.
		if (!newAbsolutePaths.equals(absolutePaths)) {
			Set<File> oldValue = this.absolutePathsReadOnly;
			this.absolutePaths = newAbsolutePaths;
			this.absolutePathsReadOnly = Collections.unmodifiableSet(this.absolutePaths);
			notifyListeners(PROP_ABSOLUTE_PATHS, oldValue, this.absolutePathsReadOnly);
		}
	}
	
	/**
	 * Walks the tree depth first and changes RelativizablePath attributes in place; attributes of
	 * other types are left alone.
	 */
	private static void performRelativization(TreeNode node, RelativizationContext relcontext) {

		for (Object val : node.getAttributes().values()) {
			if (val instanceof RelativizablePath) {
				RelativizablePath path = (RelativizablePath) val;
				path.relativize(relcontext);
			}
		}
		
		for (TreeNode child : node.getChildNodes()) {
			performRelativization(child, relcontext);
		}
		
	}
	
	private static void getAbsolutePaths(TreeNode node, Set<File> paths) {
		for (Object val : node.getAttributes().values()) {
			if (val instanceof RelativizablePath) {
				RelativizablePath path = (RelativizablePath) val;
				// A path with no relative form matched no variable and is counted as absolute. The
				// set merges the same file found under several nodes.
				if (path.getRelativePath() == null) {
					paths.add(path.getAbsolutePath());
				}
			}
		}
		for (TreeNode child : node.getChildNodes()) {
			getAbsolutePaths(child, paths);
		}
	}
	
	/**
	 * Tracing is on only when the debug option reads as true. An element with no class attribute
	 * is reported and skipped. The class is loaded through the contributing plugin, and a null
	 * instance is dropped.
	 */
	private static void readExportParticipantExtensions() {
		
		String isTracingStr = Platform.getDebugOption(TRACE_EXT_POINT_EXPORT_PARTICIPANT);
		boolean isTracing = (isTracingStr == null) ? false : Boolean.valueOf(isTracingStr).booleanValue();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.bea.workshop.cmdline.ant.core", EXT_EXPORT_PARTICIPANT); //$NON-NLS-1$
		if (point == null)
			throw new IllegalStateException();
		
		for (IExtension extension : point.getExtensions()) {
			String pluginId = extension.getContributor().getName();
			for (IConfigurationElement el : extension.getConfigurationElements()) {
				String elName = el.getName();
				if (elName.equals(EL_EXPORT_PARTICIPANT)) {
					String clname = el.getAttribute(ATTR_CLASS);
					if (clname == null) {
						PluginUtil.reportMissingAttribute(el, ATTR_CLASS);
					} else {
						IExportParticipant participant = (IExportParticipant) PluginUtil.instantiate(pluginId, clname, IExportParticipant.class);
						if (participant != null) {
							participants.add(participant);
							if (isTracing) {
								String msg = NLS.bind(Resources.exportParticipantRegistered, pluginId, clname);
								LoggingService.logInfo("com.bea.workshop.cmdline.ant.core", msg); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Works the same way as the participant reader, but for path-variables-provider elements.
	 */
	private static void readPathVariablesProviderExtensions() {
		
		String isTracingStr = Platform.getDebugOption(TRACE_EXT_POINT_PATH_VARIABLES_PROVIDER);
		boolean isTracing = (isTracingStr == null) ? false : Boolean.valueOf(isTracingStr).booleanValue();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.bea.workshop.cmdline.ant.core", EXT_PATH_VARIABLES_PROVIDER); //$NON-NLS-1$
		if (point == null)
			throw new IllegalStateException();
		
		for (IExtension extension : point.getExtensions()) {
			String pluginId = extension.getContributor().getName();
			for (IConfigurationElement el : extension.getConfigurationElements()) {
				String elName = el.getName();
				if (elName.equals(EL_PATH_VARIABLES_PROVIDER)) {
					String clname = el.getAttribute(ATTR_CLASS);
					if (clname == null) {
						PluginUtil.reportMissingAttribute(el, ATTR_CLASS);
					} else {
						IPathVariablesProvider provider = (IPathVariablesProvider) PluginUtil.instantiate(pluginId, clname, IPathVariablesProvider.class);
						if (provider != null) {
							pathVariablesProviders.add(provider);
							if (isTracing) {
								String msg = NLS.bind(Resources.pathVariablesProviderRegistered, pluginId, clname);
								LoggingService.logInfo("com.bea.workshop.cmdline.ant.core", msg); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * NLS fills each field from the key of the same name in the bundle named after the outer
	 * class.
	 */
	private static final class Resources extends NLS {
		public static String exportParticipantRegistered;
		public static String pathVariablesProviderRegistered;
		public static String errorAtLeastOneProjectMustBeSelected;
		public static String errorExportDestMustBeSet;
		public static String errorExportDestMustBeAbsolute;
		public static String errorExportDestIsDirectory;
		static {
			initializeMessages(ExportWorkspaceMetadataDataModel.class.getName(), Resources.class);
		}	
	}
	
}
