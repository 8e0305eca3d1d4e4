/*
 * Runs a WeChat OAuth login in three steps. Login sends an auth request, and onResp takes the
 * returned code and asks for an access token. onSuccessful, keyed by the request token, then
 * fetches the profile, builds and saves an MUserInfo, and tells the listener. init must run before
 * Login because it creates wxApi and sets the listener. The single instance is kept in a static
 * field, and destroy clears it. Failures go to onLoginFail and user cancellation to onCancel.
 */
package com.rennetor.third;

import android.content.Context;
import android.os.Bundle;

import com.rennetor.GApp;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginHelper implements UICallBack {


    public final static String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public final static String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";


    /**
     * Passed as the request token to the HTTP manager and echoed back in onSuccessful to tell
     * which step's response arrived.
     */
    private final static int GET_TOKEN = 0;
    private final static int GET_USER_INFO = 1;

    private static WechatLoginHelper loginHelp = null;

    private Context context = null;
    private WechatLoginListener mlistener = null;

    private IWXAPI wxApi;

    private WechatLoginHelper() {
        loginHelp = this;
    }

    public static WechatLoginHelper instance() {
        if (loginHelp == null) {
            loginHelp = new WechatLoginHelper();
        }
        return loginHelp;
    }

    public static boolean isCreated() {
        return loginHelp != null;
    }

    /**
     * Only drops the static reference; the next instance() builds a fresh object that needs init
     * again.
     */
    public void destroy() {
        loginHelp = null;
    }

    public void init(Context mcontext, WechatLoginListener mlistener) {
        context = mcontext;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);

        //先注销，再重新注册到微信
        wxApi.unregisterApp();
        // Registering under the app id lets the WeChat client deliver responses back to this app.
        wxApi.registerApp(WX_APP_ID);
        this.mlistener = mlistener;
    }

    /**
     * When the client is missing, the user gets a toast and the listener gets onCancel rather than
     * onLoginFail.
     */
    public void Login() {
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope is what allows the later profile request; the state value is sent
            // but never checked here.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        } else {
            ToastUtil.showShort("没有安装微信客户端！");
            if (mlistener != null) {
                mlistener.onCancel();
            }
        }
    }

    public void onReq(BaseReq req) {
        req.getType();
    }

    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                // The authorization code is read from the bundle key the SDK writes, then
                // exchanged for a token in the next step.
                String code = bundle.getString("_wxapi_sendauth_resp_token");
                getAccessToken(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //如果直接back了 要回调 取消登录
                mlistener.onCancel();
                break;
            // An auth denial and any other error code are both reported as a login failure.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                mlistener.onLoginFail();
                break;
            default:
                mlistener.onLoginFail();
                break;
        }
    }

    private void getAccessToken(String code) {
        GApp.instance().getWtHttpManager().getWechatAccessToken(this, WX_APP_ID, WX_APP_SECRET, code, GET_TOKEN);
    }

    private void getWechatUserInfo(String token, String openId) {
        GApp.instance().getWtHttpManager().getWechatUserInfo(this, token, openId, GET_USER_INFO);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_TOKEN:
                if (resultData != null) {
                    String response = resultData.getDataStr();
                    if (!StringUtil.isEmptyString(response)) {
                        try {
                            JSONObject fetchRequestResultJson = new JSONObject(response);
                            // optString returns an empty string for a missing key, so absent
                            // fields are caught by the emptiness check below.
                            String accessToken = fetchRequestResultJson.optString("access_token");
                            String openId = fetchRequestResultJson.optString("openid");

                            if (!StringUtil.isEmptyString(accessToken) &&
                                    !StringUtil.isEmptyString(openId)) {
                                // Chains to the profile request; its response comes back here with
                                // the GET_USER_INFO token.
                                getWechatUserInfo(accessToken, openId);
                            } else {
                                mlistener.onLoginFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlistener.onLoginFail();
                        }
                    } else {
                        mlistener.onLoginFail();
                    }

                }
                break;
            case GET_USER_INFO:
                String response = resultData.getDataStr();
                if (!StringUtil.isEmptyString(response)) {
                    try {
                        JSONObject fetchRequestResultJson = new JSONObject(response);

                        String openId = fetchRequestResultJson.optString("openid");
                        String userName = fetchRequestResultJson.optString("nickname");

                        // The openid and nickname are required, while the avatar URL may be empty.
                        if (!StringUtil.isEmptyString(openId) &&
                                !StringUtil.isEmptyString(userName)) {


                            String avatarUrl = fetchRequestResultJson.optString("headimgurl");
                            int sex = 0;
                            // optInt yields 0 when the key is missing, and only 1 maps to "male";
                            // for example, 0 or 2 both become "female".
                            sex = fetchRequestResultJson.optInt("sex");
                            String sexStr = "";
                            if (sex == 1) {
                                sexStr = "male";
                            } else {
                                sexStr = "female";
                            }

                            MUserInfo info = new MUserInfo();
                            info.setOpenid(openId);
                            info.userName = userName;
                            info.setSex(sexStr);
                            info.setUserAvatar(avatarUrl);
                            info.setFrom(MUserInfo.FROM_WECHAT);

                            // The user is saved before the listener is told, so onLoginSuccess
                            // handlers can read the stored user.
                            GApp.instance().saveUserInfo(info);
                            mlistener.onLoginSuccess(info);
                        } else {
                            mlistener.onLoginFail();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mlistener.onLoginFail();
                    }
                } else {
                    mlistener.onLoginFail();
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // A network error in either the token step or the profile step ends the login as a
        // failure.
        mlistener.onLoginFail();
    }

    /**
     * Receives the login outcome: success with the built user, failure, or cancellation.
     */
    public interface WechatLoginListener {
        void onLoginSuccess(MUserInfo info);

        void onLoginFail();

        void onCancel();

    }

}
