// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
// No platform is available, so show() opens no panel and nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    public void addHiddenPlatform(String platform) {
    }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
    }

    public void show(Context context) {
        Log.d("OnekeyShare", "no share platform in the stand-in");
    }
}
