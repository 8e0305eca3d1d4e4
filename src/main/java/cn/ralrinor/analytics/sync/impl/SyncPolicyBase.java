/*
 * Gives each policy its own listener, which only logs the start and finish of sync runs under this
 * class's name.
 */
package cn.ralrinor.analytics.sync.impl;

import cn.ralrinor.analytics.prefs.Logger;

public class SyncPolicyBase{
	private static String TAG=SyncPolicyBase.class.getName();
    public LoggingListener listener=new LoggingListener();
    public class LoggingListener implements SyncListener{

		@Override
		public void onStart() {
			Logger.log(TAG,"start");
		}

		@Override
		public void onFinish() {
			Logger.log(TAG,"finish");
		}
    }
}
