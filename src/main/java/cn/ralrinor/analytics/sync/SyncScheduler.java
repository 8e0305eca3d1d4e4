/*
 * Schedules sync runs that notify a listener, timed from the configuration.
 */
package cn.ralrinor.analytics.sync;

import android.content.Context;

import cn.ralrinor.analytics.Configuration;
import cn.ralrinor.analytics.sync.impl.SyncListener;

public interface SyncScheduler {
	void schedule(Context context,SyncListener listener,Configuration c);
}
