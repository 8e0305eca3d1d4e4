package cn.ralrinor.analytics.prefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleStrings {
    /**
     * keyNames and each language array are parallel: index i holds the text for keyNames[i]. A
     * language array of a different length is not loaded, and lookups then return whatever an
     * earlier call left in stringCache, or null.
     */
    protected static String[] keyNames = { "sure_dow", "sure_dow_again",
        "tip", "ok", "cancel", "downloading", "no_SDCard",
        "download_manager", "stop_download", "download_again", "freedow", "networkingfails" };

    protected static String[] zhCnStrings = { "确定下载吗?", "确定重新下载?",
        "提示", "确定", "取消", "正在下载","未加载SD card","下载管理器","下载中断",
        "重新下载","免费下载","联网失败，请检查网络设置！" };
    
    protected static String[] zhTwStrings = { "確定下載嗎?", "確定重新下載?",
        "提示", "確定", "取消", "正在下載","未載入SD card","下載管理器","下載中斷",
        "重新下載","免费下載","聯網失敗，請檢查網路設置" };

    protected static String[] enStrings = { "Are you sure download?",
        "Are you sure download again?", "Tip", "OK", "Cancel", "Downloading","Removed SD card",
        "Sample Download Manager","STOP! ","Download Again","Free Download","Networking fails, check the network settings!" };

    protected static Map<String, String> stringCache = new HashMap<String, String>();

    /**
     * Refills the shared cache from the current default locale on every call, so a locale change
     * applies at the next lookup. Only exact zh_CN and zh_TW match. Every other locale, including
     * plain "zh", gets English. An unknown key returns null.
     */
    public static String getLocalizedString(final String key) {

        final Locale userLocale = Locale.getDefault();
        if (userLocale.equals(Locale.CHINA)) {
            if (keyNames.length == zhCnStrings.length) {
                for (int i = 0; i < keyNames.length; i++) {
                    stringCache.put(keyNames[i], zhCnStrings[i]);
                }
            }
            return stringCache.get(key);

        } else if (userLocale.equals(Locale.TAIWAN)) {
                if (keyNames.length == zhTwStrings.length) {
                    for (int i = 0; i < keyNames.length; i++) {
                        stringCache.put(keyNames[i], zhTwStrings[i]);
                    }
                }
                return stringCache.get(key);
            
        } else {
            if (keyNames.length == enStrings.length) {
                for (int i = 0; i < keyNames.length; i++) {
                    stringCache.put(keyNames[i], enStrings[i]);
                }
            }
            return stringCache.get(key);
        }
    }
}
