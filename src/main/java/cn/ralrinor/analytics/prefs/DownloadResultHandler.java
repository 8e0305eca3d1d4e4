/*
 * Handles download errors from the shared event handler. Every error first cleans the task up
 * through ApkInstaller.cleanUpDownload, and then error codes 0 to 4 each pick a log message; other
 * codes are cleaned up without a log line.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;

import cn.ralrinor.download.DownloadEventHandler.ErrorCallback;
import cn.ralrinor.exchange.Ad;

class DownloadResultHandler implements ErrorCallback{
	
  private final Context context;
  private final Ad ad;

  DownloadResultHandler(Context context, Ad ad) {
    this.context = context;
    this.ad = ad;
  }

  @Override
	public void onError(String key, int error, String message) {
		ApkInstaller.cleanUpDownload(context, key, ad);
		switch (error) {
		case 3:
			Logger.info("downloadApkAndInstallApk","文件已存在，无需重复下载!");
			break;
		case 1:
			Logger.info("downloadApkAndInstallApk","无法连接网络!");
			break;
		case 2:
			Logger.info("downloadApkAndInstallApk","网络连接超时!");
			break;
		case 0:
			Logger.info("downloadApkAndInstallApk","");
			break;
		case 4:
			Logger.info("downloadApkAndInstallApk","SD卡存储空间不足，中断下载!");
			break;
		}	
	}	

}
