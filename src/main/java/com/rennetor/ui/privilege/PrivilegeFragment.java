/*
 * Shows the discount ("privilege") home screen: a pull-to-refresh list whose header holds an
 * auto-scrolling banner pager (weight1) and a grid (weight2), with the list rows (weight3) below.
 * One network request fills all three parts. Each successful response is cached per user, and that
 * cache is shown at start-up and again when the network fails. One of four overlays (content,
 * loading, error, no data) is visible at a time. A single Handler message (what 0) drives the
 * banner auto-advance, and each page change schedules the next one. Message-notice changes and
 * visibility changes can mark pushes read and reload.
 */
package com.rennetor.ui.privilege;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdMainParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.SearchPrivilegeActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.AdListAdapter;
import com.rennetor.ui.adapter.PrivilegeWeight2Adapter;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.seller.UploadGoodActivity;
import com.rennetor.ui.view.AdViewManager;
import com.rennetor.ui.view.InnerGridView;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PrivilegeFragment extends BaseFragment implements View.OnClickListener, UICallBack,
																AdapterView.OnItemClickListener,MsgNoticeManager.MsgNoticeListener {
	
	/**
	 * Tokens passed with each HTTP call so that onSuccessful and onNetError can tell the list
	 * response from the push-read response.
	 */
	private static final int	REQUEST_GET_LIST	= 1;
	private static final int	REQUEST_MSG_READ	= 2;
	private PullToRefreshListView	listView;
	private AdListAdapter	adapter;		
	private ViewPager	adViewPager;
	private Weight1Adapter	adAdapter;
	private LinearLayout	indexLayout;
	private View	weight1Layout;
	private InnerGridView weight2GridView;
	private PrivilegeWeight2Adapter weight2Adapter;
	/**
	 * Server time from the last successful list response; banner countdowns built after that
	 * response use it as their starting clock.
	 */
	private long serverTime = 0l;
	
	private View	errorLayout;
	private View	loadingLayout;
	private View	noDataLayout;
	/**
	 * Key under which the raw list response is cached per user; it is written in onSuccessful and
	 * read in initData and onNetError.
	 */
	private String cacheKey="main.privilege.list";
	/** 自动滚动轮播 */
	private ViewPager.OnPageChangeListener adOnPageChangeListener	= new ViewPager.OnPageChangeListener() {
																		@Override
																		public void onPageScrollStateChanged(int state) {
																			//viewpager手指滑动时
																		}
																		@Override
																		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
																		}
																		@Override
																		public void onPageSelected(int position) {
																			// Each page selection restarts the 4 s auto-advance,
																			// so a manual swipe postpones the next automatic
																			// move rather than stacking a second one.
																			setIndexLayoutState(position);
																			handler.removeMessages(0);
																			handler.sendEmptyMessageDelayed(0, 4000);
																		}
																	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Advances one page and wraps to the first. With 3 banners and page 2 showing, next is
			// 3, which is >= 3, so it becomes 0. setCurrentItem fires onPageSelected, which queues
			// the next message, so the loop keeps itself going.
			int next = adViewPager.getCurrentItem() + 1;
			if (next >= adAdapter.getCount()) {
				next = 0;
			}
			adViewPager.setCurrentItem(next, true);
		}
	};
															

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View vs = inflater.inflate(R.layout.fragment_privilege, container, false);
		initView(vs);
		initData();
		MobclickAgent.onEvent(getActivity(), "privilege_0_uv");
		return vs;
	}
	
	private void initView(View view){
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// listView has to be found first, because initListHeader adds the header and the
		// item-click listener to it.
		initListHeader();
		adapter = new AdListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		// Only pull-down refresh is used, so onLoadMore stays empty.
		listView.setPullLoadEnable(false);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener () {
			@Override
			public void onRefresh() {
				getAdList();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		errorLayout = view.findViewById(R.id.errorLayout);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		noDataLayout = view.findViewById(R.id.noDataLayout);
		view.findViewById(R.id.bt_index_search).setVisibility(View.VISIBLE);
		view.findViewById(R.id.bt_index_search).setOnClickListener(this);
		View topLeftBtn = view.findViewById(R.id.uploadBtn);
		// Shop users get the upload button instead of scan. The scan button is made INVISIBLE, not
		// GONE, so it still takes up its space in the title bar.
		if (GApp.instance().getUserInfo().isShopUser()) {
			topLeftBtn.setVisibility(View.VISIBLE);
			topLeftBtn.setOnClickListener(this);
			view.findViewById(R.id.bt_index_scan).setVisibility(View.INVISIBLE);
		} else {
			topLeftBtn.setVisibility(View.GONE);
			view.findViewById(R.id.bt_index_scan).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bt_index_scan).setOnClickListener(this);
		}
		view.findViewById(R.id.retryBtn).setOnClickListener(this);
	}
	
	private void initData(){
		// Cached content is shown only when external storage is present; a list is only shown when
		// at least one of the three lists is non-empty. The network refresh starts either way.
		if(FileUtil.isHasSdcard()){
			CacheFileUtil.getCacheByUser(cacheKey,new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String str) {
					if(!StringUtil.isEmptyString(str)){
						AdMainParser adMainParser=new AdMainParser();
						adMainParser.parser(str);
						if (adMainParser.weight1List.size() > 0 || adMainParser.weight2List.size() > 0 || adMainParser.weight3List.size() > 0) {
							showContentLayout();
							setAdList(adMainParser.weight1List, adMainParser.weight2List, adMainParser.weight3List);
						}
					}
				}
			});
		}
		showLoadingLayout();
		listView.startRefreshing();
	}
	
	private void initListHeader() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_privilege_header,null);
		weight1Layout = view.findViewById(R.id.weight1Layout);
		adViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		adAdapter = new Weight1Adapter();
		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(adOnPageChangeListener);
		indexLayout = (LinearLayout) view.findViewById(R.id.indexLayout);
		weight2GridView = (InnerGridView)view.findViewById(R.id.weight2GridView);
		// The banner height is 0.625 of the screen width, a 16:10 shape. For example, a 1080 px
		// wide screen gives 675 px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Global.screenWidth * 0.625));
		adViewPager.setLayoutParams(lp);
		weight2Adapter = new PrivilegeWeight2Adapter(getActivity(),null);
		weight2GridView.setAdapter(weight2Adapter);
		weight2GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdInfo adInfo = weight2Adapter.getItem(position);
				if (adInfo != null) {
					// Grid clicks are logged with their grid position and then go through the same
					// ad dispatch as banners and list rows.
					MobclickAgent.onEvent(getActivity(), "privilege_3_item_" + position);
					handlerAdItemClick(adInfo);
				}
			}
		});
		listView.addHeaderView(view);
		listView.setOnItemClickListener(this);
	}
	
	private void setAdList(ArrayList<AdInfo> weight1List, ArrayList<AdInfo> weight2List,
			ArrayList<AdInfo> weight3List) {
		// The no-data overlay appears only when all three lists are empty. Otherwise the header
		// parts are hidden one by one, and the row adapter is refreshed even with an empty weight3
		// list.
		if (weight1List.size() == 0 && weight2List.size() == 0 && weight3List.size() == 0) {
			showNoDataLayout();
		} else {
			if (weight1List.size() > 0) {
				weight1Layout.setVisibility(View.VISIBLE);
				initAdLayout(weight1List);
			} else {
				weight1Layout.setVisibility(View.GONE);
			}
			if (weight2List.size() > 0) {
				weight2GridView.setVisibility(View.VISIBLE);
				weight2Adapter.refreshList(weight2List);
			} else {
				weight2GridView.setVisibility(View.GONE);
			}
			adapter.refreshList(weight3List);
		}
	}
	
	private void initAdLayout(ArrayList<AdInfo> adList){
		if (getActivity() == null)
			return;
		int adCount = 0;
		// A null list counts as 0 ads and hides the banner area. Weight1Adapter.getCount tolerates
		// the null reference that refreshList then stores.
		if (adList == null) {
			adCount = 0;
		} else {
			adCount = adList.size();
		}
		weight1Layout.setVisibility(adCount == 0 ? View.GONE : View.VISIBLE);
		adAdapter.refreshList(adList);
		indexLayout.removeAllViews();
		// Dots and auto-scroll are set up only for 2 or more banners. With one banner, indexLayout
		// stays empty and no message is queued. The first dot starts selected to match page 0.
		if(adCount>1){
			for (int i = 0; i < adCount; i++) {
				ImageView imageView = new ImageView(getActivity());
				if (i == 0) {
					imageView.setImageResource(R.drawable.discovery_scene_index_selected);
				} else {
					imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
				// Each dot is given a minimum width of 15 dp, converted to pixels.
				int width = DensityUtil.dip2px(15);
				imageView.setMinimumWidth(width);
				indexLayout.addView(imageView);
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	//viewpager圆点切换
	private void setIndexLayoutState(int cur) {
		// Does nothing when there are fewer dots than the selected index, as with a single banner
		// that has no dots.
		if (indexLayout.getChildCount() > cur) {
			for (int i = 0; i < indexLayout.getChildCount(); i++) {
				ImageView indexView = (ImageView) indexLayout.getChildAt(i);
				if (cur == i) {
					indexView.setImageResource(R.drawable.discovery_scene_index_selected);
				} else {
					indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
			}
		}
	}
	
	//收到新优惠信息
	private void setMsgRead(){
		// Acts only when the unread counter is above 0. It resets the counter, announces "0",
		// reports the push as read and reloads. Because the counter is cleared before the
		// announcement, a re-entry through onStatusChange finds 0 and stops.
		int privilege_msg  = UserPrefManager.getPrefInt("pref.msg.notice.privilege", 0);
		if (privilege_msg > 0) {
			UserPrefManager.setPrefInt("pref.msg.notice.privilege", 0);
			MsgNoticeManager.notifyStatusChange("pref.msg.notice.privilege", "0");
			GApp.instance().getWtHttpManager().setPushRead(this, "ads", REQUEST_MSG_READ);
			getAdList();
		}
	}
	
	// ----------------------------------显示布局------start--------------------
	public void showContentLayout() {
		// Each of the four show methods makes its own view visible and hides the other three.
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	public void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	public void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	public void showNoDataLayout() {
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	// ----------------------------------显示布局------end--------------------
	private void getAdList() {
		// Records the time of each list request under pref.ad_index before the request is sent.
		PrefManager.setPrefLong("pref.ad_index",System.currentTimeMillis());
		GApp.instance().getWtHttpManager().getShoppingAdList(this, REQUEST_GET_LIST);
	}
	
	/**
	 * Pager adapter for the weight1 banners. Each page is built from an AdInfo with image, title
	 * label, optional countdown, and click dispatch.
	 */
	private class Weight1Adapter extends PagerAdapter {
		
		private ArrayList<AdInfo>	adList	= new ArrayList<AdInfo>();
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity, since instantiateItem returns the inflated view
			// itself as the key.
			return view == object;
		}
		
		@Override
		public int getCount() {
			return adList == null ? 0 : adList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;
			final AdInfo adInfo=adList.get(position);
			// When the fragment is detached, it returns null and adds nothing to the container.
			if(getActivity()==null){
				return view;
			}else{//显示特权一大图
			view = LayoutInflater.from(getActivity()).inflate(R.layout.item_privilege_weight_1_view, null);
			ProgressImageView imageView = (ProgressImageView) view.findViewById(R.id.imageView);
			TextView infoTextView = (TextView) view.findViewById(R.id.infoTextView1);
			final TextView tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
			int progressColor = PrivilegeFragment.this.getResources().getColor(R.color.color_d2ccc5);
			FrameLayout roots=(FrameLayout)view.findViewById(R.id.view_rush_buy);
			// Ads flagged is_countdown get a timer overlay. The first text uses the stored
			// serverTime, and later ticks use the timer's own timestamp.
			if (adList.get(position).is_countdown == 1) {
				final AdViewManager adView = new AdViewManager(getActivity());
				roots.addView(adView.getAdView());
				roots.setVisibility(View.VISIBLE) ;
				long actStartLong = adList.get(position).start_time;
				long actEndLong = adList.get(position).end_time;
				adView.refreshDate(TimeUtil.getAdRemainTime(actStartLong, actEndLong,serverTime));
				adView.setTimerListener(new AdViewManager.TimerListener() {
					@Override
					public void OnTimer(long timestamp) {
						// The timer callback re-reads adList by position, and the bounds check
						// covers a list that was replaced or shortened after this page was built.
						if (adList != null && position < adList.size()) {
							adView.refreshDate(TimeUtil.getAdRemainTime(adList.get(position).start_time, adList.get(position).end_time, timestamp));
						}
					}
				});
				// The timer starts only while the device clock is still before end_time. Otherwise
				// the overlay keeps the one text computed above.
				if (System.currentTimeMillis() < actEndLong) {
					adView.startTimer(actStartLong, 1);
				}
			} else {
				roots.setVisibility(View.GONE);
			}
			String shopame=adInfo.adTitle;
			// Titles of 17 or more characters keep their first 16 and get "..." added. A
			// 20-character title becomes 19 characters, while a 16-character title is left as is.
			if(shopame.length()>=17){
				shopame=shopame.substring(0, 16)+"...";
			}
			tv_shop_name.setVisibility(View.VISIBLE);
			tv_shop_name.setText("["+shopame+"]");
			imageView.setProgressColor(progressColor);
			ImageLoader.getInstance().displayImage(adInfo.adImgUrl, imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							super.onLoadingStarted(imageUri, view);
						}
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							    
							if(imageUri!=null&&!imageUri.equals("")){
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The bracketed title is a fallback label: it is hidden once a real
							// image loads and stays shown otherwise.
							tv_shop_name.setVisibility(View.GONE);
							}else{
								tv_shop_name.setVisibility(View.VISIBLE);
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
			if ((adInfo.adType == 3 || adInfo.adType == 7) && adInfo.couponInfo != null) {
				CouponInfo couponInfo = adInfo.couponInfo;
				if (couponInfo.labelType == 1) {
					int sum = couponInfo.totalCount - couponInfo.usedCount;
					infoTextView.setText(couponInfo.usedCount + "人已领取,仅剩" + sum + "人");
					infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_used_count, 0, 0, 0);
					infoTextView.setBackgroundResource(R.drawable.privilege_desc_red_full_bg);
				} else if (couponInfo.labelType == 2) {
					infoTextView.setText(TimeUtil.getCouponRemainTime(TimeUtil.getServerDate(couponInfo.startTime).getTime(),
							TimeUtil.getServerDate(couponInfo.endTime).getTime(), AdMainParser.differenceTime));
					infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_clock, 0, 0, 0);
					infoTextView.setBackgroundResource(R.drawable.privilege_desc_green_full_bg);
				} else {
					if (!StringUtil.isEmptyString(couponInfo.description)) {
						infoTextView.setText(couponInfo.description);
						infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_discount, 0, 0, 0);
						infoTextView.setBackgroundResource(R.drawable.privilege_desc_green_full_bg);
					} else {
						infoTextView.setVisibility(View.GONE);
					}
				}
			} else {
				infoTextView.setVisibility(View.GONE);
			}
			infoTextView.setVisibility(View.GONE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(getActivity(), "privilege_2_item_" + position);
					handlerAdItemClick(adInfo);
				}
			});
			// The page is attached to the container at full size before it is returned, as
			// PagerAdapter requires.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
			}
		}
		
		public void refreshList(ArrayList<AdInfo> list) {
			// Replaces the list reference rather than copying it, then asks the pager to rebuild
			// its pages.
			adList = list;
			notifyDataSetChanged();
		}
	}
	
	private void handlerAdItemClick(AdInfo adInfo) {
		if (adInfo != null) {
			// Opens a screen chosen by adType. Type 1 treats target as a web URL, types 2 and 3
			// parse target as a goods or shop id, types 4–7, 9 and 10 use adId, and type 8 passes
			// target as the coupon reference. Any other type, or a null adInfo, does nothing.
			switch (adInfo.adType) {
			case 1:
				MWebViewActivity.startWebView(getActivity(), adInfo.adTitle, adInfo.target);
				break;
			case 2:
				try {
					long goodsId = Long.valueOf(adInfo.target);
					GoodsDetailActivity.startThisActivity(getActivity(), goodsId, -1);
				} catch (Exception e) {
					// A target that is not a number makes Long.valueOf throw. The stack trace is
					// printed and the click opens nothing.
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					ShopDetailActivity.startThisActivity(getActivity(), Long.valueOf(adInfo.target));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				case 4:// 商品列表
					AdGoodsListActivity.startThisActivity(getActivity(), adInfo.adId + "");
					break;
				case 5:// 店铺列表
					AdShopListActivity.startThisActivity(getActivity(), adInfo.adId + "");
					break;
			case 6:// 优惠列表
				AdListActivity.startThisActivity(getActivity(), adInfo.adId + "");
				break;
			case 7:
				PrivilegeDetailActivity.startCouponDetail(getActivity(), adInfo.adTitle, adInfo.adId + "");
				break;
			case 8:
				PrivilegeDetailActivity.startCouponDetail(getActivity(), adInfo.target + "");
				break;
			case 9:
				AdListActivity2.startThisActivity(getActivity(), adInfo.adId + "", AdListActivity2.FLAG_COUPON_LIST);
				break;
			case 10:
				AdListActivity2.startThisActivity(getActivity(), adInfo.adId + "", AdListActivity2.FLAG_COUPON_BUY_LIST);
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header rows so that position indexes the weight3 adapter. With one header,
		// tapping the first row gives position 0.
		position = position - listView.getHeaderViewsCount();
		AdInfo adInfo = adapter.getItem(position);
		// The list event is logged with the row id, not the position.
		MobclickAgent.onEvent(getActivity(), "privilege_4_item_" + id);
		handlerAdItemClick(adInfo);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_index_search:
			MobclickAgent.onEvent(getActivity(), "couponsearch_1");
			Intent searchIt = new Intent(getActivity(), SearchPrivilegeActivity.class);
			startActivity(searchIt);
			break;
		case R.id.uploadBtn:
			// Login and shop status are checked again at click time, not only when the button was
			// set up.
			if (GApp.instance().isLogin() && GApp.instance().getUserInfo().isShopUser()) {
				UploadGoodActivity.startActivity(getActivity());
			}
			break;
		case R.id.bt_index_scan:
			ScanStartUpActivity.startThisActivity(getActivity());
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("pxp1", 0));
			MobclickAgent.onEvent(getActivity(), "privilege_1");
			break;
		case R.id.retryBtn:
			showLoadingLayout();
			// This case falls through into default, which only breaks.
			getAdList();
		default:
			break;
		}
	}
	
	@Override
	public void onStatusChange(String key, String values) {
		if ("pref.msg.notice.privilege".equals(key)) {
			// A value of "-1" only reloads the list. Any other value goes through setMsgRead,
			// which reloads only when there was an unread count.
			if ("-1".equals(values)) {
				getAdList();
			} else {
				setMsgRead();
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden && getActivity() != null && adapter != null) {
			// On becoming visible, an empty no-data screen triggers a full reload with the loading
			// overlay. Otherwise it marks pushes read and reloads once if the is_seted flag is 1,
			// clearing the flag first so that later visits don't reload again.
			if (noDataLayout.getVisibility() == View.VISIBLE && (adapter.getList() == null || adapter.getCount()==0)) {
				showLoadingLayout();
				getAdList();
			} else {
				setMsgRead();
				int is_setted  = UserPrefManager.getPrefInt("pref.msg.notice.is_seted", 0);
				if(is_setted==1){					
					UserPrefManager.setPrefInt("pref.msg.notice.is_seted", 0);
					getAdList();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume reuses the visibility logic, so returning to the activity behaves like the
		// fragment being shown.
		onHiddenChanged(false);
		MobclickAgent.onEvent(getActivity(), "privilege_0_pv");
	}
	
	@Override
	public void onDestroyView() {
		// Queued auto-advance messages are removed so the handler cannot move a pager whose view
		// has been destroyed.
		handler.removeMessages(0);
		super.onDestroyView();
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The refresh spinner is stopped for every token. A null or failed result on either
		// request, the push-read call included, shows the error overlay.
		listView.stopRefresh();
		if (resultData == null || !resultData.isSuccess()) {
			showErrorLayout();
		}else{
			switch(token){
			case REQUEST_MSG_READ:				
				break;
			case REQUEST_GET_LIST:
					if (resultData != null && resultData.isSuccess()) {
						showContentLayout();
						AdMainParser adMainParser=(AdMainParser)resultData.inflater();
						// serverTime is stored before setAdList, so the banner pages that the
						// adapter refresh creates use the fresh server time.
						serverTime = adMainParser.server_time;
						setAdList(adMainParser.weight1List, adMainParser.weight2List,	adMainParser.weight3List);
						// The raw response string is cached only after a successful parse and
						// display. This is what initData and onNetError read back.
						CacheFileUtil.saveCacheByUser(cacheKey,resultData.getDataStr());
					}
				break;
			}
		}

	}
	
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		listView.stopRefresh();
		// Only the list request has a fallback; a network error on the push-read call just stops
		// the spinner.
		switch (token) {
		case REQUEST_GET_LIST:
			CacheFileUtil.getCacheByUser(cacheKey,new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String str) {
					if(!StringUtil.isEmptyString(str)){
						AdMainParser adMainParser=new AdMainParser();
						adMainParser.parser(str);
						// With a non-empty cache, the offline toast is shown even if all the
						// cached lists are empty, and in that case the current overlay is left
						// unchanged. An empty cache shows the error overlay and a failure toast.
						if (adMainParser.weight1List.size() > 0 || adMainParser.weight2List.size() > 0 || adMainParser.weight3List.size() > 0) {
							showContentLayout();
							setAdList(adMainParser.weight1List, adMainParser.weight2List, adMainParser.weight3List);
						}
						ToastUtil.showShort("您处于离线状态");
					}else{
						showErrorLayout();
						ToastUtil.showShort("获取特权列表失败");
					}
				}
			});
			break;
		}
	}
}
