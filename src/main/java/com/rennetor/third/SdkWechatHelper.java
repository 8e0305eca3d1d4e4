/*
 * Signs in with WeChat through ShareSDK and reports the result to a ShareSdkWechatLoginListener.
 * init must run first: it stores the context, initialises ShareSDK and sets the listener.
 * LoginByWeChat calls authorize. If the platform is already authorised with a stored user id,
 * authorize builds an MUserInfo from the cached PlatformDb and reports success at once. Otherwise
 * it registers this object as the action listener and requests user info. ShareSDK callbacks for
 * the user-info action either report success directly or post cancel and error codes through
 * UIHandler to handleMessage, which maps them onto the listener.
 */
package com.rennetor.third;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;

import com.rennetor.entity.MUserInfo;

import java.util.HashMap;

public class SdkWechatHelper implements Handler.Callback, PlatformActionListener {

	public ShareSdkWechatLoginListener mlistener = null;

	private static SdkWechatHelper loginHelp = null;

	/**
	 * Codes posted through UIHandler back to this class's handleMessage; only AUTH_CANCEL,
	 * AUTH_ERROR and AUTH_COMPLETE trigger listener calls there.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	Context context = null;

	private SdkWechatHelper() {
		loginHelp = this;
	}

	public static SdkWechatHelper instance() {
		if (loginHelp == null)
			loginHelp = new SdkWechatHelper();
		return loginHelp;
	}

	public void init(Context mcontext, ShareSdkWechatLoginListener listener) {
		context = mcontext;
		ShareSDK.initSDK(context);
		mlistener = listener;
	}

	// 微信登录
	public void LoginByWeChat() {
		authorize(new Wechat(context));
	}

	/**
	 * The fast path skips any network round trip by reading the id, name and icon that ShareSDK
	 * cached from an earlier authorisation.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				MUserInfo userInfo = new MUserInfo();
				userInfo.openid = userId;
				userInfo.userName = plat.getDb().getUserName();
				userInfo.setUserAvatar(plat.getDb().getUserIcon());
				if (userInfo != null && mlistener != null)
					mlistener.onLoginSuccess(userInfo);
				return;
			}
		}
		// From here the results arrive in this class's onComplete, onError and onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// Passing null requests the signed-in user's own info, with SSO enabled by the line above;
		// the callbacks carry ACTION_USER_INFOR.
		plat.showUser(null);
	}

	/**
	 * Wraps the platform name in an MSG_LOGIN message and queues it on the UI handler.
	 */
	private void LoginAction(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Uses the context stored by init, so call it only after init.
	 */
	public void onDestroy() {
		ShareSDK.stopSDK(context);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			if (mlistener != null)
				mlistener.onCancel();
			break;
		}
		case MSG_AUTH_ERROR: {
			if (mlistener != null)
				mlistener.onLoginFail();
			break;
		}
		case MSG_AUTH_COMPLETE: {
			if (mlistener != null)
				mlistener.onLoginSuccess(null);
			break;
		}
		}
		return false;
	}

	// 重写 PlatformActionListener接口中的三个方法
	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info request is reported; cancels of other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR)
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Success is delivered from inside this callback rather than through handleMessage, and
		// the cached PlatformDb supplies the user fields.
		if (action == Platform.ACTION_USER_INFOR) {
			if (mlistener != null) {
				PlatformDb db = platform.getDb();
				if (db != null) {
					MUserInfo userInfo = new MUserInfo();
					userInfo.openid = db.getUserId();
					userInfo.userName = db.getUserName();
					userInfo.setUserAvatar(db.getUserIcon());
					if (userInfo != null && mlistener != null)
						mlistener.onLoginSuccess(userInfo);
				}
			}
			LoginAction(platform.getName(), platform.getDb().getUserId(), res);
		}
		System.out.println(res);
		System.out.println("------User Name ---------"
				+ platform.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ platform.getDb().getUserId());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR)
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		// The stack trace is printed for every action, including those not reported to the
		// listener.
		t.printStackTrace();
	}

	public interface ShareSdkWechatLoginListener {
		public void onLoginSuccess(MUserInfo userInfo);

		public void onLoginFail();

		public void onCancel();
	}
}
