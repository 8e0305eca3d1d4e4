/*
 * Loads bitmaps by URL for image views without blocking the caller. loadBitmap returns a bitmap at
 * once when a soft-referenced cache entry is still live. Otherwise it starts a thread that calls
 * loadImageFromUrl, stores the result in the cache and posts it through a Handler to the caller's
 * ImageCallback. loadImageFromUrl keeps a file copy named by the URL's MD5 on external storage
 * when that is mounted, and reads straight from the network when it is not.
 */
package com.ralrinor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure; a cleared entry
	 * stays as a key with a null value and is reloaded on the next request.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private Bitmap bitmap;
	private static final String EXT_CACHE_PATH = "exchangedemocache";
	Context context;

	public AsyncImageLoader(Context context) {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.context = context;
	}

	Boolean loadFlag = false;

	public synchronized Bitmap loadBitmap(final ImageView imageView,
			final String imageUrl, final ImageCallback imageCallback) {
		try {

			/**
			 * 首先判断key是否存在，然后判断对应的value是否为空，如果不为空，则直接return，返回value（bitmap）；
			 * 若bitmap已被系统回收，则重新请求图片
			 */
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				bitmap = softReference.get();
				if (bitmap != null) {
					return bitmap;
				}
			}

			// The Handler binds to the looper of the thread calling loadBitmap, so the callback
			// runs on that thread, which is the main thread for the adapter and the activity.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// imageCallback接口中的方法
					imageCallback.imageLoad(imageView, (Bitmap) msg.obj);

				}
			};
			new Thread() {
				@Override
				public void run() {

					// An empty or null URL starts a thread that does nothing, so the callback is
					// never called.
					if (!TextUtils.isEmpty(imageUrl)) {
						Bitmap bg_bm = null;
						try {
							bg_bm = loadImageFromUrl(context, imageUrl);
						} catch (IOException e1) {

						}
						if (bg_bm != null) {
							try {
								// 若成功数据写入map
								synchronized (AsyncImageLoader.this) {
									// The cache map is also read inside the synchronized
									// loadBitmap, so this write takes the same lock.
									imageCache.put(imageUrl,
											new SoftReference<Bitmap>(bg_bm));
								}
								Message msg = handler
										.obtainMessage(0, bg_bm);
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
						}
					}

				}
			}.start();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 外部存储可用时先把图片下载到缓存文件再解码，否则直接从网络解码
	 */
	public synchronized static Bitmap loadImageFromUrl(Context context,
			String url) throws IOException {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		URL imageUrl = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = getFile(context, MD5.getMD5(url));

			if (!file.exists()) {
				imageUrl = new URL(url);
				inputStream = (InputStream) imageUrl.getContent();

				DataInputStream in = new DataInputStream(inputStream);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				boolean done = false;
				try {
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);

					}
					// done stays false if the copy throws, and the partial file is then deleted so
					// the next call downloads again rather than decoding a truncated file.
					done = true;
				} finally {
					out.close();
					if (!done) {
						file.delete();
					}
					in.close();
				}
				// After a complete download the file now exists, so the recursive call takes the
				// decode branch.
				return loadImageFromUrl(context, url);
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
			}

		} else {

			imageUrl = new URL(url);
			inputStream = (InputStream) imageUrl.getContent();
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}

		}

		return bitmap;
	}

	/**
	 * 文件不存在时先创建其所在目录
	 */
	public synchronized static File getFile(Context context, String filename) {
		File file = null;
		try {
			String sd = Environment.getExternalStorageState();
			// When it is not mounted, the file goes in app-private storage.
			if (Environment.MEDIA_MOUNTED.equals(sd)) {
				File sdcard = Environment.getExternalStorageDirectory();
				Log.d("getFile", sdcard + File.separator + EXT_CACHE_PATH
						+ File.separator + filename);
				// For example, filename f gives the path <external storage>/exchangedemocache/f.
				file = new File(sdcard + File.separator + EXT_CACHE_PATH
						+ File.separator + filename);
				if (!file.exists()) { // 检查文件是否存在
					// 不存在，会先创建目录
					file.getParentFile().mkdirs();
				}
			} else {
				file = context.getFileStreamPath(filename);
			}
		} catch (Exception e) {
			return null;
		}
		return file;
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

}
