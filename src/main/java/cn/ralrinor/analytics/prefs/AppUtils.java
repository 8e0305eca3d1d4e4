/*
 * Static helpers for the analytics code: manifest meta-data reads, an active-wifi check, MD5
 * hashing, big-endian int decoding, the common request parameters built from AnalysisPrefs and
 * DeviceInfo, null-tolerant JSON string reads, and a manifest check for the activity class from
 * ActivityLocator. The meta-data, wifi, MD5 and activity checks catch every exception and return
 * null or false instead of throwing.
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralrinor.install.ActivityLocator;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppUtils {

    /** 读取 application 的 meta-data，没有时返回 null */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. Values that are not
            // strings come back through toString, e.g. an integer 123 gives "123".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Mobile data, or a network that is still connecting, both give false.
            return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] md5(String s) {
        try {
            // Returns the raw 16-byte digest. A null s throws inside the try and so also yields
            // null.
            return MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** 从 offset 起按大端序取 4 个字节 */
    public static int bytesToInt(byte[] b, int offset) {
        // Each byte is masked with 0xFF before shifting so that a negative byte does not
        // sign-extend over the higher bytes; e.g. {0x01,0x02,0x03,0x04} gives 0x01020304 =
        // 16909060. Needs offset+3 < b.length, or it throws.
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    /** 追加每个请求都带的公共参数 */
    public static void buildParams(Context context, ArrayList<BasicNameValuePair> params) {
        // These keys become top-level fields of the upload JSON in EventRecorderImpl, where they
        // overwrite any event field with the same name.
        params.add(new BasicNameValuePair("appid", AnalysisPrefs.getAppId(context)));
        params.add(new BasicNameValuePair("channel", AnalysisPrefs.getChannel(context)));
        params.add(new BasicNameValuePair("sno", AnalysisPrefs.getSource(context)));
        params.add(new BasicNameValuePair("uuid", AnalysisPrefs.getUuid(context)));
        params.add(new BasicNameValuePair("sid", AnalysisPrefs.getSessionId(context)));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("model", DeviceInfo.getModel(context)));
        params.add(new BasicNameValuePair("os_ver", DeviceInfo.getOsVersion(context)));
        params.add(new BasicNameValuePair("lang", DeviceInfo.getLanguage()));
    }

    /** json 为 null 或没有该键时返回 ""，数字也按字符串返回 */
    public static String getStringOrEmpty(JSONObject json, String key) {
        // isNull is also true for an explicit JSON null, so {"c":null} gives "" rather than
        // "null".
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /** 清单中是否声明了 cn.ralrinor.exchange.ExchangeActivity */
    public static boolean hasExchangeActivity(Context context) {
        try {
            // Any exception, from the class lookup or from reading the activity list, is treated
            // as not declared.
            String name = ActivityLocator.getActivityClass().getName();
            for (ActivityInfo info : PackageInfoUtils.getActivities(context)) {
                if (name.equals(info.name)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
