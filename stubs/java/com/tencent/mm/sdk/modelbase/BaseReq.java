// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
