/*
 * Wraps android.util.Log behind the static debug flag that AduuAgent.init sets from the
 * configuration. Every method drops its message while the flag is false. trace and d are aliases
 * for log and debug, and String.valueOf prints a null message as "null".
 */
package cn.ralrinor.analytics.prefs;

import android.util.Log;

/**
 * Log 包装，仅在调试模式（AduuAgent.init 的 Configuration）下输出。
 */
public class Logger {
    public static boolean debug = false;

    public static void log(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }
}
