/*
 * Drives third-party QQ or WeChat sign-in and then logs the user into the app server. A button
 * click starts the social login. The login listener turns the returned profile into an MUserInfo
 * and sends it to the server. onSuccessful receives every server reply by its token. For a shop
 * user it fetches shop details before saving. It then saves the user, reports the city and either
 * returns a result or opens the main screen. Failed requests are retried through a delayed Handler
 * whose message codes equal the request tokens. A city list is also fetched at start and cached to
 * a file.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.ShopInfoDB;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.CityInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.WTNetWork;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CityParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.network.http.packet.UserInfoParser;
import com.rennetor.third.UmengHelper;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.umeng.sdk.UmengSdkHelper;
import com.umeng.sdk.UmengUserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, UICallBack {
    /**
     * Codes read only by the Handler.Callback handleMessage at the end of the class.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Tokens passed with each server request; they come back in onSuccessful and onNetError and
     * also serve as Handler message codes for retries.
     */
    private static final int REQUEST_LOGIN_QQ = 17;
    private static final int REQUEST_LOGIN_WECHAT = 18;
    private static final int REQUEST_GET_SHOP_DETAIL = 19;
    private static final int REQUEST_SET_CITY_LIST = 22;
    private static final int REQUEST_GET_CITY_LIST = 23;

    /**
     * Request code from the starting intent; -1 (no extra) means the caller did not wait for a
     * result, so success opens MainActivity instead.
     */
    private int requestCode;
    /**
     * Count of network failures over the whole activity life, shared by all requests; it is never
     * reset here.
     */
    private int num=0;
    /**
     * Current user: first the profile built from the social login, replaced by the server user for
     * shop users; the retry handler and the shop-detail branch read it.
     */
    private MUserInfo userInfo;
    private ImageView icon_logo;
    private ImageView meiyitequan_white_wenzi;
    private ImageView meiyitequan_blue_logo;
    private ImageView bg;

    private LinearLayout layout_bt;
    private TranslateAnimation animation1;
    private TranslateAnimation animation2;
    private TranslateAnimation animation3;
    private TranslateAnimation animation4;
    private Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        requestCode = getIntent().getIntExtra("requestCode", -1);
        init();
    }
        //透明度动画
        public void alpha(View view){
            AlphaAnimation aa =new AlphaAnimation(0, 1);
            aa.setDuration(500);
            aa.setRepeatCount(0);
            aa.setFillAfter(true);//设置是否透明值延后
            aa.setRepeatMode(Animation.REVERSE);//设置重复模式
            view.startAnimation(aa);
        }
        //动画取设置
        public void getAnimation(){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenHeight=dm.heightPixels;
            //移动动画
            animation1 = new TranslateAnimation(1.0f,1.0f,screenHeight,1.0f);
            animation1.setDuration(500);
            animation1.setFillAfter(true);
            icon_logo = (ImageView) findViewById(R.id.icon_logo);
            icon_logo.startAnimation(animation1);
            animation2 = new TranslateAnimation(1.0f,1.0f,screenHeight,1.0f);
            animation2.setDuration(600);
            animation2.setFillAfter(true);
            meiyitequan_white_wenzi = (ImageView) findViewById(R.id.meiyitequan_white_wenzi);
            meiyitequan_white_wenzi.startAnimation(animation2);

            animation3 = new TranslateAnimation(1.0f,1.0f,screenHeight,1.0f);
            animation3.setDuration(700);
            animation3.setFillAfter(true);
            meiyitequan_blue_logo = (ImageView) findViewById(R.id.meiyitequan_blue_logo);
            meiyitequan_blue_logo.startAnimation(animation3);
            //监听动画变化
            animation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_bt = (LinearLayout) findViewById(R.id.layout_bt);
                    layout_bt.startAnimation(animation4);
                }
            });

            animation4 = new TranslateAnimation(1.0f,1.0f,screenHeight,1.0f);
            animation4.setDuration(700);
            animation4.setFillAfter(true);


        }

    /**
     * Registers the social-login listener, wires both login buttons and requests the city list
     * right away, so the cache is filled whether or not a login happens.
     */
    public void init() {
        bg =(ImageView)findViewById(R.id.bg);
        UmengHelper.instance().initLogin(this, new UmengSdkHelper.UmengLoginListener() {
            @Override
            public void onSuccess(int status, UmengUserInfo info, SHARE_MEDIA plate) {
                dismissDialog();
                // Each platform copies the social profile into an MUserInfo and keeps it in
                // userInfo before calling the server, so a later retry can resend the same data.
                if (plate == SHARE_MEDIA.QQ) {
                    if (info != null) {
                        MUserInfo in = new MUserInfo();
                        in.userName = info.uname;
                        in.openid = info.openId;
                        in.sex = info.getGender();
                        in.setUserAvatar(info.avator);
                        in.from = info.from;
                        userInfo = in;
                        loginQQ(in);
                    }
                } else if (plate == SHARE_MEDIA.WEIXIN) {
                    MUserInfo in = new MUserInfo();
                    in.userName = info.uname;
                    in.openid = info.openId;
                    in.sex = info.getGender();
                    in.setUserAvatar(info.avator);
                    in.from = info.from;
                    // Only the WeChat login also carries the union id.
                    in.unionId = info.unionid;
                    userInfo = in;
                    loginWechat(in);
                } else if (plate == SHARE_MEDIA.SINA) {

                }
            }

            @Override
            public void onFail(SHARE_MEDIA platform) {
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                dismissDialog();
            }
        });
        findViewById(R.id.bt_wechat).setOnClickListener(this);
        findViewById(R.id.bt_qq).setOnClickListener(this);
        httpGetCityList();
    }

    @Override
    public void onClick(View v) {
        // Without a connection no dialog or SDK call is started; only a toast appears.
        if (!WTNetWork.isConnected(this)) {
            ToastUtil.showShort("请检查网络后再试");
        } else {
            switch (v.getId()) {
                case R.id.bt_wechat:
                    LogUtil.show("device" + Utils.getDeviceId());
                    showProgressDialog("微信登录中，请稍候...");
                    UmengHelper.instance().loginWX();
                    break;
                case R.id.bt_qq:
                    showProgressDialog("QQ登录中,请稍候");
                    UmengHelper.instance().loginQQ();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hands control back: a result to a caller that used startActivityForResult, or else the main
     * screen. In both cases this activity closes.
     */
    private void loginSuccessReturn() {
        if (requestCode>=0) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void loginQQ(MUserInfo u) {
        GApp.instance().getWtHttpManager().Login(this, u, REQUEST_LOGIN_QQ);
    }

    private void loginWechat(MUserInfo u) {
        GApp.instance().getWtHttpManager().LoginWechat(this, u, REQUEST_LOGIN_WECHAT);
    }

    private void getShopInfo(long shopId) {
        GApp.instance().getWtHttpManager().getShopDetail(this, shopId, false, REQUEST_GET_SHOP_DETAIL);
    }

    private void httpSetCity(int cityId, int zoneId) {
        GApp.instance().getWtHttpManager().setMyCity(this, cityId, zoneId, REQUEST_SET_CITY_LIST);
    }

    private void httpGetCityList() {
        GApp.instance().getWtHttpManager().getCityList(this, 0, 0, REQUEST_GET_CITY_LIST);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Every server reply closes the progress dialog first, including the city-list reply that
        // arrives at start.
        dismissDialog();
        MUserInfo user = null;
        if (token == REQUEST_LOGIN_QQ && resultData != null) {
            if (resultData.isSuccess()) {
                // The result supplies its own parser; it is cast to the type that matches the
                // token and fed the raw data string.
                UserInfoParser p = (UserInfoParser) resultData.inflater();
                p.parser(resultData.getDataStr());
                user = p.userinfo;
                //继续登录系统
                if (user != null) {
                    ToastUtil.showLong("QQ登录成功！");
                    user.setFrom(MUserInfo.FROM_QQ);
                } else {
                    if (!TextUtils.isEmpty(resultData.msg_text)) {
                        ToastUtil.showShort(resultData.msg_text);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(resultData.msg_text)) {
                    ToastUtil.showShort(resultData.msg_text);
                }
            }
        } else if (token == REQUEST_LOGIN_WECHAT && resultData != null) {
            if (resultData.isSuccess()) {
                UserInfoParser p = (UserInfoParser) resultData.inflater();
                p.parser(resultData.getDataStr());
                user = p.userinfo;
                if (user != null) {
                    ToastUtil.showLong("微信登录成功！");
                    user.setFrom(MUserInfo.FROM_WECHAT);
                }
            } else {
                if (!TextUtils.isEmpty(resultData.msg_text)) {
                    ToastUtil.showShort(resultData.msg_text);
                }
            }
        } else if (token == REQUEST_GET_SHOP_DETAIL) {
            if (resultData != null) {
                ShopDetailParser p = (ShopDetailParser) resultData.inflater();
                GApp.instance().saveUserInfo(userInfo);
                ShopInfoDB.saveShopInfo(p.shopDetailInfo);
                httpSetCity(userInfo.city_id, userInfo.zone_id);
                loginSuccessReturn();
            } else {
                ToastUtil.showShort("登录返回数据错误");
            }
            return;
        }
        // user is set only by the two login branches, so this block handles a successful QQ or
        // WeChat login. A shop user first needs shop details, through another request whose reply
        // lands in the branch above.
        if (user != null) {
            if (user.isShopUser()) {
                userInfo = user;
                showProgressDialog("获取数据中");
                getShopInfo(userInfo.shopId);
            } else {
                GApp.instance().saveUserInfo(user);
                httpSetCity(user.city_id, user.zone_id);
                // A user who already has an invite code turns off the later reminder to fill one
                // in.
                if (!StringUtil.isEmptyString(user.inviteCode)) {
                    //用户将填写过邀请码，就不提示以后的邀请人填写页面
                    UserPrefManager.setPrefBoolean("pref.user.remind_tosho_invite", false);
                }
                loginSuccessReturn();
            }
        } else if (token == REQUEST_GET_CITY_LIST && resultData != null) {
            if (resultData.isSuccess()) {
                CityParser p = (CityParser) resultData.inflater();
                ArrayList<CityInfo> c = p.citys;
                if (c != null) {
                    FileUtil.saveFile(Global.DATA_CACHE_DIR + "/city_list", resultData.getDataStr());
                }
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Each failure schedules a message whose code is the failed token, 8 seconds later.
        // Because num is shared, the first three failures in total each get a retry, and the
        // fourth and any after it only show an error and close the dialog.
        if(handler!=null){
            num++;
            if(num<=3) {
                handler.sendEmptyMessageDelayed(token, 8000);
            }else{
                ToastUtil.showLong("网络错误，请重试");
                dismissDialog();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Marks the login as cancelled so a caller waiting for a result can tell it apart from
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * A non-negative fromCode starts login for a result under that code; a negative code starts it
     * plainly, so success then opens MainActivity.
     */
    public static void startLoginActivity(Fragment c, int fromCode) {
        Intent loginIt = new Intent(c.getActivity(), LoginActivity.class);
        loginIt.putExtra("requestCode", fromCode);

        if (fromCode >= 0) {
            c.startActivityForResult(loginIt, fromCode);
        } else {
            c.startActivity(loginIt);
        }
    }

    public static void startLoginActivity(Activity c, int fromCode) {
        Intent loginIt = new Intent(c, LoginActivity.class);
        loginIt.putExtra("requestCode", fromCode);

        if (fromCode >= 0) {
            c.startActivityForResult(loginIt, fromCode);
        } else {
            c.startActivity(loginIt);
        }
    }


    /**
     * Uses the application context and NEW_TASK so callers that are not activities can start it.
     * No request code is passed, so success always opens MainActivity.
     */
    public static void startLoginActivity(Context c) {
        Intent loginIt = new Intent(GApp.instance(), LoginActivity.class);
        loginIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(loginIt);
    }

    @Override
    public void onDestroy() {
        // Drops pending login and shop-detail retries so none run after the activity is gone.
        handler.removeMessages(REQUEST_LOGIN_WECHAT);
        handler.removeMessages(REQUEST_LOGIN_QQ);
        handler.removeMessages(REQUEST_GET_SHOP_DETAIL);
        super.onDestroy();
    }

    /**
     * Retry handler: it re-sends the request whose token matches the message code. Other codes,
     * such as the city-list token, fall through with no action. Without a user it does nothing,
     * since every retry needs userInfo.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(userInfo==null){
                return;
            }
            switch (msg.what) {
                case REQUEST_LOGIN_QQ:
                    if(userInfo!=null){
                        loginQQ(userInfo);
                    }
                    break;
                case REQUEST_LOGIN_WECHAT:
                    if(userInfo!=null){
                        loginWechat(userInfo);
                    }
                    break;
                case REQUEST_GET_SHOP_DETAIL:
                    getShopInfo(userInfo.shopId);
                    break;
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
                ToastUtil.showShort("未能找到用户");
                break;
            case MSG_LOGIN:
                System.out.println("---------------");
                break;
            case MSG_AUTH_CANCEL:
                System.out.println("-------MSG_AUTH_CANCEL--------");
                break;
            case MSG_AUTH_ERROR:
                System.out.println("-------MSG_AUTH_ERROR--------");
                break;
            case MSG_AUTH_COMPLETE:
                System.out.println("--------MSG_AUTH_COMPLETE-------");
                break;
        }
        return false;
    }
}
