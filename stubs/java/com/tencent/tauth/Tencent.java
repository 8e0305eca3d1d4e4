// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), written from the app's calls.
// No QQ client is present: SSO is unsupported, there is never a session, and a login answers onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;
    private String openId;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout(Context context) {
    }

    public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel, String installChannel, String businessId) {
        listener.onError(new UiError(-1, "no QQ session", null));
        return -1;
    }

    public QQToken getQQToken() {
        return token;
    }
}
