/*
 * Callbacks that a DownloadTask fires on the UI thread for start, progress, failure and
 * completion.
 */
package cn.ralrinor.download;

public interface DownloadListener {
	void onProgress(DownloadTask task);
	void onFailed(DownloadTask task,int errorCode,String errorMessage);
	void onStart(DownloadTask task);
	void onComplete(DownloadTask task);
}
