// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
// There is never an account, so every field is null.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }
}
