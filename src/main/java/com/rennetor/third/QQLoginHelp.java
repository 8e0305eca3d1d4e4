/*
 * Runs QQ sign-in by one of two routes and reports the outcome to a single QQLoginListener. init
 * must run before Login. It stores the context and creates the static Tencent client that Login,
 * initOpenidAndToken and updateUserInfo all read. When the device supports SSO, Login ends any
 * valid session, runs the Tencent OEM login, copies the returned token and openid into the client,
 * and then fetches the profile. Otherwise it falls back to ShareHelper's QZone login. Both routes
 * build an MUserInfo from the nickname, gender and avatar fields, save it through GApp and call
 * onQQLoginSuccess.
 */
package com.rennetor.third;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.entity.MUserInfo;
import com.rennetor.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class QQLoginHelp {

	/**
	 * Created lazily by instance(); the constructor also assigns it, so every caller shares one
	 * helper and its last listener.
	 */
	private static QQLoginHelp qqLoginHelp = null;
	private Context context = null;
	private UserInfo mInfo = null;
	private QQLoginListener mlistener = null;

	/**
	 * Static so the static initOpenidAndToken can reach it; it stays null until init runs, and
	 * every login path dereferences it.
	 */
	private static Tencent mTencent;

	private QQLoginHelp() {
		qqLoginHelp = this;
	}

	public static QQLoginHelp instance() {
		if (qqLoginHelp == null)
			qqLoginHelp = new QQLoginHelp();
		return qqLoginHelp;
	}

	public void init(Context mcontext, QQLoginListener listener) {
		context = mcontext;
		mTencent = Tencent.createInstance(Global.mTxAppid,
				context.getApplicationContext());
		mlistener = listener;
	}

	/**
	 * A missing key makes getString throw, and the empty catch then leaves the client untouched.
	 * The token and openid are applied only when all three values are non-empty.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	public void Login() {
		// The context is cast to Activity here, so init must have been given an Activity.
		if (mTencent.isSupportSSOLogin((Activity) context)) {
			// Logging out first invalidates the session, so the check below passes and a fresh
			// login always starts.
			if (mTencent.isSessionValid()) {
				mTencent.logout(context);
			}
			IUiListener listener = null;
			if (!mTencent.isSessionValid()) {
				// Only completion is customised: it stores the credentials and then requests the
				// profile. Cancel and error fall through to BaseUiListener, which forwards them to
				// mlistener.
				listener = new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						initOpenidAndToken(values);
						updateUserInfo();
						// the login response carries the access token, so it is not logged
						LogUtil.show("log", "qq login complete");
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onError(UiError e) {
						super.onError(e);
					}
				};
				// The result arrives asynchronously through the listener built above.
				mTencent.loginWithOEM(((Activity) context), "all",
						listener, "10000144", "10000144", "xxxx");
			}
		} else {
			// Fallback when SSO is unsupported: ShareSDK's QZone login, which reports directly to
			// mlistener.
			ShareHelper.instance().initShare(context)
					.loginQzone(context, new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable throwable) {
							mlistener.onQQLoginFail();
						}

						@Override
						public void onComplete(Platform plat, int action,
								HashMap<String, Object> res) {
							LogUtil.show("TAG--", res + "id:" + plat.getId());
							JSONObject json = new JSONObject(res);
							MUserInfo user = new MUserInfo();
							if (res != null) {
								user.userName = json.optString("nickname");
								user.setSex(json.optString("gender"));
								// Prefers figureurl_qq_2; optString yields "" for an absent key,
								// so a response without it falls back to figureurl_qq_1.
								String avatarUrl = json.optString("figureurl_qq_2");
								if (avatarUrl == null || "".equals(avatarUrl)) {
									avatarUrl = json.optString("figureurl_qq_1");
								}
								// Here the openid comes from ShareSDK's platform database, not
								// from the Tencent client.
								user.setOpenid(plat.getDb().getUserId());
								user.setUserAvatar(avatarUrl);
								user.setFrom(MUserInfo.FROM_QQ);
								GApp.instance().saveUserInfo(user);
								mlistener.onQQLoginSuccess(user);
							}
						}

						@Override
						public void onCancel(Platform platform, int action) {
							mlistener.onQQCancel();
						}
					});
		}
	}

	/**
	 * Casts every completion response to JSONObject and hands it to doComplete, which subclasses
	 * override; error and cancel go straight to mlistener.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			mlistener.onQQLoginFail();
		}

		@Override
		public void onCancel() {
			mlistener.onQQCancel();
		}
	}

	/**
	 * Needs a valid session, which initOpenidAndToken sets up. Without one, it clears the saved
	 * user and does not notify the listener.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					// A failed profile fetch also erases any previously saved user before
					// reporting failure.
					GApp.instance().saveUserInfo(null);
					mlistener.onQQLoginFail();
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject res = (JSONObject) response;
					MUserInfo user = new MUserInfo();
					if (res != null) {
						user.userName = res.optString("nickname");
						user.setSex(res.optString("gender"));
						String avatarUrl = res.optString("figureurl_qq_2");
						if (avatarUrl == null || "".equals(avatarUrl)) {
							avatarUrl = res.optString("figureurl_qq_1");
						}
						// The openid is the one initOpenidAndToken stored on the client.
						user.setOpenid(mTencent.getOpenId());
						user.setUserAvatar(avatarUrl);
						user.setFrom(MUserInfo.FROM_QQ);
						GApp.instance().saveUserInfo(user);
						mlistener.onQQLoginSuccess(user);
					}
				}

				@Override
				public void onCancel() {
					mlistener.onQQCancel();
				}
			};
			// UserInfo is built from the client's current token, so it must come after the token
			// is set.
			mInfo = new UserInfo(context, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		} else {
			GApp.instance().saveUserInfo(null);
		}
	}

	public interface QQLoginListener {
		void onQQLoginSuccess(MUserInfo user);

		void onQQLoginFail();

		void onQQCancel();
	}
}
