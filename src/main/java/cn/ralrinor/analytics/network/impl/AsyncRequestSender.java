/*
 * Wraps each send in a RequestTask and hands it to the shared pool, so send returns before the
 * request runs and the callbacks fire on a pool thread.
 */
package cn.ralrinor.analytics.network.impl;

import cn.ralrinor.analytics.network.RequestSender;
import cn.ralrinor.analytics.network.ResultCallback;
import cn.ralrinor.analytics.network.TaskDispatcher;

public class AsyncRequestSender implements RequestSender{

	@Override
	public synchronized void send(String url, Object content,int type,ResultCallback callback) {
		//thread pool
		TaskDispatcher.execute(new RequestTask(this, callback, type, content, url));
	}
}
