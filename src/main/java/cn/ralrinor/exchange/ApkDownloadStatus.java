/*
 * Works out the display state of one advertised APK from installation and download checks in
 * ApkInstaller. The constructor fixes the package name, version and download URL. getStatus
 * re-runs the checks on every call and stores the result in the status field, which carries over
 * between calls.
 */
package cn.ralrinor.exchange;

import android.content.Context;

import cn.ralrinor.analytics.prefs.ApkInstaller;
import cn.ralrinor.analytics.prefs.Logger;

public class ApkDownloadStatus {

	public static final int STATUS_DEFAULT = 0;
	
	public static final int STATUS_DOWNLOADING = 1;

	public static final int STATUS_INSTALL = 2;
	
	public static final int STATUS_PAUSE = 3;

	public static final int STATUS_UPDATE = -2;

	public static final int STATUS_INSTALLED = -1;
	
	public static final int STATUS_WAIT = -3;
	
	private Context context;
	private String downloadUrl;
	private String packageName;
	private String versionName;
	private int versionCode = 0;
	
	int status;
	
	
	public ApkDownloadStatus(Context context,String downloadUrl,String packageName,int versionCode,String versionName){
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
	}
	
	public int getStatus(){
		// Checks run in priority order and the first match wins. An installed package that is not
		// older gives STATUS_INSTALLED, and an older one gives STATUS_UPDATE. Then come partial
		// download, pending, orphan, finished download and needs download. A pending download
		// counts as waiting only if the previous result was not downloading. If nothing matches,
		// the last status is returned, which is 0 before any match.
		if (ApkInstaller.isPackageInstalled(context,packageName)&&!ApkInstaller.isOlderVersionInstalled(context,packageName,versionCode,versionName))
			status = STATUS_INSTALLED;
		else if (ApkInstaller.isOlderVersionInstalled(context,packageName,versionCode,versionName))
			status = STATUS_UPDATE;
		else if(ApkInstaller.isPartialDownload(context,downloadUrl))
			status = STATUS_DOWNLOADING;
		else if(status!=STATUS_DOWNLOADING&&ApkInstaller.isPendingDownload(context,downloadUrl))
			status = STATUS_WAIT;
		else if(ApkInstaller.hasOrphanDownload(context,downloadUrl))
			status = STATUS_PAUSE;
		else if(ApkInstaller.isApkDownloaded(context, downloadUrl))
			status = STATUS_INSTALL;
		else if(ApkInstaller.needsDownload(context, downloadUrl))
			status = STATUS_DEFAULT;
		else
			// no check matched: keep the previous status without logging
			return status;
		Logger.log("DownloadConstants", String.valueOf(status));
		return status;
	}
	

	

}
