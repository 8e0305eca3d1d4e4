/*
 * Shows the purchase-success screen: the purchased codes, the coupon and a tip text come in on the
 * launching Intent, and each code becomes a row of a ListView. The list's header shows the tip,
 * the shop, the title and the code count, and its footer holds a list of recommended coupons.
 * Network calls go through the shared HTTP manager with this activity as the UICallBack, and
 * onSuccessful picks a branch by token: recommended coupons fill the footer adapter, a share link
 * opens a share dialog, and share verification shows a score tip. shareStr is set in the share
 * callback and read when the verification answer arrives. The back button, system back, both
 * navigation buttons and buying a recommended coupon all set RESULT_OK before finishing.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.RecommendCouponParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter.OnCouponListener;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.QRCodeUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单交易成功页面
 */
public class OrderResult extends BaseActivity implements OnClickListener,
		UICallBack {

	/**
	 * Tokens sent with each request and handed back to onSuccessful to tell the responses apart;
	 * they must differ from each other and from REQUEST_VERIFY_SHARE_URL.
	 */
	private final static int REQUEST_GET_SHARE = 21;// 分享接口链接
	private static final int REQUEST_GET_RECOMMENDCOUPON = 0;// 获取推荐特权券列表

	/**
	 * Request code passed to OrderActivity when a recommended coupon is bought from the footer
	 * list.
	 */
	private static final int RESULT_PAY = 3; // 购买

	/**
	 * Intent extra key for the list of purchased codes; startResultActivity writes it and init
	 * reads it.
	 */
	public static final String CODE_LIST = "list";

	private View listHeaderView;// list的header
	private View      listFooterView;   //list的 Footer View
	TextView countTv;// 特权码数量
	int couponNum = 0;
	/**
	 * Coupon from the "coupon" extra; init, getShareUrl and getRecommendCoupon all dereference it,
	 * so the launcher must supply it.
	 */
	CouponInfo info = null;
	// 特权券列表
	private InnerListView couponListView;
	// 展开更多特权券
	private TextView    like_couponTextView;
	private ShopDetailCouponListAdapter couponAdapter;
	ListView lv;
	OrderResultAdapter adapter;

	/**
	 * Backs OrderResultAdapter; it is filled once in init from the Intent and is only read after
	 * that.
	 */
	ArrayList<String> data = new ArrayList<String>();

	/**
	 * Message shown at the top of the header; init falls back to "购买成功" when the extra is missing
	 * or empty.
	 */
	String tip_str = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_result);
		init();
	}

	/**
	 * data must be filled before the header count is built from data.size(), and the header and
	 * footer are attached before lv.setAdapter.
	 */
	private void init() {
		ArrayList<String> codes = getIntent()
				.getStringArrayListExtra(CODE_LIST);
		// With a null or empty list, data stays empty, so the header shows a count of 0 and the
		// list has no code rows.
		if (codes != null && codes.size() > 0) {
			data.clear();
			data.addAll(codes);
		}

		MobclickAgent.onEvent(OrderResult.this, "couponbuybutton_6");
		MobclickAgent.onEvent(OrderResult.this, "payresult_0_uv");
		MobclickAgent.onEvent(OrderResult.this, "payresult_0_pv");

		// info is read before getRecommendCoupon because that request sends info.couponId.
		info = (CouponInfo) getIntent().getSerializableExtra("coupon");
		// 推荐特权券
		getRecommendCoupon();

		tip_str = getIntent().getStringExtra("coupon_str");
		
		findViewById(R.id.backBtn).setOnClickListener(this);
		FrameLayout fl = (FrameLayout) findViewById(R.id.titleLayout);

		final ImageView shareIv = new ImageView(this);
		shareIv.setImageResource(R.drawable.icon_share_new);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp.rightMargin = DensityUtil.dip2px(10);
		// The share icon is added in code to the title bar, right-aligned, with 10dp converted to
		// pixels as its right margin.
		fl.addView(shareIv, lp);

		shareIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only sends the request; the share dialog opens when the REQUEST_GET_SHARE
				// response comes back.
				getShareUrl();
				MobclickAgent.onEvent(OrderResult.this, "payresult_2");
			}
		});

		TextView titleTv = (TextView) findViewById(R.id.titleTextView);
		titleTv.setText("购买成功");

		if (StringUtil.isEmptyString(tip_str))
			tip_str = "购买成功";

		findViewById(R.id.tv_show_all_coupon).setOnClickListener(this);
		findViewById(R.id.tv_goto_buy).setOnClickListener(this);

		lv = (ListView) findViewById(R.id.list);
		adapter = new OrderResultAdapter();

		findViewById(R.id.tv_show_all_coupon).setOnClickListener(this);
		findViewById(R.id.tv_goto_buy).setOnClickListener(this);

		listHeaderView = LayoutInflater.from(this).inflate(R.layout.buy_coupon_success, null);
		
		TextView tv = (TextView) listHeaderView.findViewById(R.id.tv_pay_success_str);
		tv.setText(tip_str);
		
		TextView titleTv1 = (TextView) listHeaderView.findViewById(R.id.tv_shop_name);
		titleTv1.setText("[" + info.shopName + "]" + info.title);

		countTv = (TextView) listHeaderView.findViewById(R.id.tv_coupont_count);
		// For example, three codes give "特权劵  x 3张".
		countTv.setText("特权劵" + "  x " + data.size() + "张");

		lv.addHeaderView(listHeaderView);
		
		listFooterView = LayoutInflater.from(this).inflate(R.layout.recommend_coupon_item, null);
		couponListView = (InnerListView) listFooterView.findViewById(R.id.like_list);
		
		//展开更多
		like_couponTextView = (TextView) listFooterView.findViewById(R.id.like_couponTextView);
		like_couponTextView.setOnClickListener(this);
				
		lv.addFooterView(listFooterView);
		
		lv.setAdapter(adapter);
		
		// The adapter starts with no data and is filled by refreshView when the recommended-coupon
		// response arrives.
		couponAdapter = new ShopDetailCouponListAdapter(this, null);
		couponListView.setAdapter(couponAdapter);
		couponAdapter.setOnCouponListener(new OnCouponListener() {

			@Override
			public void onSuccess() {
				ToastUtil.showShort("成功领取特权券");
			}

			@Override
			public void payCoupon(CouponInfo info, int pos) {
				MobclickAgent.onEvent(OrderResult.this, "payresult_3");
				
				// Opens the order page for the chosen coupon, then closes this screen with
				// RESULT_OK.
				OrderActivity.startOrderActivity(OrderResult.this, info,
						RESULT_PAY);
				
				OrderResult.this.setResult(Activity.RESULT_OK);
				OrderResult.this.finish();
			}

		});

	}
	
	private void getShareUrl() {
		// The progress dialog is closed by dismissDialog in onSuccessful or onNetError.
		showProgressDialog("请稍候..");
		GApp.instance().getWtHttpManager().getShareUrl(this, "coupon", "" + info.couponId, REQUEST_GET_SHARE);
	}
	

	/**
	 * 设置特权券列表显示状态
	 * 
	 * @param isExpand
	 */
	private void setCouponListView(boolean isExpand) {
		// Expanding hides the toggle text, so the list can't be collapsed again from here;
		// collapsing leaves the toggle visible.
		if (isExpand) {
			like_couponTextView.setVisibility(View.GONE);// GONE就是让控件占得位置就没了
			couponAdapter.expand();
		} else {
			couponAdapter.collaps();
		}
	}

	/**
	 * 获取推荐特权券
	 */
	private void getRecommendCoupon() {

		GApp.instance().getWtHttpManager()
				.getRecommendCoupon(this, info.couponId, REQUEST_GET_RECOMMENDCOUPON);

	}

	/**
	 * context must be an Activity or the cast throws ClassCastException; the result comes back to
	 * it under requestCode code.
	 */
	public static void startResultActivity(Context context, CouponInfo info,
			ArrayList<String> ids, String tip, int code) {
		Intent intent = new Intent(context, OrderResult.class);
		intent.putExtra(CODE_LIST, ids);
		intent.putExtra("coupon", info);
		intent.putExtra("coupon_str", tip);
		((Activity) context).startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.tv_show_all_coupon:
			MobclickAgent.onEvent(OrderResult.this, "payresult_4");

			setResult(Activity.RESULT_OK);
			NewPrivilegeActivity.startNewPeivilegeActivity(this, 1);
			finish();
			break;
		case R.id.tv_goto_buy:
			MobclickAgent.onEvent(OrderResult.this, "payresult_5");

			setResult(Activity.RESULT_OK);
			MainActivity.startMainActivity(this, "shopping");
			finish();
			break;
		case R.id.like_couponTextView:
			// Flips the adapter's current expand state.
			setCouponListView(couponAdapter.isExpand() ? false : true);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a vertical panel with a square QR image of the given code and a caption under it,
	 * then shows it through OptionDialog. If QR creation throws, the error is printed and the
	 * dialog still shows with an empty image.
	 */
	private void showQRCodeDialog(String id) {
		LinearLayout dialogheader = new LinearLayout(this);
		dialogheader.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogheader.setOrientation(LinearLayout.VERTICAL);
		dialogheader.setBackgroundResource(R.drawable.bg_custom_dialog);
		int dip10 = DensityUtil.dip2px(10);
		dialogheader.setPadding(dip10, dip10, dip10, dip10*2);

		ProgressImageView iv = new ProgressImageView(this);
		iv.setScaleType(ScaleType.FIT_XY);

		// For example, a screen 1080 px wide gives an 864 px square.
		int mW = (int) (Global.screenWidth * 0.8f);
		try {
			Bitmap codeBitmap = QRCodeUtil.createQRCode(id, mW);
			iv.setImageBitmap(codeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MobclickAgent.onEvent(OrderResult.this, "payresult_1");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mW,
				mW);
		iv.setLayoutParams(params);

		TextView titleTV = new TextView(this);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTV.setLayoutParams(titleParams);
		titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
		titleTV.setText("请店员扫一扫");
		titleTV.setTextColor(getResources().getColor(R.color.color_333333));
		titleTV.setTextSize(14);

		dialogheader.addView(iv);
		dialogheader.addView(titleTV);

		OptionDialog.showSimpleViewDialog(this, dialogheader);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Closed first for every response, because the share and verify requests each open a
		// progress dialog.
		dismissDialog();
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_RECOMMENDCOUPON: // 获取推荐特权券列表
				RecommendCouponParser p = (RecommendCouponParser) resultData
						.inflater();
				if (p != null) {
					couponAdapter.refreshView(p.couponsList);
					// A newly loaded list starts collapsed, with the toggle still visible.
					setCouponListView(false);
				}
				break;
			case REQUEST_GET_SHARE: // 分享链接接口
				if (resultData != null) {
					ShareUrlParser shareUrlP = (ShareUrlParser) resultData
							.inflater();
					String url = shareUrlP.shareUrl;
					// An empty share URL means no dialog appears.
					if (!StringUtil.isEmptyString(url)) {
						String titles = shareUrlP.shareTitle;;
						String content = shareUrlP.shareContent;
						OptionDialog.showShareView(this, titles, content, url,
								new SnsPostListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onComplete(
											SHARE_MEDIA platform, int eCode,
											SocializeEntity entity) {
										// Sets the platform label that the later score tip shows,
										// and sends a channel number (QZone 2, WeChat friend 3,
										// moments 4, QQ 6) to be verified.
										if (platform == SHARE_MEDIA.SINA) {
											shareStr = "新浪微博";
										} else if (platform == SHARE_MEDIA.QZONE) {
											shareStr = "qq空间";
											httpShare("coupon_share", 2);
										} else if (platform == SHARE_MEDIA.WEIXIN) {
											shareStr = "微信好友";
											httpShare("coupon_share", 3);
										} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
											shareStr = "微信朋友圈";
											httpShare("coupon_share", 4);
										} else if (platform == SHARE_MEDIA.QQ) {
											shareStr = "QQ";
											httpShare("coupon_share", 6);
										}
									}
								});
					}
				}
				break;
			// Reads data.score from the raw JSON. For example, {"data":{"score":5}} after a WeChat
			// share shows "成功分享至微信好友\n +5分". A missing "data" object or a score of 0 shows
			// nothing.
			case REQUEST_VERIFY_SHARE_URL:

				if (resultData == null)
					return;
				if (!resultData.isSuccess())
					return;
				try {
					String str = resultData.getDataStr();

					JSONObject json = new JSONObject(str);
					json = json.optJSONObject("data");
					int addScore = json == null ? 0 : json.optInt("score");

					if (addScore > 0) {
						showTip("成功分享至" + shareStr + "\n +" + addScore + "分");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	/**
	 * Declared below its use, which is legal for a static constant; its value has to stay clear of
	 * tokens 0 and 21.
	 */
	private static final int REQUEST_VERIFY_SHARE_URL = 0x2e;// 分享验证接口
	/**
	 * Written in the share completion callback and read when the verification response comes back.
	 */
	String shareStr = "";

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Any failed request, whatever its token, closes the progress dialog and shows the same
		// toast, with no retry.
		dismissDialog();
		ToastUtil.showShort("网络故障");
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
		return;
	}

	/**
	 * Sends nothing and shows no dialog when the user is not logged in, so no score tip can
	 * appear.
	 */
	public void httpShare(String share_type, int share_channel) {

		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance()
					.getWtHttpManager()
					.setShareVerify(this, uid, share_type, share_channel,
							REQUEST_VERIFY_SHARE_URL);
		}

	}

	private void showTip(String tip) {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip,
				null);
		TextView tv = (TextView) vs.findViewById(R.id.tv_tip);
		tv.setText(tip);

		BottomDialog bott = new BottomDialog(this);
		bott.addContentView(vs, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The tip dialog is shown only while isActive() returns true; otherwise it is dropped.
		if (isActive())
			bott.show();
	}

	public class OrderResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts code rows only; the ListView places the header and footer around them.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses the child views cached in the Temp tag of a recycled row, so findViewById
			// runs only when a row is first inflated.
			Temp tmp = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderResult.this).inflate(
						R.layout.item_buy_coupon, null);
				tmp = new Temp();
				tmp.codeTv = (TextView) convertView.findViewById(R.id.tv_code);
				tmp.qrcodeIv = (ImageView) convertView
						.findViewById(R.id.iv_coupon_qrcode);
				convertView.setTag(tmp);
			} else {
				tmp = (Temp) convertView.getTag();
			}

			String code = data.get(position);
			if (!StringUtil.isEmptyString(code)) {
				// 每4位插入一个空格
				StringBuffer sb = new StringBuffer(code);
				// Puts a space after each group of four characters: for "1234567890", i=3 puts a
				// space at 4, then i=8 puts one at 9, giving "1234 5678 90".
				for (int i = 3; i < sb.length(); i+=4) {
					sb.insert(++i, " ");
				}

				tmp.codeTv.setText(sb.toString());
			} else {
				tmp.codeTv.setText("");
			}

			// The listeners are set again on each bind so that the captured position matches the
			// row now shown, even on a recycled view.
			tmp.qrcodeIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showQRCodeDialog(String.valueOf(data.get(position)));
				}
			});
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showQRCodeDialog(String.valueOf(data.get(position)));
				}
			});
			return convertView;
		}

		/**
		 * Holds the code text and QR image of one inflated row, stored as its tag.
		 */
		public class Temp {
			TextView codeTv;
			ImageView qrcodeIv;
		}
	}

}
