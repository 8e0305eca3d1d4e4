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

	public static String fileNameFromUrl(String url) {
		int i = url.lastIndexOf('?');
		String name = null;
		if (i > 1) {
			int j = url.lastIndexOf('/', i) + 1;
			name = url.substring(j, i);
		} else {
			int k = url.lastIndexOf('/') + 1;
			name = url.substring(k);
		}
		if (name == null || "".equals(name.trim())) {
			name = UUID.randomUUID() + ".apk";
		}
		return name;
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
		} catch (Exception e) {
		}
	}

	/**
	 * Writes text as UTF-8 to the cache file named fileName. append true appends and false
	 * overwrites. Failures are swallowed and the caller gets no signal. The stream is closed in
	 * finally either way.
	 */
	public static void writeTextToFile(Context context, String fileName, String text,
			boolean append) {
		FileOutputStream outputStream = null;
		try {
			File file = getCacheFile(context, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file, append);
			outputStream.write(text.getBytes("utf-8"));
		} catch (Exception e) {
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the whole cache file fileName, or null when the name is empty, the file is absent or
	 * the path can't be resolved. The buffer is sized from file.length() cast to int. bytes is
	 * assigned before the read, so a failing read returns the allocated buffer rather than null.
	 */
	public static byte[] readFileBytes(Context context, String fileName) {
		BufferedInputStream inputStream;
		byte[] bytes;
		inputStream = null;
		bytes = null;
		try {
			if (!TextUtils.isEmpty(fileName)) {
				byte buffer[] = null;
				File file = getCacheFile(context, fileName);
				if (file.isFile()) {
					long length = file.length();
					Logger.debug("userinfo", (new StringBuilder())
							.append("file.length():").append(length).toString());
					buffer = new byte[(int) length];
					bytes = buffer;
					inputStream = new BufferedInputStream(
							new FileInputStream(file));
					inputStream.read(buffer);
				}
			}
			return bytes;

		} catch (Exception e) {
			Logger.error("File", e.getMessage());
			return bytes;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.error("File", e.getMessage());
				}
			}
		}

	}

	/**
	 * Never returns null. A missing or unreadable file gives "", which callers such as
	 * JsonFileStore.load treat as invalid JSON.
	 */
	public static String readFileText(Context context, String fileName) {
		String text = "";
		try {
			byte bytes[] = readFileBytes(context, fileName);
			if (bytes != null) {
				text = new String(bytes, "utf-8");
			}
		} catch (Exception e) {
			Logger.error("File", e.getMessage());
		}
		return text;
	}

	public static Intent createOpenFileIntent(String path) {
		Intent intent = null;
		File file = new File(path);
		if (file != null && file.exists() && !file.isDirectory()) {
			String name = file.getName();
			String extension = file.getName()
					.substring(name.lastIndexOf(".") + 1, name.length())
					.toLowerCase();
			if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid")
					|| extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav"))
				intent = createAudioIntent(path);
			else if (extension.equals("3gp") || extension.equals("mp4")) {
				intent = createAudioIntent(path);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
			}
			else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png")
					|| extension.equals("jpeg") || extension.equals("bmp"))
				intent = createImageIntent(path);
			else if (extension.equals("apk"))
				intent = createApkIntent(path);
			else if (extension.equals("ppt"))
				intent = createPptIntent(path);
			else if (extension.equals("xls"))
				intent = createExcelIntent(path);
			else if (extension.equals("doc"))
				intent = createWordIntent(path);
			else if (extension.equals("pdf"))
				intent = createPdfIntent(path);
			else if (extension.equals("chm"))
				intent = createChmIntent(path);
			else if (extension.equals("txt"))
				intent = createTextIntent(path, false);
			else
				intent = createAnyTypeIntent(path);
		}
		return intent;
	}

	public static Intent createAnyTypeIntent(String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(path);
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
	public static File getCacheFile(Context context, String fileName) {
		File file = null;
		File cacheFile;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = Environment.getExternalStorageDirectory();
				cacheFile = new File(dir + File.separator + "SampleExchangeCache"
						+ File.separator + fileName);
				if (!cacheFile.exists()) {
					cacheFile.getParentFile().mkdirs();
				}
			} else {
				cacheFile = context.getFileStreamPath(fileName);
			}
			file = cacheFile;
		} catch (Exception e) {
			Logger.error("File", e.getMessage());
		}
		return file;
	}

	public static Intent createApkIntent(String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Returns false when the file is absent or its path can't be resolved.
	 */
	public static boolean deleteCacheFile(Context context, String fileName) {
		boolean deleted = false;
		try {
			deleted = getCacheFile(context, fileName).delete();
		} catch (Exception e) {
			Logger.error("File", e.getMessage());
		}
		return deleted;
	}

	public static Intent createAudioIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "audio/*");
		return intent;
	}

	public static Intent createImageIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	public static Intent createPptIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	public static Intent createExcelIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	public static Intent createWordIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	public static Intent createChmIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/x-chm");
		return intent;
	}

	public static Intent createPdfIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
}
