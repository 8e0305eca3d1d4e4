/*
 * Reacts to package broadcasts during an install. For PACKAGE_ADDED it reports click code 7; if
 * the package is then found installed, it launches the package, finishes the activity, reports
 * code 9 and calls onInstallComplete. For PACKAGE_CHANGED it launches the package and finishes.
 * The context is cast to Activity to finish it; a failing cast, like any other exception, is
 * swallowed.
 */
package cn.ralrinor.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.exchange.event.AdEventReporter;
import cn.ralrinor.analytics.prefs.ApkInstaller;

public class InstallReceiver extends BroadcastReceiver {

	private Ad ad = null;
	private CpaListener listener = null;

	/**
	 * A null argument leaves the matching field null.
	 */
	public InstallReceiver(Ad ad, CpaListener listener) {
		if (ad != null) {
			this.ad = ad;
		}
		if (listener != null) {
			this.listener = listener;
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				AdEventReporter.reportClick(context, ad, 7);

				// data string has the form "package:<name>"
				String packageName = intent.getDataString().substring(8);

				// substring(8) drops the eight characters of "package:", so
				// "package:com.example.app" becomes "com.example.app".
				if (ApkInstaller.isPackageInstalled(context, packageName)) {
					ApkInstaller.launchApp(context, packageName); // 启动app
					((Activity) context).finish();

					AdEventReporter.reportClick(context, ad, 9);

					if (listener != null) {
						listener.onInstallComplete(context, ad, packageName);// 安装成功回调
					}
				}
			}

			intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED);
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
				ApkInstaller.launchApp(context, intent.getDataString()
						.substring(8));
				((Activity) context).finish();
			}
		} catch (Exception e) {
		}
	}
}
