/*
 * Starts syncing for a context under the given configuration.
 */
package cn.ralrinor.analytics.sync;

import android.content.Context;

import cn.ralrinor.analytics.Configuration;

public interface SyncPolicy {
	void start(Context context,Configuration c);
}
