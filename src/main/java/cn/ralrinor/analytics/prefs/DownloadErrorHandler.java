/*
 * Handles the three start-up errors DownloadStarter reports: no SD card, an SD read or write
 * error, and a full queue. Each one logs the code and message, then removes the task through
 * ApkInstaller.cleanUpDownload.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;

import cn.ralrinor.download.DownloadStarter;
import cn.ralrinor.exchange.Ad;

class DownloadErrorHandler implements DownloadStarter.DownloadErrorListener{
	
	  /**
	   * The download URL. cleanUpDownload derives the cache file name from it and cancels the
	   * DownloadManager task by it.
	   */
	  private final String key;
	  private final Context context;
	  private final Ad ad;

	  DownloadErrorHandler(Context context, String key, Ad ad) {
	    this.context = context;
	    this.key = key;
	    this.ad = ad;
	  }

	@Override
	public void onNoSdCard(int errorCode, String errorMessage) {
		 Logger.info("downloadApkAndInstallApk","notFoundSDCard" + errorCode + errorMessage);
		 ApkInstaller.cleanUpDownload(context, key, ad);
	}

	@Override
	public void onSdReadWriteError(int errorCode, String errorMessage) {
		 Logger.info("downloadApkAndInstallApk","sdCardCannotWriteOrRead" + errorCode + errorMessage);
		 ApkInstaller.cleanUpDownload(context, key, ad);
	}

	@Override
	public void onQueueFull(int errorCode, String errorMessage) {
		 Logger.info("downloadApkAndInstallApk","moreTaskCount" + errorCode + errorMessage);
		 ApkInstaller.cleanUpDownload(context, key, ad);
	}
	
}
