/*
 * Reads the manager's context, activeTasks and eventHandler fields directly, so it depends on
 * sharing the package with DownloadManager. Progress and errors go out as Bundles delivered on the
 * handler's looper thread. Completion goes straight to finishTask on the calling thread.
 */
package cn.ralrinor.download;

import android.os.Bundle;
import android.os.Message;

import cn.ralrinor.util.UrlStore;

/**
 * DownloadManager 给每个任务配的监听器：把进度、失败转成 DownloadEventHandler 消息
 * （type 0 进度，type 8 出错），完成时交给 finishTask。
 */
class DownloadListenerImpl implements DownloadListener {
    private final DownloadManager manager;

    DownloadListenerImpl(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * 不写 UrlStore：它只在内存里，startManager 紧接着的 restoreTasks 读到刚开始的地址会再下载一次。
     */
    @Override
    public void onStart(DownloadTask task) {
    }

    @Override
    public void onProgress(DownloadTask task) {
        Bundle data = new Bundle();
        data.putInt("type", 0);
        data.putString("url", task.getUrl());
        // Percent is sent as a string, not an int, so receivers have to parse it.
        data.putString("process_progress", String.valueOf(task.getPercent()));
        send(data);
    }

    @Override
    public void onComplete(DownloadTask task) {
        manager.finishTask(task);
    }

    @Override
    public void onFailed(DownloadTask task, int errorCode, String errorMessage) {
        // 先让出下载位，否则失败的任务一直占着活动队列
        synchronized (manager) {
            UrlStore.clearUrl(manager.context, manager.activeTasks.indexOf(task));
            manager.activeTasks.remove(task);
        }
        Bundle data = new Bundle();
        data.putInt("type", 8);
        data.putString("url", task.getUrl());
        data.putInt("error_code", errorCode);
        send(data);
    }

    private void send(Bundle data) {
        // obtainMessage returns a Message already targeted at eventHandler, so sendToTarget needs
        // no handler argument.
        Message msg = manager.eventHandler.obtainMessage();
        msg.setData(data);
        msg.sendToTarget();
    }
}
