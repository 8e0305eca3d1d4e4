// Stand-in for ShareSDK (cn.sharesdk), written from the app's calls.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
