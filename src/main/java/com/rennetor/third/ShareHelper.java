/*
 * Wraps ShareSDK and the WeChat SDK for sharing and QZone login behind a lazily created singleton.
 * initShare initialises ShareSDK with 20-second connect and read timeouts and returns the helper
 * so calls can be chained, as QQLoginHelp does before loginQzone. showShareDialog builds a
 * OnekeyShare dialog whose per-platform content comes from the caller's callback and records the
 * chosen WeChat target in preferences. shareByWx bypasses ShareSDK and sends a web-page message
 * straight through IWXAPI. getLogoFile writes the launcher icon under Global.PHOTO_PATH so it can
 * be used as a file.
 */
package com.rennetor.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.utils.FileUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * 第三方分享工具类
 */
public class ShareHelper {

	private static ShareHelper mHelper = null;

	private ShareHelper() {
	}

	public static ShareHelper instance() {
		if (mHelper == null) {
			mHelper = new ShareHelper();
		}
		return mHelper;
	}

	/**
	 * Returns the singleton field rather than this, which is the same object once instance() has
	 * created it.
	 */
	public ShareHelper initShare(Context context) {
		ShareSDK.initSDK(context);
		// Both timeouts are in milliseconds: 20000 ms is 20 seconds.
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		return mHelper;
	}

	public void stopShare(Context context) {
		ShareSDK.stopSDK(context);
	}

	/**
	 * Each call decodes the launcher icon again and rewrites it to PHOTO_PATH/logo, then returns
	 * that path.
	 */
	public File getLogoFile() {
		File logoFile = new File(Global.PHOTO_PATH, "logo");
		Bitmap bitmap = BitmapFactory.decodeResource(GApp.instance()
				.getResources(), R.drawable.ic_launcher);
		FileUtil.saveDrawableToCache(bitmap, logoFile.getAbsolutePath());
		return logoFile;
	}

	/**
	 * 分享弹出框
	 * 
	 * @param context
	 *            上下文对象
	 * @param callback
	 *            完成回调
	 */
	public void showShareDialog(Context context,
			ShareContentCustomizeCallback callback) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSite("美衣特权");
		oks.setSiteUrl("http://share-site.example");
		oks.setSilent(false);
		// 设置为对话框模式
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.setShareContentCustomizeCallback(callback);
		// Keeps the SMS platform out of the dialog's list.
		oks.addHiddenPlatform(ShortMessage.NAME);
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
			@Override
			public void onClick(View v, List<Object> checkPlatforms) {
				// Only the first checked platform is examined. Wechat stores -3 and WechatMoments
				// stores -4 under share_wx, and any other platform leaves the preference
				// unchanged.
				Platform p = (Platform) checkPlatforms.get(0);
				if ("Wechat".equals(p.getName())) {
					PrefManager.setPrefInt("share_wx", -3);
				} else if ("WechatMoments".equals(p.getName())) {
					PrefManager.setPrefInt("share_wx", -4);
				}
			}
		});
		// 启动分享
		oks.show(context);
	}

	public void loginQzone(Context context, PlatformActionListener listener) {
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		// Removing the stored account first means every call goes through a fresh authorisation.
		qzone.removeAccount();
		if (qzone.isValid()) {
			String userId = qzone.getDb().getUserId();
			TextUtils.isEmpty(userId);
		}
		qzone.setPlatformActionListener(listener);
		// With SSO off, ShareSDK uses its web authorisation flow, and the result reaches the given
		// listener.
		qzone.SSOSetting(false);
		qzone.showUser(null);
	}

	/**
	 * 分享到微信
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            分享标题
	 * @param desc
	 *            分享内容
	 * @param url
	 *            分享URL
	 * @param flag
	 *            0:好友 其他：朋友圈
	 */
	public void shareByWx(Context context, String title, String desc,
			String url, int flag) {
		// The API object is created and registered anew on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		Bitmap bs = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = url;
		WXMediaMessage media = new WXMediaMessage(web);
		media.title = title;
		media.setThumbImage(bs);
		media.description = desc;
		// 包装一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = media;
		// 消息编号，全局唯一即可
		req.transaction = String.valueOf(System.currentTimeMillis());
		// A flag of 0 sends to a chat session; any other value, for example 1, posts to the
		// timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
