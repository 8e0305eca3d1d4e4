/*
 * Shows an order form for one coupon taken from the launching intent, lets the user choose a
 * quantity and a phone number, and hands the filled-in coupon to OrderPayActivity. init reads the
 * coupon, sets the phone-verification state in authType and builds the price and clause views.
 * onClick checks that state and the phone, then either starts payment directly or first sends a
 * phone check request whose reply arrives in onSuccessful. couponNum and amout hold the quantity
 * and total, and update keeps them in range and in step. When the coupon allows deduction, a
 * wallet summary request runs at start, and its reply may show a points tip.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ClauseInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.ui.my.RelevancePhoneActivity;
import com.rennetor.ui.view.AutoNewLineLinearLayout;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends NetActivity implements View.OnClickListener{
	/**
	 * Token sent with the phone check request; onSuccessful switches on it to route that reply.
	 */
	private static final int REQUEST_CHECK_NUMBER = 2;
	
	/**
	 * Token sent with the wallet summary request, routed the same way in onSuccessful.
	 */
	private static final int GET_MY_RECIEPT_DATA = 0x21;// 获取钱包概要信息
	
	/**
	 * Request code for OrderPayActivity; a RESULT_OK returned under it closes this screen with
	 * RESULT_OK as well.
	 */
	private static final int RESULT_PAY = 24;
	
	/**
	 * Coupon read from the COUPON extra; submit writes phone, amount and count into it before
	 * passing it on.
	 */
	CouponInfo info;
	AutoNewLineLinearLayout clauseView;
	TextView payAmountTv;TextView priceTv;
	TextView payNumTv;
	/**
	 * Number of coupons ordered; update keeps it between 1 and 99.
	 */
	private int couponNum = 1;
	public static final String COUPON = "coupon";
	public static final String COUPON_STR = "coupon_str";
	
	EditText phoneEt;
	/**
	 * Runs on the main thread after a phone verification returns OK; case 1 switches the view to
	 * verified only when the coupon needs verification and the stored user now has a verified
	 * phone, otherwise nothing changes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://匹配 1成功
				if(info.validmobile ==1 && GApp.instance().getUserInfo().is_validmobile == 1){//已经认证
					authType =1;
					phoneEt.setText( GApp.instance().getUserInfo().getTel());
					TextView tv = (TextView)findViewById(R.id.tv_auth);
					tv.setVisibility(View.VISIBLE);
					tv.setText("已认证");
					tv_phone_tag.setText("更换 >");
				}
				break;
			}
		}
	}; 
	
	private int authType = 0  ;// 0 不需要认证 1已认证  2 未认证（未填写）3 已填写但未认证
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		init();
	}
	
	private void init() {
		// Without a coupon there is nothing to order, so the activity closes before any view is
		// touched.
		info =(CouponInfo) getIntent().getSerializableExtra(COUPON);
		if(null == info){
			finish();
			return;
		}
		// Only deductible coupons fetch the wallet summary, whose points tip is shown later in
		// onSuccessful.
		if(info.isdeduct==1){
			getMyRecieptData();
		}
		
		MobclickAgent.onEvent(this, "preparepayinfo_0_uv");
		MobclickAgent.onEvent(this, "preparepayinfo_0_pv");
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText("提交订单");
		tv_phone_tag = (TextView)findViewById(R.id.tv_phone_tag);
		
		tipTv = (TextView) findViewById(R.id.tv_change_tip);
		tipTv.setVisibility(View.GONE);
		tv_submit_order = (TextView)findViewById(R.id.tv_submit_order) ;
		tv_submit_order.setOnClickListener(this);
		phoneEt = (EditText)findViewById(R.id.et_phone);
		// A missing phone is normalised to "" so the checks below can compare against the empty
		// string.
		mobile =GApp.instance().getUserInfo().getTel();
		if(StringUtil.isEmptyString(mobile))mobile="";

		if(info.validmobile == 0){//不需要认证
			authType=0;
			tv_phone_tag.setText("必填");	
			tv_phone_tag.setTextColor(getResources().getColor(R.color.color_e1dfdf));
		}else{
			tv_phone_tag.setOnClickListener(this);
			// When verification is required, the phone field is read-only and changes only through
			// tv_phone_tag.
			phoneEt.setFocusable(false);
			phoneEt.setEnabled(false);
			MUserInfo userInfo =GApp.instance().getUserInfo();
			
			if(userInfo.is_validmobile==1){//用户手机已认证
				authType=1;
				
				TextView tv = (TextView)findViewById(R.id.tv_auth);
				tv.setVisibility(View.VISIBLE);
				tv.setText("已认证");
				tv_phone_tag.setText("更换 >");
			}else{//未认证
				if(!"".equals(mobile)){//未认证
					authType=3;
					TextView tv = (TextView)findViewById(R.id.tv_auth);
					tv.setVisibility(View.VISIBLE);
					tv.setText("未认证");
					tv.setTextColor(getResources().getColor(R.color.red));
					tv_phone_tag.setText("认证 >");
				}else{//未填写
					authType=2;
					findViewById(R.id.tv_auth).setVisibility(View.GONE);
					tv_phone_tag.setText("填写 >");
				}
			}
		}
		phoneEt.setText(mobile);
		
		clauseView = (AutoNewLineLinearLayout)findViewById(R.id.view_clause);
		findViewById(R.id.tv_pay_less).setOnClickListener(this);
		findViewById(R.id.tv_pay_more).setOnClickListener(this);
		payNumTv = (TextView)findViewById(R.id.tv_pay_txt);
		TextView shoptitleTv = (TextView)findViewById(R.id.coupon_title);
		shoptitleTv.setText("["+info.shopName+"]"+info.title);
		TextView dateTv = (TextView)findViewById(R.id.coupon_date);
		dateTv.setText("有效期："+TimeUtil.changeToFormat(info.startTime, 1)+"-"+TimeUtil.changeToFormat(info.endTime, 5));
		priceTv = (TextView)findViewById(R.id.tv_pay_price);
		payAmountTv= (TextView)findViewById(R.id.tv_pay_amount);
		// amout starts at the unit price, so submitting with the untouched quantity of 1 sends a
		// single price.
		amout =info.couponPrice;
		// Whole prices print without decimals: 10.0 shows as "10", while 12.5 stays "12.5".
		if(String.valueOf(info.couponPrice).endsWith(".0")){
			priceTv.setText("单价￥"+(int)info.couponPrice);
			payAmountTv.setText("应付总额：￥"+(int)info.couponPrice);
		}else{
			priceTv.setText("单价￥"+info.couponPrice);
			payAmountTv.setText("应付总额：￥"+info.couponPrice);
		}
		 ArrayList<ClauseInfo> cinfos = info.clauses;
		 clauseView.removeAllViews();
		 if(null != cinfos && cinfos.size()>0){
			 for(int i=0;i<cinfos.size();i++){
				 TextView tv = (TextView)LayoutInflater.from(this).inflate(R.layout.view_text, null);
				 tv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
				 tv.setTextSize(12);
				 // The icon depends on the clause dict_type; clauses of any other type get no
				 // icon.
				 if("coupon_option".equals(cinfos.get(i).dict_type)){
					 Drawable left = getResources().getDrawable(R.drawable.icon_checked_ok);
					 tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
				 }else if("coupon_time_limit".equals(cinfos.get(i).dict_type)){
					 Drawable left3 = getResources().getDrawable(R.drawable.icon_error);
					 tv.setCompoundDrawablesWithIntrinsicBounds(left3, null, null, null);
				 }
				 tv.setText(cinfos.get(i).dict_value);
				 clauseView.addView(tv);
			 }
		 }
	}
	/**
	 * 获取我的积分账户信息
	 */
	private void getMyRecieptData() {
		GApp.instance().getWtHttpManager().getWalletSummay(this, GET_MY_RECIEPT_DATA);
	}

	/**
	 * context must be an Activity, because it is cast to call startActivityForResult.
	 */
	public static void startOrderActivity(Context context,
			CouponInfo couponInfo, int requestCode) {
		 Intent intent = new Intent(context,OrderActivity.class);
		 intent.putExtra(COUPON, couponInfo);
		 ((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 手机号码检查
	 * @param phone_number
	 */
	private void httpGetCheckNumber(String phone_number) {
		GApp.instance()
			.getWtHttpManager()
			.getCheckNumber(this, 1 ,String.valueOf(info.couponId), phone_number, REQUEST_CHECK_NUMBER);
		
	}
	private TextView tipTv;
	private TextView tv_phone_tag;
	private String mobile;
	private TextView tv_submit_order;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit_order:
			MobclickAgent.onEvent(this, "preparepayinfo_2");
			// The no-verification path validates the phone and goes straight to payment without a
			// server check.
			if (info.validmobile == 0) {// 免验证
				String phone = phoneEt.getText().toString();
				if (StringUtil.isEmptyString(phone)||(!StringUtil.isPhoneNumberValid(phone))) {
					ToastUtil.showShort("手机号码不合法！");
					return;
				}
				info.phone = phone;
				info.amount = amout;
				info.couponCount = couponNum;
				OrderPayActivity.startOrderPayActivity(this, info,
						RESULT_PAY);
				return;
			}
			
			// Verification is required here, so a missing or unverified number blocks submission
			// before any validation.
			if(authType==2){//未填写
				ToastUtil.showShort("请先去填写手机号");
				return;
			}
			if(authType==3){//未认证
				ToastUtil.showShort("请先去认证手机号");
				System.out.println("....");
				return;
			}
			
			// On the verified path the phone is still validated, then checked by the server;
			// payment opens only when the reply's ret is 0.
			String phone = phoneEt.getText().toString();
			if (StringUtil.isEmptyString(phone)||(!StringUtil.isPhoneNumberValid(phone))) {
				ToastUtil.showShort("手机号码不合法！");
				return;
			}
			info.phone = phone;
			
			info.amount = amout;
			info.couponCount = couponNum;
			httpGetCheckNumber(info.phone);
			break;
		case R.id.backBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_pay_less:
			// The count may drop to 0 here; update clamps it back to 1.
			couponNum = couponNum-1;
			update();
			break;
		case R.id.tv_pay_more:
			couponNum = couponNum + 1;
			if(null != info){
				// Types 0 and 2 are capped at one coupon: a press resets the count to 1 and
				// returns without calling update, so the display is unchanged.
				if(info.couponType == 0 || info.couponType==2){
					if(couponNum!=1){
						couponNum=1;
						return;
					}
				}else if(info.myUseLimit>0 && info.myUseLimit<couponNum){
					couponNum = couponNum-1;
					return;
				}
			}
			
			update();
			break;
		case R.id.tv_phone_tag:
			RelevancePhoneActivity.startRelevancePhoneActivity(this, authType,mobile);
			break;
		}
	}
	private void update() {
		MobclickAgent.onEvent(this, "preparepayinfo_1");
		// Keeps the count between 1 and 99 whichever button changed it.
		if(couponNum>=99) couponNum =99;
		if(couponNum<=1)  couponNum =1;
		payNumTv.setText(""+couponNum);
		// The float price goes through its string form into a double and then a BigDecimal. For
		// example, 12.5 × 3 = 37.5 shows as "37.5", while 10 × 2 = 20.0 shows as "20".
		BigDecimal bd = new BigDecimal(Double.parseDouble(""+info.couponPrice));
		BigDecimal bd2 = new BigDecimal(couponNum);
		amout = bd.multiply(bd2).floatValue();
		if(String.valueOf(amout).endsWith(".0")){
			payAmountTv.setText("应付总额：￥"+(int)amout);
		}else
			payAmountTv.setText("应付总额：￥"+amout);
	}
	/**
	 * Current order total, recomputed by update from couponPrice and couponNum.
	 */
	private float amout =0.0f;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result from payment sets RESULT_CANCELED but keeps this screen open.
		if(requestCode == RESULT_PAY){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}else{
				setResult(RESULT_CANCELED);
			}
		}
		
		// A verification result is matched against the current value of authType, and on RESULT_OK
		// the handler's message 1 refreshes the verified state.
		if(requestCode ==authType){
			if(resultCode==RESULT_OK){
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (resultData == null)
			return;
		try {
			JSONObject obj = new JSONObject(resultData.getDataStr());
			// Replies that lack ret or msg are dropped without any message to the user.
			if (!obj.has("ret") || !obj.has("msg")) {
				return;
			}
			
			int ret = obj.optInt("ret");
			
			switch (token) {
				case GET_MY_RECIEPT_DATA:
					WalletSummayParser recieptSummayParser = (WalletSummayParser) resultData.inflater();
					if(recieptSummayParser!=null){

						// The summary is cached only when an SD card is present, but the score is
						// always saved to the user info when one is stored.
						if(FileUtil.isHasSdcard()) {//缓存钱包概要数据
							CacheFileUtil.saveCache("walletSummarydKey" , resultData.getDataStr());
						}
						int score =recieptSummayParser.score;
						MUserInfo u = GApp.instance().getUserInfo();
						if(u!=null){
							u.valid_score =score;
							GApp.instance().saveUserInfo(u);
						}
						// The comparison reads the field info's deduct_threshold; the local String
						// named info declared inside this block shadows the field only after this
						// point. For example, 250 points shows "2.5".
						if(score >= info.deduct_threshold) {//有积分
							String info ="您有%d积分，可抵现金%s元，赶紧使用吧！";
							info =String.format(info, score ,score/100f +"");
							if(tipTv!=null){
								tipTv.setVisibility(View.VISIBLE);
								findViewById(R.id.view_status).setVisibility(View.VISIBLE);
								tipTv.setText(info);
							}
						}
					}
					break;
				case REQUEST_CHECK_NUMBER:
					// ret 0 opens payment with the coupon that onClick already filled in.
					if (ret == 0) {
						OrderPayActivity.startOrderPayActivity(this, info,
								RESULT_PAY);
					} else {
						String error = "支付错误";
						// Known codes map to specific messages, and unknown codes keep the generic
						// message set above.
						switch (ret) {
							case 12300:
								error = "支付错误";
								break;
							case 12301:
								error = "无效的支付渠道";
								break;
							case 12302:
								error = "购买对象不存在";
								break;
							case 12303:
								error = "生成订单号失败";
								break;
							case 12304:
								error = "生成支付凭证失败";
								break;
							case 12305:
								error = "解析支付凭证失败	";
								break;
							case 12306:
								error = "购买数量受限";
								break;
							case 12307:
								error = "库存不足";
								break;
							case 12309:
								error = "该手机号已经购买过本券";
								break;
		
							default:
								break;
						}
						ToastUtil.showShort(error);
		
					}
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {


	}
	@Override
	public void onRetryClick() {


	}

}
