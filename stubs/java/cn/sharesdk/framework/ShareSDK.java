// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Init, stop and timeout calls do nothing here, unlike ShareSDK.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
