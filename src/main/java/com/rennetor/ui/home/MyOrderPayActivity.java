/*
 * Shows an electronic settlement bill for an existing order and collects the remaining balance
 * through Alipay or WeChat. The order arrives as a serialized MyOrderInfo in the launching intent.
 * initView appends a synthetic row for extra purchases, and setData renders the totals plus one
 * row per item. A pay button stores the channel and calls getPayToken. Its response either carries
 * an error code or a charge JSON that is handed to a payment activity, whose result in
 * onActivityResult leads to confirmPay. The fields orderId, counponId, amount and orderNo carry
 * values between these steps.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.my.BeautifulAppointmentActivity;
import com.rennetor.utils.FloatUtil;
import com.rennetor.utils.ImageUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderPayActivity extends BaseActivity implements UICallBack, View.OnClickListener {
    /**
     * Request codes for activities started for a result (41–44), kept apart from the network
     * tokens below that tag HTTP callbacks in onSuccessful.
     */
    private final static int GO_PAY_OTHER_MONEY = 23;
    private final static int REQUEST_CONFIRM_PAY = 22;
    private final static int RESULT_CODE_PAYMENT = 1;
    private final static int RESULT_CODE_PAYRESULT = 12;
    /**
     * Tokens passed to the HTTP manager and echoed back as the token argument of onSuccessful,
     * where they select the response branch.
     */
    public static final int TOKEN_GET_CONF = 70;
    public static final int TOKEN_GET_ORD = 834;
    public static final int TOKEN_GET_PAY_TOKEN = 4658;
    /**
     * Intent extra key under which startActivity stores the order and initView reads it back.
     */
    public static String KEY_ORD = "ord";
    /**
     * Passed unchanged to getMyPayToken together with paytype.
     */
    int channel = 1;
    /**
     * Payment channel name sent with the token request; onClick sets it to "wx" or "alipay" before
     * each request.
     */
    private String payStr = "alipay";
    private int buyer_id = 0;
    public String orderId = "";
    public String counponId = "";
    TextView contentTv;
    TextView titleTv;
    int paytype = 2;
    /**
     * Amount sent for payment, in the same hundredths as the order fields. setData sets it to
     * pay_total minus pay_deposit, and a TOKEN_GET_ORD response can replace it.
     */
    double amount = 0;
    /**
     * External order number from the pay-token response; confirmPay later sends it back to the
     * server once the payment activity reports success.
     */
    String orderNo = "";
    MyOrderInfo minfo = null;
    TextView totalTv;
    TextView discountTv;
    TextView hasCostTv;
    TextView payTv;
    LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_may);
            initView();
    }

    /**
     * The intent must carry a MyOrderInfo under KEY_ORD, because minfo is dereferenced below
     * without a null check.
     */
    private void initView() {
        if (getIntent() != null) {
            minfo = (MyOrderInfo) getIntent().getSerializableExtra(KEY_ORD);
        }

        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTextView)).setText("电子结算单");
        findViewById(R.id.tv_alipay_pay).setOnClickListener(this);
        findViewById(R.id.tv_wechat_pay).setOnClickListener(this);

         totalTv = (TextView) findViewById(R.id.tv_total);
        hasCostTv = (TextView) findViewById(R.id.tv_service_cost);
        payTv = (TextView) findViewById(R.id.tv_money);
        root = (LinearLayout) findViewById(R.id.view_single);
        discountTv = (TextView)findViewById(R.id.tv_service_discount);
        GoodsBaseInfo exGood = new GoodsBaseInfo();
        exGood.goodName = "额外购买单品";
        // The extra purchase amount is stored in hundredths; for example, pay_extra 3000 becomes a
        // disprice of 30.0.
        exGood.disprice = new BigDecimal(minfo.pay_extra).divide(new BigDecimal(100)).floatValue();
        exGood.logo = "";
        // Status 1 makes setData draw this row as an active item rather than greyed and struck
        // through.
        exGood.sproduct_status = 1;
        // Appended last, so setData renders it as the final row, where it gets the fixed list
        // icon.
        minfo.selectShops.add(exGood);
        orderId = minfo.ordId;
        // Concatenation turns the numeric coupon id into the string form that getMyPayToken
        // expects.
        counponId = minfo.coupon_id + "";

        titleTv = (TextView) findViewById(R.id.tv_title);
        contentTv = (TextView) findViewById(R.id.tv_content);
        setData(minfo);
    }

    private void setData(MyOrderInfo ord) {
        // The balance due is the total minus the deposit already paid. For example, 25000 − 5000 =
        // 20000 in amount, which is shown as ￥200.
        double price = FloatUtil.sub(minfo.pay_total , minfo.pay_deposit);
        amount = price;
        float allPrice = new BigDecimal(price).divide(new BigDecimal(100)).floatValue();
        payTv.setText("￥" + StringUtil.getSimpleFloat(allPrice));
        // The order's discount is a percentage that is kept. A discount of 85 is shown as an extra
        // discount of −15%.
        int dis = 100 - minfo.discount;
        discountTv.setText("额外折扣:   -"+ dis +"%");
        totalTv.setText("总价：" + new BigDecimal(ord.pay_total).divide(new BigDecimal(100)).floatValue());
        hasCostTv.setText("已付服务费：" + new BigDecimal(minfo.pay_deposit).divide(new BigDecimal(100)).floatValue());

        // Clears previous rows so that a repeat call does not duplicate items.
        root.removeAllViews();
        if (ord != null && ord.selectShops != null && ord.selectShops.size() > 0) {
            root.setVisibility(View.VISIBLE);
            final ArrayList<GoodsBaseInfo> goods = ord.selectShops;
            for (int i = 0; i < goods.size(); i++) {
                View vs = LayoutInflater.from(this).inflate(R.layout.view_single_product, null);
                TextView titleTv = (TextView) vs.findViewById(R.id.tv_product_title);
                TextView priceTv = (TextView) vs.findViewById(R.id.tv_product_price);
                TextView statusTv = (TextView) vs.findViewById(R.id.tv_product_status);
                final ImageView headIv = (ImageView) vs.findViewById(R.id.iv_product_logo);

                // The listener ignores which view requested the image. It looks up the item whose
                // logo equals the loaded URI and shows the bitmap greyed for status 2, or as
                // loaded otherwise.
                ImageLoader.getInstance().displayImage(goods.get(i).getLogoUrl(), headIv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        for (int i = 0; i < goods.size(); i++) {
                            GoodsBaseInfo ginfo = goods.get(i);
                            if (imageUri.equals(ginfo.logo)) {
                                if (ginfo.sproduct_status == 2) {
                                    Bitmap bm = ImageUtil.grey(loadedImage);
                                    if (bm != null) {
                                        ((ImageView) view).setImageBitmap(bm);
                                    }
                                } else {
                                    if (loadedImage != null) {
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // The last row is the synthetic extra-purchase item appended in initView, so it
                // gets a fixed drawable.
                if (i == goods.size() - 1) {
                    headIv.setImageResource(R.drawable.icon_ele_shop_list);
                }

                titleTv.setText(goods.get(i).goodName);
                float disprice = goods.get(i).disprice;
                // A zero discounted price falls back to the regular price.
                if (disprice == 0) {
                    disprice = goods.get(i).price;
                }
                priceTv.setText("￥" + StringUtil.getSimpleFloat(disprice));
                // Status 1 hides the status label and uses normal colours. Any other status shows
                // the label, greys the title and price, and strikes the price through.
                if (goods.get(i).sproduct_status == 1) {
                    statusTv.setVisibility(View.GONE);
                    titleTv.setTextColor(getResources().getColor(R.color.color_666666));
                    priceTv.setTextColor(getResources().getColor(R.color.color_50d2c2));
                    // Only the strike-through flag is cleared; other paint flags are kept.
                    priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    statusTv.setVisibility(View.VISIBLE);
                    titleTv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    priceTv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                }
                root.addView(vs);
            }
        } else {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be an Activity because it is cast to one. The caller later receives this
     * activity's result under the given request code.
     */
    public static void startActivity(Context c, MyOrderInfo ord, int code) {
        Intent it = new Intent(c, MyOrderPayActivity.class);
        it.putExtra(KEY_ORD, ord);
        ((Activity) c).startActivityForResult(it, code);


    }

    /**
     * 获取支付凭证
     */
    private void getPayToken() {
        // Sends the current channel, amount, coupon, mobile, orderId and paytype. The reply comes
        // back to onSuccessful under TOKEN_GET_PAY_TOKEN.
        GApp.instance()
                .getWtHttpManager()
                .getMyPayToken(this, channel, payStr, amount, 1, counponId, 1, minfo.mobile, 0,
                        orderId, paytype, TOKEN_GET_PAY_TOKEN);
    }

    /**
     * 获取上次的订单
     */
    private void getOrder() {
        // Builds a comma-prefixed list of the order's product ids; for example, ids 3 and 7 give
        // ",3,7".
        String product_ids = "";
        for (int i = 0; i < minfo.shopIds.size(); i++) {
            String strTt = minfo.shopIds.get(i).toString();
            product_ids += "," + strTt;
        }
        product_ids.substring(1, product_ids.length());
        String appoint_date = minfo.appoint_date;
        String appoint_time = minfo.appoint_time;
        String address = minfo.address;
        String mobile = minfo.mobile;
        String figure = minfo.figure;
        String memo = minfo.memo;
        // Copies the order's buyer id into the field, narrowing it to int.
        buyer_id = (int) minfo.buyer_id;
    }


    /**
     * 确认订单，回调给后台
     *
     * @param orderNo 外部订单号
     */
    private void confirmPay(String orderNo) {
        // The reply arrives in onSuccessful under REQUEST_CONFIRM_PAY.
        GApp.instance().getWtHttpManager().confirmPayToken(this, orderNo, REQUEST_CONFIRM_PAY);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.tv_wechat_pay:
                // Each pay button sets the channel first, because getPayToken reads payStr when it
                // builds the request.
                payStr = "wx";
                getPayToken();
                break;
            case R.id.tv_alipay_pay:
                payStr = "alipay";
                getPayToken();
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            // Runs after the payment activity reported success. Server validation decides between
            // finishing with RESULT_OK and only showing a verification-failed toast.
            case REQUEST_CONFIRM_PAY:
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        dismissDialog();// 关闭弹框
                        ToastUtil.showShort("支付成功");
                        setResult(Activity.RESULT_OK);
                        // Opens the payment-state screen for this order before finishing, so the
                        // caller receives RESULT_OK.
                        BeautifulAppointmentActivity.startPayStateView(this, "service_end", orderId, null, 1, GO_PAY_OTHER_MONEY);
                        finish();
                    } else {
                        dismissDialog();// 关闭弹框
                        ToastUtil.showShort("验证失败");
                    }
                }
                break;
            case TOKEN_GET_PAY_TOKEN:
                dismissDialog();// 关闭弹框
                // An absent or empty data string ends the branch with an unknown-error toast.
                String jsonStr = resultData != null ? resultData.getDataStr() : null;
                if (StringUtil.isEmptyString(jsonStr)) {
                    ToastUtil.showShort("未知错误");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // A body holding both "ret" and "msg" is a status reply, not a charge. A
                    // nonzero ret becomes a message, and ret 0 only shows a success toast without
                    // starting payment.
                    if (json.has("ret") && json.has("msg")) {
                        int code = json.optInt("ret");
                        String errorStr = "支付错误";
                        if (code != 0) {
                            // Codes not listed keep the default payment-error text.
                            switch (code) {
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
                                case 12309:
                                    errorStr = "该手机号已经购买过本券";
                                    break;

                            }
                            // A non-empty server message takes precedence over the fixed text for
                            // the code. For example, ret 12307 with empty msg_text shows the
                            // stock-shortage text.
                            if (StringUtil.isEmptyString(resultData.msg_text)) {
                                ToastUtil.showShort(errorStr);
                            } else {
                                ToastUtil.showShort(resultData.msg_text);
                            }
                        } else {
                            ToastUtil.showShort("成功");
                        }
                    } else {
                        // 走支付逻辑
                        orderNo = json.optString("order_no");

                        // Without an order number, confirmPay could not be called after payment,
                        // so payment is not started.
                        if (StringUtil.isEmptyString(orderNo)) {
                            ToastUtil.showShort("无法获取订单号");
                            return;
                        }
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // Targets the app's own wxapi.WXPayEntryActivity by class name. The whole
                        // charge JSON is passed under the payment SDK's charge extra key.
                        ComponentName componentName = new ComponentName(packageName,
                                packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonStr);
                        startActivityForResult(intent, RESULT_CODE_PAYMENT);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, leaving the user without feedback.
                    e.printStackTrace();
                }
                break;
            //获取配置文件
            case TOKEN_GET_CONF:
                dismissDialog();// 关闭弹框
                if (resultData != null && resultData.isSuccess()) {
                    try {
                        JSONObject obj = new JSONObject(resultData.getDataStr());
                        if (obj != null && obj.has("data")) {
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                // optString yields an empty string for missing keys, so an
                                // incomplete conf blanks the title and content views.
                                JSONObject conf = data.optJSONObject("conf");
                                if (conf != null) {
                                    String title = conf.optString("title");
                                    String content = conf.optString("content");

                                    titleTv.setText(title);
                                    contentTv.setText(content);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case TOKEN_GET_ORD:
                dismissDialog();// 关闭弹框
                if (resultData != null) {
                    try {
                        JSONObject obj = new JSONObject(resultData.getDataStr());
                        if (obj != null && obj.has("data")) {
                            JSONObject data = obj.optJSONObject("data");
                            // Replaces the order, coupon and amount state with the server's
                            // values, then immediately requests a pay token using them.
                            orderId = data.optString("order_id");
                            counponId = data.optString("coupon_id");
                            amount = data.optInt("pay_amount");
                            getPayToken();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Every failed request, whichever token it carries, closes the dialog and shows the same
        // generic error.
        dismissDialog();// 关闭弹框
        ToastUtil.showShort(getResources().getString(R.string.default_error_str));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes any pending dialog before handling any returned result.
        dismissDialog();// 关闭弹框
        //支付页面返回处理
        if (requestCode == RESULT_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the payment activity is expected to return extras holding
                // pay_result; data is dereferenced without a check.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceled
                 * "invalid" - payment unavailable
                 */
                if ("success".equals(result)) {
                    // Success from the payment screen is not final until the server confirms the
                    // saved orderNo in onSuccessful.
                    showProgressDialog("正在检查校验...");
                    confirmPay(orderNo);
                } else if ("fail".equals(result)) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if ("cancel".equals(result)) {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                } else if ("invalid".equals(result)) {
                    Toast.makeText(this, "支付不可用", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, "提交信息有误", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RESULT_CODE_PAYRESULT) {
            // Both follow-up screens only pass RESULT_OK on to this activity's caller; other
            // result codes are ignored.
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
        } else if (requestCode == GO_PAY_OTHER_MONEY) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
        }
    }


}
