// Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's calls.
// Sign-in answers for an account of the stand-in's own (ids derived from the app's package name); a share goes
// nowhere: it is recorded in SHARES and reported to the registered listeners as done. Answers come on the main looper.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    /** One recorded share: the platform, the common text and that platform's content (may be null). */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final String text;
        public final BaseShareContent content;

        Share(SHARE_MEDIA platform, String text, BaseShareContent content) {
            this.platform = platform;
            this.text = text;
            this.content = content;
        }
    }

    /** Shares made through openShare, oldest first; tests read and clear it. */
    public static final List<Share> SHARES = new ArrayList<Share>();
    /** The platform openShare shares to, as if picked in the share panel; tests may set it. */
    public static SHARE_MEDIA shareTarget = SHARE_MEDIA.WEIXIN;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String shareText;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            contents.put(((BaseShareContent) media).platform, (BaseShareContent) media);
        }
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        postListeners.add(listener);
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        postListeners.remove(listener);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        final SHARE_MEDIA platform = shareTarget;
        SHARES.add(new Share(platform, shareText, contents.get(platform)));
        final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>(postListeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener l : listeners) {
                    l.onStart();
                    l.onComplete(platform, 200, new SocializeEntity());
                }
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final Bundle value = new Bundle();
        if (platform == SHARE_MEDIA.WEIXIN) {
            value.putString("uid", standInId(context, "wx.unionid"));
            value.putString("openid", standInId(context, "wx.openid"));
        } else {
            value.putString("uid", standInId(context, "qq.openid"));
            value.putString("openid", standInId(context, "qq.openid"));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final Map<String, Object> info = new HashMap<String, Object>();
        if (platform == SHARE_MEDIA.WEIXIN) {
            info.put("nickname", "stand-in user");
            info.put("sex", "1");
            info.put("unionid", standInId(context, "wx.unionid"));
            info.put("openid", standInId(context, "wx.openid"));
        } else {
            info.put("screen_name", "stand-in user");
            info.put("gender", "男");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(200, info);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(200, new SocializeEntity());
            }
        });
    }

    /** A stable id of the stand-in's account, the same on every call for this app. */
    private static String standInId(Context context, String what) {
        return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + what).getBytes()).toString().replace("-", "");
    }
}
