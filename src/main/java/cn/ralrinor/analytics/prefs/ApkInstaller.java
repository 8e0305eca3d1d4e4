/*
 * Decides, for an ad's APK, whether to launch an app that is already installed, install a file
 * that is already downloaded, or start a download, and supplies the package and file checks those
 * choices rest on. downloadAndInstall is the entry point. It compares the ad's package and version
 * with what is installed, then reads the local APK through getApkInfo and
 * getInstalledPackageFromApk. Otherwise it registers DownloadResultHandler and
 * DownloadEventHandler on the shared download event handler and starts the download. A URL maps to
 * a local file through FileUtils.getFileName, and a ".download" suffix marks the in-progress copy.
 * Most methods swallow exceptions and return false or null.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.ralrinor.install.CpaInstallListener;
import cn.ralrinor.install.CpaListener;
import cn.ralrinor.install.InstallActivity;
import cn.ralrinor.download.DownloadManager;
import cn.ralrinor.download.DownloadStarter;
import cn.ralrinor.download.TaskCache;
import cn.ralrinor.download.TaskCache.TaskState;
import cn.ralrinor.exchange.Ad;
import cn.ralrinor.exchange.ApkDownloadListener;
import cn.ralrinor.exchange.event.AdEventReporter;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkInstaller {

	 /**
	  * Reads the label, package name, version name and version code from an APK archive into a map
	  * keyed "appName", "packageName", "versionName" and "versionCode", with the code as a decimal
	  * string. It returns an empty map when the archive cannot be parsed and null when any step
	  * throws.
	  */
	 public static Map<String,String> getApkInfo(Context context,File file){
		  Map<String,String> map=null;
		  try{
			  map=new HashMap<String,String>();
			  String apkPath=file.getPath();
			  PackageManager pm = context.getPackageManager();  
			  PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);  
			  if (packageInfo == null) {  
					  return map;  
			  }        
			  ApplicationInfo appInfo = packageInfo.applicationInfo;  
			  // getApplicationLabel resolves the label through these paths, so both are pointed at
			  // the archive before the label is read.
			  appInfo.sourceDir = apkPath;  
			  appInfo.publicSourceDir = apkPath;  
			  String appName = pm.getApplicationLabel(appInfo).toString();  
			  String packageName = appInfo.packageName;   
			  String version = packageInfo.versionName;   
			  int versionCode = packageInfo.versionCode; 
			  map.put("appName", appName);
			  map.put("packageName", packageName);
			  map.put("versionName", version);
			  map.put("versionCode", versionCode+"");
		  }catch(Exception e){
			  return null;
		  }		  
		  return map;
	  }
	  
	  /**
	   * Steps run in order. First, if the ad's package is installed and not older than the ad's
	   * version code, that app is launched and the method returns. Next, if the local file names a
	   * package installed at the same or a newer version, that app is launched. Next, if the file
	   * is a complete, parsable APK, the install notification is shown, the installer is opened,
	   * click event 5 is reported and the listener is told. In every other case a download starts.
	   */
	  public static void downloadAndInstall(Context context, int requestId, Ad ad, ApkDownloadListener listener, String apk_url) {
		try {
			String fileName=FileUtils.getFileName(apk_url);
			File apkFile = FileUtils.getFile(context, fileName);
			try {
					// Any exception here, such as a non-numeric version code from the ad, is
					// ignored, and control falls through to the file checks.
					if (isPackageInstalled(context, ad.getPname())) {
						if (!isOlderVersionInstalled(context, ad.getPname(),
								Integer.parseInt(ad.getVcode()), ad.getVname())) {
							launchApp(context, ad.getPname());
							return;
						}
					}
			} catch (Exception e) {
	
			}
			
			boolean isNeedUpdateAndInstallApk=false;
			
			// A null result covers both a missing or unreadable file and a package installed at an
			// older version code, so either case leads to installing.
			if(getInstalledPackageFromApk(context, apkFile)==null||getInstalledPackageFromApk(context, apkFile).length()==0){
				isNeedUpdateAndInstallApk = true;
			}		
			if(!isNeedUpdateAndInstallApk){
				launchApp(context, getInstalledPackageFromApk(context, apkFile));
			}else if(isApkDownloaded(context, apk_url)&&isNeedUpdateAndInstallApk){
				// The notification id comes from the MD5 of the file name, so the download and
				// install notifications for one file share a single id.
				int notifyId = AppUtils.bytesToInt(AppUtils.md5(fileName),0);
				NotificationHelper.showApkInstallNotification(context, android.R.drawable.stat_sys_download, "", "", fileName, notifyId, ad, apkFile, 32, new CpaInstallListener(notifyId, 1, apkFile));
				launchInstall(context, apkFile, ad, new CpaInstallListener(notifyId, 0, apkFile));
				AdEventReporter.reportClick(context, ad, 5);
				if (listener != null) {
					listener.finish(requestId);
				}
			}else{
			    // Callbacks are set on the shared event handler before the download starts, so the
			    // start, progress and finish events for this request reach DownloadEventHandler
			    // with this ad and requestId.
			    cn.ralrinor.download.DownloadEventHandler.getInstance().setErrorListener(new DownloadResultHandler(context, ad));
			    cn.ralrinor.download.DownloadEventHandler.getInstance().setCallbacks(new DownloadEventHandler(context, listener, ad, requestId));
			  	DownloadStarter.startDownload(context, apk_url, new DownloadErrorHandler(context,apk_url,ad));
			}

		} catch (Exception e) {

		}
	}
	  
	  
	  /**
	   * Opens InstallActivity in a new task with action "A". The extras carry the file name (not
	   * its path), the tag "APK_INSTALL", the item and ad ids as strings, and the listener. The
	   * listener is cast to Serializable, so a listener that is not serializable throws
	   * ClassCastException, which is swallowed, and no activity starts.
	   */
	  public static void launchInstall(final Context context, File file,Ad ad,CpaListener listener) {
			try {
				Intent intent = InstallActivity.createIntent(context);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.setAction("A");
				Bundle b = new Bundle();
				b.putString("file", file.getName());
				b.putString("install_from", "APK_INSTALL");
				b.putString("item_id",ad.getItem_id()+"");
				b.putString("ad_id", ad.getAd_id()+"");
				b.putSerializable("cpaListener", (Serializable)listener);
				intent.putExtras(b);
				context.startActivity(intent);
			}catch(Exception e) {
				
			}
	  }
	  
	/**
	 * Undoes a failed download: it reports click event 6, cancels the task's notification, drops
	 * the task from TaskCache and cancels it in DownloadManager. The cache is keyed by the file
	 * name derived from the URL, while DownloadManager is keyed by the URL itself. The first
	 * exception skips every later step.
	 */
	protected static void cleanUpDownload(Context context, String key, Ad ad) {
		try {
			AdEventReporter.reportClick(context, ad, 6);
			String fileName = FileUtils.getFileName(key);
			TaskState state = TaskCache.getInstance(context).getTask(fileName);
			NotificationHelper.cancelNotification(context, state.getNotifyId());
			TaskCache.getInstance(context).removeTask(fileName);
			DownloadManager.getInstance(context).cancelTask(key);
		} catch (Exception e) {
			
		}
	}
	  
	  /**
	   * Returns true only after startActivity succeeds. A package with no launch intent, or a
	   * failed start, ends in the catch and gives false.
	   */
	  public static boolean launchApp(Context context, String packageName) {
			try {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {

			}
			
			return false;
		}
	  
	  
	  /**
	   * True only when the installed package matches the name, the version code and the version
	   * name exactly. A package that is not installed makes getPackageInfo throw, which gives
	   * false.
	   */
	  public static boolean isSameVersionInstalled(Context context, String packageName, int versionCode,String versionName) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);  
				if(pi!=null) {
					if(packageName.equals(pi.packageName) && versionCode==pi.versionCode && versionName.equals(pi.versionName)) {
						return true;
					}
				}
			} catch (Exception e) {

			}
			return false;
		}
	  
	  /**
	   * Returns the APK's package name when that package is installed at the same version or at a
	   * version code no lower than the file's. It returns null when the file is unreadable, when
	   * the package is not installed, or when the installed code is lower. Example: file code 12,
	   * installed code 10 means isOlderVersionInstalled is true and the versions differ, so the
	   * result is null and callers install the file.
	   */
	  public static String getInstalledPackageFromApk(Context context,File file) {

			try {

				Map<String, String> map =getApkInfo(context,file);
				Logger.debug("runAppWithApkInfo", file.getAbsolutePath());
				// When getApkInfo returned null, toString throws here, and the catch returns null.
				Logger.debug("runAppWithApkInfo", map.toString());
				if (map != null && map.size() != 0) {
					String packageName = map.get("packageName");

					int versionCode = Integer.parseInt(map.get("versionCode"));
					String versionName = map.get("versionName");
					if (!isPackageInstalled(context, packageName)) {
						return null;
					} else if (isSameVersionInstalled(context,packageName, versionCode, versionName) || !isOlderVersionInstalled(context, packageName, versionCode, versionName)) {
						return packageName;
					}else{
						return null;
					}
				}
			} catch (Exception e) {

			}
			return null;
		}
	  
	  public static boolean isPackageInstalled(Context context, String packageName) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);  
				if(pi!=null) {
					return true;
				}
			} catch (Exception e) {

			}
			return false;
		}

	/**
	 * Scans every installed package for a non-system one with this name whose version code is
	 * lower than versionCode. versionName is not compared. System apps never count as older.
	 */
	public static boolean isOlderVersionInstalled(Context context, String packageName, int versionCode, String versionName) {
		try {
			List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
			for(int i = 0;i<apps.size();i++) {
				PackageInfo pi = apps.get(i);
				if((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0&&packageName.equals(pi.packageName) && (versionCode>pi.versionCode) ) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {

		}
		return false;
	} 
	
	/**
	 * True only when the final file is absent and its path does not parse as an APK.
	 */
	public static boolean needsDownload(Context context, String apk_url) {
		try {
			String fileName = FileUtils.getFileName(apk_url);
			File apkFile = FileUtils.getFile(context, fileName);
			if (!apkFile.exists() && !isApkArchiveValid(context, apk_url)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Valid means the package manager can parse the cached file as an APK. A parse that returns no
	 * info gives false.
	 */
	public static boolean isApkArchiveValid(Context context, String apk_url) {
		try {
			String fileName = FileUtils.getFileName(apk_url);
			File apkFile = FileUtils.getFile(context, fileName);
			String apkCachePath = apkFile.getAbsolutePath();
			if(context.getPackageManager().getPackageArchiveInfo(apkCachePath, PackageManager.GET_ACTIVITIES)!=null) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Partial means all of these hold: a task is cached for the file, the ".download" temp file
	 * exists, the final file is not a valid APK, and the stored progress is not -1. The value -1
	 * is the progress onPaused stores when it registers a task.
	 */
	public static boolean isPartialDownload(Context context, String url) {
		try {	
			String fileName = FileUtils.getFileName(url);
			if (TaskCache.getInstance(context).hasTask(fileName)) {
				boolean partialDownload = FileUtils.getFile(context, fileName + ".download").exists();
				if(partialDownload && !isApkArchiveValid(context, url)){
					if(TaskCache.getInstance(context).getTask(fileName).getProgress()!=-1){
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * An orphan is a ".download" temp file with no valid final APK and no TaskCache entry. The
	 * final-file flag and the combined flag are only logged.
	 */
	public static boolean hasOrphanDownload(Context context, String url) {
		try {
			String fileName = FileUtils.getFileName(url);
			File tempFile = FileUtils.getFile(context, fileName + ".download");
			File finalFile = FileUtils.getFile(context, fileName);
			boolean tf = tempFile.exists();
			boolean ff = finalFile.exists();
			boolean unique = (tf || ff);
			Logger.info("", tf + "" + ff + unique);
			if(tf){
				if(!isApkArchiveValid(context, url)&&!TaskCache.getInstance(context).hasTask(fileName)){
					return true;
				}
			}
		} catch (Exception e) {
			
		}
		
		return false;
	}
	
	/**
	 * Pending means a cached task whose progress is still -1 and whose final APK is not yet valid.
	 */
	public static boolean isPendingDownload(Context context, String url) {
		try {	
			String fileName = FileUtils.getFileName(url);
			if (TaskCache.getInstance(context).hasTask(fileName)) {
				if(!isApkArchiveValid(context, url)){
					if(TaskCache.getInstance(context).getTask(fileName).getProgress()==-1){
						return true;
					}
				}
			}
		} catch (Exception e) {

		}
		return false;
	} 
	
	/**
	 * Requires both that the final file exists and that it parses as an APK.
	 */
	public static boolean isApkDownloaded(Context context, String apk_url) {
		try {
			String fileName = FileUtils.getFileName(apk_url);
			File apkFile = FileUtils.getFile(context, fileName);
			if (apkFile.exists()&& isApkArchiveValid(context, apk_url)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

}
