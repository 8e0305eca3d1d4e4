/*
 * Mixed Android helpers: showing and hiding the soft keyboard, bitmap transforms (rounded corners,
 * rotation, sampled JPEG decoding), package and device information, an e-mail check, a foreground
 * test and a city-name lookup. The package queries catch exceptions and return "" or 0 instead of
 * throwing. getCityStr reads the cached city list through FileUtil.readFile and parses it again on
 * every call.
 */
package com.rennetor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.entity.CityInfo;
import com.rennetor.network.http.packet.CityParser;

public class Utils {

    public static void showSoftInputMethod(View v) {
        // Focusing first lets the keyboard attach to v; SHOW_IMPLICIT is a request the system may
        // decline.
        v.requestFocus();
        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInputMethod(View v) {
        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
        // only where the mask is opaque, so the corners outside the radius stay transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), px, px, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * 设备标识（ANDROID_ID，不需要权限）
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(GApp.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBaseAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isVaildEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 安装包文件能被解析
     */
    public static boolean isApkAvailable(String apkPath) {
        return GApp.instance().getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    /**
     * manifest 中 application 的 meta-data，没有时返回 ""
     */
    public static String geMateData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data. Non-string values such
            // as numbers come back as their toString text.
            Object v = info.metaData == null ? null : info.metaData.get(key);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解码 JPEG 数据，按 2 的幂缩小到宽度不小于 w
     */
    public static Bitmap getOptionBitmap(byte[] jpeg, int w) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Same sampling rule as FileUtil.getComp but with no final exact scaling. Example: width
        // 2000, w 600 gives sample 2 (1000 wide), since 2000/4 = 500 is below 600.
        while (opts.outWidth / (opts.inSampleSize * 2) >= w) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
    }

    public static Bitmap rotationBitmap(Bitmap bitmap, int degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Returns a new rotated copy, with filter true for smoothing; at 90 or 270 degrees the
        // width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as not being in the foreground.
        if (am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            // Only a process named after this package and marked IMPORTANCE_FOREGROUND counts.
            if (p.processName.equals(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从缓存的城市列表（DATA_CACHE_DIR/city_list）取城市名，没有时返回 ""
     */
    public static String getCityStr(int cityId) {
        CityParser parser = new CityParser();
        // readFile gives "" for a missing cache file. A null citys list after parsing falls
        // through to the empty result, and the first city whose cityId matches wins.
        parser.parser(FileUtil.readFile(Global.DATA_CACHE_DIR + "/city_list"));
        if (parser.citys != null) {
            for (CityInfo c : parser.citys) {
                if (c.cityId == cityId) {
                    return c.cityName;
                }
            }
        }
        return "";
    }
}
