/*
 * Each call to start runs one sync at once on this policy's own single background thread. Repeated
 * calls queue further runs on that thread, one after another.
 */
package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.Configuration;
import cn.ralrinor.analytics.sync.SyncPolicy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StartupSyncPolicy extends SyncPolicyBase implements SyncPolicy{
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	@Override
	public void start(Context context,Configuration c) {
		if (executor == null)
			executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(new SyncTask(context, listener), 0, TimeUnit.SECONDS);
	}

	
}
