/*
 * Shows the details of one cash-out, voucher or item exchange record. The launch intent carries a
 * CashInfo, a tally id ("sid") or a trade number, which onCreate reads before initView binds the
 * views. initView then shows the loading state, sends the request through httpCash and pre-fills
 * the screen from any CashInfo that was passed in, using resetCash. The reply reaches
 * onSuccessful, and initData fills the header and calls resetCash again, so server values replace
 * the pre-filled ones. The static backbtflag is set by the start helpers before launch and read in
 * initView to hide the back button.
 */
package com.rennetor.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CashInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CashInfoParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashInfoActivity extends NetActivity implements UICallBack,
		View.OnClickListener {

	/**
	 * Sent with the request and checked in onSuccessful, so only this request's reply fills the
	 * screen.
	 */
	private static int TOKEN_GET_CASH = 9026;
	/**
	 * Being static, it keeps whatever the last start helper set. The sid and CashInfo entries set
	 * it to true and the wallet entry sets it to false, so a launch by any other route reuses the
	 * previous value.
	 */
	private static boolean backbtflag = false;

	private TextView tipTxt;
	private TextView wallet_id;
	private TextView wallet_date;
	private TextView tvAccount;
	private TextView tvFinishDate;
	private TextView moneyTv;// 提现的金额
	private String trade_num = "";
	CashInfo cinfo = null;

	private boolean isShowWalletBtn = true;

	/**
	 * Replaced in onCreate whenever there is an intent. getStringExtra gives null when "sid" is
	 * absent, and that null sends httpCash down the trade-number path.
	 */
	private String tallyId = "27";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_info);
		// 加载intent
		Intent sit = getIntent();
		if (sit != null) {
			tallyId = sit.getStringExtra("sid");
			trade_num = sit.getStringExtra("trade_num");
			isShowWalletBtn = sit.getBooleanExtra("isShowWalletBtn", true);
			cinfo = (CashInfo) sit.getSerializableExtra("info");
			// A passed CashInfo's tally_id takes precedence over the "sid" extra.
			if (cinfo != null) {
				tallyId = cinfo.tally_id;
			}
		}
		MobclickAgent.onEvent(this, "converttocashresult_0_uv");
		MobclickAgent.onEvent(this, "converttocashresult_0_pv");
		initView();
	}

	private void initView() {
		if (backbtflag) {
			setBackBtnVisiable(View.GONE);
		}
		// With no info, or with type "cashing", the cash-out result title is used; resetCash may
		// replace it once data is present.
		if (cinfo == null || "cashing".equals(cinfo.type)) {
			setTitleView("提现结果页", null);
		} else {
			setTitleView("兑现", null);
		}
		tipTxt = (TextView) findViewById(R.id.tv_cash_tip_txt);
		wallet_id = (TextView) findViewById(R.id.tv_wallet_sid);
		wallet_date = (TextView) findViewById(R.id.tv_wallet_date);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvFinishDate = (TextView) findViewById(R.id.tv_finish_date);
		moneyTv = (TextView) findViewById(R.id.tv_wallet_money);
		findViewById(R.id.walletjfBtn).setOnClickListener(this);
		showLoadingLayout();
		// The request is asynchronous, so resetCash below runs first and its pre-filled values
		// stay until the reply arrives.
		httpCash();
		resetCash(cinfo);
	}

	private void resetCash(CashInfo info) {
		if (info != null) {
			// For vouchers the labels and values are still filled in, but all four account and
			// date views end up hidden.
			if ("ecoupon".equals(info.type)) {
				setTitleView("兑现", null);
				((TextView) findViewById(R.id.tv_account_title)).setText("代金券编号");
				findViewById(R.id.tv_account_title).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_finish_date_title))
						.setText("代金券密码");
				findViewById(R.id.tv_finish_date_title)
						.setVisibility(View.GONE);
				tvAccount.setText(info.card_code);
				tvAccount.setVisibility(View.GONE);
				tvFinishDate.setText(info.card_pwd);
				tvFinishDate.setVisibility(View.GONE);

			} else if ("item".equals(info.type)) {
				setTitleView("购买", null);
				((TextView) findViewById(R.id.tv_account_title)).setText("邮寄信息");
				((TextView) findViewById(R.id.tv_finish_date_title))
						.setText("预计发货时间");
				tvAccount.setText(info.address);
				// Expected shipping date: submit_time plus ten days, shown as yyyy/MM/dd without
				// the time.
				tvFinishDate.setText(changeToFormat(addDate(info.submit_time),
						1));
			} else {
				setTitleView("提现结果页", null);
				((TextView) findViewById(R.id.tv_finish_date_title))
						.setText("预计完成时间");
				// The price is shown with the yuan suffix. The finish date below is again
				// submit_time plus ten days, date only.
				moneyTv.setText(info.price + "元");
				tvAccount.setText(info.account);
				tvFinishDate.setText(changeToFormat(addDate(info.submit_time),
						1));
			}
			TextView noticeTv = (TextView) findViewById(R.id.tv_notice);
			// The notice line is hidden when notice_info is null or empty.
			if (info.notice_info == null || "".equals(info.notice_info)) {
				noticeTv.setVisibility(View.GONE);
			} else {
				noticeTv.setText(info.notice_info);
				noticeTv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void httpCash() {
		showProgressDialog("正在加载中...");
		// When StringUtil reports tallyId empty, the record is looked up by trade_num, otherwise
		// by tally id. Both replies come back under TOKEN_GET_CASH.
		if (StringUtil.isEmptyString(tallyId)) {
			GApp.instance().getWtHttpManager()
					.getCashingForWallet(this, trade_num, TOKEN_GET_CASH);
		} else {
			GApp.instance().getWtHttpManager()
					.getCashing(this, tallyId, TOKEN_GET_CASH);
		}
	}

	private void initData(CashInfo info) {
		if (info != null) {
			findViewById(R.id.cash_content).setVisibility(View.VISIBLE);
			tipTxt.setText(info.info);
			wallet_id.setText(info.trade_num + "");
			wallet_date.setText(changeToFormat(info.submit_time, 0) + "");
			resetCash(info);
			// 已到账
			if ("arrives".equals(info.status)
					|| "draw".equals(info.status)) {
				Drawable right = getResources().getDrawable(
						R.drawable.icon_success);
				tipTxt.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
				// 失败
			} else if ("reject".equals(info.status)) {
				// 审核中
			} else if ("review".equals(info.status)
					|| "pending".equals(info.status)) {
				Drawable left = getResources().getDrawable(
						R.drawable.icon_refunding_logo);
			}
		} else {
			showErrorLayout();
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and adds 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, which is
	 * ten days. It formats the result back in the same pattern, so changeToFormat can parse it.
	 * Null or empty input gives "", and unparseable input is returned unchanged.
	 */
	private String addDate(String date) {
		if (date == null || "".equals(date)) {
			return "";
		}
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date deDate = sFormat.parse(date);
			long ds = deDate.getTime();
			// 十天后
			ds = ds + 10L * 24 * 60 * 60 * 1000;
			return sFormat.format(new Date(ds));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * flag 1 gives "yyyy/MM/dd" and any other value gives "yyyy/MM/dd HH:mm:ss". Any exception,
	 * including an unparseable or empty src, returns src as it was.
	 */
	private String changeToFormat(String src, int flag) {
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat dsFormat = new SimpleDateFormat("yyyy/MM/dd");
		String dest;
		try {
			Date deDate = sFormat.parse(src);
			long ds = deDate.getTime();
			if (flag == 1) {
				dest = dsFormat.format(deDate);
			} else {
				dest = dFormat.format(deDate);
			}
		} catch (Exception e) {
			dest = src;
		}
		return dest;
	}

	/**
	 * Entry by tally id. Sets the static flag so the back button is hidden.
	 */
	public static void startCashInfoAcitivity(Context context, String sid,
			String type) {
		backbtflag = true;
		Intent it = new Intent(context, CashInfoActivity.class);
		it.putExtra("sid", sid);
		it.putExtra("type", type);
		context.startActivity(it);
	}

	/**
	 * Wallet entry: the back button stays visible, and tallyId is empty unless "sid" is passed,
	 * so the lookup uses trade_num.
	 */
	public static void startCashInfoAcitivityForWallet(Context context,
			String trade_num, String type) {
		backbtflag = false;
		Intent it = new Intent(context, CashInfoActivity.class);
		it.putExtra("trade_num", trade_num);
		it.putExtra("type", type);
		context.startActivity(it);
	}

	/**
	 * Entry with a full Serializable CashInfo. Its tally_id drives the request and its fields
	 * pre-fill the screen.
	 */
	public static void startCashInfoAcitivity(Context context, CashInfo info) {
		backbtflag = true;
		Intent it = new Intent(context, CashInfoActivity.class);
		it.putExtra("info", info);
		context.startActivity(it);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (token == TOKEN_GET_CASH) {
			dismissDialog();
			// A null or unsuccessful result, or a parser without info, all end on the error
			// layout.
			if (resultData != null && resultData.isSuccess()) {
				showContentLayout();
				CashInfoParser cashParser = (CashInfoParser) resultData
						.inflater();
				CashInfo cInfo = cashParser.info;
				if (cInfo != null) {
					initData(cInfo);
				} else {
					showErrorLayout();
				}
			} else {
				showErrorLayout();
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Runs for any token, so any network failure replaces the screen with the error layout.
		dismissDialog();
		showErrorLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reports RESULT_OK, opens the trade list and closes this screen.
		case R.id.walletjfBtn:
			MobclickAgent.onEvent(this, "converttocashresult_1");
			setResult(RESULT_OK);
			TradeListActivity.startTradeListActivity(this);
			finish();
			break;

		case R.id.retryBtn:
			// Refetches without switching to the loading layout, unlike onRetryClick.
			httpCash();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		httpCash();
	}

}
