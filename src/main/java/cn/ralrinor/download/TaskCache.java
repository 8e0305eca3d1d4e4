/*
 * Keeps per-url download state (Ad, notification id, request id and progress) in a map that all
 * callers share. The map is static, so it is shared no matter which Context built the singleton;
 * getInstance keeps the first Context it is given.
 */
package cn.ralrinor.download;

import android.content.Context;

import cn.ralrinor.exchange.Ad;

import java.util.HashMap;
import java.util.Map;

/** 维护下载任务和当前进度等状态 */
public class TaskCache {
	private static TaskCache instance;
	private Context context;
	/**
	 * A plain HashMap with no synchronization, so calls from several threads need outside locking.
	 */
	private static Map<String, TaskState> tasks = new HashMap<String, TaskState>();

	private TaskCache(Context context) {
		this.context = context;
	}

	public static synchronized TaskCache getInstance(Context context) {
		if (instance == null) {
			instance = new TaskCache(context);
		}
		return instance;
	}

	/**
	 * Removing a url that is not present does nothing.
	 */
	public void removeTask(String url) {
		tasks.remove(url);
	}

	/**
	 * A repeated key replaces the earlier state.
	 */
	public void addTask(String key, Ad downAd, int notifyId, int requestId,
			int progress) {
		// A repeated key replaces the whole earlier TaskState, including its progress.
		TaskState taskState = new TaskState();
		taskState.setAd(downAd);
		taskState.setNotifyId(notifyId);
		taskState.setRequestId(requestId);
		taskState.setProgress(progress);
		tasks.put(key, taskState);
	}

	public boolean hasTask(String key) {
		return tasks.containsKey(key);
	}

	public TaskState getTask(String key) {
		return tasks.get(key);
	}

	/**
	 * Inner, non-static class, so each TaskState holds a reference to the TaskCache that created
	 * it.
	 */
	public class TaskState {
		Ad ad;
		int notifyId;
		int requestId;
		int progress;

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public void setAd(Ad ad) {
			this.ad = ad;
		}

		public Ad getAd() {
			return ad;
		}

		public void setNotifyId(int notifyId) {
			this.notifyId = notifyId;
		}

		public int getNotifyId() {
			return notifyId;
		}

		public void setRequestId(int requestId) {
			this.requestId = requestId;
		}

		public int getRequestId() {
			return requestId;
		}
	}
}
