/*
 * Static registry that passes key/value status changes to listeners. Each listener is held once,
 * and notifyStatusChange calls them on the caller's thread in the order they were added.
 */
package com.rennetor.methods;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************
 * 类描述 ：MsgObserver
 ***********************************************************************
 */
public class MsgNoticeManager {

    /**
     * 消息状态变化
     */
    public interface MsgNoticeListener {
        public void onStatusChange(String key, String values);
    }

    // 添加通知监听
    public static void addMsgListener(MsgNoticeListener l) {
        // Duplicates are detected with equals, so a listener gets one call per change.
        if (!msgListeners.contains(l)) {
            msgListeners.add(l);
        }
    }

    public static List<MsgNoticeListener> getMsgListener() {
        // Returns the live list, not a copy, so the caller's edits change who is notified.
        return msgListeners;
    }

    public static void removeMsgListener(MsgNoticeListener l) {
        if (l != null)
            msgListeners.remove(l);
    }

    public static void removeAllMsgListener() {
        msgListeners.clear();
    }

    // 数据通知
    public static void notifyStatusChange(String key, String values) {
        for (MsgNoticeListener l : msgListeners) {
            // A listener must not add or remove listeners from inside onStatusChange, or the
            // ArrayList iterator throws ConcurrentModificationException.
            l.onStatusChange(key, values);
        }
    }

    private static List<MsgNoticeListener> msgListeners = new ArrayList<MsgNoticeListener>();

}
