/*
 * Posting to a Handler on the main looper delays even main-thread calls until the current message
 * ends. Toasts use the application context from GApp.instance(), so no activity is needed.
 */
package com.rennetor.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rennetor.GApp;

/**
 * 任意线程都可调用，Toast 在主线程显示
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GApp.instance(), msg, duration).show();
            }
        });
    }
}
