// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
// Not an SDK class: the fields the message, click and show results share, read from a push intent's extras.
package com.tencent.android.tpush;

import android.content.Intent;

abstract class XGPushMessage {
    static final String EXTRA_TITLE = "tpush.title";
    static final String EXTRA_CONTENT = "tpush.content";
    static final String EXTRA_CUSTOM_CONTENT = "tpush.custom_content";

    private final String title;
    private final String content;
    private final String customContent;

    XGPushMessage(Intent intent) {
        title = intent.getStringExtra(EXTRA_TITLE);
        content = intent.getStringExtra(EXTRA_CONTENT);
        customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
