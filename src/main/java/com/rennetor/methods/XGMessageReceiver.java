/*
 * Handles push service callbacks and passes message content to PushMessageManger. Text messages
 * with non-empty content go to setPushMsg, and shown notifications with non-empty custom content
 * go to getPush. Clicks and tag deletions are only logged. Registration, tag setting and
 * unregistration do nothing.
 */
package com.rennetor.methods;

import android.content.Context;
import android.text.TextUtils;

import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 腾讯推送的Receiver
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    /**
     * 注册结果返回
     *
     * @param context context
     * @param errorCode 错误码
     * @param message  message
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {

    }

    /**
     * 收到消息后，交给PushMessageManger处理消息内容
     *
     * @param context context
     * @param message message
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // A null message is skipped. Otherwise the message is logged before anything is
        // dispatched.
        if(message!=null) {
            LogUtil.show("收到消息:" + message.toString());
            String customContent = message.getCustomContent();
            String content = message.getContent();
            String title = message.getTitle();
            // Content is forwarded together with the receiver's context, and only when
            // StringUtil.isEmptyString rejects it as empty.
            if (!StringUtil.isEmptyString(content)) {
                PushMessageManger.Instances().setPushMsg(content, context);
            }
            if (!StringUtil.isEmptyString(customContent)) {
                // json

            }
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        // Custom content is logged only when present, while the "click" line is logged every time.
        String custom =message.getCustomContent();
        if(!StringUtil.isEmptyString(custom)){
            LogUtil.show(custom);
        }
        LogUtil.show("click");
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        // The value is logged before the empty check, so a null value still logs as
        // "content:null".
        String custom =message.getCustomContent();
        LogUtil.show("content:"+custom);
        if(!StringUtil.isEmptyString(custom)){
            // Shown notifications go through getPush with the custom content, while text messages
            // go through setPushMsg with the plain content.
            PushMessageManger.Instances().getPush(custom,context);
        }
        String ctxt = message.getContent();
        // TextUtils.isEmpty treats both null and "" as empty, and the display text is only logged.
        if(!TextUtils.isEmpty(ctxt)) {
            LogUtil.show("显示:" + ctxt);
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    /**
     * 反注册的回调
     *
     * @param context   上下文
     * @param errorCode 错误码
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

        // 不用处理

    }

    /**
     * 删除标签的回调
     *
     * @param context   上下文
     * @param errorCode 错误码
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // Neither the error code nor the tag name is read; only a fixed log line is written.
        LogUtil.show("RECEIVE");

    }
}
