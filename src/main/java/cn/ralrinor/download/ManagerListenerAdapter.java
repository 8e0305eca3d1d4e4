/*
 * Forwards each DownloadManager error report to the listener held in DownloadStarter.listener,
 * dropping it when none is set.
 */
package cn.ralrinor.download;

class ManagerListenerAdapter implements DownloadManager.ManagerListener {

	final TaskHandler handler;

	ManagerListenerAdapter(TaskHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onNoSdCard(int code, String errorMsg) {
		// The static field is read at call time, so the listener from the latest startDownload
		// call receives errors for every url.
		if (DownloadStarter.listener != null) {
			DownloadStarter.listener.onNoSdCard(code, errorMsg);
		}
	}

	@Override
	public void onQueueFull(int code, String errorMsg) {
		if (DownloadStarter.listener != null) {
			DownloadStarter.listener.onQueueFull(code, errorMsg);
		}

	}

	@Override
	public void onSdReadWriteError(int code, String errorMsg) {
		if (DownloadStarter.listener != null) {
			DownloadStarter.listener.onSdReadWriteError(code, errorMsg);
		}
	}

}
