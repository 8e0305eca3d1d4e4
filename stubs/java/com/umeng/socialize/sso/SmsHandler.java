// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(0x5a02);
    }
}
