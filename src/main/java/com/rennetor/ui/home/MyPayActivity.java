/*
 * Shows an order for confirmation and drives its payment. The order arrives as a MyOrderInfo
 * extra, and setData renders its contact, body-size, clothing, buyer and price details. The pay
 * button either creates the order first or goes straight to requesting a payment charge. Server
 * replies come back through onSuccessful, keyed by the token sent with each request, and the
 * charge JSON is handed to a payment activity whose outcome returns in onActivityResult. A
 * reported success is confirmed with the server before the appointment view opens, while the
 * listed failure and cancel results open the pay-failure view; fields such as orderId, counponId,
 * paytype, amount and orderNo carry state between these asynchronous steps.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, payment-row and pay buttons, and as the UICallBack
 * that the HTTP manager reports every request result to.
 */
public class MyPayActivity extends BaseActivity implements OnClickListener,
        UICallBack {
    private static final int GO_PAY_DOWN_MONEY = 0;
    public static final String KEY_ORD = "ord";
    /**
     * Request token for the pay-charge call; onSuccessful switches on it to route the reply.
     */
    public static final int TOKEN_GET_PAY_TOKEN = 4658;
    TextView tipTv;
    TextView priceTv, totalTv, freeTv, mobileTv, addrTv, bodyTv, otherTv;
    LinearLayout clothesView;
    ImageView buyerLogo;
    TextView unameTv, buyDate;
    RatingBar rateBar;
    TextView buyer_price, buyer_disprice, totalSubmitTv;
    int ceil_height = 0;
    int ceil_width = 0;
    /**
     * Filled from the charge reply's order_no and later sent to confirmPay; it is separate from
     * orderId.
     */
    String orderNo = "";
    /**
     * Passed unchanged as the first argument of getPayToken.
     */
    int channel = 1;
    /**
     * Set by the two payment rows in onClick and sent with getPayToken; it starts as alipay to
     * match the check mark preselected in initView.
     */
    private String payStr = "alipay";// 支付宝支付
    /**
     * Taken from minfo.myBuyer in setData; it stays 0 when no buyer is attached and is sent to
     * addMyOrder.
     */
    private int buyer_id = 0;
    /**
     * Filled from minfo.ordId on each pay tap or from the addMyOrder reply; a non-empty value
     * makes onClick skip order creation.
     */
    public String orderId = ""; // 服务端订单号
    public String counponId = ""; // 优惠券ID
    /**
     * paytype and amount are defaults used when an existing order is paid directly; the addMyOrder
     * reply overwrites both, and amount is truncated to int in getPayToken.
     */
    int paytype = 1;
    float amount = 3000;
    MyOrderInfo minfo = null;
    /**
     * Body-size summary built in setData and reused as the figure parameter of getOrder, so
     * setData has to run before an order is created.
     */
    String figuer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay);
        initView();
    }

    private void initView() {
        // Without the order extra nothing can be rendered; finishing and returning keeps setData
        // from dereferencing a null minfo.
        minfo = (MyOrderInfo) getIntent().getSerializableExtra(KEY_ORD);
        if (minfo == null) {
            ToastUtil.showLong("提交数据有错误");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.titleTextView)).setText("确认订单");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.scan).setVisibility(View.INVISIBLE);

        // 支付方式选择
        findViewById(R.id.view_alipay).setOnClickListener(this);
        findViewById(R.id.view_wechat).setOnClickListener(this);
        // Alipay starts selected, matching the initial payStr.
        findViewById(R.id.iv_check_alipay).setSelected(true);
        findViewById(R.id.iv_check_wechat).setSelected(false);

        tipTv = (TextView) findViewById(R.id.tv_tip);
        priceTv = (TextView) findViewById(R.id.tv_ord_price);
        totalTv = (TextView) findViewById(R.id.tv_total_price);
        freeTv = (TextView) findViewById(R.id.tv_free_price);
        mobileTv = (TextView) findViewById(R.id.tv_mobile);
        addrTv = (TextView) findViewById(R.id.tv_addr);
        bodyTv = (TextView) findViewById(R.id.tv_body);
        otherTv = (TextView) findViewById(R.id.tv_other);
        clothesView = (LinearLayout) findViewById(R.id.view_pics);
        buyerLogo = (ImageView) findViewById(R.id.iv_buyer_logo);
        unameTv = (TextView) findViewById(R.id.tv_buyer_name);
        buyer_price = (TextView) findViewById(R.id.tv_buyer_price);
        buyer_disprice = (TextView) findViewById(R.id.tv_buyer_disprice);
        rateBar = (RatingBar) findViewById(R.id.rate_cmts);
        buyDate = (TextView) findViewById(R.id.tv_home_date);
        totalSubmitTv = (TextView) findViewById(R.id.tv_menu_price);
        ((TextView) findViewById(R.id.tv_menu_check)).setText("立即支付");
        findViewById(R.id.tv_menu_check).setOnClickListener(this);
        // 数据初始化
        setData();
    }

    /**
     * Keeps null fields out of the joined body-size text, where string concatenation would
     * otherwise insert the word null.
     */
    private static String orEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    private void setData() {
        float disprice = 0F, price = 0F;
        mobileTv.setText(minfo.mobile);
        addrTv.setText(minfo.city_name + " " + minfo.address);
        // The four parts are always joined with spaces, so all-empty parts still leave blanks;
        // trimming in the check below detects that case and shows a placeholder.
        figuer = orEmpty(minfo.figure) + " " + orEmpty(minfo.tees_size) + " "
                + orEmpty(minfo.trousers_size) + "  " + orEmpty(minfo.shoes_size);
        if (StringUtil.isEmptyString(figuer.trim())) {
            bodyTv.setText("暂无");
        } else {
            bodyTv.setText(figuer);
        }

        if (StringUtil.isEmptyString(minfo.memo)) {
            otherTv.setText("暂无");
        } else {
            otherTv.setText(minfo.memo);
        }

        float goodfree = 0F;
        // 得出衣服金额
        if (clothesView != null && minfo.selectShops != null
                && minfo.selectShops.size() > 0) {
            // Clears earlier rows so a second call does not duplicate the item thumbnails.
            clothesView.removeAllViews();
            int len = minfo.selectShops.size();
            for (int i = 0; i < len; i++) {
                View child = LayoutInflater.from(this).inflate(
                        R.layout.view_clothes_single, null);
                ImageView logo = (ImageView) child
                        .findViewById(R.id.iv_clothes_logo);
                TextView opriceTv = (TextView) child
                        .findViewById(R.id.tv_clo_price);

                GoodsBaseInfo base = minfo.selectShops.get(i);
                // A zero disprice means the item has no discount, so the list price is shown
                // instead.
                if (base.disprice == 0F)
                    opriceTv.setText("￥"
                            + StringUtil.getSimpleFloat(base.price));
                else
                    opriceTv.setText("￥"
                            + StringUtil.getSimpleFloat(base.disprice));

                // Adds each discounted item's saving, price minus disprice. For example, 199 and
                // 159 add 40 to goodfree.
                if (base.disprice != 0F)
                    goodfree = FloatUtil.add(goodfree,
                            FloatUtil.sub(base.price, base.disprice));
                ImageLoader.getInstance().displayImage(base.getLogoUrl(), logo);
                clothesView.addView(child);
            }// end for
        }

        // For status 2 the saving shown is replaced by the item savings summed above, the visit
        // time comes from appoints_time, and pay_total is treated as hundredths: 12800 becomes 128
        // before formatting. Other statuses display pay_total unchanged.
        if (minfo.ord_status == 2) {
            minfo.pay_free = goodfree;
            minfo.startTime = minfo.appoints_time;

            totalTv.setText("￥"
                    + StringUtil.getSimpleFloat(new BigDecimal(minfo.pay_total)
                            .divide(new BigDecimal(100)).floatValue()));
        } else {
            totalTv.setText("￥"
                    + StringUtil.getSimpleFloat(minfo.pay_total));
        }

        // With no buyer, disprice and price both stay 0, which the equality check below treats as
        // undiscounted.
        if (minfo.myBuyer != null) {
            buyer_id = minfo.myBuyer.id;
            disprice = minfo.myBuyer.disPrice;
            price = minfo.myBuyer.price;
        }
        // Equal prices hide the struck-through original and show one price in the neutral color;
        // otherwise price is struck through and disprice shown in the highlight color. Buyer
        // prices are in hundredths: price 20000 and disprice 15000 show 200 and 150.
        if (disprice == price) {
            buyer_price.setVisibility(View.INVISIBLE);
            buyer_disprice.setText("￥"
                    + StringUtil.getSimpleFloat(FloatUtil.div(price, 100.0)));
            buyer_disprice.setTextColor(this.getResources().getColor(
                    R.color.color_333333));
        } else {
            buyer_price.setText("￥"
                    + StringUtil.getSimpleFloat(FloatUtil.div(price, 100.0)));
            buyer_disprice.setText("￥"
                    + StringUtil.getSimpleFloat(FloatUtil.div(disprice, 100.0)));
            buyer_price.getPaint().setFlags(buyer_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyer_price.setVisibility(View.VISIBLE);
            buyer_disprice.setTextColor(this.getResources().getColor(
                    R.color.color_f56050));
        }
        // The order price is the buyer disprice in hundredths, shown as BigDecimal's float value
        // rather than through getSimpleFloat.
        priceTv.setText("￥"
                + new BigDecimal(disprice).divide(new BigDecimal(100))
                        .floatValue());
        // pay_free is shown as stored, except for status 2, where it was replaced by the summed
        // item savings above.
        freeTv.setText("(省￥" + StringUtil.getSimpleFloat(minfo.pay_free) + ")");

        if (minfo.myBuyer != null) {
            ImageLoader.getInstance().displayImage(minfo.myBuyer.logoUrl,
                    buyerLogo,
                    GApp.instance().getCircleDisplayImageOptions(
                            R.drawable.icon_shop_default,
                            R.drawable.icon_shop_default,
                            R.drawable.icon_shop_default));
            unameTv.setText("姓名:" + minfo.myBuyer.name);
            rateBar.setRating(minfo.myBuyer.star);
        }

        // For status-2 orders, startTime was replaced from appoints_time above.
        buyDate.setText("上门时间：" + minfo.startTime);
        tipTv.setText("上门时间：\n" + minfo.startTime);
        // The bottom bar total is the buyer disprice in hundredths, not pay_total.
        totalSubmitTv.setText("服务费用：￥"
                + FloatUtil.div(disprice, 100.0));
    }

    /**
     * Requests a payment charge for orderId using the chosen payStr channel, counponId, paytype
     * and amount truncated to int; the reply is handled in onSuccessful under TOKEN_GET_PAY_TOKEN.
     * The literal arguments are sent unchanged on every call.
     */
    private void getPayToken() {
        GApp.instance()
                .getWtHttpManager()
                .getMyPayToken(this, channel, payStr, (int) amount, 1,
                        counponId, 1, minfo.mobile, 0, orderId, paytype,
                        TOKEN_GET_PAY_TOKEN);
    }

	/*******************************************************************************
     * 
     * 下单任务
     *******************************************************************************/
    public static final int TOKEN_GET_ORD = 834;

    /**
     * Creates the order on the server from minfo's appointment date and time, address, mobile,
     * memo and the figuer text from setData; the TOKEN_GET_ORD reply then requests the pay charge.
     */
    private void getOrder() {
        String product_ids = "";
        // Each id gets a leading comma and the first comma is stripped below, so ids 3 and 7 give
        // ",3,7" and then "3,7"; an empty list leaves an empty string.
        for (int i = 0; i < minfo.shopIds.size(); i++) {
            String tt = minfo.shopIds.get(i).toString();
            product_ids += ("," + tt);
        }
        if (product_ids != null && product_ids.length() > 0) {
            int index = product_ids.indexOf(",");
            if (index != -1) {
                product_ids = product_ids.substring(index + 1,
                        product_ids.length());
            }
        }
        String appoint_date = minfo.appoint_date;
        String appoint_time = minfo.appoint_time;
        String address = minfo.address;
        String mobile = minfo.mobile;
        String figure = figuer;
        String memo = minfo.memo;
        GApp.instance()
                .getWtHttpManager()
                .addMyOrder(this, buyer_id, product_ids, appoint_date,
                        appoint_time, address, mobile, figure, memo,
                        TOKEN_GET_ORD);

    }

    /*******************************************************************************
     * 
     * 支付确认
     *******************************************************************************/
    private static final int REQUEST_CONFIRM_PAY = 22;

    /**
     * Asks the server to verify a completed payment, with the reply handled under
     * REQUEST_CONFIRM_PAY; onActivityResult passes orderNo from the charge, not orderId.
     */
    private void confirmPay(String orderId) {
        GApp.instance()
                .getWtHttpManager()
                .confirmPayToken(this, orderId, REQUEST_CONFIRM_PAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            onBackPressed();
            break;
        // Each payment row toggles the two check marks and sets the channel string later sent to
        // getPayToken.
        case R.id.view_alipay:
            findViewById(R.id.iv_check_alipay).setSelected(true);
            findViewById(R.id.iv_check_wechat).setSelected(false);
            payStr = "alipay";
            break;
        case R.id.view_wechat: {
            findViewById(R.id.iv_check_alipay).setSelected(false);
            findViewById(R.id.iv_check_wechat).setSelected(true);
            payStr = "wx";
        }
            break;

        // The coupon and order id are re-read from minfo on every tap; an order that already has
        // an id is paid directly, otherwise it is created first.
        case R.id.tv_menu_check:
            if (minfo != null) {
                counponId = "" + minfo.coupon_id;
                orderId = minfo.ordId;
            }

            // The analytics event is logged before either request is sent.
            MobclickAgent.onEvent(this, "housepreparebuy_1");
            if (!TextUtils.isEmpty(orderId))
                getPayToken();
            else
                getOrder();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Replies are routed by the request token; taskId is not consulted.
        switch (token) {
        case 77:
            if (resultData == null) {
                return;
            }
            if (resultData.isSuccess()) {
                try {
                    JSONObject json = new JSONObject(resultData.getDataStr());
                    if (json != null && json.has("data")) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject conf = data.optJSONObject("conf");
                        conf.optString("title");
                        conf.optString("content");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        case TOKEN_GET_PAY_TOKEN:
            // The dialog is closed before any early return in this branch.
            dismissDialog();
            String jsonStr = resultData != null ? resultData.getDataStr() : null;
            if (StringUtil.isEmptyString(jsonStr)) {
                ToastUtil.showShort("未知错误");
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                // A body with both ret and msg is a status reply rather than a charge: ret 0 only
                // shows a success toast, known codes map to messages, and a non-empty msg_text
                // from the server takes precedence over the mapped message. Any other body is
                // treated as the charge itself.
                if (json.has("ret") && json.has("msg")) {
                    int code = json.optInt("ret");
                    String errorStr = "支付错误";
                    switch (code) {
                    case 0:
                        errorStr = "成功";
                        ToastUtil.showShort(errorStr);
                        return;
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
                    case 12300:
                        errorStr = "支付错误";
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
                    if (!StringUtil.isEmptyString(resultData.msg_text)) {
                        ToastUtil.showShort(resultData.msg_text);
                        return;
                    } else {
                        ToastUtil.showShort(errorStr);
                        return;
                    }
                }

                // Without order_no the payment could not be confirmed later, so the payment
                // activity is not started.
                orderNo = json.optString("order_no");
                if (StringUtil.isEmptyString(orderNo)) {
                    ToastUtil.showShort("无法获取订单号");
                    return;
                }
                // The whole charge JSON string goes to WXPayEntryActivity in the app's own wxapi
                // package, and its outcome comes back to onActivityResult under
                // REQUEST_CODE_PAYMENT.
                Intent intent = new Intent();
                String packageName = getPackageName();
                ComponentName componentName = new ComponentName(packageName,
                        packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonStr);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        // Verification reply: both outcomes report RESULT_OK to the caller and clear GApp's stored
        // order. Success opens the appointment view; any other result stores this order's id and
        // coupon in minfo, sets ord_status to 1 and opens the pay-failure view.
        case REQUEST_CONFIRM_PAY: {
            if (resultData == null) {
                return;
            }
            if (resultData.isSuccess()) {
                dismissDialog();
                ToastUtil.showShort("支付成功");

                setResult(Activity.RESULT_OK);
                GApp.instance().setMyOrder(null);
                BeautifulAppointmentActivity.startPayStateView(this, "appoint",
                        orderId, null, 1, 0);
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                GApp.instance().setMyOrder(null);
                minfo.ordId = orderId;
                minfo.ord_status = 1;
                minfo.coupon_id = Long.valueOf(counponId);
                BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                        orderId, minfo, 1, 0);
                ToastUtil.showShort("验证失败");
                finish();
            }
        }
            break;
        // Order-creation reply: stores the server's order id, coupon, pay type and amount, clears
        // GApp's stored order, then immediately requests the pay charge. A successful reply
        // without data stops here with no message.
        case TOKEN_GET_ORD: {
            dismissDialog();
            if (resultData != null && resultData.isSuccess()) {
                try {
                    JSONObject json = new JSONObject(resultData.getDataStr());
                    if (json != null && json.has("data")) {
                        JSONObject data = json.optJSONObject("data");
                        orderId = data.optString("order_id");
                        counponId = data.optString("coupon_id");
                        paytype = data.optInt("pay_type");
                        // optInt's value widens to float here and is truncated back to int when
                        // getPayToken sends it.
                        amount = data.optInt("pay_amount");
                        GApp.instance().setMyOrder(null);

                        getPayToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("下单失败");
                }
            } else {
                ToastUtil.showShort("下单失败");
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Any failed request, whatever its token, closes the dialog and shows the same generic toast.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId,
            int token) {
        dismissDialog();
        ToastUtil.showShort("网络异常，请重试");
    }

    /**
     * Request code for the payment activity launched from the charge reply.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int RESULT_CODE_PAYMENT = 1;
    /**
     * Checked in onActivityResult as a request code: an OK result is passed up to the caller and
     * this screen closes.
     */
    private static final int RESULT_CODE_PAYRESULT = 12;

    /**
     * 两方支付都会在这里回调
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is closed for every result, including results no branch below handles.
        dismissDialog();
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A success here is only what the payment activity reports; confirmPay checks it
                // with the server using orderNo before the success screen opens.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    showProgressDialog("正在检查校验...");
                    confirmPay(orderNo);
                } else if ("fail".equals(result)) {

                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

                    // Each failure path reports RESULT_OK, clears GApp's stored order and hands
                    // minfo, now carrying orderId, counponId and ord_status 1, to the pay-failure
                    // view. Because ordId is now set, that order, if passed back to this screen,
                    // goes straight to getPayToken.
                    setResult(Activity.RESULT_OK);
                    GApp.instance().setMyOrder(null);
                    minfo.ordId = orderId;
                    minfo.ord_status = 1;
                    minfo.coupon_id = Long.valueOf(counponId);
                    BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                            orderId, minfo, 1, 0);
                    finish();

                } else if ("cancel".equals(result)) {

                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK);
                    GApp.instance().setMyOrder(null);
                    minfo.ordId = orderId;
                    minfo.ord_status = 1;
                    minfo.coupon_id = Long.valueOf(counponId);
                    BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                            orderId, minfo, 1, 0);
                    finish();

                } else if ("invalid".equals(result)) {

                    Toast.makeText(this, "支付不可用", Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK);
                    GApp.instance().setMyOrder(null);
                    minfo.ordId = orderId;
                    minfo.ord_status = 1;
                    minfo.coupon_id = Long.valueOf(counponId);
                    BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                            orderId, minfo, 1, 0);
                    finish();

                }
            } else {
                // Among non-OK results only RESULT_CANCELED and code 2 open the failure view; any
                // other code leaves this screen open.
                if (resultCode == Activity.RESULT_CANCELED) {

                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK);
                    GApp.instance().setMyOrder(null);
                    minfo.ordId = orderId;
                    minfo.ord_status = 1;
                    minfo.coupon_id = Long.valueOf(counponId);
                    BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                            orderId, minfo, 1, 0);
                    finish();

                } else if (resultCode == 2) {

                    Toast.makeText(this, "提交信息有误", Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK);
                    GApp.instance().setMyOrder(null);
                    minfo.ordId = orderId;
                    minfo.ord_status = 1;
                    minfo.coupon_id = Long.valueOf(counponId);
                    BeautifulAppointmentActivity.startPayStateView(this, "pay_fail",
                            orderId, minfo, 1, 0);
                    finish();
                }
            }
        }
        else if (requestCode == RESULT_CODE_PAYRESULT) {

            // Only an OK result is passed up; any other result leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, whereas the payment paths report RESULT_OK.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens this screen for a result with the order as a serializable extra; c must be an Activity
     * because of the cast.
     */
    public static void startActiity(Context c, MyOrderInfo ord, int code) {
        Intent it = new Intent(c, MyPayActivity.class);
        it.putExtra(KEY_ORD, ord);
        ((Activity) c).startActivityForResult(it, code);
    }

}
