/*
 * Saves the host app's identifiers and sync settings into AnalysisPrefs and gives the install a
 * random UUID the first time none is stored. The first init in a process also starts a new session
 * id and passes the sync type to a SyncPolicyDispatcher. onEvent appends an event to EventStore,
 * tagged with whatever session id AnalysisPrefs returns at that moment, so init should run first
 * to give it this process's session.
 */
package cn.ralrinor.analytics;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.analytics.event.impl.EventStore;
import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.analytics.sync.impl.SyncPolicyDispatcher;

import java.util.UUID;

/**
 * SDK 入口：init 保存配置并启动同步，onEvent 记录自定义事件。
 */
public class AduuAgent {
    /**
     * Null until the first init; its being non-null is what marks the session and sync as already
     * started in this process.
     */
    private static SyncPolicyDispatcher dispatcher;

    public static synchronized void init(Context context, String appId, String appKey,
            String channel, Configuration config) {
        // The application context, not the caller's Activity, is what goes to the prefs and the
        // dispatcher.
        Context app = context.getApplicationContext();
        Logger.debug = config.DEBUG;
        AnalysisPrefs.setDebug(app, config.DEBUG);
        AnalysisPrefs.setAppId(app, appId);
        AnalysisPrefs.setAppKey(app, appKey);
        AnalysisPrefs.setChannel(app, channel);
        AnalysisPrefs.setSyncType(app, config.SYNCTYPE);
        AnalysisPrefs.setOnlyWifi(app, config.ONLY_WIFI);
        AnalysisPrefs.setInterval(app, config.INTERVAL);
        // Only an empty stored value is replaced, so later inits keep the same install UUID.
        if (TextUtils.isEmpty(AnalysisPrefs.getUuid(app))) {
            AnalysisPrefs.setUuid(app, UUID.randomUUID().toString());
        }
        // 每个进程只开一个会话、只启动一次同步，重复 init 不会叠加定时任务
        if (dispatcher == null) {
            AnalysisPrefs.setSessionId(app, UUID.randomUUID().toString());
            dispatcher = new SyncPolicyDispatcher(app, config);
            dispatcher.trigger(config.SYNCTYPE);
        }
    }

    public static void onEvent(Context context, String eventId) {
        Context app = context.getApplicationContext();
        EventStore.getInstance(app).addEvent(eventId, AnalysisPrefs.getSessionId(app));
    }
}
