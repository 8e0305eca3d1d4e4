// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
