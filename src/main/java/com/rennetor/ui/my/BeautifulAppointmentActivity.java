/*
 * Shows the result of paying for an appointment order. From the intent it reads the order or its
 * id, a layout flag and an order status. It then requests a config entry keyed by that status and
 * order id. On success, the title and content under data.conf fill the status header.
 * Failed-payment statuses get the fail style and turn submit into a repay button, while "appoint"
 * and "service_end" get the success style. Submit then either reopens payment for the order or
 * returns to the order list, and back or submit always set RESULT_CANCELED first.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.home.MyPayActivity;
import com.rennetor.ui.privilege.BeautifulOrderActivity;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约支付结果页面
 */
public class BeautifulAppointmentActivity extends BaseActivity implements View.OnClickListener, UICallBack {

	private TextView et_uname_construct;
	private TextView tv_select_city_construct;
	/** 身高 */
	private EditText et_height;
	private String et_heightStr;
	/** 备注 */
	private EditText et_remarks;
	private String et_remarksStr;
	/** 提交 */
	private TextView tv_submit;
	/** 选择城市 */
	private TextView tv_select_city;
	/** 地址 */
	private EditText et_addr;
	private String et_addrStr;
	/** 手机号码 */
	private EditText et_mobile;
	private String et_mobileStr;
	/** 验证码 */
	private EditText et_code;
	private String et_codeStr;

	/** 预约状态 */
	private TextView tv_appointment_isSuccess;
	private ImageView img_appointment_isSuccesss;
	/** 说明 */
	private TextView tv_instruction;
	/** 选择风格 */
	private TextView tv_seelct_style;
	private ImageView img_seelct_style;
	private TextView tv_seelct_style_content;
	/** 选择款式 */
	private TextView tv_seelct_order;
	private ImageView img_seelct_order;
	private TextView tv_seelct_order_content;
	/** 支付成功 */
	private TextView tv_pay_success;
	private ImageView img_pay_success;
	private TextView tv_pay_success_content;
	/** 确认最终方案 */
	private TextView tv_confirm_title;
	private ImageView img_confirm;
	private TextView tv_confirm_title_content;
	/** 上门服务 */
	private TextView tv_door_service_title;
	private ImageView img_door_service;
	private TextView tv_door_service_content;
	/** 点评 */
	private TextView tv_comment;
	private ImageView img_comment;
	private TextView tv_comment_content;

	private MUserInfo user = null;

	/** 选择城市返回的city_id **/
	private String city_id;

	/** 获取支付状态请求的token **/
	private static final int REQUEST_GET_PAY_STATUS = 0;

	/**
	 * The serialized order from the intent; the repay path in onClick needs it.
	 */
	private MyOrderInfo info;
	Dialog dd = null;
	/**
	 * 1 shows view0 and 2 shows view2, while any other value keeps the layout defaults.
	 * onSuccessful sets -2 for a failed payment, and that makes submit repay.
	 */
	int flag = 0;
	/**
	 * Replaced in initView by info.ordId, or else by the FLAG_ORD extra, which is null when that
	 * extra is absent.
	 */
	String orderId = "0";

	/** 当前城市中文 **/
	private String currentCityCn;

	/**
	 * Intent extra keys written by the static starters and read in onCreate and initView.
	 */
	public static String FLAG_ORD = "ord";
	public static String FLAG_ORD_STATUS = "";
	public static String FLAG_ORDINFO = "ordinfo";
	public static String FLAG_KEY = "flag";

	private View sv_content;
	private View loadingLayout;
	private View nodataView;
	private View errorView;
	/**
	 * Sent as the config key in getPayInfo and compared with fixed status strings in onSuccessful.
	 */
	private String order_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_beautiful_appointment);
		initView();
		// Read after initView, so the status plays no part in the initial layout.
		if (getIntent().hasExtra(FLAG_ORD_STATUS)) {
			order_status = getIntent().getStringExtra(FLAG_ORD_STATUS);
		}
		// Example: status "pay_fail" and order "123" request that config entry, and the response
		// renders the fail style.
		getPayInfo(order_status, orderId);
	}

	private void initView() {
		if (getIntent() != null) {
			// A serialized order takes priority; the FLAG_ORD id is used only without one.
			// startPayStateView2 passes no id, so there the id must come from the order.
			info = (MyOrderInfo) getIntent().getSerializableExtra(FLAG_ORDINFO);
			if (info != null) {
				orderId = info.ordId;
			} else {
				orderId = getIntent().getStringExtra(FLAG_ORD);
			}
			// Defaults to 0 when the extra is absent, which keeps the layout defaults.
			flag = getIntent().getIntExtra(FLAG_KEY, 0);

		}

		((TextView) findViewById(R.id.titleTextView)).setText("支付结果");
		findViewById(R.id.backBtn).setOnClickListener(this);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		if (flag == 1) {
			findViewById(R.id.view0).setVisibility(View.VISIBLE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.GONE);
			findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);

		} else if (flag == 2) {
			findViewById(R.id.view0).setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
		}

		sv_content = findViewById(R.id.sv_content);
		tv_appointment_isSuccess = (TextView) findViewById(R.id.tv_appointment_isSuccess);
		tv_instruction = (TextView) findViewById(R.id.tv_instruction);

		tv_seelct_style = (TextView) findViewById(R.id.tv_seelct_style);
		tv_seelct_style_content = (TextView) findViewById(R.id.tv_seelct_style_content);

		tv_seelct_order = (TextView) findViewById(R.id.tv_seelct_order);
		tv_seelct_order_content = (TextView) findViewById(R.id.tv_seelct_order_content);

		tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
		tv_pay_success_content = (TextView) findViewById(R.id.tv_pay_success_content);

		tv_confirm_title = (TextView) findViewById(R.id.tv_confirm_title);
		tv_confirm_title_content = (TextView) findViewById(R.id.tv_confirm_title_content);

		tv_door_service_title = (TextView) findViewById(R.id.tv_door_service_title);
		tv_door_service_content = (TextView) findViewById(R.id.tv_door_service_content);

		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);

		img_appointment_isSuccesss = (ImageView) findViewById(R.id.img_appointment_isSuccesss);

		img_seelct_style = (ImageView) findViewById(R.id.img_seelct_style);

		img_seelct_order = (ImageView) findViewById(R.id.img_seelct_order);

		img_pay_success = (ImageView) findViewById(R.id.img_pay_success);

		img_confirm = (ImageView) findViewById(R.id.img_confirm);

		img_door_service = (ImageView) findViewById(R.id.img_door_service);
		img_comment = (ImageView) findViewById(R.id.img_comment);

		loadingLayout = findViewById(R.id.loadingLayout);

		nodataView = findViewById(R.id.noDataLayout);

		errorView = findViewById(R.id.errorLayout);
		errorView.findViewById(R.id.retryBtn).setOnClickListener(this);
		// The loading view stays until onSuccessful or onNetError replaces it.
		showLoadingLayout();
	}

	private void getPayInfo(String conf_key, String order_id) {
		// The response comes back to onSuccessful or onNetError with token REQUEST_GET_PAY_STATUS.
		GApp.instance().getWtHttpManager().getConfig(this, conf_key, order_id, REQUEST_GET_PAY_STATUS);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				// Set before either path, so the caller gets RESULT_CANCELED whether the user
				// repays or returns.
				setResult(RESULT_CANCELED);
				// -2 is set only in onSuccessful for the pay_fail and pay_total_fail statuses.
				if (flag == -2) {
					// 重新支付
					if (info == null) {
						ToastUtil.showShort("数据错误");
						return;
					}
					MobclickAgent.onEvent(this, "housepayresult_1");

					// Reopens payment for the same order, with 336 as the request code.
					MyPayActivity.startActiity(this, info, 336);
				} else {
					finish();
					MobclickAgent.onEvent(this, "housepayresult_2");
					// With CLEAR_TOP, an order list already on the back stack is brought forward
					// and the activities above it are finished.
					Intent it = new Intent(this, BeautifulOrderActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
				finish();
				break;
			case R.id.retryBtn:
				showLoadingLayout();
				// Repeats the same request with the status and order id taken from the intent.
				getPayInfo(order_status, orderId);
				break;
			case R.id.backBtn:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * http请求的回调
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();

		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
				case REQUEST_GET_PAY_STATUS: {
					try {
						// If the text is not valid JSON the exception is only printed, and the
						// loading view stays.
						JSONObject json = new JSONObject(resultData.getDataStr());
						if (json != null && !"".equals(json)) {
							showContentLayout();

							JSONObject dataJson = json.optJSONObject("data");
							if (dataJson != null) {
								String title = "";
								String content = "";
								// Without a conf object, title and content stay empty, so a
								// matching status sets a blank header.
								JSONObject conf = dataJson.optJSONObject("conf");
								if (conf != null) {
									title = conf.optString("title");
									content = conf.optString("content");
								}

								// Statuses other than these four leave the header at its layout
								// defaults.
								if ("pay_fail".equals(order_status) || "pay_total_fail".equals(order_status)) {
									flag = -2;
									tv_submit.setText("重新支付");
									tv_appointment_isSuccess.setText(title);
									tv_instruction.setText(content);
									tv_appointment_isSuccess.setTextColor(getResources().getColor(R.color.color_ee6876));
									img_appointment_isSuccesss.setImageResource(R.drawable.icon_appointment_fail);
								}

								if ("appoint".equals(order_status) || "service_end".equals(order_status)) {
									tv_appointment_isSuccess.setText(title);
									tv_instruction.setText(content);
									tv_appointment_isSuccess.setTextColor(getResources().getColor(R.color.color_50d2c2));
									img_appointment_isSuccesss.setImageResource(R.drawable.icon_appointment_sucess);
								}
							}
						} else {
							showErrorLayout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			}

		} else if (resultData != null) {
			showErrorLayout();
			try {
				JSONObject json = new JSONObject(resultData.getDataStr());
				String msg_text = "";
				if (json != null && !"".equals(json)) {
					msg_text = json.optString("msg_text");
					ToastUtil.showShort(msg_text);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showErrorLayout();
		}
	}

	/**
	 * 显示加载页
	 */
	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		sv_content.setVisibility(View.GONE);
	}

	/**
	 * 展示无数据图
	 */
	private void showNoDataLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		sv_content.setVisibility(View.GONE);
	}

	/**
	 * 展示内容图
	 */
	private void showContentLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		sv_content.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示下载错误页
	 */
	private void showErrorLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		sv_content.setVisibility(View.GONE);
		errorView.setOnClickListener(this);

	}

	/**
	 * http请求失败的回调
	 */
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		showErrorLayout();
		dismissDialog();

		// A 401 also opens login, with 10 as the request code.
		if (responseCode == 401) {
			LoginActivity.startLoginActivity(this, 10);
		}
	}

	/**
	 * 选择城市的回调，参数 city_id 城市id
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 100 is the city picker result. city_id is optional, and the displayed name
		// comes from the location manager, not the result.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null && data.hasExtra("city_id")) {
				city_id = data.getStringExtra("city_id");
			}
			currentCityCn = MyLocationManager.getInstance().getCurrentCity_CN();
			tv_select_city.setText(currentCityCn);
		}
	}

	/**
	 * Puts every extra, including the status. The context must be an Activity because of the cast.
	 */
	public static void startPayStateView(Context c, String order_status, String ordId, MyOrderInfo ord, int flag,
			int code) {
		Intent it = new Intent(c, BeautifulAppointmentActivity.class);
		it.putExtra(FLAG_ORD, ordId);
		it.putExtra(FLAG_ORD_STATUS, order_status);
		it.putExtra(FLAG_KEY, flag);
		it.putExtra(FLAG_ORDINFO, ord);
		((Activity) c).startActivityForResult(it, code);
	}

	/**
	 * Sends no status or id, so the status stays null and the order id is taken from ord.
	 */
	public static void startPayStateView2(Context c, MyOrderInfo ord, int flag, int code) {
		Intent it = new Intent(c, BeautifulAppointmentActivity.class);
		it.putExtra(FLAG_KEY, flag);
		it.putExtra(FLAG_ORDINFO, ord);

		((Activity) c).startActivityForResult(it, code);
	}
}
