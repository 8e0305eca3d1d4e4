package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.Configuration;
import cn.ralrinor.analytics.sync.SyncScheduler;
import cn.ralrinor.analytics.prefs.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntervalSyncScheduler implements SyncScheduler{
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> schedule;

	@Override
	public void schedule(Context context,SyncListener listener,Configuration c) {
		if (executor == null)
			executor = Executors.newSingleThreadScheduledExecutor();
		Logger.log("SyncClockServiceImpl",c.INTERVAL+"");
		// INTERVAL is in seconds and must be above 0, or this throws IllegalArgumentException. The
		// single thread means runs never overlap, and the first run starts at once. A later call
		// replaces the earlier schedule.
		if (schedule != null)
			schedule.cancel(false);
		schedule = executor.scheduleWithFixedDelay(new SyncTask(context, listener), 0,c.INTERVAL,
				TimeUnit.SECONDS);
	}
}
