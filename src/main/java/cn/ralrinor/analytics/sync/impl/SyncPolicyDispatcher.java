/*
 * Picks the interval or startup policy from the configuration and starts it. This happens only
 * once a uuid is stored and, when wifi-only is set, only while wifi is connected.
 */
package cn.ralrinor.analytics.sync.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.analytics.Configuration;
import cn.ralrinor.analytics.sync.SyncPolicy;
import cn.ralrinor.analytics.sync.SyncTrigger;
import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.prefs.AppUtils;

public class SyncPolicyDispatcher implements SyncTrigger {
	private Context context;
	private SyncPolicy intervalPolicy;
	private SyncPolicy startupPolicy;
	private Configuration config;

	public SyncPolicyDispatcher(Context context, Configuration config) {
		this.context = context;
		this.config = config;
		intervalPolicy = new IntervalSyncPolicy();
		startupPolicy=new StartupSyncPolicy();
	}

	private void runIntervalSync() {
	    intervalPolicy.start(context, config);
	}
	private void runStartupSync(){
		startupPolicy.start(context, config);
	}

	@Override
	public void trigger(Configuration.SyncType type) {

		if (TextUtils.isEmpty(AnalysisPrefs.getUuid(context))) {
			return;
		}

		// A skipped trigger is not retried here; the next trigger call checks again.
		if (config.ONLY_WIFI && !AppUtils.isWifiConnected(context)) {
			return;
		}
		
		// The type argument is not read; config.SYNCTYPE alone chooses the policy, and any other
		// value does nothing.
		switch (config.SYNCTYPE) {
		case SYNC_POLICY_INTERVAL:
			// Every interval trigger replaces the repeating schedule.
			runIntervalSync();
			break;
		case SYNC_POLICY_STARTUP:
			runStartupSync();
			break;
		default:
			break;
		}
	}
}
