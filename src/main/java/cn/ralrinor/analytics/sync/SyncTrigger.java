/*
 * Starts a sync when called with a sync type.
 */
package cn.ralrinor.analytics.sync;

import cn.ralrinor.analytics.Configuration;

public interface SyncTrigger {
	void trigger(Configuration.SyncType type);
}
