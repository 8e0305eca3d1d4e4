/*
 * Receives control messages, reads the integer "type" from the bundle and calls the matching
 * DownloadManager operation. 6 adds a url, 3, 4 and 5 act on an existing one, 2 starts the manager
 * or resends all states, and 7 stops it. Creating the handler also creates the DownloadManager
 * singleton and routes its errors through ManagerListenerAdapter.
 */
package cn.ralrinor.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class TaskHandler extends Handler {
	private static TaskHandler instance;
	private DownloadManager downloader;

	private TaskHandler(Context context) {
		downloader = DownloadManager.getInstance(context);
		downloader.setListener(new ManagerListenerAdapter(this));
	}

	/**
	 * Unlike the other singletons, this method is not synchronized.
	 */
	public static TaskHandler getInstance(Context context) {
		if (instance == null) {
			instance = new TaskHandler(context);
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String url = null;
		// getInt without a default returns 0 when "type" is missing, and no case handles 0, so
		// such messages are ignored.
		switch (msg.getData().getInt("type")) {
		case 3:
			url = msg.getData().getString("url");
			if (!TextUtils.isEmpty(url)) {
				downloader.cancelActive(msg.getData().getString("url"));
			}
			break;

		case 6:
			url = msg.getData().getString("url");
			if (!TextUtils.isEmpty(url)) {
				// hasTask checks only active tasks, so a url that is already pending or waiting
				// reaches addTask again.
				if (!downloader.hasTask(url)) {
					downloader.addTask(msg.getData().getString("url"));
				}
			}
			break;

		case 5:
			url = msg.getData().getString("url");
			if (!TextUtils.isEmpty(url)) {
				downloader.cancelWaiting(msg.getData().getString("url"));
			}
			break;
		case 4:
			url = msg.getData().getString("url");
			if (!TextUtils.isEmpty(url)) {
				downloader.cancelTask(msg.getData().getString("url"));
			}
			break;

		case 2:
			// Before the first start the thread is not alive, so type 2 starts it; afterwards, the
			// same message makes the manager resend every task's state.
			if (!downloader.isAlive())
				downloader.startManager();
			else
				downloader.notifyAllStates();
			break;
		case 7:
			downloader.stopManager();
			break;

		}
	}
}
