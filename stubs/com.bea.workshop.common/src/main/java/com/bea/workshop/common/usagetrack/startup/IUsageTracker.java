package com.bea.workshop.common.usagetrack.startup;

/**
 * Stand-in for the maker's usage tracker interface.
 */
public interface IUsageTracker {

	/** Runs the action that records a use of the given plug-in. */
	void track(String pluginId, Runnable action);

	void incrementNamedLong(String pluginId, String key);
}
