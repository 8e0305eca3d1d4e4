/*
 * Stores response strings in files named by key, under FILE_DIR or under a per-user folder of
 * USER_FILE_DIR, and returns reads to a listener on the main thread. The three directory fields
 * must be set before any call, since every path is built from them.
 */
package com.rennetor.utils;

import android.os.Handler;
import android.os.Looper;

import com.rennetor.GApp;

import java.io.File;

/**
 * 以文件保存接口返回的 json；目录在 GApp.onCreate 中设置
 */
public class CacheFileUtil {
    /** 图片缓存目录 */
    public static String CACHE_DIR;
    /** 公共缓存目录 */
    public static String FILE_DIR;
    /** 按用户缓存的目录（下一级为 uid） */
    public static String USER_FILE_DIR;

    /**
     * Handler bound to the main looper, used to move callbacks there from other threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface CacheListener {
        void onGetCache(String result);
    }

    public static void saveCache(String key, String json) {
        FileUtil.saveFile(FILE_DIR + "/" + key, json);
    }

    /**
     * 总是在主线程回调，没有缓存时为 ""
     */
    public static void getCache(String key, CacheListener listener) {
        // The file is read on the calling thread; only the callback is moved to the main thread.
        callBack(getCacheSync(key), listener);
    }

    public static String getCacheSync(String key) {
        return FileUtil.readFile(FILE_DIR + "/" + key);
    }

    public static void deleteCache(String key) {
        new File(FILE_DIR, key).delete();
    }

    public static void deleteAll() {
        for (String dir : new String[] { CACHE_DIR, FILE_DIR, USER_FILE_DIR }) {
            FileUtil.deleteFolderOrFile(dir);
            // Each directory is recreated empty, so later saves have a place to write.
            new File(dir).mkdirs();
        }
    }

    public static void saveCacheByUser(String key, String json) {
        FileUtil.saveFile(userFile(key), json);
    }

    public static void getCacheByUser(String key, CacheListener listener) {
        callBack(FileUtil.readFile(userFile(key)), listener);
    }

    private static String userFile(String key) {
        // The uid is read on each call, so after a user switch the same key maps to a different
        // file.
        return USER_FILE_DIR + "/" + GApp.instance().getUid() + "/" + key;
    }

    private static void callBack(final String result, final CacheListener listener) {
        // On the main thread the listener runs at once, before the call returns; on any other
        // thread it runs later, when the posted runnable reaches the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onGetCache(result);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetCache(result);
                }
            });
        }
    }
}
