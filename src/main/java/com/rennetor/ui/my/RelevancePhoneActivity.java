/*
 * Lets a logged-in user bind or change the phone number on their profile by requesting an SMS code
 * and then submitting the number with that code. onCreate registers an SMS receiver and reads the
 * launch extras, and initView wires text watchers that turn the get-code and submit buttons on or
 * off, then picks title and label text from the "type" extra. onClick checks the input and sends
 * one of two requests tagged with a token. onSuccessful dispatches on that token, either starting
 * a countdown on the get-code button or saving the new number into the shared user info and
 * finishing with RESULT_OK. Incoming SMS bodies are scanned for a six-digit code, which a Handler
 * then writes into the code field.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.MyCountTimer;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RelevancePhoneActivity extends NetActivity implements UICallBack, View.OnClickListener {

	
	private EditText et_code;
	private TextView tv_revise_commit;
	private TextView tv_my_phone_number;
	private EditText et_my_phone_number;
	/**
	 * Entry mode chosen by the switch in initView (0 to 3); stays 0 when the "type" extra is
	 * absent.
	 */
	private int type_num=0;
	/**
	 * Read from the "tel" extra, replaced in initView by the stored user number, and later set to
	 * the number a code was requested for.
	 */
	private String tel;
	private TextView tv_get_code;
	/**
	 * Both tokens are passed to the HTTP manager and come back as the token argument of
	 * onSuccessful; value 2 is also reused as the Handler message code.
	 */
	private final int REQUEST_GETCODE=1;  
	private final int REQUEST_UPDATE_PHONE_NUMBER=2;  
	/**
	 * Captured in onClick so that httpUpdatePhoneNumber and isSuccess use the exact values that
	 * passed validation.
	 */
	private String phone_number;
	private String code;
	ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_relevance_phone);
		// Registered before initView runs, which is why the Handler checks et_code for null before
		// filling it.
		initSmsReceiver();
		Intent intent = this.getIntent();
		if(intent.hasExtra("type")){
			type_num = intent.getIntExtra("type", 0);
		}
		if(intent.hasExtra("tel")){
			tel = intent.getStringExtra("tel");
		}
		initView();
	}
	private void initView() {
		RelevancePhoneActivity.this.setTitleView("关联手机号", null);
		et_code = (EditText) findViewById(R.id.et_get_code);
		tv_revise_commit = (TextView) findViewById(R.id.tv_revise_commit);

		et_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String submit = s.toString();
				if (StringUtil.isEmptyString(submit)) {
					tv_revise_commit.setBackgroundResource(R.drawable.selector_submit_grey);
					tv_revise_commit.setFocusable(false);
					tv_revise_commit.setClickable(false);
					return;
				} else {
					tv_revise_commit.setBackgroundResource(R.drawable.selector_submit_blue);
					tv_revise_commit.setFocusable(true);
					tv_revise_commit.setClickable(true);
					tv_revise_commit.setOnClickListener(RelevancePhoneActivity.this);
				}
			}
		});

		tv_revise_commit.setOnClickListener(this);
		tv_get_code = (TextView) this.findViewById(R.id.tv_get_code);
		tv_my_phone_number = (TextView) findViewById(R.id.tv_my_phone_number);

		// Overwrites the "tel" extra with the number held in the app-wide user info, so the labels
		// below reflect the stored number.
		tel = GApp.instance().getUserInfo().getTel();
		et_my_phone_number = (EditText) findViewById(R.id.et_my_phone_number);
		et_my_phone_number.setText(tel);
		// Same enable/disable rule as the code field, applied to the get-code button.
		et_my_phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String submit = s.toString();
				if (StringUtil.isEmptyString(submit)) {
					tv_get_code.setBackgroundResource(R.drawable.selector_submit_grey);
					tv_get_code.setFocusable(false);
					tv_get_code.setClickable(false);
					return;
				} else {
					tv_get_code.setBackgroundResource(R.drawable.selector_submit_blue);
					tv_get_code.setFocusable(true);
					tv_get_code.setClickable(true);
					tv_get_code.setOnClickListener(RelevancePhoneActivity.this);
				}
			}
		});
		
		// The watcher is attached after setText, so it never saw the prefilled number; the initial
		// button state is set here by hand.
		String phone_number = et_my_phone_number.getText().toString();
		if (StringUtil.isEmptyString(phone_number)) {
			tv_get_code.setBackgroundResource(R.drawable.selector_submit_grey);
			tv_get_code.setFocusable(false);
			tv_get_code.setClickable(false);
		} else {
			tv_get_code.setBackgroundResource(R.drawable.selector_submit_blue);
			tv_get_code.setFocusable(true);
			tv_get_code.setClickable(true);
			tv_get_code.setOnClickListener(RelevancePhoneActivity.this);
		}
		
		// Example: type 1 with a stored number and is_validmobile 0 gives the "change" title and
		// new-number hint but leaves the label as the layout defines it.
		switch (type_num) {
		case 0:
			if(!StringUtil.isEmptyString(tel)){
				RelevancePhoneActivity.this.setTitleView("关联手机号", null);
				if(GApp.instance().getUserInfo().is_validmobile == 1){
					et_my_phone_number.setHint("请输入新的手机号");
					tv_my_phone_number.setText("您的手机号："+tel);
				}
			}else{
				tv_my_phone_number.setText("暂无关联手机号");
			}
			break;

		case 1:
			if(!StringUtil.isEmptyString(tel)){
				RelevancePhoneActivity.this.setTitleView("更换手机号", null);
				et_my_phone_number.setHint("请输入新的手机号");
				if(GApp.instance().getUserInfo().is_validmobile == 1){
					tv_my_phone_number.setText("您的手机号："+tel);
				}
			}else{
				tv_my_phone_number.setText("暂无关联手机号");
			}
			break;
		case 2:
			tv_my_phone_number.setText("暂无关联手机号");
			break;
		case 3:
			if(!StringUtil.isEmptyString(tel)){
				if(GApp.instance().getUserInfo().is_validmobile == 1){
					// setText fires the phone watcher, so the get-code button is enabled again.
					et_my_phone_number.setText(tel);
					tv_my_phone_number.setText("您的手机号："+tel);
				}else{
					et_my_phone_number.setText(tel);
				}
			}else{
				tv_my_phone_number.setText("暂无关联手机号");
			}
			break;
		}
	}
	private void httpGetCode(String phone_number) {
		GApp.instance().getWtHttpManager().getCode(this, phone_number, REQUEST_GETCODE);  
	}
	private void httpUpdatePhoneNumber() {
		GApp.instance().getWtHttpManager().updatePhoneNumber(this, phone_number,code,REQUEST_UPDATE_PHONE_NUMBER);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Runs first so the progress dialog opened in onClick closes on every outcome.
		dismissDialog();
		if (resultData != null) {
			if (resultData.isSuccess()) {
				switch (token) {
				case REQUEST_GETCODE:
					try {
						// A "ret" of 0 means the code was sent. Any other value shows a failure
						// toast, and a body without "ret" shows nothing.
						JSONObject jsonObject=new JSONObject(resultData.getDataStr());
						if(jsonObject.has("ret")){
							int result = jsonObject.optInt("ret");//获取验证码返回状态
							if(result == 0){	
								ToastUtil.showShort("发送成功！");
								//设置发送验证码按钮变化
								MyCountTimer timeCount = new MyCountTimer(tv_get_code, 0xFFF30008,0xFF969696);
								timeCount.start();
							} else {
								ToastUtil.showShort("获取验证码失败");
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_UPDATE_PHONE_NUMBER://判断是否成功
					// Uses the phone_number field captured at submit time.
					this.isSuccess(phone_number);
				default:
					break;
				}
			} else {
				try {
					// Failure path: known "ret" strings map to specific toasts, unknown ones and a
					// missing "ret" show nothing.
					JSONObject jsonObject = new JSONObject(resultData.getDataStr());
					if(jsonObject.has("ret")){
						String retStr = jsonObject.optString("ret");//返回状态
						if(retStr.equals("12401")){
							ToastUtil.showShort("空或无效的手机号");
						}else if(retStr.equals("12402")){
							ToastUtil.showShort("手机号已经被绑定");
						}else if(retStr.equals("12403")){
							ToastUtil.showShort("过于频繁的验证请求，请稍后再试");
						}else if(retStr.equals("12404")){
							ToastUtil.showShort("手机号和验证码不匹配");
						}else if(retStr.equals("12405")){
							ToastUtil.showShort("验证码已过期");
						}else if(retStr.equals("12406")){
							ToastUtil.showShort("验证码为空");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Marks the user as having a valid mobile, stores and persists the number, then returns
	 * RESULT_OK and closes. A null user info does nothing.
	 */
	private void isSuccess(String phone_number) {
		MUserInfo userInfo = GApp.instance().getUserInfo();
		if(userInfo!=null){
			if(!StringUtil.isEmptyString(phone_number)) {
				userInfo.is_validmobile = 1;//修改用户是否有手机号
				userInfo.setTel(phone_number);
				GApp.instance().saveUserInfo(userInfo);
				RelevancePhoneActivity.this.setResult(Activity.RESULT_OK);
				ToastUtil.showShort("手机号关联成功！");
				RelevancePhoneActivity.this.finish();
			} else {
				ToastUtil.showShort("手机号不能为空！");
			}
		}
	}
	/**
	 * Sets the shared user's mobile flag and number from the message before showing the dialog.
	 * Either button returns RESULT_OK and closes the activity.
	 */
	private void showSuccessOrFailDialog(String title,String message,String posBtn,String negBtn) {
		GApp.instance().getUserInfo().is_validmobile = 1;//修改用户是否有手机号
		GApp.instance().getUserInfo().setTel(message);
		OptionDialog.showSingleDialog(RelevancePhoneActivity.this,title,"已关联的手机号："+message,posBtn, negBtn, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RelevancePhoneActivity.this.setResult(Activity.RESULT_OK);
						RelevancePhoneActivity.this.finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RelevancePhoneActivity.this.setResult(Activity.RESULT_OK);
						RelevancePhoneActivity.this.finish();
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		ToastUtil.showLong("请检查网络！");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_revise_commit://修改提交
			phone_number = et_my_phone_number.getText().toString();
			// Checks run in order: number empty or invalid, then empty code, then login. Only when
			// all pass is the update request sent.
			if (StringUtil.isEmptyString(phone_number)||!StringUtil.isPhoneNumberValid(phone_number)) {
				ToastUtil.showShort("手机号码不合法！");
				return;
			}else{
				code = et_code.getText().toString();
				if(StringUtil.isEmptyString(code)){
					ToastUtil.showShort("请输入验证码");
					return;
				} else {
					if (GApp.instance().isLogin()) {
						showProgressDialog("正在提交，请稍候...");
						this.httpUpdatePhoneNumber();
					} else {
						ToastUtil.showShort("请先登录...");
					}
				}
			}
			break;
		case R.id.tv_get_code:// 获取验证码
			//获取输入框手机号
			phone_number = et_my_phone_number.getText().toString();
			//验证手机号合法性
			if (StringUtil.isEmptyString(phone_number) || !StringUtil.isPhoneNumberValid(phone_number)) {
				ToastUtil.showShort("手机号码不合法！");
				return;
			}else if(phone_number.equals(GApp.instance().getUserInfo().getTel()) && GApp.instance().getUserInfo().is_validmobile == 1){
				ToastUtil.showShort("此手机号已被绑定");//如果当前已绑定的手机号和输入框中是同一个手机号
				return;
			}else{
				//输入的手机号可用，记为当前手机号
				tel = phone_number;
				showProgressDialog("正在发送，请稍候...");
				RelevancePhoneActivity.this.httpGetCode(phone_number);
			}
			break;
		default:
			break;
	}
	}
	@Override
	public void onRetryClick() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * The type doubles as the request code, so the caller's onActivityResult receives requestCode
	 * equal to type.
	 */
	public static void startRelevancePhoneActivity(Context ctx, int type, String tel) {
		Intent it = new Intent(ctx, RelevancePhoneActivity.class);
		it.putExtra("type", type);
		it.putExtra("tel", tel);
		((Activity) ctx).startActivityForResult(it, type);
	}
	
	/**
	 * No extras are set, so type_num stays 0 and initView labels from the stored user number only.
	 */
	public static void startRelevancePhoneActivity(Context ctx, int code) {
		Intent it = new Intent(ctx, RelevancePhoneActivity.class);
		((Activity) ctx).startActivityForResult(it, code);
	}
	
	//判断进入方式
	public static void startRelevancePhoneActivity(Context ctx, int type, String tel, int requestCode) {
		Intent it = new Intent(ctx, RelevancePhoneActivity.class);
		it.putExtra("type", type);
		it.putExtra("tel", tel);
		((Activity) ctx).startActivityForResult(it, requestCode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initSmsReceiver. Each activity instance registers exactly
		// once.
		unregisterReceiver(smsReceiver);
		
	}
	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;
	private void initSmsReceiver() {
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority so this receiver is offered the broadcast before lower-priority ones.
		filter.setPriority(Integer.MAX_VALUE);

		// 实例化短信广播接收器
		smsReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Object[] pdus = null;

				// A message may arrive as several PDUs. Each one is parsed on its own, so when
				// more than one holds a code, the last one wins because smsCode is overwritten.
				pdus = (Object[]) intent.getExtras().get("pdus");
				for (Object pdu : pdus) {
					byte[] data = (byte[]) pdu;
					SmsMessage sms = SmsMessage.createFromPdu(data);// 由PDU解析短信
					String messageBody = sms.getMessageBody();// 获得信息内容
					String phone_number = sms.getOriginatingAddress();// 获得来源
					if (!TextUtils.isEmpty(phone_number)) {
						//利用正则表达式获取验证码
						String smsCode = patternCode(messageBody);
						if (!TextUtils.isEmpty(smsCode)) {
							// Stored in a field because the Handler message carries only its what
							// code, not the value.
							RelevancePhoneActivity.this.smsCode = smsCode;
							
							update.sendEmptyMessage(REQUEST_UPDATE_PHONE_NUMBER);//发送更新UI
						}
					}
				}
			}
		};

		// 注册广播
		registerReceiver(smsReceiver, filter);
	}
	//用于更新UI
	public Handler update=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No action is taken for this message code.
			case REQUEST_GETCODE:
				
				break;
			// Fills the code field, which in turn fires the watcher that enables submit.
			case REQUEST_UPDATE_PHONE_NUMBER:
				//填充验证码输入框
				if(et_code!=null){
					et_code.setText(smsCode);
				}
				break;
			default:
				break;
			}
		}
	};
	private String smsCode;
	
	/** 用正则表达式从短信内容中解析6位数字验证码 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}

		// Matches exactly six digits with no digit directly before or after, and returns the first
		// such run. Example: "code 123456." gives "123456", while "1234567" has no match and
		// returns null.
		String p="(?<!\\d)\\d{6}(?!\\d)";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}
