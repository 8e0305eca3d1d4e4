package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.event.impl.EventRecorderImpl;
import cn.ralrinor.analytics.event.impl.EventStore;
import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.prefs.AppUtils;

public class SyncRunner {
	/**
	 * Sends every stored event in one request; the listener is not used here. With wifi-only set,
	 * a run off wifi sends nothing.
	 */
	public static void runSync(Context context,SyncListener listener) {
		if (AnalysisPrefs.isOnlyWifi(context) && !AppUtils.isWifiConnected(context)) {
			return;
		}
		new EventRecorderImpl().sendEvent(context,
				EventStore.getInstance(context).getEvents(),
				new SyncResultCallback(context));
	}
}
