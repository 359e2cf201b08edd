package com.bea.workshop.common.usagetrack.startup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's usage tracking plug-in, an analytics service: its tracker only counts,
 * in memory, and sends nothing anywhere.
 */
public final class UsageTrackStartupPlugin {

	private static final UsageTrackStartupPlugin DEFAULT = new UsageTrackStartupPlugin();

	private final IUsageTracker tracker = new IUsageTracker() {
		private final Map<String, Long> counts = new ConcurrentHashMap<String, Long>();

		public void track(String pluginId, Runnable action) {
			action.run();
		}

		public void incrementNamedLong(String pluginId, String key) {
			counts.merge(pluginId + '/' + key, 1L, Long::sum);
		}
	};

	public static UsageTrackStartupPlugin getDefault() {
		return DEFAULT;
	}

	public IUsageTracker getTracker() {
		return tracker;
	}
}
