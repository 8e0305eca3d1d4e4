// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls; opaque to the app.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
