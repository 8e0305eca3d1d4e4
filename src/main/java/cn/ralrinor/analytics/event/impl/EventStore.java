/*
 * Keeps custom events in one JSON file through JsonFileStore under the "events" key, behind a
 * single lazily created instance. addEvent loads the whole current document and appends one
 * record. getEvents and clearEvents expose the stored document and wipe it.
 */
package cn.ralrinor.analytics.event.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.analytics.prefs.EventFileName;
import cn.ralrinor.analytics.prefs.JsonFileStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件的本地存储：{"events":[{"event_id","sid","time"},...]}
 */
public class EventStore extends JsonFileStore {
    private static EventStore instance;

    private EventStore(Context context, String fileName) {
        super(context, fileName, "events");
    }

    /**
     * The first call fixes the file name and context; later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            String fileName = null;
            try {
                fileName = EventFileName.getEventFileName(context);
            } catch (Exception e) {
            }
            // 加密文件名不可用（DES 密钥为空）时用固定文件名，否则事件写入后读不回
            if (TextUtils.isEmpty(fileName)) {
                fileName = "event_store.json";
            }
            instance = new EventStore(context.getApplicationContext(), fileName);
        }
        return instance;
    }

    /** 没有已存事件时返回 null */
    public JSONObject getEvents() {
        return load();
    }

    public void clearEvents() {
        clear();
    }

    /**
     * Synchronized so that two threads cannot load the same document and each append to it, which
     * would lose one event. A failed put is swallowed, and the partial record is still appended.
     */
    public synchronized void addEvent(String eventId, String sessionId) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("sid", sessionId);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
        }
        append(load(), event);
    }
}
