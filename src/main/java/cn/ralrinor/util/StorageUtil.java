/*
 * Static helpers for external storage and connectivity: deriving a file name from a URL, checking
 * for mounted storage and a network, measuring free bytes, and creating a cache directory under
 * the storage root.
 */
package cn.ralrinor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class StorageUtil {

	public static String fileNameFromUrl(String url) {
		// For a URL ending in /p/app.apk?v=2 the name is the text between the last slash before
		// the '?' and the '?', giving app.apk. Without a '?' it is everything after the last
		// slash, and a blank result becomes a random UUID plus .apk.
		int i = url.lastIndexOf('?');
		String name = (i > 1) ? url.substring(url.lastIndexOf('/', i) + 1, i)
				: url.substring(url.lastIndexOf('/') + 1);

		if (name == null || "".equals(name.trim())) {
			name = UUID.randomUUID() + ".apk";
		}
		return name;
	}
	
	public static boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * CONNECTING counts as available, so this can return true before a connection is usable. It
	 * returns false when there is no manager or no network entries.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] networkinfos = manager.getAllNetworkInfo();
			if (networkinfos != null) {
				for (int i = 0; i < networkinfos.length; i++) {
					if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED
							|| networkinfos[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Free bytes on the external storage root: 1,000 available blocks of 4,096 bytes gives
	 * 4,096,000. It returns 0 if StatFs throws.
	 */
	public static long getAvailableBytes() {
		String sdcard = Environment.getExternalStorageDirectory().toString();
		StatFs statFs;
		long size = 0;
		try {
			statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			size = blocks * blockSize;
		} catch (RuntimeException e) {
		}
		return size;
	}
	
	/**
	 * This must stay declared above cacheDir, whose initializer reads it in textual order during
	 * class initialization.
	 */
	private static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static void createCacheDir() throws IOException {
		File file = new File(cacheDir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}
	
	public static boolean isStorageMounted(){
		 return Environment.getExternalStorageState().equals(
		 Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * App cache dir
	 */
	public final static String cacheDir = rootPath + "AduuExchangeCache/";
	
}
