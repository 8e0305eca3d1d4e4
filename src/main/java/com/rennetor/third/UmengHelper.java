/*
 * Wraps a shared UmengSdkHelper for social sharing and QQ or WeChat login. instance() lazily
 * creates both this wrapper and the SDK helper with fixed credentials. initShare or initLogin
 * records the Activity that share, loginQQ and loginWX later pass to the SDK, so one of them must
 * run first. setSocialResult forwards activity results to the SDK helper.
 */
package com.rennetor.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import com.rennetor.Global;
import com.umeng.sdk.UmengSdkHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UmengHelper {

    private static UmengHelper helper;
    private static UmengSdkHelper sdkHelper;
    /**
     * A weak reference keeps the statically held helper from pinning the Activity; once it is
     * collected, currentActivity yields null and that null is passed on.
     */
    private WeakReference<Activity> contextRef = null;
    private static String wx_appid = "YOUR_WECHAT_APP_ID";
    private static String wx_app_secret = "YOUR_WECHAT_APP_SECRET";

    private static String qq_app_id = Global.mTxAppid;
    private static String qq_app_key = "YOUR_QQ_APP_KEY";

    private static String packageName = "com.rennetor";

    /**
     * A direct construction overwrites the static helper that instance() returns, but it does not
     * create sdkHelper.
     */
    public UmengHelper() {
        helper = this;
    }

    public static UmengHelper instance() {
        if (helper == null) {
            helper = new UmengHelper();
        }

        if (sdkHelper == null) {
            // Built once with the credential fields as they are at first call; later values of
            // those fields do not reach it.
            sdkHelper = UmengSdkHelper.instance(wx_appid, wx_app_secret, qq_app_id, qq_app_key, packageName);
        }

        return helper;
    }

    public UmengHelper initShare(Activity activity, String title, String content, String url, SocializeListeners.SnsPostListener listener) {
        sdkHelper.setShareListener(listener);
        sdkHelper.initShare(activity, title, content, url, null);
        contextRef = new WeakReference<Activity>(activity);
        // Returns the static instance, which allows chained calls such as initShare(...).share().
        return helper;
    }

    public void share() {
        sdkHelper.startShare(currentActivity());
    }

    /**
     * Returns the SDK helper itself rather than this wrapper, so callers can use it directly.
     */
    public UmengSdkHelper initLogin(Activity activity, UmengSdkHelper.UmengLoginListener listener) {
        sdkHelper.initLogin(listener);
        contextRef = new WeakReference<Activity>(activity);
        return sdkHelper;
    }

    public void loginQQ() {
        sdkHelper.loginByQQ(currentActivity());
    }

    public void loginWX() {
        sdkHelper.loginByWx(currentActivity());
    }

    private Activity currentActivity() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setSocialResult(int requestcode, int resultCode, Intent data, Context context) {
        sdkHelper.setSocialResult(requestcode, resultCode, data, context);
    }

}
