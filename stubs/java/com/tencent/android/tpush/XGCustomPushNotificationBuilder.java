// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
package com.tencent.android.tpush;

public class XGCustomPushNotificationBuilder extends XGBasicPushNotificationBuilder {
    public void setLayoutId(int id) {
    }

    public void setLayoutTextId(int id) {
    }

    public void setLayoutTitleId(int id) {
    }

    public void setLayoutIconId(int id) {
    }

    public void setLayoutIconDrawableId(int id) {
    }

    public void setNotificationLargeIcon(int id) {
    }
}
