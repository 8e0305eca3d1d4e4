/*
 * Shows one coupon passed in the "coupon" intent extra and lets the user act on it. onCreate reads
 * the CouponInfo, and init then fills the text views, picks which action button and status panel
 * to show from couponType and couponStatus, and lists the coupon's clauses. The action button
 * opens the refund screen for paid coupons (type 2 or more) or asks the user to confirm removal
 * for free ones. Removal goes through the HTTP manager with token REQUEST_DELETE, and the reply
 * arrives in onSuccessful or onNetError. A successful removal, or RESULT_OK coming back from the
 * refund screen (request 44), sets RESULT_OK and closes, so the caller can reload.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.ClauseInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.privilege.ApplyForRefoundActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 特权劵详情
 *
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener, UICallBack {
    /**
     * Token sent with the delete request and matched in onSuccessful and onNetError to recognise
     * its reply.
     */
    public static final int REQUEST_DELETE = 579;
    LinearLayout clauseView;
    CouponInfo info;
    /**
     * Holds the claim code most recently passed to deleteCoupon.
     */
    private String deleteId = "0";
    /**
     * The removal confirmation dialog, kept in a field so that both of its button listeners can
     * dismiss it.
     */
    Dialog dd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // Precondition: the extra must hold a CouponInfo, because init reads its fields without a
        // null check.
        info = (CouponInfo) getIntent().getSerializableExtra("coupon");
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.titleTextView)).setText("特权劵订单");
        TextView titleTv = (TextView) findViewById(R.id.tv_shop_title);
        TextView dateTv = (TextView) findViewById(R.id.tv_shop_date);
        TextView priceTv = (TextView) findViewById(R.id.tv_price);
        TextView couponNoTv = (TextView) findViewById(R.id.tv_coupon_no);
        TextView mobileTv = (TextView) findViewById(R.id.tv_coupon_mobile);
        TextView paydateTv = (TextView) findViewById(R.id.tv_coupon_pay_date);
        TextView amoutTv = (TextView) findViewById(R.id.tv_coupon_amount);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.view_goto).setOnClickListener(this);
        TextView optionTv = (TextView) findViewById(R.id.tv_submit);
        optionTv.setOnClickListener(this);
        titleTv.setText("[" + info.shopName + "]" + info.title);
        dateTv.setText("有效期：" + TimeUtil.changeToFormat(info.startTime, 1) + "-" + TimeUtil.changeToFormat(info.endTime, 5));
        clauseView = (LinearLayout) findViewById(R.id.view_clause);
        // A couponType below 2 is shown as free; 2 and above shows couponPrice in yuan. For
        // example, type 1 shows "免费", while type 3 with price 20 shows "20元".
        if (info.couponType < 2) {
            priceTv.setText("免费");
        } else {
            priceTv.setText(info.couponPrice + "元");
        }
        couponNoTv.setText("特权劵码：" + info.claimCode);
        // Free coupons hide the payer phone, label the time as the claim time and turn the action
        // button into removal; the button is hidden once couponStatus is above 1.
        if (info.couponType < 2) {
            mobileTv.setVisibility(View.GONE);
            paydateTv.setText("领取时间：" + info.submitTime);
            amoutTv.setText("免费");
            optionTv.setText("从我的特权劵移除");
            if (info.couponStatus > 1) {
                optionTv.setVisibility(View.GONE);
            }
        } else {
            mobileTv.setVisibility(View.VISIBLE);
            // The payer phone comes from the logged-in user held by GApp, not from the coupon; an
            // empty number shows a "none" label instead.
            if (StringUtil.isEmptyString(GApp.instance().getUserInfo()
                    .getTel())) {
                mobileTv.setText("付款手机号：暂无");
            } else {
                mobileTv.setText("付款手机号：" + GApp.instance().getUserInfo().getTel());
            }
            paydateTv.setText("付款时间：" + info.submitTime);
            amoutTv.setVisibility(View.VISIBLE);
            amoutTv.setText("总价：" + info.couponPrice + "元");
            // Type exactly 2 gets no refund button, while higher types show it; the status check
            // below can still hide it. For example, type 3 with status 1 shows refund, but type 3
            // with status 2 does not.
            if (info.couponType == 2) {
                optionTv.setVisibility(View.GONE);
            } else {
                optionTv.setVisibility(View.VISIBLE);
            }
            optionTv.setText("申请退款");
            if (info.couponStatus > 1) {
                optionTv.setVisibility(View.GONE);
            }
        }
        // Status 4 swaps the option area for the status panel; every other status shows the
        // options.
        if (info.couponStatus == 4) {
            findViewById(R.id.view_status).setVisibility(View.VISIBLE);
            findViewById(R.id.view_option).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_status).setVisibility(View.GONE);
            findViewById(R.id.view_option).setVisibility(View.VISIBLE);
        }
        ArrayList<ClauseInfo> cinfos = info.clauses;
        // Clearing first keeps the container to exactly the clause rows built below.
        clauseView.removeAllViews();
        if (cinfos != null && cinfos.size() > 0) {
            for (int i = 0; i < cinfos.size(); i++) {
                // Each clause gets its own inflated row. dict_type picks the left icon: a check
                // for "coupon_option", an error icon for "coupon_time_limit", and none otherwise.
                // dict_value is the row's text.
                TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_text, null);
                tv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                tv.setTextSize(12);
                if (("coupon_option").equals(cinfos.get(i).dict_type)) {
                    Drawable left = getResources().getDrawable(R.drawable.icon_checked_ok);
                    tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                } else if (("coupon_time_limit").equals(cinfos.get(i).dict_type)) {
                    Drawable left = getResources().getDrawable(R.drawable.icon_error);
                    tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                }
                tv.setText(cinfos.get(i).dict_value);
                clauseView.addView(tv);
            }
        } else {
            // A null or empty clause list adds a single placeholder line instead.
            TextView tv = new TextView(this);
            tv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            tv.setTextSize(12);
            tv.setText("暂无条款");
            clauseView.addView(tv);
        }
        if (info.couponType == 2) {

        }
    }

    /**
     * Starts for a result so the caller learns through RESULT_OK when the coupon was removed or
     * refunded; the "coupon" key must match the one onCreate reads.
     */
    public static void startActvity(Activity activity, CouponInfo info, int code) {
        Intent it = new Intent(activity, CouponDetailActivity.class);
        it.putExtra("coupon", info);
        activity.startActivityForResult(it, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Uses the same type split as init: paid coupons go to refund with request 44,
                // which onActivityResult answers, and the rest go through removal confirmation.
                if (info.couponType >= 2) {
                    ApplyForRefoundActivity.startRefoundActivity(this, info, 44);
                } else {
                    // 从我的特权劵移除
                    showDeleteConfirmDialog(info.claimCode);
                }
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.view_goto:
                // Paid coupons open the privilege detail by couponId converted to a string, while
                // free ones open the shop page by shopId.
                if (info.couponType >= 2) {
                    PrivilegeDetailActivity.startCouponDetail(this, ""
                            + info.couponId);
                } else {
                    ShopDetailActivity.startThisActivity(this, info.shopId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog shown by the confirm listener is closed when the reply reaches
     * onSuccessful or onNetError.
     */
    private void deleteCoupon(String logId) {
        deleteId = logId;
        GApp.instance().getWtHttpManager()
                .deleteCoupon(this, logId, REQUEST_DELETE);
    }

    /**
     * The claim code passed here is what deleteCoupon sends as the log id. Confirm dismisses the
     * dialog, shows progress and sends the delete; cancel only dismisses.
     */
    private void showDeleteConfirmDialog(final String claimCode) {
        dd = OptionDialog.showSingleDialog(this, "删除", "是否确认删除?", "确认",
                "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dd.dismiss();
                        showProgressDialog("操作中,请稍候...");
                        deleteCoupon(claimCode);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dd.dismiss();
                    }
                });
    }

    /**
     * Dismisses the progress dialog for every token. For REQUEST_DELETE, success toasts, sets
     * RESULT_OK and finishes; a server-side failure shows messageDes and stays open; a null result
     * does nothing further.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case REQUEST_DELETE:
                if (resultData == null) {

                } else {
                    if (resultData.isSuccess()) {
                        ToastUtil.showShort("删除成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort(resultData.messageDes);
                    }
                }
                break;
        }
    }

    /**
     * A network failure of the delete shows a failure toast and keeps the screen open with the
     * coupon unchanged.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case REQUEST_DELETE:
                ToastUtil.showShort("删除失败！");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 44 is the refund request code used in onClick; a completed refund passes RESULT_OK on to
        // this screen's own caller.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the default canceled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
