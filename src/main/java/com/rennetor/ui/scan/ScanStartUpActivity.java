/*
 * Static launcher that picks the start of the receipt scan flow. It opens the sample screen while
 * the saved preference is true, the default, and otherwise goes straight to TakePicActivity with
 * request code -1.
 */
package com.rennetor.ui.scan;

import android.app.Activity;

import com.rennetor.data.pref.UserPrefManager;

public class ScanStartUpActivity {

    public static void startThisActivity(Activity activity) {
        // -1L is the shop id when no shop is given.
        startThisActivity(activity, -1L);
    }

    public static void startThisActivity(Activity activity, long shopId) {
        boolean isShow = UserPrefManager.getPrefBoolean("pref.need.show.scan.example.view", true);
        if (isShow) {
            ScanRecieptExample.startActivity(activity, shopId);
            return;
        }
        TakePicActivity.startTakePic(activity, shopId, -1);
    }
}
