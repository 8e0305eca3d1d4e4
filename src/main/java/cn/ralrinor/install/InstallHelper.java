/*
 * Decides what to do with a downloaded APK. A missing file ends the task and closes the activity.
 * If the same version is already installed, the app is launched and the task ends. Otherwise, a
 * receiver is registered for package broadcasts, onExecStart is signalled, and the file is opened
 * through FileUtils.openFile. The context is cast to Activity to finish it, and any exception is
 * swallowed.
 */
package cn.ralrinor.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.analytics.prefs.ApkInstaller;
import cn.ralrinor.analytics.prefs.FileUtils;

import java.io.File;

public class InstallHelper {

	public Context context;

	public InstallHelper(Context context) {
		this.context = context;
	}

	public void checkAndInstall(Ad ad, File apkFile, Handler handler,
			BroadcastReceiver receiver, CpaListener listener) {
		try {

			if (!apkFile.exists()) {
				if (listener != null) {
					listener.onExecEnd(context, ad);
				}
				((Activity) context).finish();
			} else {
				String packageName = ApkInstaller.getApkInfo(context, apkFile)
						.get("packageName");
				// A versionCode that is not a number throws NumberFormatException, which the catch
				// absorbs, so nothing further happens.
				int versionCode = Integer.parseInt(ApkInstaller.getApkInfo(
						context, apkFile).get("versionCode"));
				String versionName = ApkInstaller.getApkInfo(context, apkFile)
						.get("versionName");

				if (!ApkInstaller.isSameVersionInstalled(context, packageName,
						versionCode, versionName)) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
					intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
					intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
					intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
					// With this data scheme, only broadcasts whose data is a "package:" URI match
					// the filter.
					intentFilter.addDataScheme("package");
					// Registered before onExecStart and openFile so that the added-package
					// broadcast for this install reaches the receiver; InstallActivity unregisters
					// it in onDestroy.
					context.registerReceiver(receiver, intentFilter);
					
					if (listener != null) {
						listener.onExecStart(context, ad);
					}

					FileUtils.openFile(context, apkFile);
				} else {
					ApkInstaller.launchApp(context, packageName);
					if (listener != null) {
						listener.onExecEnd(context, ad);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
