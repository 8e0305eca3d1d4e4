/*
 * Shows one order's details, read as a MyOrderInfo from the intent under KEY_ORD, and requests the
 * order's pay status. The response comes back through onSuccessful. It turns data.states into
 * StatusInfo entries, sorts them by key and hands them to setData. setData builds the status
 * progress rows and only then fills contact, address, goods, buyer and appointment fields from
 * info. setStatus picks an icon and colour per status key and sets del to 0 once step 40 is done.
 * del is passed on when the goods area opens MyBasketOrderActivity with request code 22, and an OK
 * result for that code replaces the shown goods.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.entity.StatusInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 * 
 */
public class MyOrderDetailActivity extends BaseActivity implements UICallBack,
		View.OnClickListener {

	/** 获取支付状态请求的Token值 */
	public static final int REQUEST_GET_PAY_STATUS = 562;
	/**
	 * Both keys hold the same string, so the incoming order and the returned goods list are read
	 * under one extra name.
	 */
	public static final String KEY_ORD = "ord";
	public static final String KEY_RETURN_ORD = "ord";

	TextView unameTv;
	ImageView buyerLogo;
	TextView buyDate;
	TextView buyer_price;
	RatingBar rateBar;
	MyOrderInfo info;
	TextView mobileTv;
	TextView addrTv;
	TextView bodyTv;
	TextView otherTv;
	LinearLayout clothesView;
	int ceil_height = 0;
	int ceil_width = 0;

	/**
	 * Starts at 1 and becomes 0 only in setStatus when step 40 is done; it is handed to
	 * MyBasketOrderActivity when the goods area is tapped.
	 */
	int del = 1;
	LinearLayout progressView;

	ArrayList<StatusInfo> maps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			// Without an order extra, info stays null, no request is sent and the fields are never
			// filled.
			info = (MyOrderInfo) getIntent().getSerializableExtra(KEY_ORD);
		}
		if (info != null) {
			getPayInfo(info.ordId);
		}
		del = 1;
		findViewById(R.id.backBtn).setOnClickListener(this);
		mobileTv = (TextView) findViewById(R.id.tv_mobile);
		addrTv = (TextView) findViewById(R.id.tv_addr);
		bodyTv = (TextView) findViewById(R.id.tv_body);
		otherTv = (TextView) findViewById(R.id.tv_other);
		clothesView = (LinearLayout) findViewById(R.id.view_pics);
		buyerLogo = (ImageView) findViewById(R.id.iv_buyer_logo);
		unameTv = (TextView) findViewById(R.id.tv_buyer_name);
		buyer_price = (TextView) findViewById(R.id.tv_buyer_price);
		rateBar = (RatingBar) findViewById(R.id.rate_cmts);
		buyDate = (TextView) findViewById(R.id.tv_home_date);
		progressView = (LinearLayout) findViewById(R.id.view_progress);
	}

	private void getPayInfo(String order_id) {
		GApp.instance().getWtHttpManager()
				.getPayStatus(this, order_id, REQUEST_GET_PAY_STATUS);
	}

	private void setData(ArrayList<StatusInfo> list) {
		// Any null or empty list clears the progress rows; an empty list also hides the row
		// container, and in both cases the remaining fields are left unfilled.
		if (progressView == null || list == null) {
			return;
		}
		progressView.removeAllViews();
		if (list == null || list.size() == 0) {
			progressView.setVisibility(View.GONE);
			return;
		} else {
			progressView.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				View item = LayoutInflater.from(MyOrderDetailActivity.this)
						.inflate(R.layout.textview_progress_item, null);
				TextView tv = (TextView) item.findViewById(R.id.tv_title);
				View line = item.findViewById(R.id.line_status);
				StatusInfo obj = list.get(i);
				// The first row hides its connector line, so lines appear only between steps.
				if (i == 0) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
				// A null entry adds no row but still counts as an index, so only index 0 hides its
				// line.
				if (obj != null) {
					setStatus(tv, line, obj.key, obj.done);
					tv.setText("" + obj.title);
					progressView.addView(item);
				}
			}
			// These fields are filled here, so they only appear after a non-empty status list has
			// been received.
			mobileTv.setText(info.mobile);
			addrTv.setText(info.address);
			bodyTv.setText(info.figure);
			otherTv.setText(info.memo);
			if (info != null && info.selectShops != null) {
				initProductView(info.selectShops);
			}
			// Tapping the goods area opens the basket screen with the order id, del and request
			// code 22 when there are goods; its result is handled in onActivityResult.
			findViewById(R.id.view_pics).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (info != null && info.selectShops != null
							&& info.selectShops.size() > 0) {
						MyBasketOrderActivity
								.startActivity(MyOrderDetailActivity.this,
										info.ordId, del, 22);
					}
				}
			});

			if (info.myBuyer != null) {
				ImageLoader.getInstance().displayImage(
						info.myBuyer.logoUrl,
						buyerLogo,
						GApp.instance().getCircleDisplayImageOptions(
								R.drawable.icon_shop_default,
								R.drawable.icon_shop_default,
								R.drawable.icon_shop_default));
				unameTv.setText("姓名:" + info.myBuyer.name);
				rateBar.setRating(info.myBuyer.star);
				buyer_price.setText("￥"
						+ StringUtil.getSimpleFloat(info.myBuyer
								.getFloatDisPrice()));
			}
			// The appointment time is appended as is after the label.
			buyDate.setText("上门时间：" + info.appoints_time);
		}

	}

	/**
	 * key is the status key (10 to 60) and status is 1 when that step is done. A done step gets
	 * the highlighted icon and the main colour; otherwise it gets the "normal" icon and grey. Any
	 * other key leaves no icon and grey text.
	 */
	private void setStatus(TextView tv, View line, int key, int status) {
		if (tv != null) {
			Drawable top = null;
			int color_main = getResources().getColor(R.color.color_main);
			int aaaColor = getResources().getColor(R.color.color_aaaaaa);
			int tv_color = getResources().getColor(R.color.color_aaaaaa);
			switch (key) {
			case 10:
				if (status == 1) {
					top = getResources().getDrawable(
							R.drawable.icon_status_select);
					tv_color = color_main;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_select_normal);
					tv_color = aaaColor;
				}
				break;

			case 20:
				if (status == 1) {
					top = getResources().getDrawable(
							R.drawable.icon_status_order);
					tv_color = color_main;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_order_normal);
					tv_color = aaaColor;
				}
				break;

			case 30:
				if (status == 1) {
					top = getResources().getDrawable(R.drawable.icon_status_pay);
					tv_color = color_main;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_pay_normal);
					tv_color = aaaColor;
				}
				break;

			case 40:
				if (status == 1) {
					top = getResources().getDrawable(
							R.drawable.icon_status_conf);
					tv_color = color_main;
					// del is not set back to 1 here; only initView does that.
					del = 0;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_conf_normal);
					tv_color = aaaColor;
				}
				break;

			case 50:
				if (status == 1) {
					top = getResources().getDrawable(
							R.drawable.icon_status_service);
					tv_color = color_main;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_service_normal);
					tv_color = aaaColor;
				}
				break;

			case 60:
				if (status == 1) {
					top = getResources().getDrawable(R.drawable.icon_status_cmt);
					tv_color = color_main;
				} else {
					top = getResources().getDrawable(
							R.drawable.icon_status_cmt_normal);
					tv_color = aaaColor;
				}
				break;

			default:
				break;
			}
			// The connector line takes the text colour, so the line above a done step shows the
			// main colour. An unknown key leaves top null, which removes any top icon.
			tv.setTextColor(tv_color);
			line.setBackgroundColor(tv_color);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
	}

	private void initProductView(ArrayList<GoodsBaseInfo> goods) {
		// No goods hides the goods area instead of leaving an empty row.
		if (clothesView == null || goods == null || goods.size() <= 0) {
			clothesView.setVisibility(View.GONE);
			return;
		}
		clothesView.removeAllViews();
		clothesView.setVisibility(View.VISIBLE);
		int len = goods.size();
		for (int i = 0; i < len; i++) {
			View child = LayoutInflater.from(MyOrderDetailActivity.this)
					.inflate(R.layout.view_clothes_single, null);
			ImageView logo = (ImageView) child
					.findViewById(R.id.iv_clothes_logo);
			TextView priceTv = (TextView) child.findViewById(R.id.tv_clo_price);
			GoodsBaseInfo base = goods.get(i);
			// A disprice of 0 shows the full price; otherwise the price comes from
			// getDiscountPrice rather than from disprice directly.
			if (base.disprice == 0f) {
				priceTv.setText("￥"
						+ StringUtil.getSimpleFloat(base.price));
			} else {
				priceTv.setText("￥"
						+ StringUtil.getSimpleFloat(base.getDiscountPrice()));
			}
			ImageLoader.getInstance().displayImage(base.getLogoUrl(), logo);
			clothesView.addView(child);
		}

	}

	/**
	 * Starts this screen with the order as a serializable extra under KEY_ORD, which initView
	 * reads back.
	 */
	public static void startActivity(Context context, MyOrderInfo ord) {
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra(KEY_ORD, ord);
		context.startActivity(intent);

	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The dialog is dismissed for every token before the result is checked.
		dismissDialog();
		switch (token) {
		case REQUEST_GET_PAY_STATUS:
			if (resultData != null && resultData.isSuccess()) {
				try {
					JSONObject json = new JSONObject(resultData.getDataStr());
					if (json != null && !("").equals(json)) {
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							JSONObject states = dataJson.optJSONObject("states");
							dataJson.optString("cur_state");
							maps = new ArrayList<StatusInfo>();
							if (states != null) {
								// JSON object keys carry no guaranteed order, which is why the
								// entries are sorted by key before they are shown.
								Iterator<String> its = states.keys();
								while (its != null && its.hasNext()) {
									String next = its.next();
									if (!TextUtils.isEmpty(next)) {
										JSONObject stateJson = states
												.optJSONObject(next);
										new LinkedHashMap<String, Object>();
										StatusInfo sinfo = new StatusInfo();
										// Each state key must be an integer string;
										// Integer.parseInt throws NumberFormatException otherwise,
										// which the JSONException catch does not cover.
										sinfo.key = Integer.parseInt(next);
										sinfo.title = stateJson.optString("title");
										sinfo.content = stateJson
												.optString("content");
										// The boolean done is stored as 1 or 0 because setStatus
										// tests for status == 1.
										sinfo.done = stateJson.optBoolean("done") ? 1
												: 0;
										maps.add(sinfo);
									}
								}
								// Sorting by key in ascending order puts keys "30", "10", "20" in
								// the order 10, 20, 30.
								if (maps != null && maps.size() > 0) {
									StatusComparator itComparator = new StatusComparator();
									Collections.sort(maps, itComparator);
									setData(maps);
								}

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		ToastUtil.showShort("网络故障，请检查网络");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the basket screen's request code 22 with RESULT_OK are handled.
		if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				ArrayList<GoodsBaseInfo> bases = (ArrayList<GoodsBaseInfo>) data
						.getSerializableExtra(MyOrderDetailActivity.KEY_RETURN_ORD);
				// The goods are replaced only when the order already had a goods list and a
				// non-empty list came back.
				if (info != null && info.selectShops != null && bases != null
						&& bases.size() > 0) {
					info.selectShops = bases;
					initProductView(info.selectShops);
				}
			}
		}
	}

	public class StatusComparator implements Comparator<StatusInfo> {

		@Override
		public int compare(StatusInfo lhs, StatusInfo rhs) {
			// Ascending order by key, using comparisons rather than subtraction.
			return lhs.key > rhs.key ? 1 : lhs.key < rhs.key ? -1 : 0;
		}
	}
}
