package com.rennetor.network.http.core;

/**
 * 网络引擎的 AsyncTask；系统 AsyncTask 的结果总是在主线程回调，工作线程启动也一样
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
