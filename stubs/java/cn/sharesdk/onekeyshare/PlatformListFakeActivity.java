// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {
    public interface OnShareButtonClickListener {
        void onClick(View v, List<Object> checkPlatforms);
    }
}
