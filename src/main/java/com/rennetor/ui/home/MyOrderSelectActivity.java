/*
 * Lets the user pick a fitting-appointment adviser and time slot for an order passed in the
 * launching Intent, then hands the completed order to the next screen. A pull-to-refresh list
 * starts a buyer request (token 22), and onSuccessful stores the dates, slot rules, buyer records
 * and free-slot tables it returns. addDate builds one tappable cell per date, and each tap runs
 * Search, which expands that date's free slots into one adviser row per buyer id and pushes them
 * to MyOrderSelectAdapter. A row tap records the chosen adviser, slot and date. The "next" button
 * copies these into the order before starting the follow-up screen.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.DayInfo;
import com.rennetor.entity.MyBuySelectInfo;
import com.rennetor.entity.MyBuySelectInfo2;
import com.rennetor.entity.MyBuyerInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.entity.SpareTimeInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.BuyerParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.my.BeautifulPersonInfoActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderSelectActivity extends BaseActivity implements UICallBack,
		View.OnClickListener {
	/**
	 * Carries the list header: the dismissible banner, the tip image, the date strip and the
	 * empty-slot notice.
	 */
	PullToRefreshListView lv;
	MyOrderSelectAdapter adapter;
	
	MyBuyerInfo buyerInfo;

	public ArrayList<DayInfo> dateRule;	
	public ArrayList<MyBuySelectInfo2> spares;
	public ArrayList<MyBuySelectInfo> buyers;
	
	/**
	 * Preference key: once the banner's close button stores 1 here, addHeader hides the banner on
	 * every later creation of this screen.
	 */
	private static String KEY_BANNER = "order_banner";
	LinearLayout dataView;
	View header;
	ImageView buyerTipIv;
	TextView priceTv;
	
	int ceil_width = 0;
	MyOrderInfo ord = null;
	String selectKey = "";
	String startTime = "";
	private float total = 0.0f;
	private float free = 0.0f;
	
	private String appoint_date = "";
	private String appoint_time = "";
	
	/**
	 * This same list object is handed to the adapter, and refreshData refills it in place, so it
	 * always holds the rows currently shown and row positions index it directly.
	 */
	ArrayList<MyBuyerInfo> buys = new ArrayList<MyBuyerInfo>();// 美丽顾问

	/**
	 * Position of the last tapped row, or -1 before any tap; the range check guards against the
	 * list having been refilled with fewer rows since.
	 */
	int lastCheckPost = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myorder_select_list);
		initView();
	}

	public static final String KEY_ORD = "ord";

	View nodataView = null;

	int dp = DensityUtil.dip2px(10);

	int selectDatePos = 0;
	ArrayList<ImageView> selectViews = new ArrayList<ImageView>();
	ArrayList<TextView> selectTextViews = new ArrayList<TextView>();
	int lastPos = 0;

	private void initView() {
		// The order extra is required here: its totals are read straight away.
		ord = (MyOrderInfo) getIntent().getSerializableExtra(KEY_ORD);
		total = ord.pay_total;
		free = ord.pay_free;
		
		ceil_width = Global.screenWidth / 4;
		findViewById(R.id.backBtn).setOnClickListener(this);
		lv = (PullToRefreshListView) findViewById(R.id.list_my_select);
		addHeader();
		((TextView)findViewById(R.id.titleTextView)).setText("预约试衣");
		adapter = new MyOrderSelectAdapter(this, buys);
		adapter.setBuyerClickListener(new MyOrderSelectAdapter.BuyerClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				if (lastCheckPost >= 0 && lastCheckPost < buys.size()) {
					buys.get(lastCheckPost).isOrder = 0;
				}
				// pos comes from the adapter, so the list's header view does not shift it and it
				// indexes buys directly.
				buyerInfo = buys.get(pos);
				lastCheckPost = pos;
				// indexDate is the selection key; the adapter marks a row checked only when its
				// own indexDate equals this key, so after switching to another date the old choice
				// stays recorded but shows no check.
				selectKey = buyerInfo.indexDate;
				startTime = buyerInfo.getDate(selectKey);
				adapter.setKey(selectKey);
				
				appoint_date = buyerInfo.date;
				appoint_time = buyerInfo.timeKey;
				
				adapter.notifyDataSetChanged();
			}

		});

		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				showProgressDialog("正在加载...");
				httpGetBuyers();
			}

			@Override
			public void onLoadMore() {
			}

		});
		// Starting the refresh triggers onRefresh, which shows the progress dialog and makes the
		// first buyer request.
		lv.startRefreshing();
	}

	private void addHeader() {
		header = LayoutInflater.from(this).inflate(
				R.layout.view_my_buyer_header, null);
		lv.addHeaderView(header);
		if (UserPrefManager.getPrefInt(KEY_BANNER, 0) == 1) {
			header.findViewById(R.id.view_banner).setVisibility(View.GONE);
		}
		header.findViewById(R.id.bt_close).setOnClickListener(this);
		dataView = (LinearLayout) header.findViewById(R.id.view_header_buyer);
		buyerTipIv = (ImageView) header.findViewById(R.id.iv_header_buyer_tip);
		// Taken from the activity layout, not the header, like the bottom-bar check and count
		// views below.
		priceTv = (TextView) findViewById(R.id.tv_menu_price);

		nodataView = header.findViewById(R.id.noDataLayout);
		((TextView) nodataView.findViewById(R.id.noDataTextView))
				.setText("暂无空闲的美衣顾问,请选择其他时段美衣顾问");

		((TextView) findViewById(R.id.tv_menu_check)).setText("下一步");
		findViewById(R.id.tv_menu_check).setOnClickListener(this);
		findViewById(R.id.tv_menu_check).setClickable(true);
		findViewById(R.id.tv_menu_count).setVisibility(View.GONE);
		
		// Shows the order's total and saving, which stay fixed for the life of this screen.
		priceTv.setText("共：￥" + StringUtil.getSimpleFloat(total) + "(省 ￥"
				+ StringUtil.getSimpleFloat(free) + ")");
	}

	private void delHeader() {
		if (header != null) {
			header.findViewById(R.id.view_banner).setVisibility(View.GONE);
		}
	}

	private void httpGetBuyers() {
		// Token 22 is the value onSuccessful switches on to parse the result as a BuyerParser.
		GApp.instance().getWtHttpManager().getBuyers(this, 22);
	}

	/**
	 * Rebuilds the date strip; the old cells are removed only when dates is non-empty, but the
	 * holder lists are cleared in every case.
	 */
	private void addDate(ArrayList<String> dates) {
		selectViews.clear();
		selectTextViews.clear();
		if (dates != null && dates.size() > 0) {
			dataView.removeAllViews();

			for (int i = 0; i < dates.size(); i++) {
				View tceil = LayoutInflater.from(this).inflate(
						R.layout.view_date_select_ceil, null);
				TextView titleTv = (TextView) tceil.findViewById(R.id.tv_date);
				final ImageView logo = (ImageView) tceil.findViewById(R.id.iv_select);
				if (i == 0) {
					lastPos = 0;
				}
				selectViews.add(logo);
				titleTv.setText(TimeUtil.getSimpleDayFormat(dates.get(i))
						+ "\n" + TimeUtil.getSimpleDate(dates.get(i)));
				// selectDatePos stays 0, so only the first date starts with its check mark,
				// matching the first Search call in onSuccessful.
				logo.setVisibility(i == selectDatePos ? View.VISIBLE
						: View.GONE);
				final String dateKey = dates.get(i);
				tceil.setClickable(true);
				final int pos = i;
				tceil.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The search runs on every tap, even on the date already checked; only the
						// check mark and text colours depend on the position changing.
						Search(dateKey);
						if (pos != lastPos) {
							if (lastPos < selectTextViews.size()) {
								selectViews.get(lastPos).setVisibility(View.GONE);
								selectViews.get(pos).setVisibility(View.VISIBLE);
								
								selectTextViews.get(lastPos).setTextColor(
										getResources().getColor(
												R.color.color_eeeeee));
								selectTextViews.get(pos).setTextColor(
										getResources().getColor(R.color.white));
								lastPos = pos;
							}
						}
					}
				});
				selectTextViews.add(titleTv);
				dataView.addView(tceil);
			}
		}
	}
	
	/**
	 * The cast requires the context to be an Activity, and code becomes the request code of the
	 * result this screen returns.
	 */
	public static void startActivity(Context context, MyOrderInfo ord, int code) {
		Intent it = new Intent(context, MyOrderSelectActivity.class);
		it.putExtra(KEY_ORD, ord);
		((Activity)context).startActivityForResult(it, code);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Refresh and dialog are stopped for every token before the result is examined.
		lv.stopRefresh();
		dismissDialog();
		switch (token) {
		case 22:
			if (resultData != null && resultData.isSuccess()) {
				BuyerParser p = (BuyerParser) resultData.inflater();
				if (!TextUtils.isEmpty(p.url)) {
					buyerTipIv.setVisibility(View.VISIBLE);

					// The tip image appears as soon as it has a URL; its final size is set only
					// once the bitmap has loaded.
					ImageLoader.getInstance().displayImage(
							p.url,
							buyerTipIv,
							GApp.instance()
									.getDefaultDisplayImageOptions(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										int w = loadedImage.getWidth();
										int h = loadedImage.getHeight();

										ViewGroup.LayoutParams lp = buyerTipIv
												.getLayoutParams();
										lp.width = Global.screenWidth;

										// Keeps the aspect ratio at full screen width: a 600x300
										// image on a 1080-pixel screen gives a ratio of 0.5 and a
										// height of 540.
										float bi = ((float) h / (float) w);
										lp.height = (int) (Global.screenWidth * bi);

										buyerTipIv.setLayoutParams(lp);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} else {
					buyerTipIv.setVisibility(View.GONE);
				}
				// The stored lists are replaced only when dates are present; otherwise the
				// previous dates, rules and rows stay as they were.
				if (p.dates != null && p.dates.size() > 0) {
					ArrayList<String> d = p.dates;
					addDate(d);
					dateRule = p.dateRule;
					buyers = p.buyers;
					spares = p.spares;

					// Shows the first date's advisers, the date that addDate marks as checked.
					Search(d.get(0));

					lv.setPullLoadEnable(false);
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
		lv.stopRefresh();
		dismissDialog();
		ToastUtil.showShort("网络故障");
	}

	/**
	 * Reused scratch list; refreshData copies it into the adapter's list, so clearing it here does
	 * not empty the visible rows.
	 */
	ArrayList<MyBuyerInfo> userList = new ArrayList<MyBuyerInfo>();

	/**
	 * For the slot table whose key equals the date key, walks the time slots from last to first
	 * and emits one row per buyer id. The first buyer of each slot gets index 1, which makes the
	 * adapter draw the slot's time block above it. indexDate joins date key, slot key and buyer
	 * id: date "d", slot "t" and buyer id 7 give "dt7". Each row is built from getBuyer and from
	 * getDayinfo for its slot key.
	 */
	public void Search(String key) {

		userList.clear();
		if (!TextUtils.isEmpty(key) && spares != null) {
			for (int i = 0; i < spares.size(); i++) {
				if (key.equals(spares.get(i).key)) {
					ArrayList<SpareTimeInfo> dateSpares = spares.get(i).dateSpares;
					if (dateSpares != null && dateSpares.size() > 0) {
						for (int j = dateSpares.size() - 1; j >= 0; j--) {
							SpareTimeInfo sti = dateSpares.get(j);
							String timeKey = sti.key;
							String[] ids = sti.UserIds;
							DayInfo dayinfo = getDayinfo(timeKey);
							if (ids == null || ids.length <= 0) {
								continue;
							} else {
								for (int k = 0; k < ids.length; k++) {
									MyBuyerInfo m = new MyBuyerInfo();
									m.name = getBuyer(ids[k]).name;
									m.uid = getBuyer(ids[k]).uid ;
									m.logoUrl = getBuyer(ids[k]).logoUrl;
									m.star = getBuyer(ids[k]).star;
									if (k == 0)
										m.index = 1;
									else
										m.index = 0;
									m.desc = getBuyer(ids[k]).desc;
									m.day = dayinfo;
									m.id = getBuyer(ids[k]).id;
									m.timeKey = timeKey;
									m.date = key;
									m.indexDate = key + timeKey + getBuyer(ids[k]).id;
									m.disPrice = getBuyer(ids[k]).disPrice;
									m.price = getBuyer(ids[k]).price;
									m.mobile = getBuyer(ids[k]).mobile;
									userList.add(m);
								}
							}
						}
					}
				}

			}
		}

		// The empty notice sits in the header, so it shows above an empty list instead of
		// replacing it.
		if (userList == null || userList.size() == 0) {
			nodataView.setVisibility(View.VISIBLE);
		} else {
			nodataView.setVisibility(View.GONE);
		}
		adapter.refreshData(userList);
	}

	/**
	 * Linear scan over the parsed buyer records, matching the record's key to the id; returns null
	 * for an empty id or no match.
	 */
	public MyBuyerInfo getBuyer(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			for (int h = 0; h < buyers.size(); h++) {
				MyBuySelectInfo bb = buyers.get(h);
				if (bb != null && bb.key.equals(uid)) {
					return bb.buys;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param dayKey
	 *            -- 日期key
	 * @return
	 */
	public DayInfo getDayinfo(String dayKey) {
		// Returns the first rule whose key equals the slot key, or null when rules are absent, the
		// key is empty or nothing matches.
		if (dateRule != null && !TextUtils.isEmpty(dayKey)) {
			for (int h = 0; h < dateRule.size(); h++) {
				DayInfo info = dateRule.get(h);
				if (info != null && info.key.equals(dayKey))
					return info;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.tv_menu_check:
			// A row must have been tapped first; the buyer list refresh alone selects nothing.
			if (buyerInfo == null) {
				ToastUtil.showShort("请选择美衣顾问");
				return;
			}
			if (ord != null) {
				ord.myBuyer = buyerInfo;
				ord.startTime = startTime;
				ord.pay_total = total;
				ord.pay_free = free;
				ord.appoint_date = appoint_date;
				ord.appoint_time = appoint_time;
				
				// The order is handed over through the application object, not an Intent, and the
				// next screen is started with request code 24.
				GApp.instance().setMyOrder(ord);
				MobclickAgent.onEvent(this, "houseselectshopper_2");
				BeautifulPersonInfoActivity.startThisActivity(this, 24);
				
			}
			break;
		case R.id.bt_close:
			UserPrefManager.setPrefInt(KEY_BANNER, 1);
			delHeader();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK for request codes 11 or 25 ends this screen and passes RESULT_OK on to its
		// caller.
		if (requestCode == 11) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 24) {
			// An OK from the next screen that carries an order replaces the local order, so the
			// next "next" tap writes into that object. Any result other than OK or canceled closes
			// this screen with RESULT_OK.
			if (resultCode == RESULT_OK && data != null) {
				MyOrderInfo mord = (MyOrderInfo) data.getSerializableExtra(KEY_ORD);
				if (mord != null) {
					ord = mord;
				}
			}else if(resultCode != RESULT_CANCELED){
				setResult(RESULT_OK);
				finish();
			}
		}else if(requestCode == 25 &&  resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
