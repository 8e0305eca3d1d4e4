/*
 * Acts as an invisible hop for launches from outside the app, such as notifications. onCreate
 * first hands any push-click custom content to the push message manager. It then routes on the
 * intent extras: it opens the package installer for a downloaded APK, or it opens the main screen,
 * its privilege tab or a web page. Finally it finishes itself. startInstallNewApp builds the
 * intent for the install route.
 */
package com.rennetor.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.methods.PushMessageManger;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

/**
 * 用于处理外部启动的Intent，例如通知栏
 */
public class HandlerOutsideIntentActivity extends BaseActivity {
    /**
     * Extra that holds the APK file path; when it is present, the install route runs instead of
     * any "page" routing.
     */
    public static final String KEY_INSTALL_APP_FROM_NOTIFY = "installAppFromNotify";
    public static final String KEY_NEED_BACK_TO_MAIN = "needBackToMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // Asks the push SDK for the click that launched this activity; a null result or empty
            // custom content skips the hand-off.
            XGPushClickedResult click = XGPushManager.onActivityStarted(this);
            if (click != null) {
                String content = click.getCustomContent();
                if (!StringUtil.isEmptyString(content)) {
                    LogUtil.show(content);
                    PushMessageManger.Instances().setPushMsg(content,this);
                }
            }
        }catch (Exception e){
            // Push failures are only logged, so the intent routing below still runs.
            Log.e("HandlerOutsideIntent", "push click handling failed", e);
        }
        if (intent.hasExtra(KEY_INSTALL_APP_FROM_NOTIFY)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The resource int serves only as a notification id here, so it must equal the id the
            // install notification was posted with.
            notificationManager.cancel(R.string.pull_to_refresh_from_bottom_pull_label);
            String appPath = intent.getStringExtra(KEY_INSTALL_APP_FROM_NOTIFY);
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setDataAndType(Uri.parse("file://" + appPath), "application/vnd.android.package-archive");
            startActivity(intentInstall);
        } else if (intent.hasExtra("page")) {
            String toPage = intent.getStringExtra("page");
            // Unknown page values fall back to the main screen; "web" with an empty url starts
            // nothing and the hop simply closes.
            if ("main".equals(toPage)) {
                startActivity(new Intent(this, MainActivity.class));
            } else if ("web".equals(toPage)) {
                String url = intent.getStringExtra("url");
                if(!TextUtils.isEmpty(url)){
                    String shareUrl = intent.getStringExtra("share_url");
                    String logoUrl = intent.getStringExtra("logo_url");
                    Intent in = MWebViewActivity.getShareIntent(this, "", url, shareUrl, logoUrl);
                    in.putExtra(KEY_NEED_BACK_TO_MAIN,true);
                    startActivity(in);
                }
            } else if ("main_privilege".equals(toPage)) {
               MainActivity.startMainActivity(this, "privilege");
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        // Finishing in every branch keeps this hop out of the back stack.
        finish();
    }

    /**
     * 安装新版本的app 后点击提示安装后，进入此activity，然后安装
     */
    public static void startInstallNewApp(Context context, String appPath) {
        Intent intent = new Intent(context, HandlerOutsideIntentActivity.class);
        intent.putExtra(KEY_INSTALL_APP_FROM_NOTIFY, appPath);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
