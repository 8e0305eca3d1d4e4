// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    /** The handler registered under that activity request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public void closeToast() {
    }

    /** The stand-in has no share panel; see UMSocialService.shareTarget. */
    public void setPlatforms(SHARE_MEDIA... medias) {
    }
}
