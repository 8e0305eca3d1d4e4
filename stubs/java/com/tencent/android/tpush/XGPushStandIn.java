// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
// Not an SDK class: what the push service would do, for a test to call.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushStandIn {
    /** Hands a text message to the receiver, as the push service's broadcast would. */
    public static void deliver(Context context, XGPushBaseReceiver receiver, String title, String content, String customContent) {
        Intent intent = put(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE), title, content, customContent);
        receiver.onReceive(context.getApplicationContext(), intent);
    }

    /** Marks an activity intent as opened from a push notification, for XGPushManager.onActivityStarted. */
    public static Intent clicked(Intent intent, String title, String content, String customContent) {
        return put(intent, title, content, customContent).putExtra(XGPushManager.EXTRA_CLICKED, true);
    }

    private static Intent put(Intent intent, String title, String content, String customContent) {
        return intent.putExtra(XGPushMessage.EXTRA_TITLE, title).putExtra(XGPushMessage.EXTRA_CONTENT, content)
                .putExtra(XGPushMessage.EXTRA_CUSTOM_CONTENT, customContent);
    }
}
