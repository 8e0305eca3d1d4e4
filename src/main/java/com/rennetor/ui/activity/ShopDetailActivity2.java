/*
 * Shows one shop's details: a header with logo, rating, address, description, discount text and a
 * coupon list, above a staggered grid of the shop's goods that loads in pages. onCreate reads the
 * shop id from the intent, builds the views, then initData sends the shop detail and goods list
 * requests. Every response comes back through onSuccessful or onNetError, which branch on the
 * request token. The goods footer view doubles as the "more pages" flag, and lastId carries the
 * last goods id received. Header clicks drive follow and unfollow, dialing, coupon expand and
 * collapse, sharing, and a photo capture and crop flow whose results return through
 * onActivityResult, keyed on request codes.
 */
package com.rennetor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopDetailInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.network.http.packet.ShopDetailGoodsListParser;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.third.UmengHelper;
import com.rennetor.ui.adapter.GoodsListStaggeredAdapter;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.seller.SelectPicActivity;
import com.rennetor.ui.seller.UploadGoodActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.StarView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情页面
 * 
 */
public class ShopDetailActivity2 extends NetActivity implements
		UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {


	/**
	 * The pull-to-refresh wrapper has pulling disabled. Its inner grid holds the header and, only
	 * while more pages may exist, the footer view.
	 */
	private PullToRefreshStaggeredGridView gridView;

	private View listHeaderView, errorLayout, loadingLayout;

	/**
	 * Adapter position of the goods item last opened for detail or edit, read back in
	 * onActivityResult to patch that item. It is reset to -1 once a favorite result is applied.
	 * Being static, it is shared by every instance of this activity.
	 */
	private static int handlerPosition = -1;
	private GoodsListStaggeredAdapter adapter;
	private ShopDetailCouponListAdapter couponAdapter;

	private ImageView headImageView;
	private View headIconLayout;
	private TextView discountTextView;

	private TextView addressTextView, descTextView, couponTextView;
	private TextView favoriteBtn;

	StarView starView;

	private InnerListView couponListView;
	private View listFooterView;

	private TextView starCountTextView;


	/**
	 * Read from the "id" extra. A value of 0 makes onCreate finish without building any views.
	 */
	private long shopId = 0;
	/**
	 * Stays null until a detail response with data arrives, so the follow and unfollow paths check
	 * it before sending anything.
	 */
	private ShopDetailInfo shopDetailInfo = null;

	/**
	 * Reset to 1 before every goods request and incremented after each new page. Where the next
	 * page starts is carried by lastId.
	 */
	private int pageIndex = 1;
	/**
	 * goodsId of the last item in the most recent page. A value of 0 means no page has been loaded
	 * yet, so the next page replaces the list and decides whether the footer is attached.
	 */
	private long lastId = 0;

	/**
	 * A page with fewer items than this removes the footer, which stops further page loads.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Tokens handed to the HTTP manager and returned as token in onSuccessful and onNetError,
	 * where they select the handling branch.
	 */
	private static final int REQUEST_GET_SHOP_DETAIL = 1;
	private static final int REQUEST_GET_SHOP_GOODS_LIST = 2;
	private static final int REQUEST_ADD_FAVORITE = 3;
	private static final int REQUEST_DEL_FAVORITE = 4;
	private static final int REQUEST_GET_SHARE_URL = 5;
	private static final int REQUEST_VERIFY_SHARE_URL = 48;
	/**
	 * Request codes for startActivityForResult, matched against req in onActivityResult.
	 */
	private static final int RESULT_EDIT_SHOP = 1;
	private static final int RESULT_GO_GOODS_DETAIL = 2;
	private static final int RESULT_PAY = 3;
	private static final int RESULT_EDIT_GOODS_SUCCESS = 14;
	/**
	 * Position of the goods item being edited. When the edit returns, that item gets the new image
	 * ids.
	 */
	private int editPostion;
	ImageView phoneImageView, shareBtn;

	String phone = "";
	/**
	 * Compared with the description editor's text by its TextWatcher to set isUpdate.
	 */
	private String desc = "";
	/**
	 * A click on the head image opens the photo source dialog only while this is true.
	 */
	boolean isEdit = false;

	/**
	 * Shows or hides the back-to-top button and asks for the next goods page when the grid reaches
	 * its end.
	 */
	private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// The header counts as scrolled away once its top is 40 px or more above the grid. For
			// example, a top of -60 shows the button and a top of -10 hides it.
			if (listHeaderView.getTop() <= -40) {
				fastView.setVisibility(View.VISIBLE);
			} else {
				fastView.setVisibility(View.GONE);
			}
			// The grid is at its end when the last visible index reaches the total. For example,
			// first 15 plus 6 visible against a total of 21 triggers a load, but only while the
			// footer is attached. A page that repeats is later dropped by the lastId comparison.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen >= totalItemCount) {
				LogUtil.show("load more");
				if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
					getShopGoodsListData();
				}
			}
		}
	};

	/**
	 * Jumps the grid to position 0. The content of the message is ignored.
	 */
	private Handler moveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (gridView != null) {
				gridView.getRefreshableView().setSelection(0);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail2);

		shopId = getIntent().getLongExtra("id", 0);

		// With no shop id the activity closes at once, so initView and initData never run.
		if (shopId == 0) {
			this.finish();
		} else {
			initView();
			initData();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Built in code and passed to setTitleView in setShopData as the title's share button.
		shareBtn = new ImageView(this);
		int pad = DensityUtil.dip2px(5);
		shareBtn.setPadding(pad, pad, pad, pad);
		shareBtn.setImageResource(R.drawable.icon_share_new);
		shareBtn.setOnClickListener(this);
		// This listener replaces the one set just above, so a tap requests the share URL instead
		// of going through onClick.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getShareUrl();
				
			}
		});
		gridView = (PullToRefreshStaggeredGridView) findViewById(R.id.gridView);
		// Pulling is off, so new pages come only from the scroll listener and the last-item
		// listener.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);
		listHeaderView = LayoutInflater.from(this).inflate(
				R.layout.activity_shop_detail_top2, null);
		// Created here, but attached to the grid only after a first page that is full.
		TextView footTextView = new TextView(this);
		headImageView = (ImageView) listHeaderView
				.findViewById(R.id.headImageView);
		headImageView.setOnClickListener(this);
		discoverTv = (TextView) listHeaderView.findViewById(R.id.tv_discover);
		discoverTv.setOnClickListener(this);
		discountView = listHeaderView.findViewById(R.id.view_discount);
		discountView.setOnClickListener(this);
		fastView = findViewById(R.id.fast_totop);
		fastView.setOnClickListener(this);
		fastView.setVisibility(View.GONE);
		footTextView.setTextColor(getResources().getColor(R.color.color_666666));
		footTextView.setGravity(Gravity.CENTER);
		footTextView.setText("加载中...");
		listFooterView = footTextView;

		starCountTextView = (TextView) listHeaderView
				.findViewById(R.id.starCountTextView);
		findViewById(R.id.backBtn).setOnClickListener(this);
		descEt = (EditText) listHeaderView.findViewById(R.id.et_shop_desc);
		descEt.addTextChangedListener(new TextWatcher() {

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
				// isUpdate is true when the editor text differs from desc. For example, desc "abc"
				// and text "abd" give true. When desc is null, Editable.toString never returns
				// null, so isUpdate becomes true.
				if (desc != null) {
					if (!desc.equals(descEt.getText().toString())) {
						isUpdate = true;
					} else {
						isUpdate = false;
					}
				} else {
					if (descEt.getText().toString() != null) {
						isUpdate = true;
					} else {
						isUpdate = false;
					}
				}

			}
		});

		starView = (StarView) listHeaderView.findViewById(R.id.starLayout);
		addressTextView = (TextView) listHeaderView
				.findViewById(R.id.addressTextView);

		phoneImageView = (ImageView) listHeaderView
				.findViewById(R.id.iv_mobile);
		phoneImageView.setOnClickListener(this);

		descTextView = (TextView) listHeaderView
				.findViewById(R.id.descTextView);
		favoriteBtn = (TextView) listHeaderView
				.findViewById(R.id.tv_favorite);
		favoriteBtn.setOnClickListener(this);
		discountTextView = (TextView) listHeaderView
				.findViewById(R.id.discountTextView);
		discountTextView.setOnClickListener(this);
		couponListView = (InnerListView) listHeaderView
				.findViewById(R.id.couponListView);
		// Starts with no list and is filled from the detail response in setShopData.
		couponAdapter = new ShopDetailCouponListAdapter(this, null);
		couponAdapter.setOnCouponListener(new ShopDetailCouponListAdapter.OnCouponListener() {

			@Override
			public void onSuccess() {
				ToastUtil.showShort("成功领取特权券");
				// Reloads the shop detail after a coupon is claimed, so the coupon list shows its
				// new state.
				getShopData();

			}

			@Override
			public void payCoupon(CouponInfo info, int pos) {
				isbuy = true;
				MobclickAgent.onEvent(ShopDetailActivity2.this,
						"couponbuybutton_4");
				// Started with RESULT_PAY. On return, onActivityResult reloads the shop detail
				// whatever the result code.
				OrderActivity.startOrderActivity(ShopDetailActivity2.this,
						info, RESULT_PAY);

			}
		});
		couponListView.setAdapter(couponAdapter);
		couponTextView = (TextView) listHeaderView
				.findViewById(R.id.couponTextView);

		errorLayout = findViewById(R.id.errorLayout);
		loadingLayout = findViewById(R.id.loadingLayout);

		gridView.getRefreshableView().addHeaderView(listHeaderView);

		// Starts empty. Pages are merged into its own list and handed back through setGoodsList.
		adapter = new GoodsListStaggeredAdapter(this, null);
		adapter.setGoodsEventListener(new GoodsListStaggeredAdapter.GoodsEventListener() {

			@Override
			public void onEditBtnClick(int pos, GoodsBaseInfo info) {
				// Both editPostion and handlerPosition record the item being edited.
				editPostion = pos;
				UploadGoodActivity.startEditActivity(ShopDetailActivity2.this,
						info, RESULT_EDIT_GOODS_SUCCESS);
				handlerPosition = pos;

			}

			@Override
			public void onItemSingleClick(int pos, GoodsBaseInfo info) {
				// The item is looked up again by position in the adapter rather than taken from
				// the info argument.
				GoodsBaseInfo selectedInfo = adapter.getItem(pos);
				if (selectedInfo != null) {
					GoodsDetailActivity.startThisActivity(
							ShopDetailActivity2.this, selectedInfo.goodsId,
							RESULT_GO_GOODS_DETAIL);
					handlerPosition = pos;
				}
			}
		});
		gridView.getRefreshableView().setAdapter(adapter);
		// Universal Image Loader's PauseOnScrollListener pauses image loading while the grid
		// scrolls and flings, and still forwards every scroll event to listViewOnScrollListener.
		gridView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true,
				listViewOnScrollListener));
		// A second trigger for loading more, gated by the same footer check as the scroll
		// listener.
		gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
					getShopGoodsListData();
				}
			}
		});
		gridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true,
				listViewOnScrollListener));
		gridView.setOnItemClickListener(this);
		gridView.getRefreshableView().setOnItemClickListener(this);

		starCountTextView.setOnClickListener(this);  
		favoriteBtn.setOnClickListener(this);
		couponTextView.setOnClickListener(this);
		phoneImageView.setOnClickListener(this);

		findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private void initData() {
		// The loading layout stays up until the detail response picks either the content or the
		// error layout. The goods request goes out at the same time.
		showLoadingLayout();
		getShopData();
		getShopGoodsListData();
	}


	/**
	 * 设置店铺数据
	 * 
	 * @param shopInfo
	 */
	private void setShopData(ShopDetailInfo shopInfo) {
		// A null argument leaves the screen and the stored shopDetailInfo as they were. Otherwise
		// the object is kept for the follow, dial and coupon handlers.
		if (shopInfo != null) {
			shopDetailInfo = shopInfo;
			if (headImageView != null) {
				ImageLoader.getInstance().displayImage(shopInfo.getShopLogoUrl(),
						headImageView,
						GApp.instance().getCircleDisplayImageOptions(
								 R.drawable.public_shophead,
								 R.drawable.public_shophead,
								 R.drawable.public_shophead));
			}

			// A count of 0 shows a placeholder. Otherwise the count is followed by a suffix, so 12
			// shows "12个人评价".
			if (shopDetailInfo.starCount == 0) {
				starCountTextView.setText("暂无评价");
			} else {
				starCountTextView.setText(shopDetailInfo.starCount + "个人评价");
			}
			
			setTitleView(shopDetailInfo.shopName, shareBtn);
			// Hides the description editor and shows the read-only description instead.
			descEt.setVisibility(View.GONE);
			descTextView.setVisibility(View.VISIBLE);
			starView.setVisibility(View.VISIBLE);
			starCountTextView.setVisibility(View.VISIBLE);
			favoriteBtn.setVisibility(View.VISIBLE);
			// Only favorite == 1 counts as followed. Any other value shows the follow button.
			setFavoriteBtn(shopDetailInfo.favorite == 1);
			if (StringUtil.isEmptyString(shopDetailInfo.address)) {
				addressTextView.setText("暂无地址");
			} else {
				addressTextView.setText(shopDetailInfo.address);
			}

			// Titles are joined with a trailing space after each one. discountStr is cleared and
			// rebuilt on every load.
			if (shopDetailInfo.discountStrList != null && shopDetailInfo.discountStrList.size() > 0) {
				discountStr = "";
				for (ShopBaseInfo.DiscountStrObj discountStrObj : shopDetailInfo.discountStrList) {
					discountStr += ShopBaseInfo.parserDiscountTitle(discountStrObj.title, discountStrObj.type);
					discountStr += " ";
				}
				discountTextView.setVisibility(View.VISIBLE);
				discountTextView.setText(discountStr);
				discountTextView.setFocusable(true);
				// The same text is also shown in the discount view under tv_discover.
				discoverTv.setText(discountStr);
				discountView.setVisibility(View.VISIBLE);
			} else {
				discountTextView.setVisibility(View.GONE);
				discountView.setVisibility(View.GONE);
			}
			
			phone = shopDetailInfo.phoneNumber;
			if (StringUtil.isEmptyString(shopDetailInfo.desc)) {
				descTextView.setText("暂无描述");
			} else {
				descTextView.setText(shopDetailInfo.desc);
			}

			starView.setStar(shopDetailInfo.starLevel);

			// The coupon section is hidden when the list is null or empty.
			View couponLayout = listHeaderView.findViewById(R.id.couponLayout);
			if (shopDetailInfo.couponList != null && shopDetailInfo.couponList.size() > 0) {
				couponLayout.setVisibility(View.VISIBLE);
				couponAdapter.refreshView(shopDetailInfo.couponList);
				// The coupon list is collapsed again after every detail load.
				setCouponListView(false);
			} else {
				couponLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The grid, the error layout and the loading layout are mutually exclusive. Each of these
	 * three methods shows one and hides the other two.
	 */
	@Override
	public void showContentLayout() {
		gridView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
	}

	@Override
	public void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
	}

	/**
	 * 设置商品列表数据
	 * 
	 * @param goodsList
	 */
	private void setGoodsList(ArrayList<GoodsBaseInfo> goodsList) {
		adapter.refreshList(goodsList);
	}

	/**
	 * 展开或收起特权券列表
	 * 
	 * @param isExpand
	 */
	private void setCouponListView(boolean isExpand) {
		// The toggle appears only with two or more coupons. The collapsed label counts all but one
		// coupon, so 4 coupons read "更多3张特权券".
		int count = couponAdapter.getTotalCount();
		if (count > 1) {
			couponTextView.setVisibility(View.VISIBLE);
		} else {
			couponTextView.setVisibility(View.GONE);
		}
		if (isExpand) {
			couponAdapter.expand();
			couponTextView.setText("收起");
			couponTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.arrow_green_up, 0);
		} else {
			couponAdapter.collaps();
			count = count - 1;
			couponTextView.setText("更多" + count + "张特权券");
			couponTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.arrow_green_down, 0);
		}
	}

	/**
	 * 获取店铺详情数据
	 */
	private void getShopData() {
		GApp.instance().getWtHttpManager()
				.getShopDetail(this, shopId, true, REQUEST_GET_SHOP_DETAIL);
	}

	/**
	 * 添加关注
	 */
	private void addFavorite() {
		// Does nothing until detail data has arrived. The response arrives with
		// REQUEST_ADD_FAVORITE, and onSuccessful then updates the button and the counts.
		if (shopDetailInfo != null) {
			GApp.instance()
					.getWtHttpManager()
					.addFavorite(this, shopDetailInfo.shopId, 2,
							REQUEST_ADD_FAVORITE);
		}
	}

	/**
	 * 取消关注
	 */
	private void delFavorite() {
		if (shopDetailInfo != null) {
			GApp.instance()
					.getWtHttpManager()
					.delFavorite(this, shopDetailInfo.shopId, 2,
							REQUEST_DEL_FAVORITE);
		}
	}

	/**
	 * 获取店铺分享链接
	 */
	private void getShareUrl() {
		// The shop id is sent as a string, with "shop" as the kind. The reply opens the share
		// dialog in onSuccessful.
		GApp.instance()
				.getWtHttpManager()
				.getShareUrl(this, "shop",
						shopId + "", REQUEST_GET_SHARE_URL);
	}

	/**
	 * 获取商户商品列表
	 */
	private void getShopGoodsListData() {
		// Every call sends pageIndex 1. Which page comes back depends on lastId.
		pageIndex = 1;
		GApp.instance()
				.getWtHttpManager()
				.getShopGoodsList(this, shopId, pageIndex, PAGE_SIZE, lastId,
						REQUEST_GET_SHOP_GOODS_LIST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.couponTextView:
			// Flips the list between expanded and collapsed, starting from the adapter's current
			// state.
			setCouponListView(!couponAdapter.isExpand());
			break;
		   case R.id.headImageView:
		   if(isEdit){
		   showHeadDialog(); } break;
		case R.id.uploadGoodsTextView:
			// Uploading opens only when the shop belongs to the logged-in user.
			if (shopId == GApp.instance().getUserInfo().shopId
					&& GApp.instance().isLogin()) {
				UploadGoodActivity.startActivity(this);
			}
			break;
		case R.id.fast_totop:
			if (gridView != null) {
				// The jump to the top runs when moveHandler handles the message, not inside this
				// click.
				moveHandler.sendEmptyMessage(1);
			}
			break;
		case R.id.tv_favorite:
			if (shopDetailInfo != null) {
				// The progress dialog is closed by dismissDialog in onSuccessful or onNetError.
				showProgressDialog("操作中..");
				if (shopDetailInfo.favorite == 1) {
					delFavorite();
					if (v.getId() == R.id.favoriteCountTextView) {
						MobclickAgent.onEvent(this, "shopdetail_3");
					}
				} else {
					if (v.getId() == R.id.favoriteCountTextView) {
						MobclickAgent.onEvent(this, "shopdetail_2");
					} else {
						MobclickAgent.onEvent(this, "shopdetail_5");
					}
					addFavorite();
				}
			}
			break;
		case R.id.iv_mobile:
			if (!StringUtil.isEmptyString(shopDetailInfo.phoneNumber)) {
				// ACTION_DIAL opens the dialer with the number filled in. It does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ shopDetailInfo.phoneNumber));
				this.startActivity(intent);
			} else {
				ToastUtil.showShort("电话号码有误");
			}
			break;
		case R.id.retryBtn:
			showLoadingLayout();
			getShopData();
			// Goods are reloaded only if no page has loaded yet. Otherwise the existing list is
			// kept.
			if (lastId == 0) {
				getShopGoodsListData();
			}
			break;
		case R.id.tv_select_take:
		{
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Each capture writes to a new file named by time. The path is kept in tempinfile so
			// onActivityResult can reopen it for cropping.
			tempinfile = Global.PHOTO_PATH + "/" + System.currentTimeMillis() + ".jpg";
			photoFile = new File(tempinfile);
			Uri u = Uri.fromFile(photoFile);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		}
		break;
		case R.id.tv_select_photo:
		{
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
		// The picker returns its chosen paths in the "list" extra, handled under
		// RESULT_SELECT_IMG.
		SelectPicActivity.startSelectPicActivity(ShopDetailActivity2.this,RESULT_SELECT_IMG);
		}
		break;
		case R.id.tv_select_cancel:
		{
			if(selectDialog!=null){
				selectDialog.dismiss();
				}
		}
		break;
		default:
			break;
		}

	}

	private void showHeadDialog() {
		// The dialog is built once and reused. Its three options route back to onClick.
		if(selectDialog==null){
			selectDialog=new BottomDialog(this);
			View v=LayoutInflater.from(this).inflate(R.layout.view_select_dialog, null);
			v.findViewById(R.id.tv_select_photo).setOnClickListener(this);
			v.findViewById(R.id.tv_select_cancel).setOnClickListener(this);
			v.findViewById(R.id.tv_select_take).setOnClickListener(this);
			selectDialog.addContentView(v);
		}
		selectDialog.show();
	}

	/**
	 * 设置关注
	 * 
	 * @param isFavorite
	 */
	private void setFavoriteBtn(boolean isFavorite) {
		if (isFavorite) {
			favoriteBtn.setText("已关注");
			favoriteBtn.setTextColor(getResources().getColor(R.color.grey));
			favoriteBtn.setBackgroundResource(R.drawable.shape_gray_border_bg);
		} else {
			favoriteBtn.setText("+关注");
			favoriteBtn.setTextColor(getResources()
					.getColor(R.color.color_main));
			favoriteBtn.setBackgroundResource(R.drawable.shape_green_border_bg);
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Any progress dialog is dismissed for every token. A shop detail failure shows the error
		// layout, and a failed follow change shows a retry toast.
		dismissDialog();
		// On failure only the detail and follow tokens react. Other failed tokens only lose the
		// dialog.
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_SHOP_DETAIL:
				// The parsed packet is cast to the parser type that matches the token.
				ShopDetailParser p = (ShopDetailParser) resultData.inflater();
				if (p != null) {
					setShopData(p.shopDetailInfo);
				}
				// Shows the error layout when no detail data has been stored, including when the
				// parser returns null.
				if (shopDetailInfo != null) {
					showContentLayout();
				} else {
					showErrorLayout();
				}
				break;
			case REQUEST_GET_SHOP_GOODS_LIST:
				gridView.onRefreshComplete();
				ShopDetailGoodsListParser goodsP = (ShopDetailGoodsListParser) resultData
						.inflater();
				ArrayList<GoodsBaseInfo> m = goodsP.goodsList;
				if (m != null && m.size() > 0) {
					// A page whose last id equals lastId was already merged and is ignored. For
					// example, two scroll triggers can both return a page ending in id 88, and
					// only the first is added.
					long mlastId = m.get(m.size() - 1).goodsId;
					if (mlastId != lastId) {
						// A short page, such as 13 items against 20, removes the footer, so no
						// more loads are triggered.
						if (m.size() < PAGE_SIZE && (gridView.getRefreshableView().getFooterViewsCount()) > 0) {
							gridView.getRefreshableView().removeFooterView(listFooterView);
						}
						ArrayList<GoodsBaseInfo> currentList = adapter
								.getList();
						if (currentList == null) {
							currentList = new ArrayList<GoodsBaseInfo>();
						}
						// The first page clears the list. It attaches the footer only when it is
						// full, for example with 20 items.
						if (lastId == 0) {
							currentList.clear();
							if (m.size() >= PAGE_SIZE) {
								gridView.getRefreshableView().addFooterView(listFooterView);
							}
						}
						lastId = mlastId;
						pageIndex++;
						currentList.addAll(m);
						setGoodsList(currentList);
					}
				} else {
					// An empty page shows the "already at the bottom" toast only after at least
					// one page has loaded, and always removes the footer.
					if (lastId != 0) {
						ToastUtil.showShort("已经到底了~");
					}
					if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
						gridView.getRefreshableView().removeFooterView(listFooterView);
					}
				}
				break;
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("关注成功");
				setFavoriteBtn(true);
				// Local state is updated only after the server confirms: the followed flag and the
				// follower count.
				shopDetailInfo.favorite = 1;
				shopDetailInfo.favoriteCount++;
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("已取消关注");
				setFavoriteBtn(false);
				shopDetailInfo.favorite = 0;
				shopDetailInfo.favoriteCount--;
				break;
			case REQUEST_GET_SHARE_URL:
				if (resultData == null || !resultData.isSuccess()) {
					return;
				}
				ShareUrlParser shareUrlP = (ShareUrlParser) resultData
						.inflater();
				// No share dialog opens without a URL. A missing title falls back to a fixed
				// default.
				if (!StringUtil.isEmptyString(shareUrlP.shareUrl)) {
					String title = shareUrlP.shareTitle;
					String content = shareUrlP.shareContent;

					if (StringUtil.isEmptyString(title)) {
						title = "美衣特权陪你一起逛街";
					}
					OptionDialog.showShareView(this, title, content,
							shareUrlP.shareUrl, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int stCode,
										SocializeEntity entity) {
									LogUtil.show("成功");
									// Sharing to Sina only sets the label. QZone, WeChat, WeChat
									// Moments and QQ also report with channels 2, 3, 4 and 6
									// through httpShare.
									if (platform == SHARE_MEDIA.SINA) {// 新浪微博
										shareStr = "新浪微博";
									} else if (platform == SHARE_MEDIA.QZONE) {//空间
										shareStr = "qq空间";
										int type = 2;
										httpShare("shop_share", type);
									} else if (platform == SHARE_MEDIA.WEIXIN) {//微信
										int type = 3;
										shareStr = "微信好友";
										httpShare("shop_share", type);
									} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {//微信朋友圈
										int type = 4;
										shareStr = "微信朋友圈";
										httpShare("shop_share", type);
									} else if (platform == SHARE_MEDIA.QQ) { //qq好友
										int type = 6;
										shareStr = "QQ";
										httpShare("shop_share", type);
									}
								}
							});
				}
				break;
			case REQUEST_VERIFY_SHARE_URL:
				if (resultData != null && resultData.isSuccess()) {
					try {
						// The score is read from the "data" object of the raw response. A tip
						// naming the last platform, from shareStr, is shown only when the score is
						// above 0.
						JSONObject object = new JSONObject(
								resultData.getDataStr());
						JSONObject data = object.optJSONObject("data");
						int score = data.optInt("score");
						if (score > 0) {
							showTip("成功分享至" + shareStr + "\n" + " +"
									+ score + "分");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 46: // 修改特权描述
				// Shows a result toast and reloads the shop detail on success.
				if (resultData != null && resultData.isSuccess()) {
					ToastUtil.showShort("更新成功！");
					getShopData();

				} else {
					ToastUtil.showShort("更新失败！");
				}
				break;
			}
		} else {
			switch (token) {
			case REQUEST_GET_SHOP_DETAIL:
				ToastUtil.showShort("店铺信息获取失败!");
				showErrorLayout();
				break;
			case REQUEST_ADD_FAVORITE:
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("操作失败，请重试!");
				break;
			}
		}

	}

	private void updateDes(String desc) {

	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// A failed goods request only ends the refresh and keeps the current list. A failed detail
		// request shows the error layout. Any other failure shows a retry toast.
		dismissDialog();
		if (token == REQUEST_GET_SHOP_GOODS_LIST) {
			gridView.onRefreshComplete();
		} else if (token == REQUEST_GET_SHOP_DETAIL) {
			showErrorLayout();
		} else {
			ToastUtil.showShort("操作失败，请重试!");
		}
	}

	File photoFile;
	

	@Override
	public void onActivityResult(int req, int res, Intent intent) {
		// Every result goes to UmengHelper first, before the request-code checks below.
		UmengHelper.instance().setSocialResult(req,res,intent,this);

		super.onActivityResult(req, res, intent);
		if (req == RESULT_EDIT_SHOP && res == RESULT_OK) {
			getShopData();
		} else if (req == RESULT_GO_GOODS_DETAIL) {// 从详情页面返回
			// A returning goods detail carries the item's favorite and comment count. A favorite
			// of -1, the default when the value is missing, leaves the item unchanged.
			if (intent != null) {
				if (intent
						.hasExtra(GoodsDetailActivity.RESULT_KEY_FAVORITE)) {
					int favorite = intent
							.getIntExtra(
									GoodsDetailActivity.RESULT_KEY_FAVORITE,
									-1);
					int cmt = intent.getIntExtra(
							GoodsDetailActivity.RESULT_KEY_COMMENT, 0);

					GoodsBaseInfo info = adapter
							.getItem(handlerPosition);
					if (favorite >= 0 && info != null) {
						info.favorite = favorite;
						info.commentCount = cmt;
						adapter.notifyDataSetChanged();
					}
					handlerPosition = -1;
				}
				if (intent
						.hasExtra(GoodsDetailActivity.RESULT_KEY_COUPONLIST)) {
					// The shop's coupon list is replaced by the one the goods detail sends back,
					// and the coupon adapter is redrawn.
					shopDetailInfo.couponList = (ArrayList<CouponInfo>) intent
							.getSerializableExtra(GoodsDetailActivity.RESULT_KEY_COUPONLIST);
					couponAdapter.refreshView(shopDetailInfo.couponList);
				}
			}
		} else if (req == REQUEST_TAKE_PHOTO)//拍照
		{	
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
			// Reopens the captured file named in tempinfile and passes it to the crop step.
			photoFile = new File(tempinfile);
			Uri u = Uri.fromFile(photoFile);
		    corePhoto(u);
		}
		else if (req == RESULT_SELECT_IMG) {//从相册选择图片
			
			if(selectDialog!=null){
				selectDialog.dismiss();
			}
			
			// Only the first selected path is cropped.
			ArrayList<String> pathList = intent != null ? intent.getStringArrayListExtra("list") : null;
			if (pathList != null && pathList.size() > 0) {
				String savePath = pathList.get(0);
				Uri url = Uri.fromFile(new File(savePath));
			
			   corePhoto(url);

			}
		}
         else if (req == COREPHOTO) {//选择头像
			// With return-data set, the crop result arrives as a bitmap in the "data" extra. It is
			// written as JPEG at quality 80 to tempinfile, and the stream is closed in finally
			// even if compress throws. The file is then decoded into the head image.
			if(intent!=null){
			File fs 	= new File(tempinfile);
			try {
				fs.createNewFile();
				FileOutputStream fout = new FileOutputStream(fs);
				Bitmap bm= intent.getParcelableExtra("data");
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					fout.flush();
				} finally {
					fout.close();
				}
					if(!StringUtil.isEmptyString(tempinfile)){
						headImageView.setImageBitmap(BitmapFactory.decodeFile(tempinfile));
					}
			} catch (Exception e) {
				e.printStackTrace();
				}
			}
		}
		else
			if(req==RESULT_EDIT_GOODS_SUCCESS){
			// Only imgIds are copied from the edited goods, into the item at editPostion.
			if(res==RESULT_OK&&intent!=null){
				GoodsBaseInfo goods=(GoodsBaseInfo)intent.getSerializableExtra("goods");
				if(goods!=null){
					ArrayList<GoodsBaseInfo> caches=adapter.getList();
						if(caches!=null){
							GoodsBaseInfo goods1= caches.get(editPostion);
							goods1.imgIds=goods.imgIds;
							caches.set(editPostion, goods1);
							adapter.notifyDataSetChanged();
						}
				}
			}
		}else
		///修改特权描述
			if(req==44){
			if(res==RESULT_OK&&intent!=null){
				String descStr=intent.getStringExtra("desc");
				if(discountTextView!=null){
					// The returned description is turned into the discount text and shown in both
					// discount views.
					discountStr = ShopBaseInfo.getDiscoverString(descStr);
					discountTextView.setText(discountStr);
					discoverTv.setText(discountStr);
				}
			}
			}
		else if(req==RESULT_PAY){
			// Reloads the shop detail after a purchase returns, whatever the result code, so the
			// coupons update.
			showProgressDialog("更新数据中,请稍候..");
			getShopData();
		}
	}

	boolean isbuy = false;

	/**
	 * 相册剪切
	 * 
	 * @param url
	 */
	private void corePhoto(Uri url) {
		// Asks for a 1:1 crop at 100 by 100 pixels with the bitmap returned in the intent. A fresh
		// output file is named by time. The second EXTRA_OUTPUT put replaces the first with a URI
		// to the same file.
		if(url!=null){
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(url, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("return-data", true);
			tempoutfile = Global.PHOTO_PATH + "/" + System.currentTimeMillis() + ".jpg";
			File fs = new File(tempoutfile);
			try {
				fs.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fs!=null){
				Uri tmpuri = Uri.fromFile(fs);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + fs
						.getAbsolutePath()));
				startActivityForResult(intent, COREPHOTO);
			}}
	}

	String discountStr = "";

	/**
	 * Default file for the head photo. Each capture replaces it with a time-named file.
	 */
	private String tempinfile = Global.PHOTO_PATH + "/head.jpg";

	@Override
	public void onRetryClick() {

	}

	BottomDialog selectDialog=null;
	/**
	 * Request codes for the photo flow, matched in onActivityResult.
	 */
	int REQUEST_TAKE_PHOTO=4;
	int RESULT_SELECT_IMG=56;
	int COREPHOTO=6;
	int RESULT_CROP_IMG=77;
	private boolean isUpdate = false;
	TextView discoverTv;
	private String tempoutfile = "";
	View discountView;
	EditText descEt;
	View fastView;

	/**
	 * 启动商户详情
	 * 
	 * @param context
	 * @param shopId
	 */
	public static void startThisActivity(Context context, long shopId) {
		// Puts the shop id under "id", the key onCreate reads, and starts ShopDetailActivity.
		Intent intent = new Intent(context, ShopDetailActivity.class);
		intent.putExtra("id", shopId);
		context.startActivity(intent);
	}

	String shareStr = "";

	/**
	 * Builds a new bottom dialog for each tip.
	 */
	private void showTip(String tip) {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip,
				null);
		TextView tv = (TextView) vs.findViewById(R.id.tv_tip);
		tv.setText(tip);
		BottomDialog bott = new BottomDialog(this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bott.show();
	}

	public void httpShare(String share_type, int share_channel) {
		// Only logged-in users report a share. The reply comes back under
		// REQUEST_VERIFY_SHARE_URL.
		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance()
					.getWtHttpManager()
					.setShareVerify(this, uid, share_type, share_channel,
							REQUEST_VERIFY_SHARE_URL);
		}
	}
}
