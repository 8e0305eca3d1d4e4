/*
 * Turns download messages posted to this handler into listener calls. handleMessage reads the
 * integer "type" from the message bundle, and dispatchMessage routes it: errors go to the
 * ErrorCallback with a text looked up from the error code, and finished, progress and pause-state
 * messages go to the DownloadCallbacks. getInstance hands out one shared instance, so every sender
 * posts to the same handler, and only one listener of each kind is held at a time.
 */
package cn.ralrinor.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 处理一些handler消息之后的动作,对HandlerMessage的反馈
 * 
 */
public class DownloadEventHandler extends Handler {
    /**
     * Created lazily by getInstance. The no-argument Handler constructor binds it to the Looper of
     * whichever thread calls getInstance first, so every callback runs on that thread.
     */
    private static DownloadEventHandler instance;

    private DownloadEventHandler() {}

    public static synchronized DownloadEventHandler getInstance() {
        if (instance == null) {
            instance = new DownloadEventHandler();
        }
        return instance;
    }

    /**
     * Maps error codes 0 to 4 to user-facing texts. Any other code, including the -1 used when the
     * bundle has no "error_code", falls through the switch and yields an empty string.
     */
    private String getErrorMessage(int errorCode) {
        String message = "";
        switch (errorCode) {
            case 1:
                message = "无法连接网络!";
                break;
            case 0:
                message = "文件IO流异常!";
                break;
            case 2:
                message = "网络连接超时!";
                break;
            case 4:
                message = "SD卡存储空间不足，中断下载!";
                break;
            case 3:
                message = "文件已存在，无需重复下载!";
                break;
        }

        return message;
    }

    /**
     * 下载完成，暂停，取消或者出错
     * 
     * @param what 消息类型
     * @param data 消息数据
     */
    private void dispatchMessage(int what, Bundle data) {
        // Every handled branch reads "url" from the same bundle; a bundle without it gives the
        // listeners a null url.
        String url = null;

        // Type codes are 8 for error, 1 for finished, 0 for progress and 6 for pause state. Other
        // types are ignored.
        switch (what) {
            case 8:
                url = data.getString("url");
                // Defaults to -1 when the bundle has no error code; the listener still gets
                // called, with that code and an empty message.
                int errorCode = data.getInt("error_code", -1);
                notifyError(url, errorCode, getErrorMessage(errorCode));
                break;
            case 1:
                url = data.getString("url");
                // Both listeners are optional; when none is set the message is simply dropped.
                if (callbacks != null) callbacks.onFinished(url, data);
                break;
            case 0:
                url = data.getString("url");
                if (callbacks != null) callbacks.onProgress(url, data);
                break;
            case 6:
                url = data.getString("url");
                // DownloadManager.notifyWaiting sends false here to report a queued task, while
                // notifyAllStates sends each active task's stopped flag.
                boolean isPause = data.getBoolean("is_paused", false);
                if (callbacks != null) callbacks.onPaused(url, data, isPause);
                break;
            default:
                break;
        }
    }

    /**
     * 当下载出现错误
     * 
     * @param errId 错误ID
     * @param error 错误提示
     */
    private void notifyError(String url, int errId, String error) {
        if (errorListener != null) {
            errorListener.onError(url, errId, error);
        }
    }

    /** 异常信息接口 */
    public interface ErrorCallback {
        void onError(String url, int errorCode, String err);
    }

    /**
     * Holds a single listener; a later setErrorListener call replaces the earlier one.
     */
    public ErrorCallback errorListener = null;

    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /** 完成下载的接口 */
    public interface DownloadCallbacks {

        public void onProgress(String url, Bundle progress);

        public void onPaused(String url, Bundle b, boolean isPaused);

        public void onFinished(String url, Bundle b);
    }

    /**
     * 自定义的事件反馈监听器
     */
    public DownloadCallbacks callbacks = null;

    public void setCallbacks(DownloadCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 重写消息处理器
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message without "type" gives -1, which reaches the default branch and is ignored.
        int what = msg.getData().getInt("type", -1);
        dispatchMessage(what, msg.getData());
    }

}
