/*
 * In onCreate this Application records the screen size into Global and derives the app and cache
 * directory paths into Global and CacheFileUtil, then creates those directories. It then sets up
 * Universal Image Loader on the image cache directory, creates the shared WTHttpManager, loads the
 * saved user and starts watching connectivity. Other code reaches it through the static
 * instance(), which is null until onCreate runs. It also keeps the logged-in user and the current
 * order in memory. Login state comes only from userInfo, which saveUserInfo keeps in step with
 * UserInfoDB.
 */
package com.rennetor;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.rennetor.data.UserInfoDB;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.WTNetWork;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.StringUtil;

import java.io.File;

/**
 * 应用入口：屏幕尺寸、目录、图片加载、网络管理、登录用户和试穿篮子
 */
public class GApp extends Application {

    /**
     * Set in onCreate. Static helpers such as PrefManager call instance() and would get null if
     * used before then.
     */
    private static GApp instance;
    private WTHttpManager wtHttpManager;
    private MUserInfo userInfo;
    private MyOrderInfo myOrder;

    public static GApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything run later in onCreate that calls instance() already gets
        // this object.
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Global.screenWidth = dm.widthPixels;
        Global.screenHeight = dm.heightPixels;
        // 外部私有目录不需要存储权限，不可用时用内部目录
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        // Paths derive from root, e.g. a root of /x/files gives /x/files/app/photo and
        // /x/files/app/data.
        Global.APP_DIR = root.getAbsolutePath() + "/app";
        Global.PHOTO_PATH = Global.APP_DIR + "/photo";
        Global.DATA_CACHE_DIR = Global.APP_DIR + "/data";
        String cache = getCacheDir().getAbsolutePath();
        CacheFileUtil.CACHE_DIR = cache + "/images";
        CacheFileUtil.FILE_DIR = cache + "/json";
        CacheFileUtil.USER_FILE_DIR = cache + "/user";
        // Existing directories are left as they are. The mkdirs result is ignored, so a directory
        // that could not be created only shows up when something writes there.
        for (String dir : new String[] { Global.PHOTO_PATH, Global.DATA_CACHE_DIR, CacheFileUtil.CACHE_DIR,
                CacheFileUtil.FILE_DIR, CacheFileUtil.USER_FILE_DIR }) {
            new File(dir).mkdirs();
        }
        // Must come after CacheFileUtil.CACHE_DIR is set, because the disk cache is built on that
        // path. Requests that pass no options of their own use the memory-and-disk defaults.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(CacheFileUtil.CACHE_DIR)))
                .defaultDisplayImageOptions(getDefaultDisplayImageOptions()).build());
        wtHttpManager = new WTHttpManager(this);
        userInfo = UserInfoDB.getUserInfo();
        // Connectivity broadcasts go to WTNetWork from here on, and checkNetWork also runs once
        // now at startup.
        registerReceiver(new WTNetWork(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        WTNetWork.checkNetWork(this);
    }

    public WTHttpManager getWtHttpManager() {
        return wtHttpManager;
    }

    public MUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLogin() {
        // A user object whose userId is 0 or below counts as logged out.
        return userInfo != null && userInfo.userId > 0;
    }

    public long getUid() {
        // Returns 0 when there is no user, which also makes UserPrefManager use the file "pref_0".
        return userInfo == null ? 0 : userInfo.userId;
    }

    /**
     * 保存登录用户（保留同一对象）；null 表示退出登录
     */
    public void saveUserInfo(MUserInfo u) {
        // Logout clears the stored user and then nulls userInfo, so isLogin becomes false and
        // getUid returns 0.
        if (u == null) {
            UserInfoDB.clearUserInfo();
        } else {
            // /user/get 的结果没有 token 时沿用原来的
            if (userInfo != null && userInfo.userId == u.userId && StringUtil.isEmptyString(u.getToken())) {
                u.setToken(userInfo.getToken());
            }
            UserInfoDB.saveUserInfo(u);
        }
        // The passed object itself becomes the current user, so later changes the caller makes to
        // u show up here without another save.
        userInfo = u;
    }

    public MyOrderInfo getMyOrder() {
        return myOrder;
    }

    public void setMyOrder(MyOrderInfo order) {
        myOrder = order;
    }

    public SharedPreferences getSharedSettings() {
        // A separate file from PrefManager's "pref", and not split per user.
        return getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 圆形图片，参数依次为加载中、空地址和失败时的图片，0 表示不显示
     */
    public DisplayImageOptions getCircleDisplayImageOptions(int onLoadingRes, int emptyUriRes, int failRes) {
        // Both caches are on, so a reused circle-cropped image may be served from memory or disk.
        return new DisplayImageOptions.Builder().showImageOnLoading(onLoadingRes).showImageForEmptyUri(emptyUriRes)
                .showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    public DisplayImageOptions getDefaultDisplayImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * 网络变化通知；目前没有监听者
     */
    public void notifyNetWork(WTNetWork.NET_TYPE type) {
    }
}
