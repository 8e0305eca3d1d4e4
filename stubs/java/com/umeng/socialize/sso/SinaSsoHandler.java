// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(0x5a01);
    }

    public void setShareAfterAuthorize(boolean after) {
    }

    public void setTargetUrl(String url) {
    }
}
