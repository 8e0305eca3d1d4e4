/*
 * Shows one product's detail screen and keeps a shared try-on basket in step with it. The product
 * comes from the server by id, or as a ready object in preview mode. setData renders it: text, an
 * image pager with dot indicators, shop info, recommended goods and the first coupon. Every
 * network call goes through the app's HTTP manager with this activity as callback and carries a
 * REQUEST_* token, and onSuccessful and onNetError switch on that token. The basket is a
 * MyOrderInfo read from and written back to GApp, with running totals held in order_count,
 * order_total and order_free. initView must run before setData, because setData writes into the
 * views it finds.
 */
package com.rennetor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.adapter.GoodsCommentListAdapter;
import com.rennetor.ui.adapter.RecommendGoodsListAdapter;
import com.rennetor.ui.home.MyOrderActivity;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.ShopBaseLayout;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要试商品详情页
 */
public class GoodsDetailActivity extends NetActivity implements UICallBack,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	
	
	
	
	/**
	 * Tokens sent with each request and handed back to onSuccessful and onNetError, which switch
	 * on them to tell responses apart, so each value must differ from the others.
	 */
	private static final int REQUEST_GET_GOODS_DETAIL = 1;
	/** 收藏商品 */
	private static final int REQUEST_ADD_FAVORITE = 2;
	/** 取消收藏 */
	private static final int REQUEST_DEL_FAVORITE = 3;
	/** 获取评论列表 */
	private static final int REQUEST_GET_COMMENT_LIST = 4;
	/** 评论 */
	private static final int REQUEST_ADD_COMMENT = 5;
	/** 获取分享链接 */
	private static final int REQUEST_GET_SHARE_URL = 6;
	/** 领取特权券 */
	private static final int REQUEST_COLLECT = 7;
	/*** 验证分享链接 */
	private static final int REQUEST_VERIFY_SHARE_URL = 46;
	/**
	 * Request code that onActivityResult treats as close this screen with RESULT_OK when the
	 * started screen returns OK.
	 */
	private static final int OPEN_RECOMMEND = 2;
	private GoodsCommentInfo goodsCommentInfo;
	private TextView updateTimeTextView;
	private TextView visitCountTextView;
	private ImageView shareBtn;
	/**
	 * Coupon id whose collect request is in flight, or -1 when none is; setCouponData shows a
	 * pending label for it and rollbackCollect uses it to find the coupon to undo.
	 */
	private long collectingId = -1;
	/**
	 * Request code used when OrderActivity is started from the coupon buy button; an OK result
	 * reloads the product detail.
	 */
	private static final int RESULT_PAY = 1;
	private TextView favoriteBtn;
	private String dateFormat = "yyyy/MM/dd";
	private ViewPager vp_pic;
	/**
	 * One image view per image id, rebuilt by setData and served as-is by the pager adapter; its
	 * size also sets how many indicator dots are made.
	 */
	private List<ImageView> listViews = new ArrayList<ImageView>();
	private ImageView dot_imageView;
	private ViewGroup group;
	private ImageView[] dot_imageViews;
	private RelativeLayout.LayoutParams imgLp;
	/**
	 * Large-image URLs handed to BigPhotoActivity with the tapped index; only the non-preview
	 * branch of setData fills it.
	 */
	private ArrayList<String> innerListViews = new ArrayList<String>();
	/**
	 * Product id from the "id" extra; zero or below with no preview object makes onCreate finish
	 * at once.
	 */
	private long goodsId = 0;
	/**
	 * Paging values sent with the comment-list request.
	 */
	private long lastId = 0;
	private int pageIndex = 1;
	/**
	 * Static, so it is shared by every instance; set by the launcher that starts this screen for a
	 * result.
	 */
	public static int resultCode = 0;

	
	private TextView priveTv;
	private TextView countTv;
	/**
	 * Comment being replied to; sendCommentContent reads its author and id when it is set.
	 */
	private GoodsCommentInfo replyCommentInfo = null;

	private GoodsCommentListAdapter adapter;
	/**
	 * Number of comments asked for in each comment-list request.
	 */
	private final int PAGE_SIZE = 12;

	
	/**
	 * States accepted by setLoadMoreViewState.
	 */
	private static final int LOAD_MORE_VIEW_LOADING = 0;
	private static final int LOAD_MORE_VIEW_NORMAL = 1;
	private static final int LOAD_MORE_VIEW_INVISIBLE = 2;
	/**
	 * True when launched with a "preview" object; share, favorite and scan then only show a toast,
	 * and image ids may be local file paths.
	 */
	private boolean isPreviewMode = false;
	/**
	 * Set when a favorite change or coupon collect succeeds; onBackPressed returns result data
	 * only when it is true.
	 */
	private boolean isChanged = false;

	
	

	private GoodsDetailInfo goodsDetailInfo = null;
	
	private TextView nameTextView;
	private TextView priceTextView;
	private TextView discountPriceTextView;
	private TextView descTextView;
	private InnerListView recommendGoodsListView;
	private RecommendGoodsListAdapter recommendAdapter;
	private TextView labelTextView;
	private ShopBaseLayout shopBaseLayout;
	TextView shopNameTextView;
	TextView couponTitleTextView;
	TextView getCouponTextView;
	
	private TextView scanReceiptBtn;
	
	private TextView goodsdetail_favoriteBtn;

	/**
	 * Most recently opened dialog; the click listeners built with it dismiss it through this
	 * field, so a newer dialog replaces the reference.
	 */
	private Dialog dd = null;
	private int loadMoreState = LOAD_MORE_VIEW_NORMAL;
	// 我要试
	private TextView tv_other_goods;
	private TextView tv_advice ;
	
	/**
	 * Set to 2 when the launching intent carries a goodsCommentInfo extra.
	 */
	private int type=0;
	/**
	 * Basket item count and running totals; seeded from the stored basket in initMenu and changed
	 * by setMorePrice and setLessPrice.
	 */
	private int order_count =0;
	private float order_total = 0;
	private float order_free;
	
	/**
	 * Whether this product is in the basket; the tv_advice click flips it between add and remove.
	 */
	boolean is_add=false;
	private MyOrderInfo myOrderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_detail);
		Intent intent = getIntent();
		goodsId = intent.getLongExtra("id", 0);
		MobclickAgent.onEvent(this, "productdetail_0");
		// A preview object takes priority over the id, so no request is made for it.
		if (intent.hasExtra("preview")) {
			goodsDetailInfo = (GoodsDetailInfo) intent
					.getSerializableExtra("preview");
		}
		if (goodsDetailInfo != null) {
			isPreviewMode = true;
			initView();
			setData(goodsDetailInfo);
		} else {
			if (goodsId <= 0) {
				finish();
				return;
			} else {
				initView();
				initData();
			}
		}
		if(intent.hasExtra("goodsCommentInfo")){
			goodsCommentInfo=(GoodsCommentInfo) intent.getSerializableExtra("goodsCommentInfo");
			type=2;
		}
	}
	@SuppressLint("ResourceAsColor")
	private void initView() {
		shareBtn = new ImageView(this);		
		int paddingl = DensityUtil.dip2px(5);
		shareBtn.setPadding(paddingl, paddingl, paddingl, paddingl);
		shareBtn.setImageResource(R.drawable.icon_share_new);
		shareBtn.setOnClickListener(this);
		setTitleLayoutBackgroundColor(R.color.color_333333);
		
		
		setBackBtnImageResource(R.drawable.icon_back_my);
		setTitleView("商品详情", shareBtn);
		setTitleTextViewColor(getResources().getColor(R.color.color_50d2c2));
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		discountPriceTextView = (TextView) findViewById(R.id.discountPriceTextView);
		// OR-ing in the strike-through flag keeps the paint's existing flags, so the original
		// price shows crossed out.
		discountPriceTextView.getPaint().setFlags(
				discountPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		descTextView = (TextView) findViewById(R.id.descTextView);
		int imgWidth = Global.screenWidth;
		// Keeps a 640:570 aspect ratio with integer division; a 1080-pixel-wide screen gives
		// 1080*570/640 = 961 pixels high.
		int imgHeight = Global.screenWidth * 570 / 640;
		imgLp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		vp_pic = (ViewPager) findViewById(R.id.vp_pic);
		vp_pic.setLayoutParams(imgLp);
		vp_pic.setOnPageChangeListener(this);
		updateTimeTextView = (TextView) findViewById(R.id.updateTimeTextView);
		visitCountTextView = (TextView) findViewById(R.id.visitCountTextView);
		/**小圆点容器*/
		group = (ViewGroup) findViewById(R.id.dot_viewGroup);	
		
		adapter = new GoodsCommentListAdapter(this, null);
		recommendGoodsListView = (InnerListView) findViewById(R.id.recommendGoodsListView);
		recommendAdapter = new RecommendGoodsListAdapter(this, null);
		recommendGoodsListView.setAdapter(recommendAdapter);
		// 我要试
		tv_other_goods=(TextView)findViewById(R.id.tv_other_goods);
		tv_advice=(TextView)findViewById(R.id.tv_advice);
		priveTv =(TextView)findViewById(R.id.tv_menu_price);
		countTv =(TextView)findViewById(R.id.tv_menu_count);
		favoriteBtn = (TextView) findViewById(R.id.goodsdetail_favoriteBtn);
		scanReceiptBtn = (TextView) findViewById(R.id.scanReceiptBtn);
		labelTextView = (TextView) findViewById(R.id.labelTextView);
		shopBaseLayout = (ShopBaseLayout) findViewById(R.id.shopBaseLayout);
		shopNameTextView = (TextView) findViewById(R.id.shopNameTextView);
		couponTitleTextView = (TextView) findViewById(R.id.couponTitleTextView);
		getCouponTextView = (TextView) findViewById(R.id.getCouponTextView);
		goodsdetail_favoriteBtn=(TextView) findViewById(R.id.goodsdetail_favoriteBtn);
		goodsdetail_favoriteBtn.setOnClickListener(this);
		
		// The bottom bar opens the basket screen.
		findViewById(R.id.view_bottom).setOnClickListener(this);
		tv_advice.setOnClickListener(this);
		scanReceiptBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		findViewById(R.id.tv_menu_check).setOnClickListener(this);
		setSoftInputListener();
	}

	/**
	 * Shows the loading layout, then fires the detail and first comment-page requests together;
	 * their results arrive separately in onSuccessful by token.
	 */
	private void initData() {
		showLoadingLayout();
		getGoodsData();
		getCommentListData();
	}
	
	/**
	 * Renders a detail object into the views and stores it as the current one. It can run again
	 * after a reload, which is why the image lists and dots are cleared before being rebuilt.
	 */
	private void setData(GoodsDetailInfo  goodsDetailInfo) {
		if (goodsDetailInfo != null) {
			this.goodsDetailInfo = goodsDetailInfo;
			
			if(goodsDetailInfo.shopBaseInfo!=null){
				// Only shops with is_shiyi equal to 1 get the try-on basket; the button then reads
				// as add, or as selected if the product is already in the basket.
				if(goodsDetailInfo.shopBaseInfo.is_shiyi ==1){
					myOrderInfo = GApp.instance().getMyOrder();
					tv_advice.setBackgroundResource(R.drawable.selector_my_try_dress_bt);
					
					tv_advice.setTextColor(getResources().getColor(R.color.white));
					tv_advice.setText("我要试");
					
					//判断是否添加过
					
					if(myOrderInfo!=null){
						// Compares this product's id with each basket entry; a match marks the
						// button selected and sets is_add, so the next tap removes it.
						for (Integer shopId : myOrderInfo.shopIds) {
							if(goodsDetailInfo.goodsId==shopId){
								tv_advice.setBackgroundResource(R.drawable.selector_my_try_dress_bt);
								
								tv_advice.setTextColor(getResources().getColor(R.color.white));
								tv_advice.setSelected(true);
								tv_advice.setText("已选中");
								is_add=true;
							}
						}
					}
					
					// With no stored basket an empty one is made with zero totals, so later add
					// and remove taps have an object to write to.
					if(myOrderInfo==null){
						myOrderInfo= new MyOrderInfo();
						myOrderInfo.pay_total=0;
						myOrderInfo.pay_free=0;
						order_count=0;
						findViewById(R.id.view_bottom).setVisibility(View.GONE);
					}else{
						// initMenu then takes the count from shopIds when that list is non-empty.
						order_count= myOrderInfo.selectShops.size();
					}
					initMenu();
				}
			}
			
			nameTextView.setText(goodsDetailInfo.goodName);
			// With a discount string, the discounted price is the main price and the original
			// shows struck through; without one, only the plain price shows.
			if (!StringUtil.isEmptyString(goodsDetailInfo.discountPriceStr)) {
				discountPriceTextView.setVisibility(View.VISIBLE);
				priceTextView.setText(goodsDetailInfo.discountPriceStr);
				discountPriceTextView.setText(goodsDetailInfo.priceStr);
			} else {
				
				discountPriceTextView.setVisibility(View.GONE);
				priceTextView.setText(goodsDetailInfo.priceStr);
			}
			if(StringUtil.isEmptyString(goodsDetailInfo.desc)){
				descTextView.setText("暂无描述");
			}else{
				descTextView.setText(goodsDetailInfo.desc);
			}
			
			
			// Clearing both lists keeps a repeated setData from appending images to the old ones.
			listViews.clear();
			innerListViews.clear();
			if (goodsDetailInfo.imgIds != null) {
				for (final String imgId : goodsDetailInfo.imgIds) {
					ProgressImageView imageView = new ProgressImageView(this);
					imageView.setBackgroundColor(getResources().getColor(
							R.color.color_f7f1ec));
					imageView.setProgressColor(getResources().getColor(
							R.color.color_d2ccc5));
					// Uses center-inside while the placeholder is shown, during loading or after
					// failure, and center-crop once the real bitmap arrives.
					SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							super.onLoadingStarted(imageUri, view);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							super.onLoadingFailed(imageUri, view, failReason);
						}
					};
					if (isPreviewMode) {
						// In preview an image id may be a local file path, loaded through the file
						// scheme; otherwise it is treated as a server id.
						if (new File(imgId).exists()) {
							ImageLoader.getInstance().displayImage(
									ImageDownloader.Scheme.FILE.wrap(imgId), imageView,
									getDisplayImageOptions(), listener,
									imageView);
						} else {
							ImageLoader.getInstance().displayImage(
									WTHttpManager.getBigImgUrl(imgId),
									imageView, getDisplayImageOptions(),
									listener, imageView);
						}
					} else {
						innerListViews.add(WTHttpManager.getBigImgUrl(imgId));
						ImageLoader.getInstance().displayImage(
								WTHttpManager.getBigImgUrl(imgId), imageView,
								getDisplayImageOptions(), listener, imageView);
					}
					listViews.add(imageView);
				}
			}


			// Serves the prebuilt views in listViews rather than inflating new ones;
			// instantiateItem returns the view itself, so identity is enough for isViewFromObject.
			vp_pic.setAdapter(new PagerAdapter() {

				@Override
				public int getCount() {
					return listViews.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView(listViews.get(position));
				}

				@Override
				public Object instantiateItem(ViewGroup container,
						final int position) {
					// Captures the page position so a tap opens the large-photo screen at the same
					// image.
					listViews.get(position).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									BigPhotoActivity.startBigPhotoActivity(
											getBaseContext(), innerListViews,
											position);
								}
							});
					container.addView(listViews.get(position));
					return listViews.get(position);
				}
			});

			shopBaseLayout.showFavoriteBtn();
			shopBaseLayout.setShopBaseInfo(goodsDetailInfo.shopBaseInfo);
			// The coupon section is filled only for shops that are not try-on shops.
			if(goodsDetailInfo.shopBaseInfo==null||goodsDetailInfo.shopBaseInfo.is_shiyi!=1){
				setCouponData(goodsDetailInfo.couponList);
			}			
			// The other-goods heading is hidden when the recommendation list is null or empty.
			if (goodsDetailInfo==null || goodsDetailInfo.recommenc_products_list==null || goodsDetailInfo.recommenc_products_list.size()==0) {
				tv_other_goods.setVisibility(View.GONE);
			}else{
				tv_other_goods.setVisibility(View.VISIBLE);
			}
			recommendAdapter.refreshList(goodsDetailInfo.recommenc_products_list);
			if (isPreviewMode) {
				setLoadMoreViewState(LOAD_MORE_VIEW_INVISIBLE);
			}
		
			updateTimeTextView.setText(goodsDetailInfo.updateTimeStr);
			visitCountTextView.setText(goodsDetailInfo.visitCount + "次浏览");
			int totalCount = 0;
			if (totalCount != 0) {
				goodsDetailInfo.shopBaseInfo.hasCoupons = 1;
			}
			// The favor label shows only when shop info exists and its favor text is non-empty.
			if (goodsDetailInfo.shopBaseInfo != null && !StringUtil.isEmptyString(goodsDetailInfo.shopBaseInfo.favor)) {
				labelTextView.setVisibility(View.VISIBLE);
				labelTextView.setText(goodsDetailInfo.shopBaseInfo.favor);
			} else {
				labelTextView.setVisibility(View.GONE);
			}

			// 重新加载数据时清掉旧的小圆点
			group.removeAllViews();
			// The array is sized to the image count, but dots are added only for more than one
			// image. With 3 images, 3 dots are made and the first is dark.
			dot_imageViews = new ImageView[listViews.size()];
			if (listViews.size() > 1) {
				for (int i = 0; i < listViews.size(); i++) {
					dot_imageView = new ImageView(this);
					dot_imageView
							.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
					dot_imageView.setPadding(60, 0, 60, 0);
					dot_imageViews[i] = dot_imageView;

					// 默认第一张为选中
					if (i == 0)
						dot_imageViews[i]
								.setBackgroundResource(R.drawable.dark_dot);
					else
						dot_imageViews[i]
								.setBackgroundResource(R.drawable.white_dot);

					group.addView(dot_imageViews[i]);

				}
			}
			// favorite equal to 1 means the product is already in the user's favorites.
			setFavoriteBtn(goodsDetailInfo.favorite == 1);
		}
	}
	
	
	
	/**
	 * Refreshes the bottom bar from myOrderInfo. With a non-empty shopIds list it copies the
	 * totals and count; otherwise it shows the prompt and hides the bar. For example, 2 ids with
	 * pay_total 300 and pay_free 50 give "共￥300.0(省￥50.0)" and a badge of 2.
	 */
	private void initMenu(){
		if(myOrderInfo!=null){
			
			if(myOrderInfo.shopIds!=null&&myOrderInfo.shopIds.size()>0){
				order_total=myOrderInfo.pay_total ;
				order_free=myOrderInfo.pay_free ;
				order_count=myOrderInfo.shopIds.size();
				priveTv.setText("共￥"+order_total+"(省￥"+order_free+")");
				if(order_count<=0){
					order_total=0;
					order_free=0;
					priveTv.setText("快去挑选美衣吧");
					countTv.setVisibility(View.GONE);
					findViewById(R.id.view_bottom).setVisibility(View.GONE);
				}else{
					countTv.setVisibility(View.VISIBLE);
					countTv.setText(""+order_count);
					findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
				}
			}else{
				priveTv.setText("快去挑选美衣吧");
				findViewById(R.id.view_bottom).setVisibility(View.GONE);
				countTv.setVisibility(View.GONE);
			}
		}else{
			priveTv.setText("快去挑选美衣吧");
			countTv.setVisibility(View.GONE);
			findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Adds one item to the running totals. A zero disPrice means no discount, so the full price is
	 * added with no saving. Price 200 with disPrice 150 adds 150 to the total and 50 to the
	 * saving. order_count must already be updated, because it decides whether the bar shows.
	 */
	private void setMorePrice(float price,float disPrice){
		if(disPrice==0){
			order_total=order_total+price;
			order_free=order_free+0;
		}else{
			order_total=order_total+disPrice;
			order_free=order_free+(price-disPrice);
		}
		priveTv.setText("共￥"+order_total+"(省￥"+order_free+")");
		tv_advice.setSelected(true);
		if(order_count<=0){
			priveTv.setText("快去挑选美衣吧");
			countTv.setVisibility(View.GONE);
			findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}else{
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(""+order_count);
			findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes one item from the totals, mirroring setMorePrice. Negative results are clamped to
	 * zero, and a count of zero resets both totals and hides the bar. Removing price 200 and
	 * disPrice 150 from totals of 150 and 50 leaves 0 and 0.
	 */
	private void setLessPrice(float price,float disPrice){
		if(disPrice==0){
			order_total=order_total-price;
			order_free=order_free-0;
		}else{
			order_total=order_total-disPrice;
			order_free=order_free-(price-disPrice);
		}
		priveTv.setText("共￥"+order_total+"(省￥"+order_free+")");
	
		if(order_free<=0){
			order_free=0;
		}
		if(order_total<=0){
			order_total=0;
		}
		tv_advice.setSelected(false);
		if(order_count<=0){
			order_total=0;
			order_free=0;
			priveTv.setText("快去挑选美衣吧");
			countTv.setVisibility(View.GONE);
			findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}else{
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(""+order_count);
			findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Shows only the first coupon of the list, with a label and click action chosen by couponType
	 * and counts. shopName and title must be non-null, since their lengths are read.
	 */
	private void setCouponData(final ArrayList<CouponInfo> couponList) {
		
		
		if (couponList != null && couponList.size() > 0) {
			findViewById(R.id.fl_coupon).setVisibility(View.VISIBLE);
			final CouponInfo info = couponList.get(0);
			
			String shopame = info.shopName;
			String title = info.title;
			// Names of 25 or more characters are cut to the first 24 plus "..."; a 30-character
			// name becomes 24 characters and the ellipsis.
			if (shopame.length() >= 25) {
				shopame = shopame.substring(0, 24) + "...";
			}
			if (info.title.length() >= 25) {
				title = (info.title.substring(0, 24)) + "...";
			}
			shopNameTextView.setText("[" + shopame + "]");
			couponTitleTextView.setText(title);
			
			// While this coupon's collect request is pending, only the pending label is set and no
			// new click listener is attached.
			if (collectingId==info.couponId) {
				getCouponTextView.setText("领取中...");
			} else {
				
				// From the labels: type 0 is collected once, 1 can be collected again, 2 is bought
				// once and 3 can be bought again. A coupon is sold out when totalCount is positive
				// and equals usedCount, so a totalCount of 0 means no cap.
				switch (info.couponType) {
				case 0:
					if (info.couponCount>0) {
						getCouponTextView.setText("已领取");			
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
					}else{
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("领取");
							if (info.totalCount>0 && info.totalCount==info.usedCount) {
								getCouponTextView.setText("已抢光");			
								getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
							}
					}
					break;
				case 1:
					if (info.couponCount>0) {
						getCouponTextView.setText("再次领取");
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
					}else{
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("领取");
							if (info.totalCount>0 && info.totalCount==info.usedCount) {
								getCouponTextView.setText("已抢光");			
								getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
							}
					}
					break;
				case 2:
					if (info.couponCount>0) {
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("已购买");	
					}else{
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("购买");
							if (info.totalCount>0 && info.totalCount==info.usedCount) {
								getCouponTextView.setText("已售罄");			
								getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
							}
					}
					break;
				case 3:	//重复购买
					if (info.couponCount>0) {
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("再次购买");	
					}else{
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
						  getCouponTextView.setTextColor(getResources().getColor(R.color.white));
							getCouponTextView.setText("购买");
						
					}
					if (info.totalCount>0 && info.totalCount==info.usedCount) {
						getCouponTextView.setText("已售罄");			
						getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
						getCouponTextView.setTextColor(getResources().getColor(R.color.white));
					}
					break;
				default:
					break;
				}
				getCouponTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts only when status is 0 and the coupon is not a once-only one already
						// collected. Collect types raise couponCount before the request, and
						// rollbackCollect lowers it again on failure. Buy types are checked for an
						// existing once-only purchase, sell-out and the personal limit: a limit of
						// 2 with 2 owned gives 3 > 2 and shows the limit tip.
						if (info.status==0 && !(info.couponType==0&&info.couponCount>0)) {
							if (info.couponType==0&&info.couponCount>0) {
								return;
							}
							if (info.couponType==0||info.couponType==1) {	//领取
								if (info.totalCount>0 && info.totalCount==info.usedCount) {
									OptionDialog.showBuyTip(getBaseContext(), getResources().getString(R.string.get_over));
									return;
								}
								info.couponCount++;
								getCouponTextView.setText("领取中...");
								collectCoupon(info.couponId);
							}else if (info.couponType==2||info.couponType==3) {	//购买
								if (info.couponCount>0&&info.couponType==2) {
									return;
								}
								if (info.totalCount>0 && info.totalCount==info.usedCount) {
									OptionDialog.showBuyTip(getBaseContext(), getResources().getString(R.string.buy_over));
									return;
								}
								if (info.myUseLimit>0 && (info.couponCount+1)>info.myUseLimit) {
									OptionDialog.showBuyTip(getBaseContext(), getResources().getString(R.string.limit_over));
									return;
								}
								MobclickAgent.onEvent(getBaseContext(),"productdetail_2");
								OrderActivity.startOrderActivity(GoodsDetailActivity.this, info, RESULT_PAY);
							}
						}
					}
				});
			}
		}else{
			findViewById(R.id.fl_coupon).setVisibility(View.GONE);
		}
	}

	/**
	 * Records the id before sending, so re-rendering and rollback can find the pending coupon.
	 */
	private void collectCoupon(long id) {
		this.collectingId = id;
		GApp.instance().getWtHttpManager().collectCoupon(this, id, REQUEST_COLLECT);
	}

	/**
	 * Undoes the early couponCount increment on the matching coupon, only when it is above zero,
	 * clears the pending id and re-renders so the button leaves its pending label.
	 */
	private void rollbackCollect() {
		if (goodsDetailInfo != null && goodsDetailInfo.couponList != null) {
			for (CouponInfo c : goodsDetailInfo.couponList) {
				if (c.couponId == collectingId && c.couponCount > 0) {
					c.couponCount--;
				}
			}
		}
		collectingId = -1;
		if (goodsDetailInfo != null) {
			setCouponData(goodsDetailInfo.couponList);
		}
	}
	
	/**
	 * Shows the coupon's agreement text and end date; both the close button and a tap on the
	 * content dismiss it through dd.
	 */
	private void showCouponApplyDialog(CouponInfo info){
		View vis = LayoutInflater.from(this).inflate(R.layout.view_tip, null);
		dd = OptionDialog.showSimpleViewDialog(this, vis);
		((TextView)vis.findViewById(R.id.tv_msg)).setText(info.agreement+"\n\n有效期至："+getDate(info.endTime));
		vis.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dd.dismiss();
				
			}
		});
		vis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dd.dismiss();
				
			}
		});
	}
	
	
	/**
	 * Reads the first 10 characters as yyyy-MM-dd and returns them as yyyy年MM月dd日; a null or empty
	 * input returns null. The input must have at least 10 characters with two dashes in them.
	 */
	private String getDate(String date){
		String s = null;
		if(date!=null&&!"".equals(date)){
			String[] ch = date.substring(0, 10).split("-");
			s= ch[0]+"年"+ch[1]+"月"+ch[2]+"日";
		}
		
		
		return s;
	}


	/**
	 * On every layout pass, compares the screen height with the scroll view's height. A gap larger
	 * than a third of the screen counts as the soft keyboard being open: for example, 1920 against
	 * 1000 gives 920 > 640.
	 */
	private void setSoftInputListener() {
		final View mRoot = findViewById(R.id.scrollView);
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = Global.screenHeight - mRoot.getHeight();
						if ( heightDiff > Global.screenHeight / 3) {
						}
					}
				});
	}

	/**
	 * 获取网络数据
	 */
	private void getGoodsData() {
		GApp.instance().getWtHttpManager()
				.getGoodsDetail(this, goodsId, REQUEST_GET_GOODS_DETAIL);
	}

	/**
	 * Asks for one page of comments using lastId and pageIndex; the response comes back under
	 * REQUEST_GET_COMMENT_LIST.
	 */
	private void getCommentListData() {
		GApp.instance()
				.getWtHttpManager()
				.getGoodsCommentList(this, goodsId, lastId, pageIndex,
						PAGE_SIZE, REQUEST_GET_COMMENT_LIST);
	}

	/**
	 * Asks for a share link for this product type and id; onSuccessful opens the share panel from
	 * the response.
	 */
	private void getShareUrl() {
		GApp.instance().getWtHttpManager()
				.getShareUrl(this, "product", goodsId + "", REQUEST_GET_SHARE_URL);
	}

	private void sendCommentContent() {
		if (replyCommentInfo!=null) {
			long replyToUserId = replyCommentInfo.fromUser.userId;
			long replyCommentId = replyCommentInfo.id;
		}
	}

	/**
	 * Sends nothing until a detail object exists; the result flips favorite in onSuccessful.
	 */
	private void addFavorite() {
		if (goodsDetailInfo != null) {
			GApp.instance()
					.getWtHttpManager()
					.addFavorite(this, goodsDetailInfo.goodsId, 1,
							REQUEST_ADD_FAVORITE);
		}
	}

	private void delFavorite() {
		if (goodsDetailInfo != null) {
			GApp.instance()
					.getWtHttpManager()
					.delFavorite(this, goodsDetailInfo.goodsId, 1,
							REQUEST_DEL_FAVORITE);
		}
	}


	private void setLoadMoreViewState(int state) {
		switch (state) {			
		case LOAD_MORE_VIEW_LOADING:
			break;
		case LOAD_MORE_VIEW_NORMAL:
			break;
		case LOAD_MORE_VIEW_INVISIBLE:
			break;
		}
	}


	/**
	 * Uses the same placeholder for loading, empty and failed images, caches in memory and on
	 * disk, and honours EXIF orientation. RGB_565 uses 2 bytes per pixel instead of 4, and each
	 * load fades in over 200 ms.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no_big)
			.showImageForEmptyUri(R.drawable.pictures_no_big)
			.showImageOnFail(R.drawable.pictures_no_big).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	private void setFavoriteBtn(boolean isFavorite) {
		favoriteBtn.setSelected(isFavorite);
	}
	


	@Override
	public void onClick(View v) {
		if (v==shareBtn) {
			if (isPreviewMode) {
				ToastUtil.showShort("当前是预览模式,发布后才能分享哦~");
			} else {
				MobclickAgent.onEvent(this, "productdetail_1");
				showProgressDialog("请稍候..");
				getShareUrl();
			}
		}  else type:{
			
			switch (v.getId()) {
			case R.id.view_bottom:
				MobclickAgent.onEvent(this,"productdetail_10");
				MyOrderActivity.startActivity(this, 100);
				break;
			case R.id.tv_advice:
				
				// For try-on shops this button toggles basket membership; for other shops it
				// starts sharing. The explanation dialog shows while the stored flag is 0, and the
				// flag is then set to 1.
				if (goodsDetailInfo.shopBaseInfo!=null && goodsDetailInfo.shopBaseInfo.is_shiyi==1) {
						
						if (goodsDetailInfo!=null) {
							int is_clicked = UserPrefManager.getPrefInt("pref.first.try",0);
							
							if (is_clicked==0) {
								dd = OptionDialog.showSimpleNewDialog(this, "选择您喜欢的服饰，在下订单的时候统一告诉我们您的尺码。我们会有专业人员上门为您试衣", null, "确定", "", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dd.dismiss();
										
									}
								}, null);
								
								UserPrefManager.setPrefInt("pref.first.try", 1);
							}
							
							if ( !is_add) {
								
								
								// The basket holds at most 5 items; at 5, the tap only shows a
								// toast and changes nothing.
								if(order_count>=5){
									ToastUtil.showShort("您的试衣篮已满，请先下单！");
									break type;
								}
								tv_advice.setText("已选中"); 
								is_add=true;
								// The count is raised before setMorePrice, because that method
								// uses it to decide whether the bottom bar shows.
								order_count=order_count+1;
								goodsDetailInfo.isorder=1;
								myOrderInfo.addToOrder(goodsDetailInfo);
								// Also stores the basket under "ord" in this activity's own
								// intent.
								getIntent().putExtra("ord", myOrderInfo);
								
								
								setMorePrice(goodsDetailInfo.price,goodsDetailInfo.getDiscountPrice());
								
								MobclickAgent.onEvent(this, "productdetail_8");
							} else { 
								MobclickAgent.onEvent(this, "productdetail_9");
								tv_advice.setText("我要试");
								is_add=false;
								order_count=order_count-1;
								goodsDetailInfo.isorder=0;
								myOrderInfo.removeFromOrder(goodsDetailInfo);
								setLessPrice(goodsDetailInfo.price,goodsDetailInfo.getDiscountPrice());
							}
							// Copies the new totals into the basket and saves it back to GApp, so
							// other screens read the updated basket.
							myOrderInfo.pay_total=order_total;
							myOrderInfo.pay_free=order_free;
							setResult(0);
							GApp.instance().setMyOrder(myOrderInfo);
							
						}
						
				} else if (isPreviewMode) {
					ToastUtil.showShort("当前是预览模式,发布后才能分享哦~");
				} else{
					showProgressDialog("请稍候..");
					getShareUrl();
				}
				break;
				
		
			case R.id.goodsdetail_favoriteBtn:
				if (goodsDetailInfo != null) {
					if (isPreviewMode) {
						ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
					} else {
						MobclickAgent.onEvent(this, "productdetail_3");
						showProgressDialog("操作中..");
						if (goodsDetailInfo.favorite == 1) {
							delFavorite();
						} else {
							addFavorite();
						}
					}
				}
				break;
				
			// Only with items in the basket: stores the totals, opens the basket screen and closes
			// this one.
			case R.id.tv_menu_check:
				if (order_count>0) {
					myOrderInfo.pay_free=order_free;
					myOrderInfo.pay_total=order_total;
					MyOrderActivity.startActivity(this, 24);
					finish();
				}
				break;
			case R.id.scanReceiptBtn:
				if (isPreviewMode) {
					ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
				} else {
					// Records a scan event, then passes the shop id, or 0 when there is no shop
					// info.
					BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("pxp3",0));
					long shopId = 0;
					if (goodsDetailInfo.shopBaseInfo != null) {
						shopId = goodsDetailInfo.shopBaseInfo.shopId;
					}
					ScanStartUpActivity.startThisActivity(this, shopId);
				}
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if (resultData!=null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_GOODS_DETAIL:
				showContentLayout();
				GoodsDetailParser p = (GoodsDetailParser) resultData.inflater();
				if (p!=null) {
					// A deleted product shows a dialog whose button closes the screen, instead of
					// being rendered.
					if (p.goodsInfo.isDelete == 1) {
						OptionDialog.showOneButtonDialog(this, "提示", "该商品已被删除!",
								"确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								});
					} else {
						setData(p.goodsInfo);
					}
				}
				break;
			// Updates the button, the model and isChanged, so the caller receives the new favorite
			// state on back.
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("收藏成功");
				setFavoriteBtn(true);
				goodsDetailInfo.favorite = 1;
				isChanged = true;
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("已取消收藏");
				setFavoriteBtn(false);
				goodsDetailInfo.favorite = 0;
				isChanged = true;
				break;
			// Opens the share panel only when the URL is non-empty. On completion each platform
			// sets the display name, and every platform except Sina also sends a channel number to
			// httpShare for verification.
			case REQUEST_GET_SHARE_URL:
				ShareUrlParser shareUrlP = (ShareUrlParser) resultData.inflater();
				String titles = shareUrlP.shareTitle;
				String content = shareUrlP.shareContent;;
				String url = shareUrlP.shareUrl;
				if (!StringUtil.isEmptyString(url)) {
					OptionDialog.showShareView(this, titles, content, url,new SocializeListeners.SnsPostListener() {
		
						@Override
						public void onStart() {
						}
		
						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
							LogUtil.show("成功");
							if (platform == SHARE_MEDIA.SINA) {
								shareStr="新浪微博";
							} else if (platform == SHARE_MEDIA.QZONE) {
								int channel=2;
								shareStr="qq空间";
								httpShare("prod_share",channel);
							} else if (platform == SHARE_MEDIA.WEIXIN) {
								int channel=3;
								shareStr="微信好友";
								httpShare("prod_share",channel);
							} else if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
								int channel=4;
								shareStr="微信朋友圈";
								httpShare("prod_share",channel);
							} else if (platform == SHARE_MEDIA.QQ) {
								int channel=6;
								shareStr="QQ";
								httpShare("prod_share",channel);
							}
						}
					});
				}
				break;
			// Clears the pending id and marks the button collected; couponCount was already raised
			// when the button was tapped.
			case REQUEST_COLLECT:
				collectingId = -1;
				if (getCouponTextView!=null) {
					getCouponTextView.setText("已领取");
					getCouponTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
					ToastUtil.showShort("成功领取特权券");
					isChanged = true;
				}
				break;
			// Reads data.score from the raw response; a missing data object counts as 0, and the
			// tip shows only for a positive score.
			case REQUEST_VERIFY_SHARE_URL:
				if (resultData != null && resultData.isSuccess()) {
					try {
						JSONObject object = new JSONObject(resultData.getDataStr());
						JSONObject data = object.optJSONObject("data");
						int score = data == null ? 0 : data.optInt("score");
						if (score>0)
						showTip("成功分享至"+shareStr+"\n +"+score+"分");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} else {
		
			// Failure replaces the detail view with the error layout, and a failed collect rolls
			// back its early count.
			switch (token) {
			case REQUEST_GET_GOODS_DETAIL:
				showErrorLayout();
				break;
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("收藏失败");
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("取消收藏失败");
				break;
			case REQUEST_COLLECT:
				rollbackCollect();
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		switch (token) {
		case REQUEST_GET_GOODS_DETAIL:
			showErrorLayout();
			break;
		case REQUEST_COLLECT:
			rollbackCollect();
			ToastUtil.showShort("网络错误，请稍候再试");
			break;
		default:
			ToastUtil.showShort("网络错误，请稍候再试");
			break;
		}
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		getGoodsData();
	}
	
	/***
	 * 分享验证
	 * @param share_type
	 * @param share_channel
	 */
	public void httpShare(String share_type, int share_channel) {
		
		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel, REQUEST_VERIFY_SHARE_URL);
		} 
	}
	
	
	/**
	 * Platform name set in the share callback and read when the verify response arrives, to name
	 * the platform in the tip.
	 */
	private String shareStr = "";
	/**
	 * Shows the tip only while the activity is active, so a late response does not open a dialog
	 * on a closed screen.
	 */
	private void showTip(String tip) {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
		TextView tv = (TextView) vs.findViewById(R.id.tv_tip);	
		tv.setText(tip);
		BottomDialog bott = new BottomDialog(this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (isActive()) {
			bott.show();
		}
	}

	@Override
	public void onBackPressed() {
		if (isChanged && goodsDetailInfo != null) {
			Intent intent = new Intent();
			intent.putExtra(RESULT_KEY_COUPONLIST, goodsDetailInfo.couponList);
			intent.putExtra(RESULT_KEY_FAVORITE, goodsDetailInfo.favorite);
			intent.putExtra(RESULT_KEY_COMMENT, goodsDetailInfo.commentCount);
			intent.putExtra(RESULT_KEY_FAVORITE_COUNT, goodsDetailInfo.favoriteCount);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			if (requestCode==RESULT_PAY) {
				showProgressDialog("更新数据中,请稍候..");
				getGoodsData();
			}else if (requestCode==OPEN_RECOMMEND) {
				setResult(RESULT_OK);
				finish();
			}
		}
		if (resultCode==RESULT_OK && requestCode==100) {
			myOrderInfo=GApp.instance().getMyOrder();
			initMenu();
			finish();
		}
	}
	
	/**
	 * Launchers that put the product id in the "id" extra; this one also passes a comment object,
	 * which makes onCreate set type to 2.
	 */
	public static void startThisActivity(Context activity, long goodsId,GoodsCommentInfo goodsCommentInfo) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		intent.putExtra("goodsCommentInfo",goodsCommentInfo);
		activity.startActivity(intent);
	}
	
	public static void startThisActivity(Context activity, long goodsId) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		activity.startActivity(intent);
	}

	public static void startThisActivity(Activity activity, long goodsId) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		activity.startActivity(intent);
	}

	/**
	 * Starts for a result and also stores the request code in the static resultCode.
	 */
	public static void startThisActivity(Activity activity, long goodsId, int resultCode) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		GoodsDetailActivity.resultCode = resultCode;
		activity.startActivityForResult(intent, resultCode);
	}
	public static void startThisActivity(Fragment fragment, long goodsId, int resultCode) {
		Intent intent = new Intent(fragment.getActivity(), GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		fragment.startActivityForResult(intent, resultCode);
	}

	/**
	 * Starts in preview mode with a ready detail object; no id is passed, so nothing is fetched.
	 */
	public static void startThisActivity(Context context, GoodsDetailInfo goodsDetailInfo) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("preview", goodsDetailInfo);
		context.startActivity(intent);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dot_imageViews.length; i++) {
			dot_imageViews[position]
					.setBackgroundResource(R.drawable.dark_dot);
			if (position != i) {
				dot_imageViews[i]
						.setBackgroundResource(R.drawable.white_dot);

			}

		}
	}
	
	/**
	 * Extra names used by onBackPressed to return the changed values to the caller.
	 */
	public static  String RESULT_KEY_FAVORITE = "favorite";
	public static  String RESULT_KEY_COMMENT = "comment";
	public static  String RESULT_KEY_FAVORITE_COUNT = "favoriteCount";
	public static  String RESULT_KEY_COUPONLIST = "couponlist";

}
