package cn.ralrinor.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

public class DownloadStarter {
	/**
	 * Static and overwritten by every startDownload call, so only the latest caller hears errors,
	 * including those from earlier downloads.
	 */
	public static DownloadErrorListener listener = null;

	/**
	 * 方法名：startDownload 内容摘要：记录错误监听器，并向任务处理器发送开始下载的消息
	 * 限制条件：
	 * 
	 * @param context
	 * @param downloadUrl
	 * @param errListener
	 * @return void
	 */
	public static void startDownload(Context context, String downloadUrl,
			DownloadErrorListener errListener) {
		// Type 6 asks TaskHandler to add the url. The add runs later on the handler's thread, so
		// errors are reported asynchronously.
		listener = errListener;
		TaskHandler handler = TaskHandler.getInstance(context);
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 6);
		bundle.putString("url", downloadUrl);
		message.setData(bundle);
		message.sendToTarget();
	}

	/**
	 * 自定义的错误监听器 Interface callbacks when download error
	 */
	public interface DownloadErrorListener {
		/**
		 * 方法名：onNoSdCard 内容摘要：当无SD卡时被调用
		 * 
		 * @return void
		 */
		void onNoSdCard(int errorCode,String errorMessage);

		/**
		 * 方法名：onSdReadWriteError 内容摘要：当SD卡无法读写是被调用
		 * 
		 * @return void
		 */
		void onSdReadWriteError(int errorCode,String errorMessage);

		/**
		 * 方法名：onQueueFull 内容摘要：当下载任务达到最大时被调用 限制条件：
		 * 
		 * @return void
		 */
		void onQueueFull(int errorCode,String errorMessage);
	}
}
