/*
 * Holds this plugin's identifier and two helpers used by the script generators and the export
 * config. One helper builds error statuses tagged with that identifier. The other opens the
 * workspace-scoped preference node stored under it.
 */
package com.bea.workshop.cmdline.ant.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public final class AntCorePlugin {

    public static final String PLUGIN_ID = "com.bea.workshop.cmdline.ant.core";

    public static IStatus createErrorStatus(String msg) {
        return createErrorStatus(msg, null);
    }

    public static IStatus createErrorStatus(String msg, Exception e) {
        // The status code is fixed at 0, so only the message and the exception tell one error from
        // another.
        return new Status(IStatus.ERROR, PLUGIN_ID, 0 /*code*/,
                msg, e);
    }

    public static IEclipsePreferences getWorkspacePreferences() {
        InstanceScope prefs = new InstanceScope();
        return prefs.getNode(PLUGIN_ID);
    }

}
