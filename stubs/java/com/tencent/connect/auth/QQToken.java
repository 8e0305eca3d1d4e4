// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), written from the app's calls.
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }
}
