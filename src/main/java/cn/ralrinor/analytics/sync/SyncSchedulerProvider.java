/*
 * Holds one static interval scheduler, so all callers share its schedule and its thread.
 */
package cn.ralrinor.analytics.sync;

import cn.ralrinor.analytics.sync.impl.IntervalSyncScheduler;

public class SyncSchedulerProvider {
	 private static SyncScheduler scheduler = new IntervalSyncScheduler();
	 public static SyncScheduler getScheduler(){
		 return scheduler;
	 }
}
