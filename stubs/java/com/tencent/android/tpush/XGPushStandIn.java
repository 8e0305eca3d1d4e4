// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
// Not an SDK class: what the push service would do, for a test to call.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class XGPushStandIn {
    /** Sends a text message as the push service does: its broadcast reaches the receiver the app's manifest declares. */
    public static void deliver(Context context, String title, String content, String customContent) {
        context.sendBroadcast(put(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(context.getPackageName()), title, content, customContent));
    }

    private static int shown;

    /**
     * Shows a notification push as the push service would: the notification opens the activity the push names
     * (with the click for XGPushManager.onActivityStarted), then the app's receiver hears by broadcast that it was shown.
     */
    public static void notify(Context context, Class<?> activity, String title, String content, String customContent) {
        Context app = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("xg_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent click = clicked(new Intent(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), title, content, customContent);
        nm.notify(++shown, new Notification.Builder(app, "xg_push").setSmallIcon(app.getApplicationInfo().icon).setAutoCancel(true)
                .setContentTitle(title).setContentText(content)
                .setContentIntent(PendingIntent.getActivity(app, shown, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
        app.sendBroadcast(put(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName()), title, content, customContent));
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
