/*
 * Runs the refund request form for one coupon, which is passed in the intent under REFOUND. At
 * start it fetches the list of refund reasons and refund methods, caches the raw response when an
 * SD card is present, and builds one checkbox row per entry. If that request fails, it rebuilds
 * the rows from the cache. The user can pick several reasons but only one method. Submitting first
 * asks for tips text and shows a confirm dialog. Confirming sends the refund and opens
 * RefundActivity, and when that activity returns OK, this one passes OK back to its own caller.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.Refound;
import com.rennetor.entity.RefoundInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.RefoundParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */

public class ApplyForRefoundActivity extends BaseActivity implements UICallBack, View.OnClickListener {
    /**
     * Cache key under which the raw reasons response is stored and read back by useCatchMethod.
     */
    public static final String applyForRefoundActivity = "ApplyForRefoundActivity";
    public static final String REFOUND = "refound";
    /**
     * The request token for loading reasons and methods; it is also the request code used to start
     * RefundActivity, which onActivityResult checks.
     */
    private static final int RESULT_REFOUND = 24;
    private static final int RESULT_REFOUND_ACTION = 25;
    private static final int RESULT_REFOUND_TIPS = 26;
    private RelativeLayout item_refound_result;
    private LinearLayout refound_result;
    private LinearLayout refound_way;
    CouponInfo info;
    /**
     * Id of the chosen refund method; 0 means none is chosen, and checkSelected refuses to submit
     * in that case.
     */
    private int refund_method_id;
    /**
     * Ids of the checked reasons, in the order they were checked; they are joined with commas when
     * the refund is submitted.
     */
    private List<String> resonsIds;
    private Dialog dialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawback);
        init();
    }

    private void init() {
        resonsIds = new ArrayList<>();
        info = (CouponInfo) getIntent().getSerializableExtra(REFOUND);
        if (info == null) {
            finish();
        } else {
            // The progress dialog is closed by dismissDialog in onSuccessful or onNetError, and
            // again at the end of initData.
            showProgressDialog("正在请求中...");
            ((TextView) findViewById(R.id.tv_claimCode)).setText(info.claimCode);
            ((TextView) findViewById(R.id.refound_sum_money)).setText(info.couponPrice + " 元");
            getRefoundInfo();
            findViewById(R.id.backBtn).setOnClickListener(this);
            ((TextView) findViewById(R.id.titleTextView)).setText("申请退款");
            findViewById(R.id.tv_submit_order).setOnClickListener(this);
        }
    }

    private void initData(RefoundInfo mInfo) {
        refound_result = (LinearLayout) findViewById(R.id.refound_result);
        refound_result.clearDisappearingChildren();
        int pos = 0;
        // Each reason row toggles its id in and out of resonsIds, so any number of reasons can be
        // selected.
        for (Refound refound : mInfo.reasons) {
            item_refound_result = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_refound_result, null);
            ((TextView) item_refound_result.findViewById(R.id.result_content)).setText(refound.reason);
            CheckBox cb_checked = (CheckBox) item_refound_result.findViewById(R.id.cb_result_checked);
            cb_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a CheckBox has already flipped its state, so isChecked here reports
                    // the new state and the list is kept in step with it.
                    if (((CheckBox) v).isChecked()) {
                        ((CheckBox) v).setChecked(true);
                        resonsIds.add(refound.reason_id);
                    } else {
                        ((CheckBox) v).setChecked(false);
                        resonsIds.remove(refound.reason_id);
                    }
                }
            });
            ((RelativeLayout) item_refound_result.findViewById(R.id.rl_reson_item)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the row, not on the box, does not toggle the box by itself, so
                    // the state is flipped by hand here.
                    if (!cb_checked.isChecked()) {
                        cb_checked.setChecked(true);
                        resonsIds.add(refound.reason_id);
                    } else {
                        cb_checked.setChecked(false);
                        resonsIds.remove(refound.reason_id);
                    }
                }
            });
            // The first reason starts checked, so a form left untouched can still be submitted.
            if (pos == 0) {
                cb_checked.setChecked(true);
                resonsIds.add(refound.reason_id);
            }
            pos++;
            refound_result.addView(item_refound_result);
        }
        refound_way = (LinearLayout) findViewById(R.id.refound_way);
        refound_way.clearDisappearingChildren();
        int pos_re = 0;
        for (Refound refound : mInfo.refunds) {
            item_refound_result = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_refound_way, null);
            ((TextView) item_refound_result.findViewById(R.id.way_content)).setText(refound.refund);
            CheckBox cb_checked = (CheckBox) item_refound_result.findViewById(R.id.cb_way_checked);
            cb_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Methods are single-choice: every method box is unchecked before the clicked
                    // one is checked, so exactly one id is stored.
                    if (((CheckBox) v).isChecked()) {
                        for (int i = 0; i < refound_way.getChildCount(); i++) {
                            ((CheckBox) ((RelativeLayout) refound_way.getChildAt(i)).findViewById(R.id.cb_way_checked)).setChecked(false);
                        }
                        ((CheckBox) v).setChecked(true);
                        refund_method_id = refound.refund_method_id;
                    } else {
                        ((CheckBox) v).setChecked(false);
                        // Unticking the selected method leaves none chosen; the 0 blocks
                        // submission until another method is picked.
                        refund_method_id = 0;
                    }

                }
            });
            ((RelativeLayout) item_refound_result.findViewById(R.id.rl_way_item)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cb_checked.isChecked()) {
                        for (int i = 0; i < refound_way.getChildCount(); i++) {
                            ((CheckBox) ((RelativeLayout) refound_way.getChildAt(i)).findViewById(R.id.cb_way_checked)).setChecked(false);
                        }
                        cb_checked.setChecked(true);
                        refund_method_id = refound.refund_method_id;
                    } else {
                        cb_checked.setChecked(false);
                        refund_method_id = 0;
                    }
                }
            });
            // The first method starts selected, in the same way as the first reason.
            if (pos_re == 0) {
                cb_checked.setChecked(true);
                refund_method_id = refound.refund_method_id;
            }
            pos_re++;
            refound_way.addView(item_refound_result);
        }
        dismissDialog();
    }

    private final int REFOUND_TOKEN = 1;

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case RESULT_REFOUND: //原因
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        RefoundParser refoundParser = (RefoundParser) resultData.inflater();
                        String dataStr = resultData.getDataStr();
                        // The raw response is saved only when external storage is present,
                        // matching the check in useCatchMethod.
                        if (FileUtil.isHasSdcard()) {
                            CacheFileUtil.saveCache(applyForRefoundActivity, dataStr);
                        }
                        refoundParser.parser(dataStr);
                        RefoundInfo mInfo = refoundParser.refoundInfo;
                        if (mInfo != null) {
                            initData(mInfo);
                        }
                    } else {
                        // Falls back to the last cached reasons and methods when the server
                        // reports a failure.
                        useCatchMethod();
                    }
                } else {
                    useCatchMethod();
                }
                break;
            case RESULT_REFOUND_ACTION:
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        String str = "";
                        try {
                            JSONObject json = new JSONObject(resultData.getDataStr());
                            JSONObject data = json.optJSONObject("data");
                            // A missing data object or a JSON parse error leaves the tips empty,
                            // and RefundActivity still opens.
                            str = data == null ? "" : data.optString("refund_tips");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RefundActivity.startRefundActivity(this, info, str, RESULT_REFOUND);
                    } else {
                        ToastUtil.showShort(resultData.messageDes);
                    }
                }
                break;
            case RESULT_REFOUND_TIPS:
                if (resultData != null) {
                    String jsonStr = resultData.getDataStr();
                    String msg = "您确定要退款吗？";
                    // With no tips response, no confirm dialog is shown and nothing is submitted.
                    if (StringUtil.isEmptyString(jsonStr)){
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        if (json == null)
                            return;
                        int ret = json.optInt("ret");
                        // The default question is replaced by the server's feedback text only when
                        // ret is 0 and a data object is present.
                        if (ret == 0 && json.has("data")) {
                            JSONObject dataJSON = json.optJSONObject("data");
                            if (dataJSON != null) {
                                msg = dataJSON.optString("feedback");
                            }
                        }
                        dialog = OptionDialog.showSingleDialog(this, "提示", msg, "继续", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                                showProgressDialog("正在提交申请...");
                                // Submits the coupon's claim code, the fixed value "1", the chosen
                                // method id and the comma-joined reason ids.
                                String reason = listToString(resonsIds);
                                GApp.instance().getWtHttpManager().getSubmitRefound(ApplyForRefoundActivity.this, info.claimCode + "", "1", refund_method_id, reason, RESULT_REFOUND_ACTION);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        switch (token) {
            // Only a failed reasons request can be recovered from the cache; other failures show a
            // retry toast.
            case RESULT_REFOUND:
                useCatchMethod();
                break;
            default:
                ToastUtil.showShort("网络故障,请重试！");
        }
    }

    private void useCatchMethod() {
        // Without external storage nothing is cached, so the form stays empty.
        if (FileUtil.isHasSdcard()) {
            String cacheSync = CacheFileUtil.getCacheSync(applyForRefoundActivity);
            RefoundParser refoundParser = new RefoundParser();
            refoundParser.parser(cacheSync);
            RefoundInfo mInfo = refoundParser.refoundInfo;
            if (mInfo != null) {
                initData(mInfo);
            }
        }
    }

    /**
     * The context must be an Activity, because it is cast in order to start this screen for a
     * result.
     */
    public static void startRefoundActivity(Context c, CouponInfo info, int code) {
        Intent it = new Intent(c, ApplyForRefoundActivity.class);
        it.putExtra(REFOUND, info);
        ((Activity) c).startActivityForResult(it, code);

    }

    public void getRefoundInfo() {
        GApp.instance().getWtHttpManager().getRefound(this, RESULT_REFOUND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_order:
                checkSelected();
                break;
            case R.id.backBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Checks that a method and at least one reason are chosen, then requests the tips text whose
     * reply opens the confirm dialog.
     */
    private void checkSelected() {
        if (refund_method_id == 0) {
            ToastUtil.showShort("请选择退款方式");
        } else if (resonsIds == null || resonsIds.size() == 0) {
            ToastUtil.showShort("请选择退款原因");
        } else {
            GApp.instance().getWtHttpManager().getRefoundTips(this, info.claimCode, RESULT_REFOUND_TIPS);
        }
    }

    /**
     * Needs at least one element: for ["3", "7"] it builds ",3,7" and returns "3,7".
     */
    private String listToString(List<String> mlist) {
        String re = "";
        for (int i = 0; i < mlist.size(); i++) {
            re += ("," + mlist.get(i));
        }
        // drop the leading separator
        return re.substring(1, re.length());
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // RefundActivity was started with RESULT_REFOUND; its OK result is passed back to this
        // screen's caller and the screen closes.
        if (request == RESULT_REFOUND) {
            if (response == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
