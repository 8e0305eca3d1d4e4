/*
 * Stores analytics settings in the private SharedPreferences file Aduu_Analysis through paired
 * static getters and setters. The app id, channel, app key and source getters first take a
 * meta-data value from AppUtils, fall back to the stored preference when that is empty, and keep
 * the result in a static field. The uuid is cached the same way, but only from preferences. Debug,
 * session id, sync type, Wi-Fi-only and interval are read from preferences again on every call,
 * and each setter writes synchronously with commit().
 */
package cn.ralrinor.analytics.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralrinor.analytics.Configuration;

public class AnalysisPrefs {
	
	/**
	 * These static fields hold only the value of the latest read, because their getters always
	 * reload from preferences.
	 */
	private static boolean debugMode;
	/**
	 * Null means not yet resolved. Once a non-empty value is cached, later setter calls change
	 * only the stored preference, not what the getter returns in this process.
	 */
	private static String appId = null;
	private static String channel = null;
	private static String appKey = null;
	private static String source = null;
	
	/**
	 * The uuid is reloaded from preferences while it is empty, so a value stored later by setUuid
	 * shows up on the next get.
	 */
	private static String uuid;
	private static String sessionId;
	
	private static int interval;
	private static Configuration.SyncType syncType;
	private static boolean onlyWifi;
	
	
	public static boolean isDebug(Context context) {
		debugMode = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getBoolean("debug", false);
		return debugMode;
	}
	
	public static void setDebug(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        editor.putBoolean("debug", value);
        editor.commit();
    }
	
	
	

	/**
	 * Any exception while resolving is swallowed. The result is null if the meta-data lookup threw
	 * before appId was set, and an empty string when neither source has a value.
	 */
	public static String getAppId(Context context) {
		try {
			if (appId == null)
				appId = AppUtils.getMetaDataString(context, "AduuAnalysis_APPID");
			if (TextUtils.isEmpty(appId)) {
				appId = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("appid", "");
			}
		} catch (Exception e) {
			
		}
		return appId;
	}
	
	/**
	 * An empty or null value removes the key, as in the other string setters, so the getter then
	 * falls back to the empty default unless meta-data supplies a value.
	 */
	public static void setAppId(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(value))
            editor.remove("appid");
        else 
            editor.putString("appid", value);
        editor.commit();
	}
	
	/**
	 * Unlike getAppId this has no exception guard, so a failure in the meta-data lookup reaches
	 * the caller.
	 */
	public static String getChannel(Context context) {
		if (channel == null) {
			channel = AppUtils.getMetaDataString(context, "AduuAnalysis_CHANNEL");
		}
		if (TextUtils.isEmpty(channel))
            channel = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("channel", "");
		return channel;
	}
	
	public static void setChannel(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(value))
            editor.remove("channel");
        else 
            editor.putString("channel", value);
        editor.commit();
	}
	
	public static String getAppKey(Context context) {
		try {
			if (appKey == null)
				appKey = AppUtils.getMetaDataString(context, "AduuAnalysis_APPKEY");
			if (TextUtils.isEmpty(appKey)) {
				appKey = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("appkey", "");
			}
		} catch (Exception e) {
			
		}
		return appKey;
	}
	
	public static void setAppKey(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(value))
            editor.remove("appkey");
        else 
            editor.putString("appkey", value);
        editor.commit();
	}
	
	/**
	 * Reads the meta-data key AduuAnalysis_SOURSE and falls back to the preference stored under
	 * sno, the same key setSource writes.
	 */
	public static String getSource(Context context) {
		if (source == null) {
			source = AppUtils.getMetaDataString(context, "AduuAnalysis_SOURSE");
		}
		if (TextUtils.isEmpty(source))
			source = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("sno", "");
		return source;
	}
	
	public static void setSource(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(value))
            editor.remove("sno");
        else 
            editor.putString("sno", value);
        editor.commit();
	}
	
	public static String getUuid(Context context) {
		if (TextUtils.isEmpty(uuid))
			uuid = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("uuid", "");
		return uuid;
    }
	
	public static void setUuid(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();      
        if (TextUtils.isEmpty(value))
            editor.remove("uuid");
        else 
            editor.putString("uuid", value);
        editor.commit();
    }
	
    /**
     * Never cached, so a value from setSessionId is seen at once; returns an empty string when
     * none was stored.
     */
    public static String getSessionId(Context context) {
		
		sessionId = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("sid", "");
		return sessionId;
    }
    
    /**
     * Stores the value as given, with no empty check, unlike the other string setters.
     */
    public static void setSessionId(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
		editor.putString("sid", value);
        editor.commit();
	}
    
    public static Configuration.SyncType getSyncType(Context context)
	{
		String name = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getString("syncType", "");
		// An empty stored name means never set and yields null. A stored name that matches no
		// SyncType constant makes valueOf throw IllegalArgumentException.
		syncType = TextUtils.isEmpty(name) ? null : Configuration.SyncType.valueOf(name);
		return syncType;
	}
	
	public static void setSyncType(Context context, Configuration.SyncType value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        // Stores the constant's name so getSyncType can map it back with valueOf; value must not
        // be null.
        editor.putString("syncType", value.name());
        editor.commit();
    }
	
	public static boolean isOnlyWifi(Context context)
	{
		onlyWifi = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getBoolean("onlyWifi", false);
		return onlyWifi;
	}
	
	public static void setOnlyWifi(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        editor.putBoolean("onlyWifi", value);
        editor.commit();
    }
	
	public static int getInterval(Context context)
	{
		// Defaults to 600 (10 * 60) when no interval has been stored.
		interval = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).getInt("interval", 10 * 60);
		return interval;
	}
	
	public static void setInterval(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Aduu_Analysis", Context.MODE_PRIVATE).edit();
        editor.putInt("interval", value);
        editor.commit();
    }
}
