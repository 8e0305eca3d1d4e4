/*
 * Completion callback that EventRecorderImpl calls once for each send that has a non-null payload.
 */
package cn.ralrinor.analytics.event.impl;

/**
 * 事件上传结果回调
 */
public interface EventSyncListener {
    void onSuccess();
    void onFailure();
}
