/*
 * Shows one exchange item passed in as the serializable "info" extra, then lets the user move on
 * to a confirmation view that compares their wallet balance with the item's cost. When stock is
 * above zero, both onCreate and the buy button show a progress dialog and send a wallet-summary
 * request tagged GET_MY_RECIEPT_DATA. A successful reply hides the detail layout and buy button,
 * shows the confirm layout, and fills it from the parsed score. The confirm button opens password
 * entry for a result. A RESULT_PAY result passes RESULT_OK back to the caller and closes this
 * screen.
 */
package com.rennetor.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ExchangeInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExchangeItemDetailActivity extends NetActivity implements UICallBack, View.OnClickListener {
    // 请求码
    private static final int GET_MY_RECIEPT_DATA = 0;
    /**
     * Request code for password entry, checked in onActivityResult; it shares the value 0 with the
     * network token above, but the two are never compared with each other.
     */
    private static final int RESULT_INPUT_PASSWORD = 0;
    /**
     * Request code whose RESULT_OK reply makes this activity return RESULT_OK to its own caller
     * and finish.
     */
    private static final int RESULT_PAY = 1;
    /**
     * Used to scope the lookup of titleTextView to the content area.
     */
    View contentLayout;
    // =========================== 数据参数 ===============

    private ExchangeInfo exchangeInfo;// 兑换商品详情
    // ========================== 界面控件 =================

    private TextView titleTextView;
    private TextView onSaleNumsTextView ;
    private TextView subjectTextView;
    private TextView recieptTextView;
    private ImageView imageView;
    private View buyBtn;// 购买按钮
    private View detailLayout;// 详情和按钮的
    private View confirmLayout;// 确认购买
    private WebView detailWebView;
    private View outOfSellView;// 售完裁剪
    private  View sellNumZeroView;// 售完裁剪
    // =============================生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_mall_item_detail);

        // The key "info" must match the one both startThisActivity overloads put into the Intent.
        exchangeInfo = (ExchangeInfo) getIntent().getSerializableExtra("info");
        if (exchangeInfo == null) {
            // With no item, initView and initData are skipped, so no view field is touched before
            // the activity closes.
            finish();
        } else {
            // The balance is only fetched when something is left to sell; with zero stock the user
            // stays on the detail view with the sold-out overlay.
            if(exchangeInfo.onSellNums > 0){
                // 显示进度显示对话框
                showProgressDialog("数据加载中...");
                getMyRecieptData();
            }
            initView();
            initData();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        detailLayout = findViewById(R.id.detailLayout);
        confirmLayout = findViewById(R.id.confirmLayout);
        detailWebView = (WebView) findViewById(R.id.detailWebView);
        contentLayout = findViewById(R.id.contentLayout);
        imageView = (ImageView) findViewById(R.id.imageView);
        setTitleView("兑换商品", null);
        titleTextView = (TextView) contentLayout.findViewById(R.id.titleTextView);
        onSaleNumsTextView = (TextView) findViewById(R.id.onSaleNumsTextView);
        sellNumZeroView = findViewById(R.id.sellNumZeroView);

        subjectTextView = (TextView) findViewById(R.id.subjectTextView);
        recieptTextView = (TextView) findViewById(R.id.recieptTextView);
        buyBtn = findViewById(R.id.buyBtn);
        outOfSellView = findViewById(R.id.outOfSellView);

        // Page events from the detail WebView drive the base activity's loading and content
        // states; on error the WebView becomes INVISIBLE, so it keeps its space in the layout.
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingLayout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showContentLayout();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                detailWebView.setVisibility(View.INVISIBLE);
            }

        });


        buyBtn.setOnClickListener(this);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        ImageLoader.getInstance().displayImage(exchangeInfo.getImageUrl(), imageView);
        titleTextView.setText(exchangeInfo.title);
        onSaleNumsTextView.setText(exchangeInfo.onSellNums + "件");
        // The "件" count set above is never left on screen: it is hidden at zero and replaced by a
        // label otherwise. For example, 30 in stock shows "货源紧张", 51 shows "货源充足", and a negative
        // count also falls into the first label branch.
        if(exchangeInfo.onSellNums == 0){
            sellNumZeroView.setVisibility(View.VISIBLE);
            onSaleNumsTextView.setVisibility(View.GONE);
        } else if(exchangeInfo.onSellNums <= 50){
            sellNumZeroView.setVisibility(View.GONE);
            onSaleNumsTextView.setVisibility(View.VISIBLE);
            onSaleNumsTextView.setText("货源紧张");
            onSaleNumsTextView.setTextColor(getResources().getColor(R.color.color_e60012));
        }else{
            sellNumZeroView.setVisibility(View.GONE);
            onSaleNumsTextView.setVisibility(View.VISIBLE);
            onSaleNumsTextView.setText("货源充足");
            onSaleNumsTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
        }
        subjectTextView.setText(exchangeInfo.subject);
        recieptTextView.setText(StringUtil.getRecieptFormatString(exchangeInfo.reciept));
        // Without a detail URL nothing is loaded, so the WebView client callbacks never run.
        if (!StringUtil.isEmptyString(exchangeInfo.detailUrl)) {
            detailWebView.loadUrl(exchangeInfo.detailUrl);
        }
        // This uses <= 0 while the check above uses == 0, so a negative count gets the sold-out
        // overlay but not the sold-out marker.
        if(exchangeInfo.onSellNums <= 0){
            outOfSellView.setVisibility(View.VISIBLE);
        } else{
            outOfSellView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置确认页面数据
     */
    private void setConfirmLayout(double myReciept) {
        TextView availableTextView = (TextView) findViewById(R.id.availableTextView);
        TextView consumptionTextView = (TextView) findViewById(R.id.consumptionTextView);
        TextView lastRecieptTextView = (TextView) findViewById(R.id.lastRecieptTextView);
        View confirmBuyBtn = findViewById(R.id.confirmBuyBtn);

        availableTextView.setText(StringUtil.getRecieptFormatString(myReciept));
        String preStr ="";
        // The minus sign is added only for a positive cost; a cost of 0 shows as the formatted
        // value with no sign.
        if(exchangeInfo.reciept> 0){
            preStr ="-";
        }
        consumptionTextView.setText(preStr + StringUtil.getRecieptFormatString(exchangeInfo.reciept));
        // Example: balance 120 and cost 100 leave 20 and enable confirmation; balance 80 gives
        // -20, which shows the insufficient text and hides the button. An exact balance gives 0
        // and is allowed.
        double lastReciept = myReciept - exchangeInfo.reciept;
        if(lastReciept >= 0){
            lastRecieptTextView.setText(StringUtil.getRecieptFormatString(lastReciept));
            // The listener is attached only on this branch, so confirmBuyBtn only reaches onClick
            // when the item is affordable.
            confirmBuyBtn.setOnClickListener(this);
        } else{

            lastRecieptTextView.setText(getString(R.string.recieptName) +"不足");
            confirmBuyBtn.setVisibility(View.GONE);
        }



    }

    /**
     * 获取我的收益
     */
    private void getMyRecieptData() {
        // 调用获取我的收益
        GApp.instance().getWtHttpManager().getWalletSummay(this, GET_MY_RECIEPT_DATA);
    }

    /**
     * Calls the base content state first, then swaps the detail area and buy button for the
     * confirm area.
     */
    private void showConfirmLayout() {
        showContentLayout();
        detailLayout.setVisibility(View.GONE);
        buyBtn.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

    }

    // =========================================== 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.confirmBuyBtn:
                // 输入密码
                PasswordActivity.startPassword(this, RESULT_INPUT_PASSWORD);
                break;
            case R.id.buyBtn:
                // Same stock guard as onCreate, so a sold-out item never sends the balance
                // request.
                if(exchangeInfo.onSellNums >0){
                // 显示进度显示对话框
                    showProgressDialog("数据加载中...");
                    getMyRecieptData();
                }
                break;


            default:
                break;
        }
    }

    // ======================================= 网络请求回调

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Only the wallet-summary token is handled here. The dialog is dismissed whatever the
        // server reports.
        if (token == GET_MY_RECIEPT_DATA) {
            dismissDialog();
            if (resultData == null || resultData.isSuccess() != true) {
                ToastUtil.showShort("加载失败，请稍候再试");
                return;
            }

            // The content state is shown before parsing, so a null parser still leaves the detail
            // view visible.
            showContentLayout();
            // The parsed score is the balance that setConfirmLayout compares against the item
            // cost.
            WalletSummayParser parser = (WalletSummayParser) resultData.inflater();
            if (parser != null) {
                showConfirmLayout();
                setConfirmLayout(parser.score);
            }

        }

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // On failure the dialog closes and the user stays on the detail view, where the buy button
        // can retry.
        if (token == GET_MY_RECIEPT_DATA) {
            dismissDialog();
            ToastUtil.showShort("加载失败，请稍候再试");
        }

    }

    /**
     * startActivityForResult 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_INPUT_PASSWORD) {
                String pwd = data.getStringExtra("pwd");
                if (!StringUtil.isEmptyString(pwd)) {
                    int type = exchangeInfo.type;
                }
            } else if (requestCode == RESULT_PAY) {
                // The caller sees this RESULT_OK; ExchangeMallFragment reacts to it by fetching
                // the list again.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // ================ 静态 construction
    public static void startThisActivity(Context act, ExchangeInfo exchangeInfo, int requestCode) {
        // act must be an Activity, because the cast below would throw for any other Context.
        Intent intent = new Intent(act, ExchangeItemDetailActivity.class);
        intent.putExtra("info", exchangeInfo);
        ((Activity) act).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRetryClick() {
    }

    public static void startThisActivity(Fragment fragment, ExchangeInfo exchangeInfo, int requestCode) {
        // Starting through the fragment sends the result to the fragment's own onActivityResult
        // rather than to its host activity.
        Intent intent = new Intent(fragment.getActivity(), ExchangeItemDetailActivity.class);
        intent.putExtra("info", exchangeInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

}
