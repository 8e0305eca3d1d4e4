/*
 * Keeps a time-based cache expiry and reports or clears the app's on-disk data. The expiry is a
 * duration (mTime) and a start time (nowTime), held in fields and mirrored to preferences as
 * strings; isTimeOver is true once the clock passes their sum. getSize adds up three cache folders
 * and formats the total in megabytes. clearAll deletes the app directory, the internal files
 * directory and the cached files.
 */
package com.rennetor.methods;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;

public class CacheManage {

	public CacheManage() {
		manage = this;

		// Both values are reloaded from preferences, replacing the field defaults. A stored value
		// that is not numeric makes Long.valueOf throw here.
		mTime = Long.valueOf(PrefManager.getPrefString("pref.cache_time", "0"));
		nowTime = Long.valueOf(PrefManager.getPrefString("pref.cache_now_time", "0"));
	}

	public static CacheManage instance() {
		if (manage == null) {
			manage = new CacheManage();
		}
		return manage;
	}

	public void init() {
		// Sets the expiry duration to one minute (60000 ms).
		setCacheTime(1000 * 60);
	}

	public void setCacheTime(long time) {
		mTime = time;
		PrefManager.setPrefString("pref.cache_time", time+"");
	}

	public void setNowCacheTime(long nowtime) {
		nowTime = nowtime;
		PrefManager.setPrefString("pref.cache_now_time", nowTime+"");
	}

	/**
	 * 缓存过期的时间，在几分钟后<br>
	 * 
	 * @return
	 */
	public boolean isTimeOver() {

		long date = System.currentTimeMillis();
		// Example: duration 60000 and start 1000 mean expired once the clock is past 61000.
		return date > (mTime + nowTime);

	}

	/**
	 * 在一分钟后effect<br>
	 * 
	 * @return
	 */
	public boolean isHttp() {
		long now = System.currentTimeMillis();
		long time = PrefManager.getPrefLong("time",now);

		return (time - now) > (60 * 1000);

	}

	/**
	 * 删除所有文件
	 */
	public void clearAll() {

		// 清楚data目录下的所有文件数据库文件
		FileUtil.deleteFolderOrFile(Global.APP_DIR);
		File datafile = GApp.instance().getFilesDir();
		FileUtil.deleteFolderOrFile(datafile.getAbsolutePath());
		CacheFileUtil.deleteAll();

	}

	/**
	 * 获取文件夹大小
	 * 
	 * @return
	 */
	public String getSize() {
		long cacheSize = FileUtil.getFileSize(CacheFileUtil.CACHE_DIR, 0L);
		long fileSize = FileUtil.getFileSize(CacheFileUtil.FILE_DIR, 0L);
		long userFileSize = FileUtil
				.getFileSize(CacheFileUtil.USER_FILE_DIR, 0L);
		long totalSize = cacheSize + fileSize + userFileSize;
		// Converts bytes to megabytes, e.g. 1572864 bytes become "1.50".
		double totalMb = totalSize / (1024.0 * 1024);

		String allStr = "";
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			allStr = df.format(totalMb);
			if (totalMb == 0) {
				allStr = "0.00";
			}
		} catch (Exception e) {
			allStr = "0.00";
		}

		return allStr;
	}

	public static CacheManage manage = null;
	private long mTime = 360000L;
	private long nowTime = 0;
	private long startHttpTime = 0;
}
