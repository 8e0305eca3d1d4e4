/*
 * Typed get and set wrappers over the single "pref" SharedPreferences file, which is fetched from
 * GApp on every call, so GApp.onCreate must already have run. The setters use apply, which writes
 * to disk in the background but updates memory at once, so a get right after a set already sees
 * the new value.
 */
package com.rennetor.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennetor.GApp;

/**
 * 全局设置
 */
public class PrefManager {

    static SharedPreferences pref() {
        return GApp.instance().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String def) {
        return pref().getString(key, def);
    }

    public static void setPrefString(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int def) {
        return pref().getInt(key, def);
    }

    public static void setPrefInt(String key, int value) {
        pref().edit().putInt(key, value).apply();
    }

    public static long getPrefLong(String key, long def) {
        return pref().getLong(key, def);
    }

    public static void setPrefLong(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }

    public static boolean getPrefBoolean(String key, boolean def) {
        return pref().getBoolean(key, def);
    }

    public static void setPrefBoolean(String key, boolean value) {
        pref().edit().putBoolean(key, value).apply();
    }
}
