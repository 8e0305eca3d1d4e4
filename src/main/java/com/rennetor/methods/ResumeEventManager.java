/*
 * Static list of listeners told when the app returns to the foreground. executeForeGroundListener
 * calls each one on the caller's thread, in the order they were added.
 */
package com.rennetor.methods;

import java.util.ArrayList;

/**********************************************************************
 * 类描述 ：从后台切换回前台事件
 ***********************************************************************
 */
public class ResumeEventManager {
    /**
     * 实现接口
     */
    public interface OnResumeListener {
        /**
         * 回到前台的处理
         */
        void onForeGround();
    }

    // 回调事件
    private static ArrayList<OnResumeListener> listenerList = new ArrayList<OnResumeListener>();

    /**
     * 增加listener
     */
    public static void addListener(OnResumeListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice per switch, and each
        // add needs its own remove.
        listenerList.add(listener);
    }

    /**
     * 删除listener
     */
    public static void removeListener(OnResumeListener listener) {
        listenerList.remove(listener);
    }

    /**
     * 从后台切换到前台时调用
     */
    public static void executeForeGroundListener() {
        for (OnResumeListener listener : listenerList) {
            listener.onForeGround();
        }
    }


}
