// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(0x5a03);
    }
}
