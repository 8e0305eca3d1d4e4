/*
 * Shows a scrollable shop list with three tabs, a banner gallery in the list header, and a side
 * popup that holds a brand-ad grid and a city picker. initView builds the header and both copies
 * of the tab menu, seeds the per-tab lists from per-user cache, selects the recommend tab, asks
 * for the city list and starts a pull refresh that reloads ads and the current tab. Every network
 * reply comes back through onSuccessful or onNetError with the token it was sent with. request_id
 * picks which tab's page counter, last id and shop list a request uses. The single ShopListAdapter
 * is pointed at whichever tab list was last refreshed.
 */
package com.rennetor.ui.shopping;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.CityInfo;
import com.rennetor.entity.FavoriteShopInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.network.WTNetWork;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdListParser;
import com.rennetor.network.http.packet.CityParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopListParser;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.SearchShopActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.favorite.FavoriteShopActivity;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdListActivity2;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.view.DiscountGallery;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.ImageUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button in the layout, header and popup, and as the
 * callback for every request it sends. It registers for notice changes in initView and unregisters
 * in onDestroy.
 */
public class ShopSideFragment extends BaseFragment implements View.OnClickListener,UICallBack, MsgNoticeManager.MsgNoticeListener{

	/**
	 * The what-code posted to handler from Timer threads so that noticeTV is hidden on the
	 * handler's thread.
	 */
	protected static final int HIDE_NOTICETV = 0;
	/**
	 * Request tokens are passed to the HTTP manager and handed back unchanged, so onSuccessful and
	 * onNetError use them to pick which reply handler runs. Banner and brand ads use the plain
	 * tokens 2 and 3 instead (see httpGetAd).
	 */
	private static final int REQUEST_GET_CITY_LIST = 0x25;
	private static final int REQUEST_GET_REALTIME_LIST = 0x34;
	private static final int REQUEST_GET_RECOMMAND_LIST = 0x24;
	private static final int REQUEST_GET_NEAR_LIST = 0x44;
	private static final int REQUEST_SET_CITY_LIST=0x356;
	private static final int REQUEST_RECOMMEND_SHOP_LIST = 0xb;
	private long serverTime = 0;
	DiscountGallery discount;
	ShopListAdapter adapter = null;
	
	/**
	 * Default city id, replaced by the logged-in user's city_id in initView. The city list
	 * compares each row against it to pick the highlight color.
	 */
	int currentCityId = 301;
	/**
	 * Keys for per-user cache files. Each one holds the raw reply for the first page of one tab
	 * and is read back in getCache.
	 */
	private String file_near = "near_file";
	private String file_recommand = "recommand_file";
	private String file_newset = "newset_file";
	/**
	 * Sent with the first-page request of tab 2. It is reloaded from the "refresh_time" pref,
	 * which each shop-list reply overwrites with the server's time, and falls back to "1970" when
	 * the pref is unset.
	 */
	private String refresh_time="1970";
	/**
	 * Distance of the in-header tab menu from the top of the list, measured only while one of the
	 * first two rows is on screen. A value of zero or less means the header menu has scrolled off,
	 * so the pinned copy is shown.
	 */
	private int srcheight = 0;

	/**
	 * Server page size. A reply with fewer shops than this is taken as the last page and turns
	 * load-more off.
	 */
	private int PAGE_SIZE = 15;
	/**
	 * Current tab: 0 recommend, 1 latest, 2 followed. httpGetList and httpGetMoreList switch on
	 * it, and updateMenu sets it.
	 */
	int request_id = 0;
	/**
	 * Each tab keeps a page number and the id of the last shop received. A refresh resets them to
	 * 1 and 0, and the reply handlers treat a last id of 0 as a first page.
	 */
	private int page_recommand = 1;
	private int page_real = 1;
	private int page_near = 1;

	private long lastid_recommand = 0;
	private long lastid_real = 0;
	private long lastid_near = 0;
	private TextView noticeTV;
	FrameLayout parent;
	ArrayList<AdInfo> couponAdList = new ArrayList<AdInfo>();
	/**
	 * Created in initHead and shared by reference with DiscountGalleryAdapter, so both the cache
	 * callback and the banner reply fill it in place and then notify the adapter.
	 */
	ArrayList<AdInfo> discountList = null;
	PopupWindow pwdialog = null;
	View contentView = null;
	/**
	 * Brand ads shown in the popup grid. Each token 3 reply replaces the whole list, and
	 * couponAdapter reads it live.
	 */
	public ArrayList<AdInfo> coupon = new ArrayList<AdInfo>();
	View cityView = null;
	/**
	 * Popup mode used by switchCity: 0 shows the ad grid area and 1 shows the city list.
	 */
	int currentMod = 0;

	private BaseAdapter cityAdapter = null;
	/**
	 * Filled by the city-list reply and read live by cityAdapter. It is cleared and refilled
	 * rather than reassigned, so the adapter keeps seeing the same list.
	 */
	ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
	/**
	 * True while the side popup is showing. The location button uses it to toggle between showing
	 * and hiding the popup.
	 */
	private boolean ishowLocation = false;
	/**
	 * One list per tab. They are seeded from cache, grown page by page by the reply handlers, and
	 * handed to the adapter when their tab is selected.
	 */
	private ArrayList<ShopBaseInfo> recommandShops = new ArrayList<ShopBaseInfo>();
	private ArrayList<ShopBaseInfo> realTimeShops = new ArrayList<ShopBaseInfo>();
	private ArrayList<ShopBaseInfo> nearShops = new ArrayList<ShopBaseInfo>();

	View line2real;
	View line2recommand;
	View linereal;
	View linerecommand;
	TextView errorTv;
	View errorView;
	DiscountGalleryAdapter disadapter;

	/**
	 * Message 6 makes the pinned tab menu visible. The scroll listener posts it instead of setting
	 * visibility directly in its show branch.
	 */
	private Handler updateHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				break;
			case 6:
				if (menuLy != null) {
					menuLy.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	public GridView gv;
	View fav2Tv;
	View recommand2Tv;
	View real2Tv;
	
	View menuLy;
	View menuTopView;
	View realTv;
	View recommandTv;
	View favTv;
	View nodataView;
	private TextView noBannerTv;

	PullToRefreshListView lv;

	/**
	 * Fallback city label, used until initView reads the logged-in user's city.
	 */
	private String currentCity = "惠州";
	public TextView cityTv;
	private String currentArea = "惠阳";
	View trandView;
	public ListView cityLv;
	TextView locationTv;
	View gotoTop;
	View starView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_shop_side, container, false);
		initView(vs);
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_0_uv");
		return vs;
	}


	/**
	 * Order matters. initHead adds the list header before lv.setAdapter, which older ListView
	 * versions require. initMenu must run before updateMenu(1), because updateMenu touches both
	 * menu copies. The adapter must also exist before getCache and updateMenu hand lists to it.
	 */
	private void initView(View v) {
		// If the fragment is not attached, nothing is built and every view field stays null.
		if (getActivity() == null)
			return;
		locationTv = (TextView) v.findViewById(R.id.uploadBtn);
		if (locationTv != null) {
			locationTv.setVisibility(View.VISIBLE);
			// Restyles the upload button as the city/location button, with a left icon and the
			// current city as its text. The scan button becomes an icon-only search button.
			locationTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_side_left), null,	null, null);
			locationTv.setTextColor(getResources().getColor(R.color.color_main));
			
			((TextView)v.findViewById(R.id.bt_index_scan)).setText("");
			((TextView)v.findViewById(R.id.bt_index_scan)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_search_blue), null);
		}
				
		TextView top = ((TextView)v.findViewById(R.id.tv_top_good));
		top.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cat), null, null, null);
		v.findViewById(R.id.tv_top_good).setOnClickListener(this);
		
		errorView = v.findViewById(R.id.errorLayout);
		setNoticeMsgView();
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
		errorView.setOnClickListener(this);
		
	
		v.findViewById(R.id.bt_index_scan).setOnClickListener(this);
		v.findViewById(R.id.bt_favorite).setOnClickListener(this);
		v.findViewById(R.id.view_location).setOnClickListener(this);
		locationTv.setOnClickListener(this);
		
		gotoTop = v.findViewById(R.id.gotoSearchBtn);
		starView = v.findViewById(R.id.favorite_bt);
		gotoTop.setOnClickListener(this);
		
		lv = (PullToRefreshListView) v.findViewById(R.id.shop_lv);
		// A pull refresh stores the current time under "pref.ad_index", then reloads both ad lists
		// and the first page of the current tab. Load-more logs the recommend page number and
		// fetches the next page of whichever tab is active.
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PrefManager.setPrefLong("pref.ad_index", System.currentTimeMillis());
				httpGetAd();
				httpGetList();
			}

			@Override
			public void onLoadMore() {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"shop_11_tab_"+page_recommand);
				httpGetMoreList();
			}
		});

		if (GApp.instance().getUserInfo() != null) {
			currentCityId = GApp.instance().getUserInfo().city_id;
			currentCity = Utils.getCityStr(currentCityId);
		}

		initHead(v);
		// Image loading pauses while the list scrolls or flings (both flags true). Scroll events
		// are still passed to the inner listener.
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first visible row index passes 1. While
				// it is 0 or 1, srcheight = first child's top + menu's top inside the header. For
				// example, a child top of -200 with a menu top of 150 gives -50, so the pinned
				// menu is shown. With a positive srcheight the pinned menu is shown only from row
				// 3 on, and is hidden otherwise.
				int mytop = menuTopView.getTop();
				View c = view.getChildAt(0);
				int top = c.getTop();
				if (firstVisibleItem <= 1) {
					if (gotoTop != null) {
						gotoTop.setVisibility(View.GONE);
					}
				} else {
					if (gotoTop != null) {
						gotoTop.setVisibility(View.VISIBLE);
					}
				}
				if (firstVisibleItem <= 1) {
					srcheight = top + mytop;
				}
				if (srcheight <= 0) {
					updateHandle.sendEmptyMessage(6);
				} else {
					if (menuLy != null) {
						if (firstVisibleItem >= 3) {
							updateHandle.sendEmptyMessage(6);
						} else {
							menuLy.setVisibility(View.GONE);
						}
					}
				}
			}
		}));
		
		// The adapter starts with no list; each tab's list is handed to it through refreshList.
		adapter = new ShopListAdapter(getActivity(), null);
		lv.setAdapter(adapter);
		
		initMenu(v);

		getCache();
		updateMenu(1);
		
		httpGetCityList();
		
		lv.startRefreshing();
		
		locationTv.setText(currentCity);
		initLocationCityData();
		MsgNoticeManager.addMsgListener(this);
		
		// When a row reports a favorite, the star view starts at that row's y position, plays the
		// scan animation, and hides itself when the animation ends.
		adapter.setFavoritedListener(new ShopListAdapter.FavoriteListener() {
			
			@Override
			public void Favorited(int y) {
				starView.setVisibility(View.VISIBLE);
				ImageUtil.startScanAnition(starView, y,new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						starView.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}
				);
				
			}
		});
	
	}

	/**
	 * Starts a location request and handles the first non-null fix. It stops further updates, then
	 * stores latitude and longitude as strings in prefs for later use.
	 */
	private void initLocationCityData() {
		final MyLocationManager lm = MyLocationManager.getInstance();
		lm.startLocation( new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null) {
					lm.stopLocation(this);
					PrefManager.setPrefString("pref.last.know.lat", "" + location.getLatitude());
					PrefManager.setPrefString("pref.last.know.lng", "" + location.getLongitude());
					String lcity = location.getCity();

					boolean isLocationed = true;
					// While the "pref.city.select_show" flag is still 0, the last character of the
					// located city name is dropped. For example, a three-character name becomes
					// two characters.
					int first_location = UserPrefManager.getPrefInt("pref.city.select_show", 0);
					if (!TextUtils.isEmpty(lcity)) {
						if (first_location == 0) {
							lcity = lcity.substring(0, lcity.length() - 1);
						}
					}

					if (isActive && !TextUtils.isEmpty(lcity) &&!isLocationed) {
						if (first_location == 0) {
							ToastUtil.showLong("您所在的城市暂无服务，自动显示默认城市");
							UserPrefManager.setPrefInt("pref.city.select_show", 1);
						}
					}
				}

			}
		} );
	}

	/**
	 * Seeds the banner and the three tab lists from per-user cache files when external storage is
	 * present.
	 */
	private void getCache() {
		String str = "";
		if (FileUtil.isHasSdcard()) {
			str = FileUtil.readFile(Global.DATA_CACHE_DIR + "/city_list");
		}
		if (!StringUtil.isEmptyString(str)) {

		}

		if (FileUtil.isHasSdcard()) {
			CacheFileUtil.getCacheByUser("ad_banner", new CacheFileUtil.CacheListener() {

				@Override
				public void onGetCache(String result) {
					// Each cached reply is parsed only if its list is still empty. That way a
					// network reply that has already filled the list is not overwritten by older
					// cached data.
					if (!StringUtil.isEmptyString(result)) {
						if (discountList == null || discountList.size() == 0) {
							AdListParser p = new AdListParser();
							serverTime = (p.server_time);
							p.parser(result);
							ArrayList<AdInfo> mm = p.adList;

							if (mm != null && mm.size() > 0) {
								discountList.addAll(mm);
								disadapter.notifyDataSetChanged();// 添加到广告幻灯片中
							}
						}
					}
				}
			});

			CacheFileUtil.getCacheByUser(file_recommand, new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String result) {
					if (!StringUtil.isEmptyString(result)) {
						if (recommandShops == null || recommandShops.size() == 0) {
							ShopListParser p = new ShopListParser();
							p.parser(result);
							ArrayList<ShopBaseInfo> m = p.favoriteShopInfo.shopList;
							if (m != null && m.size() > 0) {
								recommandShops.addAll(m);
								// Only the recommend list is pushed to the adapter here, and only
								// if the recommend tab is still active. The other cached lists
								// wait until updateMenu selects their tab.
								if (request_id == 0) {
									showContentLayout();
									adapter.refreshList(recommandShops);	
								}
							}
						}
					}
				}
			});

			CacheFileUtil.getCacheByUser(file_newset, new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String result) {
					if (!StringUtil.isEmptyString(result)) {
						if (realTimeShops == null || realTimeShops.size() == 0) {
							ShopListParser p = new ShopListParser();
							p.parser(result);
							ArrayList<ShopBaseInfo> m = p.favoriteShopInfo.shopList;
							if (m != null && m.size() > 0) {
								realTimeShops.addAll(m);
							}
						}
					}
				}
			});

			CacheFileUtil.getCacheByUser(file_near, new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String result) {
					if (!StringUtil.isEmptyString(result)) {
						if (nearShops == null || nearShops.size() == 0) {
							ShopListParser p = new ShopListParser();
							p.parser(result);
							ArrayList<ShopBaseInfo> m = p.favoriteShopInfo.shopList;
							if (m != null && m.size() > 0) {
								nearShops.addAll(m);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Starts the current tab from its first page: the page counter is reset to 1 and the last id
	 * to 0. The reply handler then sees the 0 and replaces the tab's list instead of appending to
	 * it. Any unknown request_id falls back to the recommend request.
	 */
	private void httpGetList() {
		switch (request_id) {
		case 0:
			page_recommand = 1;
			lastid_recommand = 0;
			GApp.instance().getWtHttpManager().getRecommandShop(this,page_recommand, PAGE_SIZE, lastid_recommand, REQUEST_GET_RECOMMAND_LIST);
			break;
		case 1:
			page_real = 1;
			lastid_real = 0;
			GApp.instance().getWtHttpManager().getShopList(this, page_real, PAGE_SIZE, lastid_real,REQUEST_GET_REALTIME_LIST);
			break;
		case 2:
			page_near = 1;
			lastid_near = 0;
			 // The followed tab sends the server time saved from the last shop-list reply, or
			 // "1970" if none has been saved.
			 refresh_time=UserPrefManager.getPrefString("refresh_time", "1970");
			GApp.instance().getWtHttpManager().getFavoriteShopList(this,refresh_time, page_near, PAGE_SIZE, lastid_near, REQUEST_GET_NEAR_LIST);
			break;
		default:
			page_recommand = 1;
			lastid_recommand = 0;
			GApp.instance().getWtHttpManager().getRecommandShop(this,page_recommand, PAGE_SIZE, lastid_recommand, REQUEST_GET_RECOMMAND_LIST);
			break;
		}
	}

	private void httpGetCityList() {
		GApp.instance().getWtHttpManager().getCityList(this, 0, 0,REQUEST_GET_CITY_LIST);
	}
	/**
	 * Fallback request used when the followed tab's first page is empty. It passes the followed
	 * tab's last id, and its reply also advances page_near and lastid_near.
	 */
	private void httpGetrecommendList() {
		GApp.instance().getWtHttpManager().getRecommendShopList(this, lastid_near, REQUEST_RECOMMEND_SHOP_LIST);
	}
	
	/**
	 * Asks for the next page using the stored counters, without resetting them; the reply handlers
	 * advance them. Load-more on tab 2 calls getNearestShop, but the reply carries the same token,
	 * so it goes through the same handler as the first page.
	 */
	private void httpGetMoreList() {
		switch (request_id) {
		case 0:
			GApp.instance().getWtHttpManager().getRecommandShop(this,page_recommand, PAGE_SIZE, lastid_recommand, REQUEST_GET_RECOMMAND_LIST);
			break;
		case 1:
			GApp.instance().getWtHttpManager().getShopList(this, page_real, PAGE_SIZE, lastid_real,REQUEST_GET_REALTIME_LIST);
			break;
		case 2:
			GApp.instance().getWtHttpManager().getNearestShop(this, page_near, PAGE_SIZE,	lastid_near, REQUEST_GET_NEAR_LIST);
			break;
		default:
			break;
		}
	}

	/**
	 * The second argument is the token: banner replies arrive as token 2 and brand replies as
	 * token 3 in onSuccessful.
	 */
	private void httpGetAd() {
		GApp.instance().getWtHttpManager().getBannerAd(this, 2);
		GApp.instance().getWtHttpManager().getBrandAd(this, 3);
	}
	private void httpSetCity(int cityId, int zoneId) {
		GApp.instance().getWtHttpManager().setMyCity(this, cityId, zoneId, REQUEST_SET_CITY_LIST);
	}

	/**
	 * Wires the pinned copy of the tab menu, whose container menuLy is shown and hidden by the
	 * scroll listener. request_id starts at 0, the recommend tab.
	 */
	private void initMenu(View v) {
		real2Tv = v.findViewById(R.id.tv_1realtime);
		real2Tv.setOnClickListener(this);
		line2real = v.findViewById(R.id.line_1realtime);

		recommand2Tv = v.findViewById(R.id.tv_1recommand);
		recommand2Tv.setOnClickListener(this);
		line2recommand = v.findViewById(R.id.line_1recommand);

		fav2Tv = v.findViewById(R.id.tv_1favorte);
		fav2Tv.setOnClickListener(this);
		menuLy = v.findViewById(R.id.view_top);
		request_id = 0;
	}

	/**
	 * Builds the list header: the in-list tab menu, the notice text, the no-data view and the
	 * banner gallery. Its views must exist before updateMenu and the reply handlers use them.
	 */
	public void initHead(View c) {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_menu_side_header, null);
		realTv = header.findViewById(R.id.tv_realtime);
		realTv.setOnClickListener(this);
		linereal = header.findViewById(R.id.line_realtime);

		recommandTv = header.findViewById(R.id.tv_recommand);
		recommandTv.setOnClickListener(this);
		
		noticeTV=(TextView) header.findViewById(R.id.noticeTV);
		
		linerecommand = header.findViewById(R.id.line_recommand);

		favTv = header.findViewById(R.id.tv_favorte);
		favTv.setOnClickListener(this);
		header.findViewById(R.id.show_more).setOnClickListener(this);

		nodataView = header.findViewById(R.id.noDataLayout);
		errorTv = (TextView) header.findViewById(R.id.noDataTextView);
		errorTv.setText("暂无店铺信息");
		menuTopView = header.findViewById(R.id.ly_top_menu);
		noBannerTv = (TextView) header.findViewById(R.id.tv_no_banner);
		parent = (FrameLayout) header.findViewById(R.id.ad_gallery_view);
		discount = new DiscountGallery(getActivity());// 创建一个新的DiscountGallery对象
		discountList = new ArrayList<AdInfo>();
		disadapter = new DiscountGalleryAdapter(getActivity(), discountList);
		// Gallery height is the adapter's item height plus 5 dp. For example, a 150 px item at a
		// density of 2 gives 150 + 10 = 160 px.
		int height = disadapter.height + DensityUtil.dip2px(5);
		parent.addView(discount, ViewGroup.LayoutParams.MATCH_PARENT, height);// 添加幻灯片视图
		discount.setAdapter(disadapter);// 设置幻灯片适配器

		discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});// 幻灯片选择监听器
		
		discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item id is used as an index into discountList, so the gallery adapter's ids
				// must stay within that list's bounds.
				AdInfo minfo = discountList.get((int) id);
				if (minfo != null) {
					hideLocationView();
					// Dispatches on ad type. Type 1 opens target as a web page. Types 2 and 3
					// parse target as a numeric goods or shop id; a non-numeric target throws, the
					// exception is printed, and nothing opens. Types 4 to 6 and 9 to 10 pass the
					// ad id to list screens, types 7 and 8 open coupon detail, and any other type
					// does nothing.
					switch (minfo.adType) {
					case 1:
						MWebViewActivity.startWebView(getActivity(), minfo.adTitle, minfo.target);
						break;
					case 2:
						try {
							GoodsDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target),-1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 3:
						try {
							ShopDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4:
						AdGoodsListActivity.startThisActivity(getActivity(), minfo.adId + "");
						break;
					case 5:
						AdShopListActivity.startThisActivity(getActivity(), minfo.adId + "");
						break;
					case 6:
						AdListActivity.startThisActivity(getActivity(), minfo.adId + "");
						break;
					case 7:
						PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.adTitle, minfo.adId + "");
						break;
					case 8:
						PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.target + "");
						break;
					case 9:
						AdListActivity2.startThisActivity(getActivity(), minfo.adId + "",AdListActivity2.FLAG_COUPON_LIST);
						break;
					case 10:
						AdListActivity2.startThisActivity(getActivity(), minfo.adId + "",AdListActivity2.FLAG_COUPON_BUY_LIST);
						break;
						
					}
				}
			}
		});
		// discountList was created empty a few lines above, so this selection only happens on code
		// paths that fill it first.
		if (discountList != null && discountList.size() > 1) {
			discount.setSelection(1);
		}
		lv.addHeaderView(header);// 为ListView添加头部
	}

	/**
	 * Click handler for one ad, with the same type dispatch as the gallery. It first logs an
	 * analytics event with the item position when the parent id is 1, 2 or 3. The grid passes 21,
	 * so no event is logged for grid items.
	 */
	public class AdClick implements View.OnClickListener {
		private AdInfo minfo = null;
		private int pos = 0;
		private int TypePos = 0;

		public AdClick(AdInfo info, int parentID,int po) {
			minfo = info;
			pos = po;
			TypePos=parentID;
		}

		@Override
		public void onClick(View v) {
			if(TypePos==1){
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(),
						"shop_4_item_"+pos);
			}else if(TypePos==2){
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(),
						"shop_5_item_"+pos);
			}else if(TypePos==3){
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(),
						"shop_6_item_"+pos);
			}
			
			if (minfo != null) {
				hideLocationView();
				switch (minfo.adType) {
				case 1:
					MWebViewActivity.startWebView(getActivity(), minfo.adTitle, minfo.target);
					break;
				case 2:
					try {
						GoodsDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target),-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// 商店详情
					try {
						ShopDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					AdGoodsListActivity.startThisActivity(getActivity(), minfo.adId + "");
					break;
				case 5:
					AdShopListActivity.startThisActivity(getActivity(), minfo.adId + "");
					break;
				case 6:
					AdListActivity.startThisActivity(getActivity(), minfo.adId + "");
					break;
				case 7:
					PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.adTitle, minfo.adId + "");
					break;
				case 8:
					PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.target + "");
					break;
				case 9:
					AdListActivity2.startThisActivity(getActivity(), minfo.adId + "",AdListActivity2.FLAG_COUPON_LIST);
					break;
				case 10:
					AdListActivity2.startThisActivity(getActivity(), minfo.adId + "",AdListActivity2.FLAG_COUPON_BUY_LIST);
					break;
				}
			}
		}
	}

	/**
	 * Builds the popup only once and reuses it afterwards. Every call resets it to grid mode,
	 * shows it below the location button, marks it as showing, and asks for fresh brand ads under
	 * token 3.
	 */
	private void showPopu() {
		currentMod = 0;
		if (pwdialog == null || contentView == null) {
			contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_menu_side_left, null);
			pwdialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pwdialog.setTouchable(true);
			pwdialog.setBackgroundDrawable(new ColorDrawable());
			pwdialog.setOutsideTouchable(false);
			trandView = contentView.findViewById(R.id.view_trans);
			cityTv = (TextView) contentView.findViewById(R.id.tv_current_city_text);
			cityTv.setOnClickListener(this);
			contentView.findViewById(R.id.iv_side_location).setOnClickListener(this);
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) trandView.getLayoutParams();
			// The transparent area and the city panel each keep a right margin of a third of the
			// screen width, for example 1080 / 3 = 360 px. The city list itself is a third of the
			// screen height.
			llp.rightMargin = Global.screenWidth / 3;

			gv = (GridView) contentView.findViewById(R.id.grid);
			cityView = contentView.findViewById(R.id.view_list_city);
			RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) cityView.getLayoutParams();
			clp.rightMargin = Global.screenWidth / 3;

			cityLv = (ListView) contentView.findViewById(R.id.list_city);
			RelativeLayout.LayoutParams cityLp = (RelativeLayout.LayoutParams) cityLv.getLayoutParams();
			cityLp.width = Global.screenWidth;
			cityLp.height = Global.screenHeight / 3;
			cityLv.setLayoutParams(cityLp);

			contentView.findViewById(R.id.bt_back).setOnClickListener(this);
			// The adapters are created lazily on first open. After that they keep reading coupon
			// and citys live, so later replies only need a notify.
			if (couponAdapter == null) {
				setGridView();
			}
			if (cityAdapter == null) {
				setCityList();
			}
			if (contentView != null) {
				// A tap on the popup's own background, outside any child that handles clicks,
				// dismisses it.
				contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideLocationView();
					}
				});
			}
			gv.setAdapter(couponAdapter);
			
			pwdialog.setAnimationStyle(R.style.sidepopwindow_anim_style);
		}
		pwdialog.showAsDropDown(locationTv, 0, 0);
		ishowLocation = true;
		GApp.instance().getWtHttpManager().getBrandAd(this, 3);
	
		switchCity();
		if (trandView != null) {
			trandView.setVisibility(View.VISIBLE);
		}
	}

	BaseAdapter couponAdapter;

	/**
	 * The grid rows reuse a CouponItem holder stored in each view's tag. The click handler is
	 * rebuilt on every bind, so a recycled view always opens the ad now at its position.
	 */
	private void setGridView() {
		couponAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View vs, ViewGroup parent) {
				CouponItem item;
				if (vs == null || vs.getTag() == null) {
					vs = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_coupon, null);
					item = new CouponItem();
					item.titleTv = (TextView) vs.findViewById(R.id.tv_title);
					item.iconIv = (ImageView) vs.findViewById(R.id.iv_icon);
					vs.setTag(item);
				} else {
					item = (CouponItem) vs.getTag();
				}

				AdInfo ad = coupon.get(position);
				if (ad != null) {
					item.titleTv.setText(ad.adTitle + "");
					ImageLoader.getInstance().displayImage(ad.adImgUrl, item.iconIv);
				}
				vs.setOnClickListener(new AdClick(ad,21,position));
				return vs;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return coupon.get(position);
			}

			@Override
			public int getCount() {
				return coupon == null ? 0 : coupon.size();
			}
		};
	}

	/**
	 * Mode 1 hides the ad area and shows the city list, refreshing it in case citys changed while
	 * it was hidden. Mode 0 does the opposite and rewrites the city label.
	 */
	private void switchCity() {
		if (currentMod == 1) {
			if (trandView != null) {
				trandView.setVisibility(View.GONE);
			}
			if (cityView != null) {
				cityView.setVisibility(View.VISIBLE);
			}
			if (cityAdapter != null) {
				cityAdapter.notifyDataSetChanged();
			}
		} else {
			if (trandView != null) {
				trandView.setVisibility(View.VISIBLE);
			}
			if (cityView != null) {
				cityView.setVisibility(View.GONE);
			}
			if (cityTv != null) {
				String indexStr = "当前城市 "+currentCity;
				SpannableString sb = new SpannableString(indexStr);
				// The span starts at index 4, which is where the label's trailing space sits. For
				// a two-character city name the text length is 7, so the span covers indexes 4 to
				// 7: the space and the name, drawn at 20 dp.
				sb.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(20)), 4, indexStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				cityTv.setText(sb);
			}
		}
	}

	/**
	 * City rows show each name and color the one matching currentCityId. Tapping a row requires a
	 * network connection. It then updates the current id and name before setCitySet applies them.
	 */
	private void setCityList() {
		cityAdapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View vs, ViewGroup parent) {
				CouponItem item;
				if (vs == null || vs.getTag() == null) {
					vs = LayoutInflater.from(getActivity()).inflate(R.layout.item_side_city, null);
					item = new CouponItem();
					item.titleTv = (TextView) vs.findViewById(R.id.tv_city_name);
					vs.setTag(item);
				} else {
					item = (CouponItem) vs.getTag();
				}

				item.titleTv.setText(citys.get(position).cityName);
				
				if(citys.get(position).cityId==currentCityId){
					item.titleTv.setTextColor(getResources().getColor(R.color.color_main));
				}else {
					item.titleTv.setTextColor(getResources().getColor(R.color.b2white));
				}

				vs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!WTNetWork.isConnected(getActivity())) {
							ToastUtil.showShort("请先连接网络！");
						} else {
							if (citys != null) {
								currentCityId = citys.get(position).cityId;
								currentCity = citys.get(position).cityName;
								setCitySet(currentCity, currentCityId);
								hideLocationView();
							}
						}
					}
				});
				return vs;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return citys.get(position);
			}

			@Override
			public int getCount() {
				return citys.size();
			}
		};
		cityLv.setAdapter(cityAdapter);
	}

	/**
	 * Applies a chosen city. It updates both labels, saves the name, sets two notice flags to 1,
	 * sends the city to the server with zone 0, and restarts the list refresh. cityTv gets plain
	 * text here; switchCity restores the sized span the next time grid mode is shown.
	 */
	private void setCitySet(String name, int id) {
		hideLocationView();
		cityTv.setText("当前城市 " + name);
		UserPrefManager.setPrefString("pref.current_city", name);
		locationTv.setText(currentCity);
		UserPrefManager.setPrefInt("pref.msg.notice.is_seted", 1);
		UserPrefManager.setPrefInt("pref.my.notice.is_seted", 1);
		httpSetCity(id, 0);
		lv.startRefreshing();

	}

	private void hideLocationView() {
		if (pwdialog != null) {
			pwdialog.dismiss();
		}
		ishowLocation = false;
	}

	/**
	 * Keeps the header menu and the pinned menu in the same selected state. The tab's stored list
	 * is shown at once if it is non-empty, then request_id is switched and the first page is
	 * refetched.
	 */
	private void updateMenu(int menu) {
		switch (menu) {
		case 1:// 推荐

			recommandTv.setSelected(true);
			realTv.setSelected(false);
			favTv.setSelected(false);
			
			recommand2Tv.setSelected(true);
			real2Tv.setSelected(false);
			fav2Tv.setSelected(false);

			line2real.setVisibility(View.GONE);

			linereal.setVisibility(View.GONE);
			line2recommand.setVisibility(View.VISIBLE);
			linerecommand.setVisibility(View.VISIBLE);
			if (recommandShops != null && recommandShops.size() > 0) {
				adapter.refreshList(recommandShops);
			}
			request_id = 0;
			httpGetList();
			break;
		case 2:// 最新
			recommandTv.setSelected(false);
			realTv.setSelected(true);
			favTv.setSelected(false);
			
			recommand2Tv.setSelected(false);
			real2Tv.setSelected(true);
			fav2Tv.setSelected(false);

			line2real.setVisibility(View.VISIBLE);

			linereal.setVisibility(View.VISIBLE);
			line2recommand.setVisibility(View.VISIBLE);
			linerecommand.setVisibility(View.VISIBLE);
			if (realTimeShops != null && realTimeShops.size() > 0) {
				adapter.refreshList(realTimeShops);
			}
			request_id = 1;
			httpGetList();
			break;
		case 3:
			recommandTv.setSelected(false);
			realTv.setSelected(false);
			favTv.setSelected(true);
			
			recommand2Tv.setSelected(false);
			real2Tv.setSelected(false);
			fav2Tv.setSelected(true);
			
			line2real.setVisibility(View.VISIBLE);

			linereal.setVisibility(View.VISIBLE);
			line2recommand.setVisibility(View.GONE);
			linerecommand.setVisibility(View.GONE);
			if (nearShops != null && nearShops.size() > 0) {
				adapter.refreshList(nearShops);
			}
			request_id = 2;
			httpGetList();
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {

		// Fallback recommendations for the empty followed tab. They reuse page_near and
		// lastid_near and append to whatever list the adapter holds. Because the empty followed
		// reply leaves page_near at 1, that list is cleared first, and page_near becomes 2
		// afterwards.
		case REQUEST_RECOMMEND_SHOP_LIST:
			showContentLayout();
			lv.stopRefresh();
			lv.stopLoadMore();
			if (resultData != null){
				if(resultData.isSuccess()){
					ShopListParser paser = (ShopListParser) resultData.inflater();
					FavoriteShopInfo favoriteShopInfo = paser.favoriteShopInfo;
					ArrayList<ShopBaseInfo> m = favoriteShopInfo.shopList;
					UserPrefManager.setPrefString("refresh_time", favoriteShopInfo.server_time);//设置数据更新时间
					if (m != null && m.size() > 0) {
						long mLastId = m.get(m.size() - 1).shopId;
						// The batch is taken on page 1, or when its last shop id differs from the
						// one stored. A repeated reply for the same page is therefore dropped.
						if (page_near == 1 || mLastId != lastid_near) {
							ArrayList<ShopBaseInfo> currentList = adapter.getList();
							if (currentList == null) {
								currentList = new ArrayList<ShopBaseInfo>();
							}
							if (page_near == 1)
								currentList.clear();
							lastid_near = mLastId;
							page_near++;
							currentList.addAll(m);// 更新当前列表数据
							adapter.refreshList(currentList);// 刷新列表
							if (m.size() < PAGE_SIZE) {
								lv.setPullLoadEnable(false);
							} else {
								lv.setPullLoadEnable(true);
							}
							final Timer timer = new Timer();
							TimerTask  task = new TimerTask() {
							  public void run () {
								  // The TimerTask runs on the Timer's own thread, so it posts
								  // HIDE_NOTICETV and ends the Timer. The handler then changes
								  // noticeTV on the thread it was created on.
								  handler.sendEmptyMessage(HIDE_NOTICETV);
								  timer.cancel();
							  }
							};
							timer.schedule(task, 5000);		
						}
					} else {
						if (page_near == 1) {
							showNoDataLayout(2);
						} else {//点击了更多,滑动到最后一个
							ToastUtil.showShort("已经到底了~");
						}
						lv.setPullLoadEnable(false);
					}
				}
				
			}else {
				showNoDataLayout(2);
			}
			break;
		case REQUEST_GET_CITY_LIST:
			// The raw city reply is also written to the city_list file. The list view is notified
			// only if it is visible; otherwise switchCity notifies it when city mode opens.
			if (resultData != null)
				if (resultData.isSuccess()) {
					CityParser p = (CityParser) resultData.inflater();
					ArrayList<CityInfo> c = p.citys;
					if (c != null) {
						FileUtil.saveFile(Global.DATA_CACHE_DIR + "/city_list", resultData.getDataStr());
						citys.clear();
						citys.addAll(c);
						if (cityAdapter != null) {
							if (currentMod == 1)
								cityAdapter.notifyDataSetChanged();
						}
					}
				}
			break;
		case 0x2:// banner轮换广告
			if (resultData != null)
				if (resultData.isSuccess()) {
					AdListParser p = (AdListParser) resultData.inflater();
					ArrayList<AdInfo> mm = p.adList;
					serverTime = (p.server_time);// 轮换banner信息
					// A non-empty banner list is cached, replaces the gallery items, and hides the
					// no-banner text. With more than one item the gallery starts on its second
					// item. An empty list hides the gallery but leaves its old items in
					// discountList.
					if (mm != null && mm.size() > 0) {
						if (FileUtil.isHasSdcard()) {
							CacheFileUtil.saveCacheByUser("ad_banner", resultData.getDataStr());
						}
						discountList.clear();
						noBannerTv.setVisibility(View.GONE);
						discount.setVisibility(View.VISIBLE);
						discountList.addAll(mm);
						if (disadapter != null) {
							disadapter.notifyDataSetChanged();
							if (discountList != null && discountList.size() > 1) {
								discount.setSelection(1);
							}
						}
					}else {
						if (discount != null) {
							discount.setVisibility(View.GONE);
						}
						noBannerTv.setVisibility(View.VISIBLE);
					}
				}
			break;
		case 0x3:// 品牌团信息
			if (resultData != null)
				if (resultData.isSuccess()) {
					AdListParser p = (AdListParser) resultData.inflater();
					ArrayList<AdInfo> mm = p.adList;// 品牌团列表
					// A non-empty brand list is cached and replaces coupon. An empty one clears
					// coupon, so the grid empties too.
					if (mm != null && mm.size() > 0) {
						if (FileUtil.isHasSdcard()) {
							CacheFileUtil.saveCacheByUser("ad_brand", resultData.getDataStr());
						}
						coupon.clear();
						coupon.addAll(mm);// 将泊来的数据添加到集合中
						if (couponAdapter != null) {// 刷新广告适配器
							couponAdapter.notifyDataSetChanged();
						}
					}else {
						coupon.clear();
						if (couponAdapter != null) {// 刷新广告适配器
							couponAdapter.notifyDataSetChanged();
						}
					}
				}

			break;
		// Recommend tab. A last id of 0 marks the first page: recommandShops is cleared and the raw
		// reply cached for getCache. A page shorter than PAGE_SIZE turns load-more off, e.g. 12
		// shops with PAGE_SIZE 15 is the last page.
		case REQUEST_GET_RECOMMAND_LIST:
			noticeTV.setVisibility(View.GONE);
			lv.stopRefresh();
			lv.stopLoadMore();
			if (resultData != null && resultData.isSuccess()){
				showContentLayout();
				if(resultData.isSuccess()){
					ShopListParser paser = (ShopListParser) resultData.inflater();
					UserPrefManager.setPrefString("refresh_time", paser.favoriteShopInfo.server_time);//设置数据更新时间
					ArrayList<ShopBaseInfo> m = paser.favoriteShopInfo.shopList;
					if (m != null && m.size() > 0) {
						long mlast = m.get(m.size() - 1).shopId;
						// If the last shop id equals the stored one, this batch was already
						// appended, so nothing changes.
						if (mlast != lastid_recommand) {
							if (lastid_recommand == 0) {
								recommandShops.clear();
								if (FileUtil.isHasSdcard()) {
									CacheFileUtil.saveCacheByUser(file_recommand, resultData.getDataStr());
								}
							}
							lastid_recommand = mlast;
							page_recommand++;
							recommandShops.addAll(m);
							adapter.refreshList(recommandShops);
							// Load-more is enabled first and then narrowed by size. For example,
							// 15 shops keeps it on, while 12 shops turns it off.
							lv.setPullLoadEnable(true);
							if (m.size() < PAGE_SIZE) {
								lv.setPullLoadEnable(false);
							} else {
								lv.setPullLoadEnable(true);
							}
							lv.setVisibility(View.VISIBLE);
						}
					} else {//点击了更多,滑动到最后一个
						if (lastid_recommand == 0) {
							showNoDataLayout(0);
						}else{
							ToastUtil.showShort("没有更多了~");
						}
						lv.setPullLoadEnable(false);
					}
				}else {
					showNoDataLayout(0);
				}
			}
			
			break;
		case REQUEST_GET_REALTIME_LIST:
			noticeTV.setVisibility(View.GONE);
			showContentLayout();
			lv.stopRefresh();
			lv.stopLoadMore();
			// A null reply shows the no-data view and returns. The cases after this one never run
			// for it.
			if (resultData == null) {
				showNoDataLayout(1);
				return;
			}
			// Same paging rules as the recommend tab, applied to realTimeShops and the latest-tab
			// cache file.
			if(resultData.isSuccess()){
				ShopListParser paser = (ShopListParser) resultData.inflater();
				UserPrefManager.setPrefString("refresh_time", paser.favoriteShopInfo.server_time);//设置数据更新时间
				ArrayList<ShopBaseInfo> m = paser.favoriteShopInfo.shopList;
				if (m != null && m.size() > 0) {
					long mlast = m.get(m.size() - 1).shopId;
					if (mlast != lastid_real) {
						if (lastid_real == 0) {
							realTimeShops.clear();
							if (FileUtil.isHasSdcard()) {
								CacheFileUtil.saveCacheByUser(file_newset, resultData.getDataStr());
							}
						}
						lastid_real = mlast;
						page_real++;
						realTimeShops.addAll(m);
						adapter.refreshList(realTimeShops);
						lv.setPullLoadEnable(true);
						if (m.size() < PAGE_SIZE) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
						lv.setVisibility(View.VISIBLE);
					}
				} else {
					if (lastid_real == 0) {
						showNoDataLayout(1);
					}else{
						ToastUtil.showShort("没有更多了~");
					}
					lv.setPullLoadEnable(false);
				}
			}

			break;
		// Followed tab. It pages exactly like the other tabs, then sets the notice bar from
		// update_count and hides the bar after 5 seconds.
		case REQUEST_GET_NEAR_LIST:	
			showContentLayout();
			lv.stopRefresh();
			lv.stopLoadMore();
			if (resultData == null) {
				showNoDataLayout(2);
				return;
			}
			if(resultData.isSuccess()){
				ShopListParser paser = (ShopListParser) resultData.inflater();
				ArrayList<ShopBaseInfo> m = paser.favoriteShopInfo.shopList;
				if (m != null && m.size() > 0) {
					long mlast = m.get(m.size() - 1).shopId;
					if (mlast != lastid_near) {
						if (lastid_near == 0) {
							nearShops.clear();
							if (FileUtil.isHasSdcard()) {
								CacheFileUtil.saveCacheByUser(file_near, resultData.getDataStr());
							}
						}
						lastid_near = mlast;
						page_near++;
						nearShops.addAll(m);
						adapter.refreshList(nearShops);
						lv.setPullLoadEnable(true);
						if (m.size() < PAGE_SIZE) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
						lv.setVisibility(View.VISIBLE);
						if (paser.favoriteShopInfo!=null) {
							UserPrefManager.setPrefString("refresh_time", paser.favoriteShopInfo.server_time);//设置数据更新时间
							// A non-zero count shows it as an update notice and stores it under
							// "update_count".
							if (paser.favoriteShopInfo.update_count!=0) {
								noticeTV.setBackgroundResource(R.color.color_66f56050);
								noticeTV.setVisibility(View.VISIBLE);
								noticeTV.setText(paser.favoriteShopInfo.update_count+"条动态更新");
								UserPrefManager.setPrefLong("update_count", paser.favoriteShopInfo.update_count);
								final Timer timer = new Timer();
								TimerTask  task = new TimerTask() {
								  public void run () {
									  handler.sendEmptyMessage(HIDE_NOTICETV);
									  timer.cancel();
								  }
								};
								timer.schedule(task, 5000);
							}else {
								// With no updates, the count is stored as 0. Any pending favorite
								// notice count is cleared and its change is broadcast as "0" to
								// MsgNoticeManager listeners.
								noticeTV.setBackgroundResource(R.color.color_330dbdbb);
								noticeTV.setVisibility(View.VISIBLE);
								noticeTV.setText("暂无动态更新");
								int mfav = UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
								if (mfav > 0) {
									UserPrefManager.setPrefInt("pref.msg.notice.favor", 0);
									MsgNoticeManager.notifyStatusChange("pref.msg.notice.favor", "0");
								}
								UserPrefManager.setPrefLong("update_count", 0L);
								final Timer timer = new Timer();
								TimerTask  task = new TimerTask() {
								  public void run () {
									  handler.sendEmptyMessage(HIDE_NOTICETV);
									  timer.cancel();
								  }
								};
								timer.schedule(task, 5000);
							}
						}	
						
					}
				} else {//点击了更多,滑动到最后一个
					// An empty first page shows a hint and requests recommended shops instead;
					// that reply fills the list under REQUEST_RECOMMEND_SHOP_LIST. An empty later
					// page only shows a toast. Both cases turn load-more off.
					if (lastid_near == 0) {
						noticeTV.setVisibility(View.VISIBLE);
						noticeTV.setBackgroundResource(R.color.color_330dbdbb);
						noticeTV.setText("您还没有关注品牌，先看看品牌推荐吧");
						httpGetrecommendList();
					} else {
						ToastUtil.showShort("没有更多了~");
					}
					lv.setPullLoadEnable(false);
				}
			}
			
			break;
		case REQUEST_SET_CITY_LIST:
			
			break;
		}
	}
	/**
	 * Created with the fragment, so it runs on the thread that created it. The Timer tasks post
	 * HIDE_NOTICETV here instead of touching noticeTV from the Timer thread.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_NOTICETV:
				noticeTV.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {// 无网络连接设置温馨提示
		if(lv!=null){
			lv.stopRefresh();
			lv.stopLoadMore();
		}
		switch (token) {
		case REQUEST_GET_RECOMMAND_LIST:
			if (recommandShops == null) {
			}else {
				if(recommandShops != null && request_id == 0 && lastid_recommand == 0){
					adapter.refreshList(recommandShops);
				}
			}
			break;
		}
		dismissDialog();
		ToastUtil.showShort("网络故障");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_favorite://已收藏
			hideLocationView();
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_3");
			FavoriteShopActivity.startFavoriteShopActivity(getActivity());
			break;
		case R.id.gotoSearchBtn://回到顶部
			lv.setSelection(0);
			break;
		case R.id.view_location:
			hideLocationView();
			break;
		case R.id.uploadBtn://位置
			// The city popup requires a connection. Without one, the popup is closed if it is open
			// and nothing else happens.
			if (!WTNetWork.isConnected(getActivity())) {
				ToastUtil.showShort("请先联网");
				if (ishowLocation)
					hideLocationView();
				return;
			}
			if (!ishowLocation) {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"city_0");
				showPopu();
			} else {
				hideLocationView();
			}
			break;
		case R.id.show_more:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_7");
			MainActivity.startMainActivity(getActivity(), "privilege");
			break;
		case R.id.iv_side_location:
		case R.id.tv_current_city_text:
			// The city row and the locate icon switch to the city list only from grid mode. The
			// back button always returns to grid mode.
			if (currentMod == 0) {
				currentMod = 1;
				switchCity();
			}
			break;
		case R.id.bt_back:
			currentMod = 0;
			switchCity();
			break;
		case R.id.tv_realtime:
		case R.id.tv_1realtime://latest
			// Both copies of each tab button go through updateMenu. The latest and recommend tabs
			// hide the notice first. The followed tab leaves it alone, because its reply sets the
			// notice itself.
			noticeTV.setVisibility(View.GONE);
			updateMenu(2);
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_8_tab_1");
			break;
		case R.id.tv_recommand://recommend
		case R.id.tv_1recommand:
			noticeTV.setVisibility(View.GONE);
			updateMenu(1);
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_8_tab_0");
			break;
		case R.id.tv_favorte://fav
		case R.id.tv_1favorte:
			updateMenu(3);
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_8_tab_2");
			break;
		case R.id.tv_top_good:
			lv.setSelection(0);
			break;
		case R.id.errorLayout:
		case R.id.retryBtn:
			// Retrying from the error view restarts the pull refresh, which reloads the ads and
			// the current tab.
			lv.startRefreshing();
			break;
		case R.id.bt_index_scan:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_2");
			hideLocationView();
			Intent searchIt = new Intent(getActivity(), SearchShopActivity.class);
			startActivity(searchIt);
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onStatusChange(String key, String values) {
		
	}
	

	/**
	 * Hides the no-data and error views and shows the list. Every shop-list reply calls it before
	 * parsing.
	 */
	private void showContentLayout() {
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}

	private void showErrorLayout() {
		nodataView.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	private void showErrorLayout(int i) {
		if (i == 0) {
			nodataView.setVisibility(View.VISIBLE);
			errorTv.setText("网络故障，请重试!");
		}
		errorView.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the no-data view and empties the list the adapter currently holds, in place, before
	 * redrawing.
	 */
	private void showNoDataLayout(int flag) {
		nodataView.setVisibility(View.VISIBLE);
		if (adapter != null) {
			if (adapter.getList() != null) {
				adapter.getList().clear();
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the notice listener added in initView.
		MsgNoticeManager.removeMsgListener(this);
	}
	
	/**
	 * View holder shared by both popup adapters. City rows set only titleTv, and grid rows set
	 * both fields.
	 */
	public class CouponItem {
		public TextView titleTv;
		public ImageView iconIv;
	}
	/**
	 * Runs the notice check again each time the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			setNoticeMsgView();
		}
	}

	private void setNoticeMsgView() {
		UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resuming is treated like being shown again, so the notice check also runs on every
		// resume before the page-view event is logged.
		onHiddenChanged(false);
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "shop_0_pv");
	}
	
}
