/*
 * Always returns the one shared instance whatever context is given, and removeWindow has no
 * effect.
 */
package com.rennetor.base;

import android.app.Activity;
import android.content.Context;

/**
 * 调试用的视图服务；没有添加窗口的调用，所以移除时什么也不做
 */
public class ViewServer {
    private static final ViewServer server = new ViewServer();

    public static ViewServer get(Context context) {
        return server;
    }

    public void removeWindow(Activity activity) {
    }
}
