/*
 * Lets the user redeem a promotional code by typing it and submitting it to the server. A text
 * watcher turns the submit button on only for a well-formed code, and only that watcher attaches
 * the click listener. On click, the code is sent through getPCode with REQUEST_FAVORABLE, but only
 * if the user has a validated phone number. Otherwise a dialog offers to open the phone-linking
 * screen. The JSON reply is read by its "ret" field: 0 shows the server's feedback text and clears
 * the input, and any other value shows its "msg_text". Analytics events are logged when the screen
 * opens and on each submission.
 */
package com.rennetor.ui.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 兑换优惠码
 * 
 */
public class MyFavorableActivity extends NetActivity implements UICallBack,
		View.OnClickListener {
	/**
	 * Token that httpGetFavorable passes to getPCode.
	 */
	private final static int REQUEST_FAVORABLE = 0;

	private EditText et_my_favorable_number;
	private TextView tv_exchange_commit;

	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog dialog = null;
	protected static final int TO_CONNECT_TEL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorable);
		initView();
		// Both the unique-visit and page-view events are logged on every creation.
		MobclickAgent.onEvent(this, "getyouhui_0_uv");
		MobclickAgent.onEvent(this, "getyouhui_0_pv");
	}

	private void initView() {
		setTitleView("我的优惠", null);

		et_my_favorable_number = (EditText) findViewById(R.id.et_my_favorable_number);
		tv_exchange_commit = (TextView) findViewById(R.id.tv_exchange_commit);

		// The submit button turns active only for exactly 7 letters or digits. Any other length
		// greys it out.
		et_my_favorable_number.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// "AB12CD3" turns the button blue. "AB12CD!" greys it and shows a format
						// toast. "AB12CD", with 6 characters, greys it without any toast.
						String str = s.toString();
						if (StringUtil.isEmptyString(str) || str.length() != 7) {
							tv_exchange_commit
									.setBackgroundResource(R.drawable.selector_submit_grey);
							tv_exchange_commit.setFocusable(false);
							tv_exchange_commit.setClickable(false);
						} else {
							if (str.length() == 7) {
								boolean matches = str.matches("^[A-Za-z0-9]+$");

								if (matches) {
									tv_exchange_commit
											.setBackgroundResource(R.drawable.selector_submit_blue);
									tv_exchange_commit.setFocusable(true);
									tv_exchange_commit.setClickable(true);
									// The click listener is attached only here, so the button
									// stays inert until a valid code has been typed once.
									tv_exchange_commit
											.setOnClickListener(MyFavorableActivity.this);
								} else {
									tv_exchange_commit
											.setBackgroundResource(R.drawable.selector_submit_grey);
									tv_exchange_commit.setFocusable(false);
									tv_exchange_commit.setClickable(false);
									ToastUtil.showShort("输入的优惠码格式不正确");
								}
							}
						}
					}
				});
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A null result is ignored without any message.
		if (null != resultData) {
			switch (token) {
			case REQUEST_FAVORABLE:
				String jsonStr = resultData.getDataStr();
				if (!StringUtil.isEmptyString(jsonStr)) {
					try {
						JSONObject json = new JSONObject(jsonStr);
						if (json != null) {
							// optInt returns 0 when "ret" is missing, so a reply without it takes
							// the success path.
							int ret = json.optInt("ret");

							if (ret == 0) {
								if(json.has("data")){
									JSONObject obj = json.optJSONObject("data");
									if(obj!=null){
									// The feedback toast and the clearing of the input happen only
									// when "data" is an object; otherwise a ret of 0 shows
									// nothing.
									String msg = obj.optString("feedback");
									ToastUtil.showShort(msg);
									et_my_favorable_number.setText("");
									}
								}
								
							} else {
								// A failure reply without "msg_text" leaves the user with no
								// message.
								if(json.has("msg_text")){
									String errormsg = json.optString("msg_text");
									ToastUtil.showShort(errormsg);
								}
								
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the input is kept.
						e.printStackTrace();
					}
				}
					break;

				default:
					break;
				}
			}
		}

		@Override
		public void onNetError(int responseCode, String errorDesc, int taskId,
				int token) {
			// The same toast is shown for every failed request, whatever the token.
			ToastUtil.showShort("服务器数据错误");
		}

		@Override
		public void onRetryClick() {

		}

		private void httpGetFavorable(String favorable_number) {
			GApp.instance().getWtHttpManager().getPCode(this,
					favorable_number, REQUEST_FAVORABLE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_exchange_commit:
				String favorable_number = et_my_favorable_number.getText()
						.toString();
				if (StringUtil.isEmptyString(favorable_number)) {
					ToastUtil.showShort("输入的优惠码不能为空");
				} else {
					// This dereferences the current user info, so it must be loaded. Both
					// is_validmobile equal to 1 and a non-empty tel are needed to send the
					// request.
					if (GApp.instance().getUserInfo().is_validmobile == 1&&!StringUtil.isEmptyString(GApp.instance().getUserInfo().getTel())) {
						httpGetFavorable(favorable_number);
						MobclickAgent.onEvent(this, "getyouhui_1");
					} else {
						dialog = OptionDialog.showSingleDialog(this, "提示",
								"您还没有关联手机号", "立即关联", "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Dismisses through the stored field, then opens phone
										// linking with request code TO_CONNECT_TEL.
										MyFavorableActivity.this.dialog.dismiss();
										RelevancePhoneActivity
												.startRelevancePhoneActivity(
														MyFavorableActivity.this,
														TO_CONNECT_TEL);
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										MyFavorableActivity.this.dialog.dismiss();
									}
								});
					}
				}
				break;
			}
		}
	}
