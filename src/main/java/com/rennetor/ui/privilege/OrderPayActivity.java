/*
 * Shows a coupon order for payment, lets the user choose Alipay or WeChat, and optionally lowers
 * the price with points. Tapping submit asks the HTTP manager for a pay token. The reply comes
 * back through onSuccessful and either completes a points-only purchase at once or carries a
 * charge that is handed to an in-app payment activity. When that activity reports success, a Timer
 * calls confirmPay every five seconds until the server confirms. onResume, onBackPressed and
 * onDestroy stop or restart this polling through the shared timer, isTop and isStartCheck fields.
 * A confirmed purchase that returns coupon ids opens OrderResult, and an OK result from that
 * screen is passed back to the caller.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener, UICallBack {

    /**
     * Request code for the payment activity started from the pay-token reply; onActivityResult
     * matches on it to read the "pay_result" extra.
     */
    private static final int RESULT_CODE_PAYMENT = 1;

    /**
     * Request code for OrderResult; an OK result from it finishes this screen with OK as well.
     */
    private static final int RESULT_CODE_PAYRESULT = 12;

    /**
     * Token for confirmPayToken polling requests; onNetError stays silent for it, so a failed poll
     * simply waits for the next timer tick.
     */
    private static final int REQUEST_CONFIRM_PAY = 2;

    /**
     * Token for getPayToken requests; both the charge reply and the direct status reply arrive
     * under it.
     */
    private static final int TOKEN_GET_PAY_TOKEN = 805;

    private int payType = 0;

    /**
     * Coupon read from the "coupon" extra; init finishes the activity when it is missing, so the
     * other methods use it without a null check.
     */
    CouponInfo info;

    /**
     * Order number taken from "order_no" in the charge reply and read by the polling timer when it
     * calls confirmPay.
     */
    private String orderId = "0";

    TextView payAmountTv = null;

    TextView submitTv = null;

    TextView mytitleTv = null;

    /**
     * User's valid points, left at 0 when not logged in; the code treats 100 points as 1 yuan
     * throughout.
     */
    int myScore = 0;

    /**
     * Channel string sent to getPayToken, either "alipay" or "wx", switched by switchPayChannel.
     */
    private String payStr = "alipay";

    private int channe = 1;

    /**
     * 1 while the points deduction is toggled on, 0 otherwise; read by updateAmouts and by the
     * submit branch.
     */
    private int is_score = 0;

    /**
     * Points to deduct, capped at the order amount in cents. For example, amount 12.5 with 3000
     * points gives 30 yuan of points, which is more than 12.5, so score becomes 1250.
     */
    private float score = 0;

    /**
     * Coupon log ids from a completed purchase; OrderResult is opened only when this list is
     * non-empty.
     */
    ArrayList<String> couponIds = null;

    /**
     * Set to 99 for a points-only payment and to 1 when an external channel pays all or part of
     * the order.
     */
    int channel = 1;

    /**
     * Points sent with the pay-token request; forced to 0 when the points toggle is off.
     */
    int channelScore = 0;

    /**
     * Kept in a field so the dialog's own confirm listener can dismiss it.
     */
    Dialog ds = null;

    Timer timer = null;

    /**
     * Polling period in milliseconds for the confirmation timer.
     */
    int time = 5000;

    /**
     * Set once the payment activity reports success, meaning server confirmation is still pending;
     * onResume restarts polling when it is set.
     */
    private boolean isStartCheck = false;

    /**
     * When true, the next timer tick cancels the timer instead of polling; it is set on
     * confirmation and on back press, and cleared in onResume.
     */
    boolean isTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        init();
    }

    /**
     * Reads the coupon, fills the views and works out the default deduction; Alipay starts
     * selected and points start off.
     */
    private void init() {
        info = (CouponInfo) getIntent().getSerializableExtra("coupon");
        if (info == null) {
            // Finishing here skips all view setup, so no field below is initialised for a missing
            // coupon.
            finish();
        } else {
            if (GApp.instance().isLogin()) {
                myScore = GApp.instance().getUserInfo().valid_score;
            }
            MobclickAgent.onEvent(this, "commitpayinfo_0_uv");
            MobclickAgent.onEvent(this, "commitpayinfo_0_pv");
            findViewById(R.id.backBtn).setOnClickListener(this);
            ((TextView) findViewById(R.id.titleTextView)).setText("支付订单");
            submitTv = (TextView) findViewById(R.id.tv_submit_order);
            submitTv.setOnClickListener(this);
            findViewById(R.id.tag_alipay).setOnClickListener(this);
            findViewById(R.id.tag_wechat).setOnClickListener(this);
            findViewById(R.id.tag_jifen).setOnClickListener(this);
            TextView payNumTv = (TextView) findViewById(R.id.tv_pay_num);
            payNumTv.setText("数量 x" + info.couponCount);
            TextView priceTv = (TextView) findViewById(R.id.tv_pay_price);
            priceTv.setText("单价￥" + info.couponPrice);
            payAmountTv = (TextView) findViewById(R.id.tv_amount);
            // updateAmouts writes into payAmountTv, so it must run after that view is found.
            updateAmouts();
            // isdeduct=1则为可使用积分抵扣(0则为不可使用积分抵扣)
            if (info.isdeduct == 1) {
                // 用户积分大于0且使用积分阀值不大于用户积分
                if (myScore > 0 && info.deduct_threshold <= myScore) {
                    // The points option appears only when deduction is allowed, the user has
                    // points, and the balance reaches the coupon's threshold.
                    findViewById(R.id.tag_jifen).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_my).setVisibility(View.VISIBLE);
                }
            } else {
                MobclickAgent.onEvent(this, "commitpayinfo_7");
            }
            mytitleTv = (TextView) findViewById(R.id.tv_my_title);
            mytitleTv.setText("美衣积分:" + myScore + "分");
            TextView shoptitleTv = (TextView) findViewById(R.id.coupon_title);
            shoptitleTv.setText("[" + info.shopName + "]" + info.title);
            TextView dateTv = (TextView) findViewById(R.id.coupon_date);
            dateTv.setText(
                    "有效期：" + TimeUtil.changeToFormat(info.startTime, 1)
                            + "-" + TimeUtil.changeToFormat(info.endTime, 5));
            TextView scoreTv = (TextView) findViewById(R.id.tv_jifen_num);
            scoreTv.setTextColor(this.getResources().getColor(R.color.color_f56050));
            // Compares the amount in yuan with the balance converted to yuan. For example, amount
            // 20 with 1500 points gives 15, which is less than 20, so all 1500 points are used.
            if (this.info.amount > (float) myScore / 100) {
                // 金额高于积分，使用完所有积分
                score = myScore;
            } else {// 使用部分积分n元
                // The amount goes through its string form into BigDecimal, is multiplied by 100,
                // and is truncated to whole cents; for example 12.5 becomes 1250.
                BigDecimal b2 = new BigDecimal(Double.parseDouble("" + info.amount));
                BigDecimal countb = new BigDecimal(100);
                float ascore1 = b2.multiply(countb).floatValue();
                score = (int) ascore1;
            }
            scoreTv.setText((float) score / 100 + "元");
            findViewById(R.id.iv_jifen_check).setSelected(false);
            findViewById(R.id.iv_alipay_check).setSelected(true);
        }
    }

    /**
     * Renders the payable total, minus the points value when is_score is 1, and adds a grey
     * "(不用积分…)" suffix with the full price when deduction is allowed. The first branch handles
     * whole amounts so that they print without ".0" when points are off.
     */
    private void updateAmouts() {
        String total;
        if (String.valueOf(info.amount).endsWith(".0")) {
            if (is_score == 1) {
                // Example: amount 20.0 with score 1500 gives 20 minus 15.0, which prints as
                // "￥5.0".
                total = "￥" + ((int) info.amount - (float) score / 100);
            } else {
                total = "￥" + (int) info.amount;
            }
            SpannableString sp;
            if (info.isdeduct == 1) {
                String total2 = "(不用积分￥" + info.amount + ")";
                sp = new SpannableString(total + total2);
                // The span starts at total.length(), so only the appended full-price suffix is
                // greyed.
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_aaaaaa)),
                        total.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp = new SpannableString(total);
            }
            payAmountTv.setText(sp);
            ((TextView) findViewById(R.id.tv_jifen_num)).setText("" + ((float) score / 100));
        } else {
            if (is_score == 1) {
                total = "￥" + (info.amount - (float) score / 100);
            } else {
                total = "￥" + info.amount;
            }
            SpannableString sp;
            if (info.isdeduct == 1) {
                String total2 = "(不用积分￥" + info.amount + ")";
                sp = new SpannableString(total + total2);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_aaaaaa)),
                        total.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp = new SpannableString(total);
            }
            payAmountTv.setText(sp);
        }
    }

    /**
     * Tags 1 and 2 act as exclusive radio choices for the channel string, while tag 3 toggles
     * points on its own, so points can combine with either channel.
     */
    private void switchPayChannel(int tag) {
        switch (tag) {
            case 1:
                findViewById(R.id.iv_wechat_check).setSelected(false);
                findViewById(R.id.iv_alipay_check).setSelected(true);
                payStr = "alipay";
                break;
            case 2:
                findViewById(R.id.iv_wechat_check).setSelected(true);
                findViewById(R.id.iv_alipay_check).setSelected(false);
                payStr = "wx";
                break;
            case 3:
                // Flips the toggle and re-renders the total so the shown price always matches
                // is_score.
                if (is_score == 1) {
                    findViewById(R.id.iv_jifen_check).setSelected(false);
                    is_score = 0;
                    updateAmouts();
                } else {
                    is_score = 1;
                    updateAmouts();
                    findViewById(R.id.iv_jifen_check).setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from the Timer thread; the reply arrives in onSuccessful under REQUEST_CONFIRM_PAY.
     */
    private void confirmPay(String orderId) {
        GApp.instance().getWtHttpManager().confirmPayToken(this, orderId, REQUEST_CONFIRM_PAY);
    }

    /**
     * The context is cast to Activity for startActivityForResult, so callers must pass an
     * Activity; they receive RESULT_OK after a confirmed purchase.
     */
    public static void startOrderPayActivity(Context c, CouponInfo info, int code) {
        Intent it = new Intent(c, OrderPayActivity.class);
        it.putExtra("coupon", info);
        ((Activity) c).startActivityForResult(it, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_order: {
                float amout = info.amount;
                // Submission goes ahead only for a positive amount that is not below the unit
                // price; otherwise the tap does nothing.
                if (amout > 0 && amout >= info.couponPrice) {
                    if ("alipay".equals(payStr)) {// 支付宝
                        MobclickAgent.onEvent(this, "commitpayinfo_1");
                    } else {// 微信
                        MobclickAgent.onEvent(this, "commitpayinfo_2");
                    }

                    MobclickAgent.onEvent(this, "commitpayinfo_3");
                    BigDecimal b1 = new BigDecimal(Double.parseDouble("" + amout));
                    BigDecimal countb = new BigDecimal(100);
                    // Amount in whole cents, for example 12.5 becomes 1250, compared directly
                    // against the points value below.
                    int amountStr = (int) (b1.multiply(countb).floatValue());

                    if (is_score == 1) {// 使用积分
                        channelScore = (int) score;
                        // When the points cover the whole amount, the purchase goes through a
                        // confirmation dialog on channel 99 with no external payment and no
                        // progress dialog.
                        if (channelScore >= amountStr) {// 如果积分超过或等于剩余金额
                            if (GApp.instance().isLogin()) {
                                long uid = GApp.instance().getUid();
                                MobclickAgent.onEvent(this, "commitpayinfo_4");
                                // The dialog shows the balance after purchase as myScore minus
                                // channelScore.
                                ds = OptionDialog.showSimpleNewDialog2(this,
                                        "您正在使用美衣积分支付订单" + "\n您的ID：" + uid + "\n当前积分：" + myScore + "\n买后积分："
                                                + (myScore - channelScore),
                                        "提示", "好划算，买了", null, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                ds.dismiss();
                                                channel = 99;
                                                MobclickAgent.onEvent(OrderPayActivity.this, "commitpayinfo_8");
                                                //积分支付
                                                GApp.instance().getWtHttpManager().getPayToken(OrderPayActivity.this, channel, payStr,
                                                        amountStr, 1,
                                                        String.valueOf(info.couponId), info.couponCount, info.phone, channelScore,
                                                        TOKEN_GET_PAY_TOKEN);

                                            }
                                        }, null);
                            } else {
                                // A user who is not logged in is sent to login and no request is
                                // made.
                                LoginActivity.startLoginActivity(this);
                            }
                        } else {
                            // 使用积分
                            showProgressDialog("正在请求支付验证信息...");
                            // Partial points: the external channel pays the rest while
                            // channelScore points go with the same request.
                            channel = 1;
                            if (channelScore > 0) {
                                MobclickAgent.onEvent(OrderPayActivity.this, "commitpayinfo_5");
                            }
                            GApp.instance().getWtHttpManager().getPayToken(this, channel, payStr, amountStr, 1,
                                    String.valueOf(info.couponId), info.couponCount, info.phone, channelScore,
                                    TOKEN_GET_PAY_TOKEN);
                        }
                    } else {// 不使用积分
                        showProgressDialog("正在请求支付验证信息...");
                        channel = 1;
                        // Reset so a points value from an earlier toggle is not sent.
                        channelScore = 0;
                        //0-不使用积分支付
                        MobclickAgent.onEvent(OrderPayActivity.this, "commitpayinfo_6");
                        GApp.instance().getWtHttpManager().getPayToken(this, channel, payStr, amountStr, 1,
                                String.valueOf(info.couponId), info.couponCount, info.phone, channelScore,
                                TOKEN_GET_PAY_TOKEN);
                    }
                }
                break;
            }
            case R.id.backBtn:
                // The back button always reports cancel, unlike onBackPressed, which reports OK
                // while a check is pending.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tag_alipay:
                switchPayChannel(1);
                break;
            case R.id.tag_wechat:
                switchPayChannel(2);
                break;
            case R.id.tag_jifen:
                switchPayChannel(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CONFIRM_PAY:
                // Only a successful confirmation stops polling; any other reply leaves the timer
                // running so the next tick asks again.
                if (resultData != null && resultData.isSuccess()) {
                    dismissDialog();
                    ToastUtil.showShort("支付成功");
                    // Setting isTop as well makes any tick already under way cancel instead of
                    // polling again.
                    if (this.timer != null) {
                        timer.cancel();
                        timer = null;
                        isTop = true;
                        isStartCheck = false;
                    }
                    setResult(RESULT_OK);
                    String tip = "购买成功";
                    try {
                        JSONObject obj = new JSONObject(resultData.getDataStr());
                        if (obj.has("data")) {
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                // optString yields an empty string when "feedback" is absent,
                                // replacing the default tip.
                                tip = data.optString("feedback");
                            }
                            if (data != null && data.has("coupon_log_ids")) {
                                JSONArray arr = data.optJSONArray("coupon_log_ids");
                                if (arr != null && arr.length() > 0) {
                                    couponIds = new ArrayList<String>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        couponIds.add(arr.getString(i));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without coupon ids the screen stays open, with RESULT_OK already set for the
                    // caller.
                    if (couponIds != null && couponIds.size() > 0 && info != null) {
                        OrderResult.startResultActivity(this, info, couponIds, tip,
                                RESULT_CODE_PAYRESULT);
                    }
                }
                break;
            case TOKEN_GET_PAY_TOKEN:
                dismissDialog();
                String jsonStr = resultData != null ? resultData.getDataStr() : null;
                // An empty body ends handling here with a toast, leaving the screen usable for
                // another submit.
                if (StringUtil.isEmptyString(jsonStr)) {
                    ToastUtil.showShort("未知错误");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonStr);

                    // A reply that lacks either "ret" or "msg" is treated as a charge for external
                    // payment; one with both is a status reply.
                    if (!json.has("ret") || !json.has("msg")) {
                        orderId = json.optString("order_no");
                        if (!StringUtil.isEmptyString(orderId)) {
                            Intent intent = new Intent();
                            String packageName = getPackageName();
                            // The charge JSON is passed whole to the WXPayEntryActivity in the
                            // app's own package, and the result comes back under
                            // RESULT_CODE_PAYMENT.
                            ComponentName componentName = new ComponentName(packageName,
                                    packageName + ".wxapi.WXPayEntryActivity");
                            intent.setComponent(componentName);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonStr);
                            startActivityForResult(intent, RESULT_CODE_PAYMENT); // 通过请求码来标记支付请求
                        } else {
                            ToastUtil.showShort("无法获取订单号");
                            // Without an order number polling could not run, so the screen closes.
                            finish();
                        }
                    } else {
                        int code = json.optInt("ret");
                        String errorStr = "支付错误";
                        switch (code) {
                            // ret 0 means the purchase finished without external payment, such as
                            // a points-only order, and its ids are read as in the confirmation
                            // case.
                            case 0:
                                json = json.optJSONObject("data");
                                String tip = json != null ? json.optString("feedback") : null;
                                if (json != null && json.has("coupon_log_ids")) {
                                    JSONArray arr = json.optJSONArray("coupon_log_ids");
                                    if (arr != null && arr.length() > 0) {
                                        couponIds = new ArrayList<String>();
                                        for (int i = 0; i < arr.length(); i++) {
                                            couponIds.add(arr.getString(i));
                                        }
                                    }
                                    if (couponIds != null && couponIds.size() > 0 && info != null) {
                                        OrderResult.startResultActivity(this, info, couponIds, tip,
                                                RESULT_CODE_PAYRESULT);
                                    }
                                }
                                break;

                            case 12309:
                                errorStr = "该手机号已经购买过本券";
                                break;
                            case 12300:
                                errorStr = "支付错误";
                                break;
                            case 12301:
                                errorStr = "无效的支付渠道";
                                break;
                            case 12302:
                                errorStr = "无效的支付对象";
                                break;
                            case 12303:
                                errorStr = "生成订单号失败";
                                break;
                            case 12304:
                                errorStr = "生成支付凭证失败";
                                break;
                            case 12305:
                                errorStr = "解析支付凭证失败	";
                                break;
                            case 12306:
                                errorStr = "购买数量受限";
                                break;
                            case 12307:
                                errorStr = "库存不足";
                                break;
                            default:
                                break;
                        }
                        // Any non-zero code shows the server's msg_text if present, otherwise the
                        // mapped text, and codes not listed fall back to "支付错误".
                        if (code != 0) {
                            if (!StringUtil.isEmptyString(resultData.msg_text))
                                ToastUtil.showShort(resultData.msg_text);
                            else
                                ToastUtil.showShort(errorStr);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Confirmation polls fail silently, while pay-token failures close the progress dialog and
        // prompt a retry.
        if (token != REQUEST_CONFIRM_PAY) {
            dismissDialog();
            ToastUtil.showShort("网络异常，请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // 处理交易的验证结果
                if ("success".equals(result)) {
                    // Success from the payment activity is not yet server confirmation, so submit
                    // is disabled to block a second order while polling runs.
                    showProgressDialog("正在检查校验...");
                    submitTv.setBackgroundColor(getResources().getColor(R.color.grey));
                    submitTv.setEnabled(false);
                    isStartCheck = true;
                    initTimer();
                } else if ("fail".equals(result)) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("cancel".equals(result)) {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("invalid".equals(result)) {
                    Toast.makeText(this, "支付不可用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A plain cancel only shows a toast and keeps the screen open for another try.
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, "提交信息有误", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RESULT_CODE_PAYRESULT) {
            // OrderResult's OK is passed on so the caller sees the purchase as complete.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The first tick runs at once (delay 0), then every `time` milliseconds on the Timer's
     * background thread.
     */
    private void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // A tick polls until isTop is set, and then cancels its own timer.
                if (!isTop)
                    confirmPay(orderId);
                else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, time);
    }

    @Override
    protected void onPause() {
        // Nothing is stopped on pause, so polling keeps running in the background.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground clears isTop. Polling restarts only while isStartCheck is
        // set and no timer is running (onActivityResult has already started one).
        isTop =false;
        if (isStartCheck && this.timer == null) {
            if (this.timer != null) {
                timer.cancel();
                timer = null;
            }
            initTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and cancelling the timer keeps ticks from polling after the activity
        // is gone.
        isStartCheck = false;
        if (this.timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Leaving during a pending check reports OK to the caller and makes the next tick cancel
        // the timer.
        if (isStartCheck) {
            isTop = true;
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }
}
