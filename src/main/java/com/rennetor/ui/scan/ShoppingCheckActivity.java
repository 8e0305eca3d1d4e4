/*
 * Lets the user rate a shop after a purchase and submit the receipt photos, amount, date and
 * comment. The caller starts it through startActivity, and init reads those extras back and
 * requests the shop's reward rule. The favour response turns that rule into shopScore and into the
 * coloured tip in willTv. Tapping a star records star as a value from 1 to 5, and submit sends
 * everything, including shopScore, through addReceiptData. A successful submission opens the
 * receipt detail screen, and when that screen returns RESULT_OK this one passes RESULT_OK back to
 * its own caller and closes.
 */
package com.rennetor.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.FavorParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCheckActivity extends NetActivity implements OnClickListener, UICallBack {
	
	/**
	 * Request tokens that onSuccessful and onNetError use to tell the favour lookup apart from the
	 * receipt submission.
	 */
	public static final int  TOKEN_SHOP_FAVOR        = 38;
	public static final int TOKEN_ADD_COMMENT  = 40;
	/**
	 * Request code for the receipt detail screen, matched in onActivityResult.
	 */
	private static final int RESULT_CONFIRM_RECIEPT = 1;
	
	ShopBaseInfo shop;
	String date;
	TextView willTv;
	EditText commentEt;
	LinearLayout starView;
	TextView commitTt;
	ArrayList<String> pics;
	
	/**
	 * Reward shown in the tip and sent on submit; it stays 0 until a successful favour response
	 * sets it.
	 */
	private float shopScore = 0.0f;
	/**
	 * Chosen rating, 0 until a star is tapped; comment refuses to submit while it is 0.
	 */
	int star = 0;
	float money = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoping_auth);
		init();
	}

	private void init() {
		super.setTitleView("购物验证", null);
		Intent it = getIntent();
		shop = (ShopBaseInfo) it.getSerializableExtra("shop");
		pics = it.getStringArrayListExtra("pics");
		money  = it.getFloatExtra("money", 0);
		date = it.getStringExtra("date");
		
		// The views, the comment watcher, the submit listener and the star row are all set up only
		// when the intent carried a shop.
		if(shop!=null){
			ImageView header = (ImageView) findViewById(R.id.iv_auth_shop_avatar);			
			TextView shopTv = (TextView) findViewById(R.id.tv_auth_shop_name);
			willTv = (TextView) findViewById(R.id.tv_will_score);
			commentEt = (EditText) findViewById(R.id.et_comment);
			commentEt.bringToFront();
			commentEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String cstr = commentEt.getText().toString();
					// An empty comment box centres its content; once text is typed the content
					// aligns to the top.
					if (cstr == null || "".equals(cstr)) {
						commentEt.setGravity(Gravity.CENTER);
					} else {
						commentEt.setGravity(Gravity.TOP);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			commitTt = (TextView) findViewById(R.id.tv_submit);
			commitTt.setOnClickListener(this);
			if (shop != null) {
				shopTv.setText(shop.shopName);
				// The loading layout stays up until onSuccessful or onNetError answers the favour
				// request.
				showLoadingLayout();
				getShopFavor();
				// A shopId of 0 gets the unknown-shop icon and a generic tip instead of the shop
				// logo.
				if( shop.shopId == 0){
					header.setImageResource(R.drawable.icon_unknown_shop);
					willTv.setText("提供的若干积分和1次评价本店的机会");
				}else{
					ImageLoader.getInstance().displayImage(shop.getShopLogoUrl(), header, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_shop_default_circle,R.drawable.icon_shop_default_circle,R.drawable.icon_shop_default_circle));
					willTv.setText("");
				}
			}
			
			starView = (LinearLayout) findViewById(R.id.view_star);
			starView.removeAllViews();
			// Builds five unselected stars, each tagged with its index 0 to 4 so the click handler
			// knows which star was tapped.
			for (int i = 0; i < 5; i++) {
				final ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.icon_star_none);
				iv.setTag(i);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v == null || v.getTag() == null)
							return;
						// Tag i maps to a rating of i + 1: tapping the third star (tag 2) gives
						// star = 3, then the row is rebuilt and children 0 to 2 are selected.
						int tgs = Integer.parseInt(v.getTag().toString());
						star = tgs + 1;
						reset();
						select(tgs);
					}
				});
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin= DensityUtil.dip2px(5f);
				starView.addView(iv, lp);
			}
		}
	}

	private void getShopFavor() {
		GApp.instance().getWtHttpManager().getFavor(this, shop.shopId, TOKEN_SHOP_FAVOR);
	}

	/**
	 * Marks every star up to and including index i as selected and the rest as unselected; with
	 * the selector drawable set by reset, this draws a filled run of i + 1 stars.
	 */
	private void select(int i) {
		for (int k = 0; k < 5; k++) {
			View v = starView.getChildAt(k);
			if (v == null) {
				break;
			}
			if (k <= i) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	/**
	 * Rebuilds the five stars with the state selector drawable instead of the plain empty icon,
	 * keeping the same tags and click logic, so the row can show a selection after the first tap;
	 * select must run after it, since the rebuilt stars start unselected.
	 */
	private void reset() {
		starView.removeAllViews();
		for (int i = 0; i < 5; i++) {
			final ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.selector_star);
			iv.setTag(i);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == null || v.getTag() == null) {
						return;
					}
					int tgs = Integer.parseInt(v.getTag().toString());
					star = tgs + 1;
					reset();
					select(tgs);
				}
			});
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DensityUtil.dip2px(5f);
			starView.addView(iv, lp);
		}
	}
	
	public void comment(){
		String commentStr = commentEt.getText().toString();
		// Nothing is sent until a rating is chosen; the comment text itself may be empty.
		if(star == 0) {
			ToastUtil.showShort("你还没有给商家评星呢！");
		}else{
			showProgressDialog("提交中...");
			// shopScore is sent as computed from the favour rule, or as 0 if that request has not
			// succeeded.
			GApp.instance().getWtHttpManager().addReceiptData(this, shop.shopId, shop.shopName, date, pics, commentStr, money, shopScore, star, TOKEN_ADD_COMMENT);
		}
	}
	
	/**
	 * Packs the shop, amount, date and photo paths under the keys init reads, and starts this
	 * screen for a result with the given request code.
	 */
	public static void startActivity(Activity activity, ShopBaseInfo shop,  float money , String date, ArrayList<String> filePaths, int code) {
		Intent it = new Intent(activity, ShoppingCheckActivity.class);
		it.putExtra("shop", shop);
		it.putExtra("money", money);
		it.putExtra("date", date);
		it.putExtra("pics", filePaths);
		activity.startActivityForResult(it, code);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_SHOP_FAVOR:
			if (resultData != null) {
				showContentLayout();
				if (resultData.isSuccess()) {
					FavorParser parser = (FavorParser) resultData.inflater();
					// ftype 1 is a fixed reward equal to frate, and ftype 2 scales frate by the
					// purchase amount, so money 50 and frate 0.1 give 5.0; any other ftype leaves
					// shopScore at 0.
					if (parser.ftype == 1) {
						shopScore = parser.frate;
					} else if (parser.ftype == 2) {
						shopScore = money * parser.frate;
					}
					String shopScoreStr = StringUtil.getRecieptFormatString(shopScore+"");
					String tip = "提供的"+ shopScoreStr +"和1次评价本店的机会";
					SpannableString sp = new SpannableString(tip);
					String prefixStr = "提供的";
					// The prefix "提供的" is three characters, so the span runs from 3 to 3 plus the
					// score length and colours only the formatted score; a four-character score
					// covers characters 3 to 6.
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f56050)), prefixStr.length(), shopScoreStr.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					willTv.setText(sp);
				} else {
					willTv.setText("提供的若干积分和1次评论本店的机会");
				}
			}
			break;
		case TOKEN_ADD_COMMENT:
			dismissDialog();
			if(resultData!= null){
				if(resultData.isSuccess()){
					try {
						// The response's data object carries trade_num, which opens the receipt
						// detail screen for this trade.
						JSONObject objs = new JSONObject(resultData.getDataStr());
						if(objs.has("data")){
							JSONObject obj = objs.optJSONObject("data");
							if(obj!=null){
								String tradeNum = obj.optString("trade_num");
								ReceiptDetailActivity.startThisActivity(this, tradeNum, RESULT_CONFIRM_RECIEPT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showShort("提交失败！");
				}
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// A failed favour lookup switches to the error layout, from which onRetryClick sends the
		// request again; a failed submission only closes the progress dialog and shows a toast.
		if (token == TOKEN_SHOP_FAVOR) {
			showErrorLayout();
		} else {
			dismissDialog();
			ToastUtil.showShort("网络故障,请联网重试！");
		}
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		getShopFavor();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// On RESULT_OK the confirmed receipt is passed back to the caller and this screen
		// closes.
		if(resultCode == RESULT_OK && requestCode == RESULT_CONFIRM_RECIEPT) {
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_submit:
			comment();
			break;

		default:
			break;
		}
		
	}
}
