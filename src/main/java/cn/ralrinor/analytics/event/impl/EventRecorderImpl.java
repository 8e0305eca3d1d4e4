/*
 * Puts the common request parameters into the stored-events JSON, sends it through
 * AsyncRequestSender and turns the reply into exactly one EventSyncListener call. Three outcomes
 * reach onFailure: an unparsable reply, any other "c" value, or a transport failure.
 */
package cn.ralrinor.analytics.event.impl;

import android.content.Context;

import cn.ralrinor.analytics.network.ResultCallback;
import cn.ralrinor.analytics.network.impl.AsyncRequestSender;
import cn.ralrinor.analytics.prefs.AppUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传已存事件：JSON 加上公共参数，以 gzip 原始报文（类型 1）发送，服务器回 {"c":"0"} 即成功。
 */
public class EventRecorderImpl {
    private static final String EVENTS_URL = "http://ads.example/analytics/events";

    public EventRecorderImpl() {
    }

    public void sendEvent(Context context, JSONObject events, final EventSyncListener listener) {
        // A null payload returns without calling the listener, so a caller waiting for onSuccess
        // or onFailure gets neither.
        if (events == null) {
            return;
        }
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        AppUtils.buildParams(context, params);
        // The params are written into the caller's events object itself. A put that throws leaves
        // the loop, and the remaining params are dropped without notice.
        try {
            for (BasicNameValuePair p : params) {
                events.put(p.getName(), p.getValue());
            }
        } catch (Exception e) {
        }
        new AsyncRequestSender().send(EVENTS_URL, events.toString(), 1, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // An unparsable body leaves json null, which getStringOrEmpty turns into "" and so
                // into onFailure.
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                }
                if ("0".equals(AppUtils.getStringOrEmpty(json, "c"))) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }
}
