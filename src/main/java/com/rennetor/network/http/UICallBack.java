/*
 * Tells the screen about the outcome of a request, giving the engine id and the caller's token.
 */
package com.rennetor.network.http;

import com.rennetor.network.http.packet.ResultData;

/**
 * 界面回调接口 所有请求和反馈界面的关系都可以通过这个接口
 * 
 * 
 */
public interface UICallBack {
    void onSuccessful(ResultData data, int id, int token);
    void onNetError(int errorCode, String errorMsg, int id, int token);
}
