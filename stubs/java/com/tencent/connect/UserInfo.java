// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), written from the app's calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    /** There is no session, so the request answers onError. */
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ session", null));
    }
}
