package com.rennetor.methods;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rennetor.GApp;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.PushInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.PushParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.favorite.FavoriteGoodsActivity;
import com.rennetor.ui.home.MyHomeGoodListActivity;
import com.rennetor.ui.my.CouponListActivity2;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdListActivity2;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.NewPrivilegeActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.wallet.TradeListActivity;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManger {


    public static final String KEY_NEED_BACK_TO_MAIN = "needBackToMain";
    private static PushMessageManger push = null;
    private PushInfo mpush;

    public PushMessageManger() {
        push = this;
    }

    public static PushMessageManger Instances() {
        if (push == null) {
            push = new PushMessageManger();
        }
        return push;
    }

    public void parserPushMsg(PushInfo pushs) {
        if (push != null) {
            {
                MUserInfo userInfo = GApp.instance().getUserInfo();
                if (userInfo != null) {
                    UserPrefManager.setPrefInt("pref.new.coupon", pushs.coupon);
                    if (userInfo.isShopUser()) {
                        UserPrefManager.setPrefInt("pref.new.shoper.msg", pushs.seller);//店铺消息
                    }
                    UserPrefManager.setPrefInt("pref.new.suggest.msg", pushs.feedback);

                    UserPrefManager.setPrefInt("pref.msg.notice.favor", pushs.coll_shop); //喜欢
                    UserPrefManager.setPrefInt("pref.msg.notice.privilege", pushs.ads);//优惠
                    int msgInt = pushs.v2_user_comment + pushs.v2_user_notify + pushs.v2_user_welfare;
                    UserPrefManager.setPrefInt("pref.msg.notice.msg", msgInt);//消息
                    UserPrefManager.setPrefInt("pref.my.sys.money", pushs.wallet);
                    UserPrefManager.setPrefInt("pref.my.sys.msg", pushs.mySysMsg);//系统通知

                    UserPrefManager.setPrefInt("pref.msg.welfare", pushs.v2_user_welfare);
                    UserPrefManager.setPrefInt("pref.msg.notify", pushs.v2_user_notify);
                    UserPrefManager.setPrefInt("pref.msg.comment", pushs.v2_user_comment);

                    MsgNoticeManager.notifyStatusChange("pref.msg.notice.all", "0");
                }
            }
        }
    }

    public void setPushMsg(String json, Context context) {
        if (!(context instanceof Activity)) { // XGMessageReceiver 的 context 启动页面需要 NEW_TASK
            context = new ContextWrapper(context) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
        }
        if (!StringUtil.isEmptyString(json)) {
            try {
                JSONObject objContent = new JSONObject(json);
                String contentStr = objContent.optString("content");
                //{"type":"100","content":"{\"target\":5}"}
                if (!TextUtils.isEmpty(contentStr)) {
                    JSONObject obj = new JSONObject(contentStr);
                    switch (Integer.valueOf(objContent.optString("type"))) {
                        case 100:   //店铺详情
                            if (obj != null) {
                                int shopid = obj.optInt("target");
                                LogUtil.show("tagget" + shopid);
                                ShopDetailActivity.startThisActivity(context, shopid);
                            }
                            break;
                        case 101: // 单品详情
                            if (obj != null) {
                                int target = obj.optInt("target");

                                GoodsDetailActivity.startThisActivity(context, target);

                            }
                            break;
                        case 102://优惠详情
                            if (obj != null) {
                                int target = obj.optInt("target");
                                PrivilegeDetailActivity.startCouponDetail(context, "店铺扩展页面", String.valueOf(target));
                            }
                            break;
                        case 103: //品牌列表
                            if (obj != null) {
                                int target = obj.optInt("target");
                                AdGoodsListActivity.startThisActivity(context, target + "");
                            }
                            break;
                        case 104://行业列表
                            if (obj != null) {
                                int target = obj.optInt("target");
                                AdShopListActivity.startThisActivity(context, target + "");
                            }
                            break;
                        case 105://品牌列表
                            if (obj != null) {
                                int target = obj.optInt("target");

                                AdListActivity.startThisActivity(context, target + "");

                            }
                            break;
                        case 106: //优惠详情
                            if (obj != null) {
                                int target = obj.optInt("target");
                                PrivilegeDetailActivity.startCouponDetail(context, target + "");
                            }
                            break;
                        case 107: //免费敖本
                            if (obj != null) {
                                int target = obj.optInt("target");
                                AdListActivity2.startThisActivity(context, target + "", AdListActivity2.FLAG_COUPON_LIST);
                            }
                            break;
                        case 108: //2元单
                            if (obj != null) {
                                int target = obj.optInt("target");

                                AdListActivity2.startThisActivity(context, target + "", AdListActivity2.FLAG_COUPON_BUY_LIST);

                            }
                            break;
                        case 109: //二维码
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "message");
                            }
                            break;

                        case 200://检查消息
                            JSONObject obj1 = objContent.optJSONObject("content");
                            // content may arrive as a JSON string rather than an object
                            if (obj1 == null) {
                                obj1 = obj;
                            }
                            mpush = new PushInfo();
                            if (obj1.optInt("hasnewmsg") != 0) {
                                GApp.instance().getWtHttpManager().getPushInfo(new UICallBack() {
                                    @Override
                                    public void onSuccessful(ResultData resultData, int taskId, int token) {
                                        if (token == 22 && resultData != null && resultData.isSuccess()) {

                                            PushParser p = ((PushParser) resultData.inflater());
                                            p.parser(resultData.getDataStr());

                                            PushInfo push = p.push;
                                            if (push != null) {
                                                parserPushMsg(push);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {

                                    }
                                }, 22);


                            }
                            break;
                        case 201://网址
                            if (obj != null) {
                                String url = obj.optString("target");
                                if (!TextUtils.isEmpty(url)) {
                                    String shareUrl = url;
                                    String logoUrl = url;
                                    Intent intent = MWebViewActivity.getShareIntent(context, "", url, shareUrl, logoUrl);
                                    intent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
                                    context.startActivity(intent);
                                }
                            }
                            break;
                        case 202://h5
                            if (obj != null) {
                                String url = obj.optString("target");


                            }
                            break;
                        case 300://分类
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "shopping");
                            }
                            break;
                        case 301://分类
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "shopping");
                            }
                            break;
                        case 302://分类
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "shopping");
                            }
                            break;
                        case 303://分类
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "shopping");
                            }
                            break;
                        case 310://优惠券
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "privilege");
                            }
                            break;
                        case 320://评论
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "message");
                            }
                            break;
                        case 321://通知
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "message");
                            }
                            break;
                        case 322://优惠
                            if (obj != null) {
                                int target = obj.optInt("target");

                                MainActivity.startMainActivity(context, "message");
                            }
                            break;
                        case 323://我的
                            if (obj != null) {
                                int target = obj.optInt("target");

                                MainActivity.startMainActivity(context, "message");
                            }
                            break;
                        case 330://系统通知
                            if (obj != null) {
                                int target = obj.optInt("target");
                                MainActivity.startMainActivity(context, "system");

                            }
                            break;
                        case 340://新优惠
                            if (obj != null) {
                                int target = obj.optInt("target");
                                NewPrivilegeActivity.startNewPeivilegeActivity(context);
                            }
                            break;
                        case 341://交易记录
                            if (obj != null) {
                                int target = obj.optInt("target");

                                TradeListActivity.startTradeListActivity(context);
                            }
                            break;
                        case 342://收藏商品
                            if (obj != null) {
                                int target = obj.optInt("target");

                                context.startActivity(new Intent(context, FavoriteGoodsActivity.class));
                            }
                            break;
                        case 343://优惠券
                            if (obj != null) {
                                int target = obj.optInt("target");

                                CouponListActivity2.startCouponActivityBy(context, 1);
                            }
                            break;
                        case 350://商品列表
                            if (obj != null) {
                                int logid = obj.optInt("target");

                                MyHomeGoodListActivity.startActivity(context, logid, "品类详情");
                            }
                            break;

                        default:
                            MainActivity.startMainActivity(context, "shopping");
                            break;


                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void getPush(String json, Context context) {
        try {
            JSONObject objContent = new JSONObject(json);
            //{"type":"100","content":"{\"target\":5}"}

            String contentStr = objContent.optString("content");
            JSONObject obj = new JSONObject(contentStr);

            switch (Integer.valueOf(objContent.optString("type"))) {

                case 343://优惠券
                    if (obj != null) {
                        int logid = obj.optInt("target");

                        MsgNoticeManager.notifyStatusChange("pref.msg.notice.check", logid + "");

                    }
                    break;


                default:
                    break;


            }

        } catch (Exception e) {
            Log.e("PushMessageManger", "push message handling failed", e);
        }
    }

}
