/*
 * Wraps one social-SDK service for sharing to WeChat, WeChat Moments, QQ, QZone, Sina Weibo and
 * SMS, and for logging in through Sina, QQ or WeChat. A caller gets the shared instance from
 * instance, calls initShare to register the platform handlers and set the content for each
 * platform, may call setShareListener, and then calls startShare to open the share panel. Each
 * login method runs an OAuth step and copies an id from the returned Bundle into the shared openId
 * field. It then fetches the profile and turns it into an UmengUserInfo for the listener stored by
 * initLogin. Activity results passed through setSocialResult let the SSO handlers finish
 * authorization.
 */
package com.umeng.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class UmengSdkHelper {
	/**
	 * Shared instance; both instance and the constructor write it, so the most recently built
	 * helper replaces any earlier one.
	 */
	public static UmengSdkHelper helper = null;
	private UMSocialService mController;
	private String WX_APPID = "";
	private String WX_AppSecret = "";
	private String QQ_APPID = "";
	private String QQ_APPKEY = "";

	/**
	 * Default share image, replaced by setShareContent when it is given a non-empty logo URL.
	 */
	private String logo_url = "http://api.shareapp.example/resource/images/logo.png";
	SocializeListeners.SnsPostListener snsPostListener;

	/**
	 * Written by each login flow before the profile fetch and read when the UmengUserInfo is
	 * built, so overlapping logins share this one value.
	 */
	private String openId = "";
	

	public UmengSdkHelper(String WX_APP_ID, String WX_App_Secret,
			String QQ_APP_ID, String QQ_APP_KEY,String packageName) {
		// Assigning here means that direct construction also replaces the instance that instance()
		// later returns.
		helper = this;
		mController = UMServiceFactory.getUMSocialService(packageName);
		WX_APPID = WX_APP_ID;
		WX_AppSecret = WX_App_Secret;
		QQ_APPID = QQ_APP_ID;
		QQ_APPKEY = QQ_APP_KEY;
	}

	/**
	 * Only the first call's arguments are used; once helper is set, later credentials and package
	 * names are ignored.
	 */
	public static UmengSdkHelper instance(String WX_APPID, String WX_AppSecret,
			String QQ_APPID, String QQ_APP_KEY,String packageName) {
		if (helper == null) {
			helper = new UmengSdkHelper(WX_APPID, WX_AppSecret, QQ_APPID,
					QQ_APP_KEY,packageName);
		}
		return helper;
	}

	/**
	 * Handlers are registered before any content is set, so each platform's content object has a
	 * matching handler; the toast is closed before anything else runs.
	 */
	public void initShare(Activity activity, String title, String content,
			String url, String logo) {
		mController.getConfig().closeToast();
		addSMS();
		addWXPlatform(activity);
		addQQQZonePlatform(activity);
		addSinaPlatform(activity);
		setShareContent(activity,title,content, url, logo);
	}

	private void setShareContent(Activity activity,String title,String content, String url, String mlogo_url) {
		
		// An empty or null logo keeps the previous logo_url, which may be a logo from an earlier
		// call rather than the default.
		if (mlogo_url!=null&&!TextUtils.isEmpty(mlogo_url)) {
			logo_url = mlogo_url;			
		}
		//设置新浪SSO handler
		addSinaPlatform(activity);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, QQ_APPID, QQ_APPKEY);  
		qZoneSsoHandler.addToSocialSDK();  
		// 设置统一文案
		mController.setShareContent(content);
		// WeChat, Moments and QZone reuse this one image, while qzoneImage and sinaImage are
		// separate objects that carry the target URL.
		UMImage urlImage = new UMImage(activity,logo_url);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareMedia(urlImage);
		
		mController.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		//设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		UMImage qzoneImage = new UMImage(activity,logo_url);
		qzoneImage.setTargetUrl(url);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);
		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(content+url);
		mController.setShareMedia(sms);
		SinaShareContent sinaContent = new SinaShareContent();
		// The Sina text also gets the URL appended directly, in the same way as the SMS text.
		sinaContent.setShareContent(content+url);
		sinaContent.setTitle(title);
		sinaContent.setTargetUrl(url);
		UMImage sinaImage = new UMImage(activity,logo_url);
		sinaImage.setTargetUrl(url);
        sinaContent.setShareImage(sinaImage);
        mController.setShareMedia(sinaContent);
	}

	/**
	 * Unregisters the previous listener first, so at most one listener from this method stays
	 * registered with the service.
	 */
	public void setShareListener(SocializeListeners.SnsPostListener listener){
		if(null != snsPostListener) {  
			mController.unregisterListener(snsPostListener);  
            } 
		snsPostListener =listener;
		mController.registerListener(listener);  
	}
	

	public void startShare(Activity activity) {
		mController.getConfig().closeToast();
		// Fixes which platforms the share panel offers and in what order; handlers for these are
		// expected from initShare.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.SMS);
		mController.openShare(activity, false);
	}
	
	public UMSocialService getControlle(){
		return mController;
	}
	
	/**
	 * Forwards an activity result to the SSO handler registered for that request code; codes with
	 * no handler are ignored.
	 */
	public void setSocialResult(int requestcode, int resultCode, Intent data,Context context) {
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestcode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestcode, resultCode,data);
		}
	}

	private void addSMS(){
		// 添加短信
        SmsHandler smsHandler = new SmsHandler();  
        smsHandler.addToSocialSDK();  
	}
	/**
	 * 添加微信平台分享
	 */
	private void addWXPlatform(Activity activity) {
		// The same credentials serve both WeChat handlers; only the circle flag tells the second
		// handler to post to Moments.
		String appId = WX_APPID;
		String appSecret = WX_AppSecret;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity,appId,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void addSinaPlatform(Activity activity) {
		// A new Sina handler is created on every call; it shares after authorization and uses a
		// fixed target URL.
		SinaSsoHandler sina = new SinaSsoHandler();
		sina.setShareAfterAuthorize(true);
		sina.setTargetUrl("http://www.shareapp.example");
		mController.getConfig().setSsoHandler(sina);
	}

	private void addQQQZonePlatform(Activity activity) {
		String appId = QQ_APPID;
		String appKey = QQ_APPKEY;
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
				appKey);
		// QQ and QZone are registered as two separate handlers built from the same app id and key.
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * Set by initLogin; every callback checks it for null, so without initLogin a login reports no
	 * result.
	 */
	UmengLoginListener loginListener;
	public void initLogin(UmengLoginListener listener) {
		this.loginListener = listener;
	}
	
	
	public void loginSina(final Activity activity) {
		// Installs a plain Sina handler, which replaces the one from addSinaPlatform that had a
		// target URL and share-after-authorize set.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.doOauthVerify(activity, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onFail(platform);
						}
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						// A missing or empty uid counts as failure and no profile is fetched.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							// uid不为空，获取用户信息
							openId = value.getString("uid");
							mController.getPlatformInfo(activity,
									SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {

										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											// Only status 200 with a non-null map gives a user;
											// any other status reports onFail.
											if (status == 200 && info != null) {
												UmengUserInfo userInfo = new UmengUserInfo();
												// Long.valueOf expects a decimal uid string; a
												// non-numeric value throws instead of calling
												// onFail.
												userInfo.uid = Long.valueOf(info.get(
														"uid").toString());
												try {
													// If decoding fails, uname keeps its default empty
													// string and the login still succeeds.
													userInfo.uname = URLDecoder
															.decode(info.get(
																	"screen_name")
																	.toString(),
																	"utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// Sina gender is parsed as an integer into sex, so
												// getGender later maps it to text.
												userInfo.sex = Integer.valueOf(info
														.get("gender")
														.toString());
												if (info
														.get("profile_image_url") != null) {
													userInfo.avator = info.get(
															"profile_image_url")
															.toString();
												}
												userInfo.openId = openId;
												userInfo.from = UmengUserInfo.FROM_SINA;
												if (loginListener != null) {
													loginListener
															.onSuccess(
																	status,
																	userInfo,
																	SHARE_MEDIA.SINA);
												}
											} else {
												if (loginListener != null) {
													loginListener
															.onFail(SHARE_MEDIA.SINA);
												}
											}
										}
									});
						} else {
							if (loginListener != null) {
								loginListener.onFail(SHARE_MEDIA.SINA);
							}
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onCancel(platform);
						}

					}
				});
	}
	
	public void loginByQQ(final Activity activity) {
		
		 // 添加QQ平台 
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, QQ_APPID, QQ_APPKEY );  
        qqSsoHandler.addToSocialSDK();
		mController.doOauthVerify(activity, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onFail(platform);
						}
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						// QQ returns the id under "openid"; without it the login fails with no
						// profile fetch.
						if (value != null && value.containsKey("openid")) {
							// 获取用户信息
							openId = value.getString("openid");
							mController.getPlatformInfo(activity,
									SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

										@Override
										public void onStart() {

										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											if (status == 200 && info != null) {
												UmengUserInfo userInfo = new UmengUserInfo();
												try {
													userInfo.uname = URLDecoder
															.decode(info.get(
																	"screen_name")
																	.toString(),
																	"utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// QQ gender arrives as text and is stored in genter,
												// so getGender returns it unchanged and sex stays 0.
												userInfo.genter = info.get("gender")
														.toString();
												if (info
														.get("profile_image_url") != null) {
														userInfo.avator = info.get("profile_image_url").toString();
												}

												userInfo.openId = openId;
												userInfo.from = UmengUserInfo.FROM_QQ;
												if (loginListener != null) {
													loginListener.onSuccess(
															status, userInfo,
															SHARE_MEDIA.QQ);
												}
											} else {
												if (loginListener != null) {
													loginListener
															.onFail(SHARE_MEDIA.QQ);
												}
											}
										}
									});
						} else {
							if (loginListener != null) {
								loginListener.onFail(SHARE_MEDIA.QQ);
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onCancel(platform);
						}
					}
				});
	}

	public void loginByWx(final Activity activity) {
		String appId = WX_APPID;
		String appSecret = WX_AppSecret;
		// 添加微信平台
		final UMWXHandler wxHandler = new UMWXHandler(activity, appId,appSecret);
		wxHandler.addToSocialSDK();
		// Turns off token refresh on the WeChat handler, which the service will use for the OAuth
		// step that follows.
		wxHandler.setRefreshTokenAvailable(false);
		mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.i("wx", "微信开始授权");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onFail(SHARE_MEDIA.WEIXIN);
						}
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						Log.i("tg", "授权成功");
						// The check uses "uid" while the stored id comes from "openid"; the
						// profile's own openid then overwrites it before the user is built.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							// uid不为空，获取用户信息
							openId =value.getString("openid");
							mController.getPlatformInfo(activity,
									SHARE_MEDIA.WEIXIN,
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {

										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											if (status == 200 && info != null) {
												UmengUserInfo userInfo = new UmengUserInfo();
												try {
													userInfo.uname = URLDecoder
															.decode(info.get("nickname")
																	.toString(),
																	"utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// WeChat reports sex as a number string, parsed into
												// sex for getGender.
												userInfo.sex = Integer.valueOf(info.get("sex").toString());
												if (info.get("headimgurl") != null) {
														userInfo.avator = info.get("headimgurl").toString();
												}
												// unionid is read with toString directly, so the
												// profile map must contain it.
												userInfo.unionid =info.get("unionid").toString();
												openId = info.get("openid").toString();
												userInfo.openId = openId;
												userInfo.from = UmengUserInfo.FROM_WX;
												if (loginListener != null) {
													loginListener.onSuccess(status, userInfo, SHARE_MEDIA.WEIXIN);
												}
											} else {
												if (loginListener != null) {
													loginListener
															.onFail(SHARE_MEDIA.WEIXIN);
												}
											}
										}
									});
						} else {
							if (loginListener != null) {
								loginListener.onFail(SHARE_MEDIA.WEIXIN);
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						if (loginListener != null) {
							loginListener.onCancel(platform);
						}
					}
				});
	}
	
	/**
	 * 注销授权
	 */
	public void logout(Activity activity,SHARE_MEDIA plat,final UmengLogoutListener listener) {
		// Revokes the service's stored authorization for one platform; status 200 means onLogout
		// and any other status means onError, each skipped if the listener is null.
		mController.deleteOauth(activity, plat, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			 
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				if(status == 200){
					if (listener != null) {
						listener.onLogout();
					}
				}else {
					if (listener != null) listener.onError();
				}
			}
		});
	} 

	/**
	 * 登陆结果回调接口
	 */
	public interface UmengLoginListener {
		/**
		 * Gets the HTTP-style status from the profile call, which is always 200 here, together
		 * with the built user and the platform used.
		 */
		public void onSuccess(int status, UmengUserInfo info, SHARE_MEDIA media);

		/**
		 * Called for OAuth errors, missing ids and failed profile fetches alike.
		 */
		public void onFail(SHARE_MEDIA media);

		public void onCancel(SHARE_MEDIA media);
	}
	
	/**
	 * Reports the result of logout.
	 */
	public interface UmengLogoutListener {
		public void onLogout();
		public void onError();
	}
}
