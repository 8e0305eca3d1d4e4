package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.Configuration;
import cn.ralrinor.analytics.sync.SyncPolicy;
import cn.ralrinor.analytics.sync.SyncSchedulerProvider;

/**
 *
 * 间隔同步
 */
public class IntervalSyncPolicy extends SyncPolicyBase implements SyncPolicy{
	@Override
	public void start(Context context,Configuration c) {			
			// Each call replaces the repeating schedule of the one before.
			SyncSchedulerProvider.getScheduler().schedule(context, listener, c);
	}

}
