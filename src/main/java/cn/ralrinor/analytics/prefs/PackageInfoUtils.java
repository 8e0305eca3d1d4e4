/*
 * Reads the host app's own PackageInfo, returning null instead of throwing when the lookup fails,
 * and derives the package name and the declared activities from it.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

	public static PackageInfo getPackageInfo(Context context, int flag) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
		} catch (Exception e) {
			packageInfo = null;
		}
		return packageInfo;
	}
	
	/**
	 * Yields an empty string rather than null when the lookup fails.
	 */
	public static String getPackageName(Context context) throws Exception {
		PackageInfo packageInfo = getPackageInfo(context, 0);
		return (packageInfo == null) ? "" : packageInfo.packageName;
	}

	/**
	 * Passes GET_ACTIVITIES so that the activities array is filled in. The result is null when the
	 * lookup fails.
	 */
	public static ActivityInfo[] getActivities(Context context) throws Exception {
		PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
		return (packageInfo == null) ? null : packageInfo.activities;
	}
}
