/*
 * Clears all stored events after a successful send; on failure nothing happens, so the events stay
 * for the next run.
 */
package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.event.impl.EventStore;
import cn.ralrinor.analytics.event.impl.EventSyncListener;

class SyncResultCallback implements EventSyncListener {
	private final Context context;
	SyncResultCallback(Context context) {
		this.context = context;
	}
	@Override
	public void onSuccess() {
		EventStore.getInstance(context).clearEvents();
	}
	@Override
	public void onFailure() {
	}
}
