/*
 * Notified before and after each sync run.
 */
package cn.ralrinor.analytics.sync.impl;

public interface SyncListener {
	void onStart();
	void onFinish();
}
