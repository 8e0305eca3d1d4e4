// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
