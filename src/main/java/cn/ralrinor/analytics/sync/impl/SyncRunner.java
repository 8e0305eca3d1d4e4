package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.event.impl.EventRecorderImpl;
import cn.ralrinor.analytics.event.impl.EventStore;

public class SyncRunner {
	/**
	 * Sends every stored event in one request; the listener is not used here.
	 */
	public static void runSync(Context context,SyncListener listener) {
		new EventRecorderImpl().sendEvent(context,
				EventStore.getInstance(context).getEvents(),
				new SyncResultCallback(context));
	}
}
