// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
// registerPush answers with a token of the stand-in's own on the main looper; nothing is registered anywhere.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    static final String EXTRA_CLICKED = "tpush.clicked";

    private static String account;

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        XGPushManager.account = account;
        final String token = UUID.nameUUIDFromBytes((context.getPackageName() + ":xg.token").getBytes()).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static String getAccount() {
        return account;
    }

    public static void setPushNotificationBuilder(Context context, int builderId, XGBasicPushNotificationBuilder builder) {
    }

    /** The click that opened this activity, or null when it was not opened from a push. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.getBooleanExtra(EXTRA_CLICKED, false)) {
            return null;
        }
        return new XGPushClickedResult(intent);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
