/*
 * Holds the settings that AduuAgent.init reads. The Builder seeds interval and wifi-only from the
 * values already saved in AnalysisPrefs, so a plain build repeats the previous init's settings.
 * DEBUG is the only value it lets the caller change.
 */
package cn.ralrinor.analytics;

import android.content.Context;

import cn.ralrinor.analytics.prefs.AnalysisPrefs;

/**
 * SDK 配置：同步策略、同步间隔（秒）、是否仅 wifi 同步、调试开关。
 */
public class Configuration {
    public enum SyncType {
        SYNC_POLICY_INTERVAL, SYNC_POLICY_STARTUP
    }

    public boolean DEBUG;
    public int INTERVAL;
    public boolean ONLY_WIFI;
    /**
     * The Builder has no setter for this, so a built config keeps interval sync unless the field
     * is assigned directly.
     */
    public SyncType SYNCTYPE = SyncType.SYNC_POLICY_INTERVAL;

    public static class Builder {
        private final Configuration config = new Configuration();

        public Builder(Context context) {
            config.INTERVAL = AnalysisPrefs.getInterval(context);
            config.ONLY_WIFI = AnalysisPrefs.isOnlyWifi(context);
        }

        public Builder setDebug(boolean debug) {
            config.DEBUG = debug;
            return this;
        }

        public Configuration build() {
            return config;
        }
    }
}
