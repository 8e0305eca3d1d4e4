/*
 * Install callbacks that manage the download notification. When an install completes, the
 * notification with notifyId is replaced by one that opens the installed package; when an install
 * ends without completing and installMode is 1, that notification is cancelled. It implements
 * Serializable so it can be passed as an intent extra, which InstallActivity reads back.
 */
package cn.ralrinor.install;

import android.content.Context;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.analytics.prefs.NotificationHelper;

import java.io.File;
import java.io.Serializable;

public class CpaInstallListener implements CpaListener, Serializable {
	private int notifyId = 0;
	private int installMode = 0;
	private File apkFile = null;

	public CpaInstallListener(int notifyId, int installMode, File apkFile) {
		this.notifyId = notifyId;
		this.installMode = installMode;
		this.apkFile = apkFile;
	}

	@Override
	public void onExecStart(Context context, Ad ad) {
		Logger.info("APP_CPAListener-exec_start", ad.toString());

	}

	@Override
	public void onInstallComplete(Context context, Ad ad, String packageName) {
		try {
			NotificationHelper.showOpenAppNotification(context,
					android.R.drawable.ic_menu_info_details, "安装完成", "安装完成", "点击可以打开使用",
					notifyId, packageName, apkFile);
		} catch (Exception e) {
		}
	}

	@Override
	public void onExecEnd(Context context, Ad ad) {
		// For any other installMode, the notification is left in place when the install ends.
		if (installMode == 1) {
			NotificationHelper.cancelNotification(context, notifyId);
		}

	}
}
