package cn.ralrinor.analytics.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralrinor.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Static helpers for a small cache directory and for building VIEW intents that open a file in
 * another app.
 */
public class FileUtils {

	public static Intent createTextIntent(String str, boolean file) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (file) {
			Uri uri1 = Uri.parse(str);
			intent.setDataAndType(uri1, "text/plain");
		} else {
			File file1 = new File(str);
			Uri uri = Uri.fromFile(file1);
			intent.setDataAndType(uri, "text/plain");
		}
		return intent;
	}

	public static String fileNameFromUrl(String str) {
		int i = str.lastIndexOf('?');
		String s = null;
		if (i > 1) {
			int j = str.lastIndexOf('/', i) + 1;
			s = str.substring(j, i);
		} else {
			int k = str.lastIndexOf('/') + 1;
			s = str.substring(k);
		}
		if (s == null || "".equals(s.trim())) {
			s = UUID.randomUUID() + ".apk";
		}
		return s;
	}

	public static String getFileName(String url) {
		return fileNameFromUrl(url);
	}

	/** APK 下载目录（DownloadTask 写入的 StorageUtil.cacheDir）中的文件 */
	public static File getFile(Context context, String fileName) {
		return new File(StorageUtil.cacheDir, fileName);
	}

	/**
	 * Starts through the application context. Every exception is swallowed, so a missing file
	 * (null intent) or no matching viewer only shows up in the log line.
	 */
	public static void openFile(Context context, File file) {
		try {
			Logger.info("openFile", "" + file);
			Intent intent = createOpenFileIntent(file.getAbsolutePath());
			context.getApplicationContext().startActivity(intent);
		} catch (Exception exception) {
		}
	}

	/**
	 * Writes s1 as UTF-8 to the cache file named s. flag true appends and false overwrites.
	 * Failures are swallowed and the caller gets no signal. The stream is closed in finally either
	 * way.
	 */
	public static void writeTextToFile(Context context, String s, String s1,
			boolean flag) {
		FileOutputStream fileoutputstream = null;
		try {
			File file = getCacheFile(context, s);
			if (!file.exists()) {
				file.createNewFile();
			}
			fileoutputstream = new FileOutputStream(file, flag);
			fileoutputstream.write(s1.getBytes("utf-8"));
		} catch (Exception exception) {
		} finally {
			if (fileoutputstream != null) {
				try {
					fileoutputstream.close();
				} catch (IOException exception1) {
				}
			}
		}
	}

	/**
	 * Returns the whole cache file s, or null when the name is empty, the file is absent or the
	 * path can't be resolved. The buffer is sized from file.length() cast to int. bytes is
	 * assigned before the read, so a failing read returns the allocated buffer rather than null.
	 */
	public static byte[] readFileBytes(Context context, String s) {
		BufferedInputStream bufferedinputstream;
		byte[] bytes;
		bufferedinputstream = null;
		bytes = null;
		try {
			if (!TextUtils.isEmpty(s)) {
				byte buffer[] = null;
				File file = getCacheFile(context, s);
				if (file.isFile()) {
					long l = file.length();
					Logger.debug("userinfo", (new StringBuilder())
							.append("file.length():").append(l).toString());
					buffer = new byte[(int) l];
					bytes = buffer;
					bufferedinputstream = new BufferedInputStream(
							new FileInputStream(file));
					bufferedinputstream.read(buffer);
				}
			}
			return bytes;

		} catch (Exception exception) {
			Logger.error("File", exception.getMessage());
			return bytes;
		} finally {
			if (bufferedinputstream != null) {
				try {
					bufferedinputstream.close();
				} catch (IOException ioexception) {
					Logger.error("File", ioexception.getMessage());
				}
			}
		}

	}

	/**
	 * Never returns null. A missing or unreadable file gives "", which callers such as
	 * JsonFileStore.load treat as invalid JSON.
	 */
	public static String readFileText(Context context, String s) {
		String s1 = "";
		try {
			byte abyte0[] = readFileBytes(context, s);
			if (abyte0 != null) {
				s1 = new String(abyte0, "utf-8");
			}
		} catch (Exception exception) {
			Logger.error("File", exception.getMessage());
		}
		return s1;
	}

	public static Intent createOpenFileIntent(String s) {
		Intent intent = null;
		File file = new File(s);
		if (file != null && file.exists() && !file.isDirectory()) {
			String s1 = file.getName();
			String s2 = file.getName()
					.substring(s1.lastIndexOf(".") + 1, s1.length())
					.toLowerCase();
			if (s2.equals("m4a") || s2.equals("mp3") || s2.equals("mid")
					|| s2.equals("xmf") || s2.equals("ogg") || s2.equals("wav"))
				intent = createAudioIntent(s);
			else if (s2.equals("3gp") || s2.equals("mp4")) {
				intent = createAudioIntent(s);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
			}
			else if (s2.equals("jpg") || s2.equals("gif") || s2.equals("png")
					|| s2.equals("jpeg") || s2.equals("bmp"))
				intent = createImageIntent(s);
			else if (s2.equals("apk"))
				intent = createApkIntent(s);
			else if (s2.equals("ppt"))
				intent = createPptIntent(s);
			else if (s2.equals("xls"))
				intent = createExcelIntent(s);
			else if (s2.equals("doc"))
				intent = createWordIntent(s);
			else if (s2.equals("pdf"))
				intent = createPdfIntent(s);
			else if (s2.equals("chm"))
				intent = createChmIntent(s);
			else if (s2.equals("txt"))
				intent = createTextIntent(s, false);
			else
				intent = createAnyTypeIntent(s);
		}
		return intent;
	}

	public static Intent createAnyTypeIntent(String s) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(s);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "*/*");
		return intent;
	}

	/**
	 * With external storage mounted, the name resolves under SampleExchangeCache on it, and parent
	 * folders are created. Otherwise it resolves in the app's private files directory. Data
	 * written while mounted is therefore not seen after unmounting, and the reverse. Returns null
	 * on any exception.
	 */
	public static File getCacheFile(Context context, String s) {
		File file = null;
		File file1;
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File dir = Environment.getExternalStorageDirectory();
				file1 = new File(dir + File.separator + "SampleExchangeCache"
						+ File.separator + s);
				if (!file1.exists()) {
					file1.getParentFile().mkdirs();
				}
			} else {
				file1 = context.getFileStreamPath(s);
			}
			file = file1;
		} catch (Exception exception) {
			Logger.error("File", exception.getMessage());
		}
		return file;
	}

	public static Intent createApkIntent(String s) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(s);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Returns false when the file is absent or its path can't be resolved.
	 */
	public static boolean deleteCacheFile(Context context, String s) {
		boolean flag = false;
		try {
			flag = getCacheFile(context, s).delete();
		} catch (Exception exception) {
			Logger.error("File", exception.getMessage());
		}
		return flag;
	}

	public static Intent createAudioIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "audio/*");
		return intent;
	}

	public static Intent createImageIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	public static Intent createPptIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	public static Intent createExcelIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	public static Intent createWordIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	public static Intent createChmIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "application/x-chm");
		return intent;
	}

	public static Intent createPdfIntent(String s) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(s));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
}
