/*
 * Runs one sync between the listener's start and finish calls; if the sync throws, finish is not
 * called.
 */
package cn.ralrinor.analytics.sync.impl;

import android.content.Context;

import cn.ralrinor.analytics.prefs.Logger;

/**
 *
 * 同步任务，运行在子线程
 */
public class SyncTask implements Runnable{
    Context context;
    SyncListener listener;
	public SyncTask(Context context,SyncListener listener){
	this.context=context;
	this.listener=listener;
	
	
	}
	@Override
	public synchronized void run() {
		// The synchronized run keeps runs of the same task from overlapping.
		listener.onStart();
		Logger.log("SyncClockServiceImpl","-----------------------------------------------");
		SyncRunner.runSync(context,listener);
		listener.onFinish();
	}

	
	
}
