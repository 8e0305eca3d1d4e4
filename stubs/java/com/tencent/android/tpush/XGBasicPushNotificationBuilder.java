// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
package com.tencent.android.tpush;

import android.net.Uri;

// The stand-in's notifications (XGPushStandIn.notify) use plain settings, so these are not kept.
public class XGBasicPushNotificationBuilder {
    public XGBasicPushNotificationBuilder setIcon(int icon) {
        return this;
    }

    public XGBasicPushNotificationBuilder setSound(Uri sound) {
        return this;
    }

    public XGBasicPushNotificationBuilder setDefaults(int defaults) {
        return this;
    }

    public XGBasicPushNotificationBuilder setFlags(int flags) {
        return this;
    }

    public XGBasicPushNotificationBuilder setVibrate(long[] vibrate) {
        return this;
    }
}
