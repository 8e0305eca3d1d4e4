// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), written from the app's calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
