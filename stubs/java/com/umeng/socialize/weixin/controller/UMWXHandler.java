// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(0x5a05);
    }

    public void setToCircle(boolean toCircle) {
    }

    public void setRefreshTokenAvailable(boolean available) {
    }
}
