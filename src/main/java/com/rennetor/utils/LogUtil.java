/*
 * Debug logging under a fixed tag, a class's simple name or a given tag; String.valueOf logs a
 * null message as the text "null".
 */
package com.rennetor.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "rennetor";

    public static void show(String msg) {
        show(TAG, msg);
    }

    public static void show(Class<?> cls, String msg) {
        show(cls.getSimpleName(), msg);
    }

    public static void show(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
