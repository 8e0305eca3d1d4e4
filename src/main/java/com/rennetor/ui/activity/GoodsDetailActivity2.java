/*
 * Shows one product's detail screen, opened either with a product id or with a serialized
 * GoodsDetailInfo for preview. An id sends a detail request and a paged comment request. A preview
 * sends no requests and blocks sharing, commenting, favoriting and scanning. Every request goes
 * through WTHttpManager with this activity as the UICallBack, and the integer token sent with it
 * picks the branch of onSuccessful or onNetError that handles the reply. setData fills the views
 * from one GoodsDetailInfo, which stays the shared state that favorite and comment replies update
 * in place, and on back those changes go to the caller.
 */
package com.rennetor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.ShopInfoDB;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.GoodsDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.adapter.GoodsCommentListAdapter;
import com.rennetor.ui.adapter.RecommendGoodsListAdapter;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter;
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
import com.rennetor.utils.Utils;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UICallBack so every request started here reports back to onSuccessful or onNetError,
 * matched by the REQUEST_* token it was sent with.
 */
public class GoodsDetailActivity2 extends NetActivity implements UICallBack,View.OnClickListener{
	private ImageView shareBtn;
	private TextView nameTextView;
	private TextView priceTextView,discountPriceTextView;//价格
	private TextView labelTextView;
	private TextView descTextView,updateTimeTextView,visitCountTextView;//描述
	private LinearLayout picLayout;
	private InnerListView couponListView;
	private ShopDetailCouponListAdapter couponAdapter;
	private TextView couponTextView,tv_other_goods;
	private ShopBaseLayout shopBaseLayout;
	private InnerListView commentListView;
	private TextView loadMoreTextView;
	private TextView commentTextView;
	private EditText commentEditText;
	private View sendCommentBtn;
	private TextView scanReceiptBtn,favoriteBtn;
	private GoodsCommentListAdapter adapter;
	private InnerListView recommendGoodsListView;
	private RecommendGoodsListAdapter recommendAdapter;
	/**
	 * Read from the "id" extra and left at 0 in preview mode; without a preview, a value of 0 or
	 * below makes onCreate finish at once.
	 */
	private long goodsId = 0;
	/**
	 * lastId and pageIndex both go into every comment-list request. They are advanced together
	 * only when a non-empty page arrives, so a failed or empty fetch leaves the next request
	 * unchanged.
	 */
	private long lastId = 0;//分页，返回数据中最后一条记录的ID,以便查询下一页记录
	private int pageIndex = 1;//当前第几页
	/**
	 * Comment currently being replied to; null means a new comment goes to the product itself, and
	 * sendCommentContent reads the reply target's author id and comment id from it.
	 */
	private GoodsCommentInfo replyCommentInfo = null;
	/**
	 * Extra keys of the result intent built in onBackPressed.
	 */
	public static String RESULT_KEY_FAVORITE = "favorite";
	public static String RESULT_KEY_COMMENT = "comment";
	public static String RESULT_KEY_FAVORITE_COUNT = "favoriteCount";
	
	/**
	 * Tokens passed with each request and matched in onSuccessful and onNetError to tell which
	 * reply arrived, so they must stay distinct.
	 */
	private final int REQUEST_GET_GOODS_DETAIL    = 1; //请求获取商品详情
	private final int REQUEST_ADD_FAVORITE        = 2; //添加收藏
	private final int REQUEST_DEL_FAVORITE        = 3; //删除收藏
	private final int REQUEST_GET_COMMENT_LIST    = 4; //获取评论列表数据
	private final int REQUEST_ADD_COMMENT         = 5; //添加评论
	private final int REQUEST_GET_SHARE_URL      = 6;
	private final int REQUEST_VERIFY_SHARE_URL      = 46;
	public static int resultCode = 0;
	/**
	 * Comments per page; a page shorter than this is taken as the last one.
	 */
	private final int PAGE_SIZE = 12;
	
	/**
	 * States of the load-more label, applied by setLoadMoreViewState.
	 */
	private static final int LOAD_MORE_VIEW_LOADING   = 0;
	private static final int LOAD_MORE_VIEW_NORMAL    = 1;
	private static final int LOAD_MORE_VIEW_INVISIBLE = 2;
	/**
	 * Request codes for screens started for a result, checked in onActivityResult.
	 */
	private static final int RESULT_PAY    = 1;
	private static final int OPEN_RECOMMEND = 2;
	
	private boolean isPreviewMode = false;//是否是预览模式,预览模式不能收藏,不能分享
	/**
	 * Set after a successful favorite, unfavorite or comment; onBackPressed only returns a result
	 * intent when it is true.
	 */
	private boolean isChanged = false;
	private GoodsDetailInfo goodsDetailInfo = null;
	/**
	 * Comment passed in through the "goodsCommentInfo" extra; when present, the reply box is aimed
	 * at it after the comment list loads.
	 */
	private GoodsCommentInfo goodsCommentInfo;
	/**
	 * Tapping a comment toggles the reply target. Tapping the comment already being replied to, or
	 * one written by the current user, resets the box to comment on the product. Any other tap
	 * aims a reply at that comment's author, named by shop when the author has shop info. Either
	 * way the keyboard opens and message 0 scrolls the input into view.
	 */
	private AdapterView.OnItemClickListener commentListViewClickEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GoodsCommentInfo info = adapter.getItem(position);
			if(info != null){
				//再次点击正在回复的评论或点击自己的评论时，改为评论商品
				if((replyCommentInfo != null && replyCommentInfo.id == info.id)
						|| info.fromUser.userId == GApp.instance().getUid()){
					commentEditText.setHint("评论商品");
					replyCommentInfo = null;
				}else{
					String name;
					if(info.fromUserShopInfo != null){
						name = info.fromUserShopInfo.shopName;
					}else{
						name = info.fromUser.userName;
					}
					commentEditText.setHint("回复@" + name);
					replyCommentInfo = info;
					replyCommentInfo.org_content = replyCommentInfo.commentStr;
				}
				Utils.showSoftInputMethod(commentEditText);
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Mirrors the last state set; onClick only starts a fetch in LOAD_MORE_VIEW_NORMAL, so taps
	 * during a load or after the last page send no request.
	 */
	private int loadMoreState = LOAD_MORE_VIEW_NORMAL;
	/**
	 * Set to 2 when the screen is opened with a comment to reply to; onSuccessful checks it after
	 * each comment-list reply.
	 */
	private int type = 0;
	private Handler handler = new Handler(){
		// Message 0 scrolls so the comment input sits just above the bottom of the scroll view, 4
		// hides the keyboard and 5 shows it; no other code has a branch here.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
				View editTextLayout = findViewById(R.id.editTextLayout);
				final int scrollHeight = scrollView.getHeight();
				final int editTextHeight = editTextLayout.getHeight();
				final int editTextTop = editTextLayout.getTop();
				// Puts the input's bottom plus 10dp at the bottom of the visible area. With the
				// input's top at 1800px, height 100px, scroll view height 1000px and 10dp = 30px,
				// scrollY is 1800 - 1000 + 100 + 30 = 930.
				int scrollY = editTextTop - scrollHeight + editTextHeight + DensityUtil.dip2px(10f);
				scrollView.scrollTo(0, scrollY);
			}else if(msg.what == 4){
				if(commentEditText != null){
					Utils.hideSoftInputMethod(commentEditText);
				}
			}else if(msg.what == 5){
				if(commentEditText != null){
					Utils.showSoftInputMethod(commentEditText);
					
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail2);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		goodsId = intent.getLongExtra("id", 0);
		MobclickAgent.onEvent(GoodsDetailActivity2.this, "productdetail_0");
		if(intent.hasExtra("preview")){
			goodsDetailInfo = (GoodsDetailInfo) intent.getSerializableExtra("preview");
		}
		// Preview data takes precedence over any id: the screen is filled straight from it and no
		// request is sent.
		if(goodsDetailInfo != null){
			isPreviewMode = true;
			initView();
			setData(goodsDetailInfo);
		}else{
			// Without preview data a positive id is needed to fetch anything.
			if(goodsId <= 0){
				finish();
				return;
			}
			initView();
			initData();
		}
		
		// With a comment to reply to, commentToUser opens the keyboard later; otherwise it is
		// hidden after a 300 ms delay, so the hide runs after the first layout pass.
		if(intent.hasExtra("goodsCommentInfo")){
			goodsCommentInfo = (GoodsCommentInfo)intent.getSerializableExtra("goodsCommentInfo");
			type = 2;
		}else{
			handler.sendEmptyMessageDelayed(4, 300);
		}
	}

	/**
	 * Finds the views and wires adapters and listeners. It must run before setData or initData,
	 * since both write into these views.
	 */
	@SuppressLint("ResourceAsColor")
	private void initView(){
	   //init titleView
		shareBtn = new ImageView(this);
		int padding = DensityUtil.dip2px(5);
		shareBtn.setPadding(padding,padding,padding,padding);
		shareBtn.setImageResource(R.drawable.icon_share_new);//设置分享按钮图标
		shareBtn.setOnClickListener(this);
		//title bar's color
		setTitleLayoutBackgroundColor(R.color.color_333333);
		//left button
		setBackBtnImageResource(R.drawable.icon_back_my);
		setTitleView("商品详情", shareBtn);
		setTitleTextViewColor(getResources().getColor(R.color.color_50d2c2));

		nameTextView = (TextView) findViewById(R.id.nameTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);//价格
		discountPriceTextView = (TextView) findViewById(R.id.discountPriceTextView);//原价
		// Adds strike-through to the original-price view while keeping its other paint flags.
		discountPriceTextView.getPaint().setFlags(discountPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		descTextView = (TextView) findViewById(R.id.descTextView);
		picLayout = (LinearLayout) findViewById(R.id.picLayout);
		updateTimeTextView = (TextView) findViewById(R.id.updateTimeTextView);
		visitCountTextView = (TextView) findViewById(R.id.visitCountTextView);
		commentTextView = (TextView) findViewById(R.id.commentTextView);
		favoriteBtn = (TextView) findViewById(R.id.favoriteBtn);//收藏
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		commentListView = (InnerListView) findViewById(R.id.commentListView);
		loadMoreTextView = (TextView) findViewById(R.id.loadMoreTextView);
		sendCommentBtn = findViewById(R.id.sendCommentBtn);//发布评论
		//评论适配器
		adapter = new GoodsCommentListAdapter(this, null);
		commentListView.setAdapter(adapter);
		commentListView.setOnItemClickListener(commentListViewClickEvent);

		shopBaseLayout  = (ShopBaseLayout) findViewById(R.id.shopBaseLayout);
		couponListView = (InnerListView) findViewById(R.id.couponListView);
		//优惠券适配器
		couponAdapter = new ShopDetailCouponListAdapter(this, null);
		
		recommendGoodsListView = (InnerListView) findViewById(R.id.recommendGoodsListView);
		recommendAdapter = new RecommendGoodsListAdapter(this, null);
		recommendGoodsListView.setAdapter(recommendAdapter);
		// Paying for a coupon opens the order screen for a result with RESULT_PAY, which
		// onActivityResult answers by reloading the product.
		couponAdapter.setOnCouponListener(new ShopDetailCouponListAdapter.OnCouponListener() {
			
			@Override
			public void payCoupon(CouponInfo couponInfo, int position) {
				OrderActivity.startOrderActivity(GoodsDetailActivity2.this, couponInfo,RESULT_PAY);
			}

			@Override
			public void onSuccess() {
				
			}
			
		});
		couponListView.setAdapter(couponAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position++;
			}
		});
		tv_other_goods=(TextView)findViewById(R.id.tv_other_goods);
		couponTextView = (TextView) findViewById(R.id.couponTextView);
		scanReceiptBtn = (TextView) findViewById(R.id.scanReceiptBtn);
		labelTextView = (TextView) findViewById(R.id.labelTextView);
		couponTextView.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		scanReceiptBtn.setOnClickListener(this);
		loadMoreTextView.setOnClickListener(this);
		sendCommentBtn.setOnClickListener(this);
		// Registered last because it reads the scroll view from the same layout.
		setSoftInputListener();
	}
	
	/**
	 * Shows the loading layout and sends the detail request and the first comment-page request
	 * without waiting between them; their replies are handled independently by token.
	 */
	private void initData(){
		showLoadingLayout();
		getGoodsData();
		getCommentListData();
	}
	
	/**
	 * Fills the screen from one GoodsDetailInfo and keeps it as the current state; a null argument
	 * changes nothing. It runs for preview data in onCreate and for each successful detail reply,
	 * including the reload after paying.
	 */
	private void setData(GoodsDetailInfo goodsDetailInfo){
		if(goodsDetailInfo != null){
			this.goodsDetailInfo = goodsDetailInfo;
			nameTextView.setText(this.goodsDetailInfo.goodName);
			// The discounted price goes in the main price view and the regular price moves to the
			// struck-through view.
			if(!StringUtil.isEmptyString(this.goodsDetailInfo.discountPriceStr)){//有折扣价时同时显示折扣价和原价
				discountPriceTextView.setVisibility(View.VISIBLE);
				priceTextView.setText(this.goodsDetailInfo.discountPriceStr);
				discountPriceTextView.setText(this.goodsDetailInfo.priceStr);
			}else {
				discountPriceTextView.setVisibility(View.GONE);
				priceTextView.setText(this.goodsDetailInfo.priceStr);
			}

			//描述
			if(StringUtil.isEmptyString(this.goodsDetailInfo.desc)){
				descTextView.setText("暂无描述");
			}else{
				descTextView.setText(this.goodsDetailInfo.desc);
			}
			//商品图片列表显示
			picLayout.removeAllViews();
			if(this.goodsDetailInfo.imgIds != null){
				ProgressImageView imageView = null;
				int margin = DensityUtil.dip2px(1);
				// Each image gets the screen width minus 1dp on both sides and starts square; for
				// example, 1080px wide at 3px per dp gives 1074 x 1074.
				final int imgWidth = Global.screenWidth - margin * 2;
				for (final String imgId : this.goodsDetailInfo.imgIds) {
					final LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
					imgLp.leftMargin = margin;
					imgLp.rightMargin = margin;
					imgLp.bottomMargin = margin * 5;
					
					ProgressImageView imageView1 = new ProgressImageView(this);
					imageView1.setBackgroundColor(getResources().getColor(R.color.color_f7f1ec));
					imageView1.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
					imageView1.setLayoutParams(imgLp);
					imageView = imageView1;
					// Once the bitmap arrives, the square height is replaced by one that keeps the
					// bitmap's aspect ratio. Each image has its own imgLp, so each listener only
					// resizes its own view.
					final SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							ImageView imageview = (ImageView) view;
							imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(loadedImage != null){
								float height = loadedImage.getHeight();
								float width = loadedImage.getWidth();
								// For an 800 x 600 bitmap and imgWidth 1074 this gives 1074 * 600
								// / 800 = 805px.
								int realHeight = (int)(imgWidth * height / width);
								imgLp.height = realHeight;
								view.setLayoutParams(imgLp);
							}
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ImageView imageview = (ImageView) view;
							imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							
							super.onLoadingFailed(imageUri, view, failReason);
						}
					};
					
					// Preview images may be local file paths: a file that exists is loaded through
					// the file scheme, and anything else is treated as an image id for the
					// big-image URL.
					if(isPreviewMode){
						File file = new File(imgId);
						if(file.exists()){
							ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgId), imageView, getDisplayImageOptions(), listener, imageView);
						}else{
							ImageLoader.getInstance().displayImage(WTHttpManager.getBigImgUrl(imgId), imageView, getDisplayImageOptions(), listener, imageView);
						}
					}else{
						ImageLoader.getInstance().displayImage(WTHttpManager.getBigImgUrl(imgId), imageView, getDisplayImageOptions(), listener, imageView);
					}
					picLayout.addView(imageView);
				}
			}
			//优惠券列表
			couponAdapter.refreshView(this.goodsDetailInfo.couponList);
			// The recommendation heading is hidden when the list is null or empty.
			if(this.goodsDetailInfo==null||this.goodsDetailInfo.recommenc_products_list==null||this.goodsDetailInfo.recommenc_products_list.size()==0){
				tv_other_goods.setVisibility(View.GONE);
			}else {
				tv_other_goods.setVisibility(View.VISIBLE);
			}
			recommendAdapter.refreshList(this.goodsDetailInfo.recommenc_products_list);
			// The coupon list always starts collapsed after new data.
			setCouponListView(false);
			// A preview has no comments to page through, so the load-more label is removed.
			if(isPreviewMode){
		        setLoadMoreViewState(LOAD_MORE_VIEW_INVISIBLE);	
			}
			updateTimeTextView.setText(this.goodsDetailInfo.updateTimeStr);
			visitCountTextView.setText(this.goodsDetailInfo.visitCount + "次浏览");
			favoriteBtn.setText(this.goodsDetailInfo.favoriteCount + "");
			commentTextView.setText(this.goodsDetailInfo.commentCount +"");
			shopBaseLayout.showFavoriteBtn();
			shopBaseLayout.setPreviewMode(isPreviewMode);
			// When the adapter reports any coupons, the shop info is flagged with hasCoupons
			// before ShopBaseLayout receives it.
			int couponCount = 0;
			if(couponAdapter != null){
				couponCount = couponAdapter.getTotalCount();
				shopBaseLayout.showCouponView();
			}
			if(couponCount != 0 && this.goodsDetailInfo.shopBaseInfo != null){
				this.goodsDetailInfo.shopBaseInfo.hasCoupons = 1;
			}
			shopBaseLayout.setShopBaseInfo(this.goodsDetailInfo.shopBaseInfo);
			if(this.goodsDetailInfo.shopBaseInfo != null && !StringUtil.isEmptyString(this.goodsDetailInfo.shopBaseInfo.favor)){
					labelTextView.setVisibility(View.VISIBLE);
					labelTextView.setText(this.goodsDetailInfo.shopBaseInfo.favor);
			}else{
				labelTextView.setVisibility(View.GONE);
			}
			// A favorite value of 1 selects the button; any other value shows it unselected.
			boolean isFavorite = this.goodsDetailInfo.favorite == 1;
			setFavoriteBtn(isFavorite);
		}
	}
	
	/**
	 * Runs on every global layout pass and treats the scroll view as squeezed by a keyboard when
	 * it is more than a third of the screen shorter than the screen; message 0 then keeps the
	 * input visible. For a 1920px screen the threshold is 640px, so a 1100px scroll view
	 * (difference 820) triggers the scroll. The other branch sends message 1, which handleMessage
	 * has no branch for.
	 */
	private void setSoftInputListener(){
		final View mRoot = findViewById(R.id.scrollView);  
	    mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	        public void onGlobalLayout() {  
	        	int diff = Global.screenHeight - mRoot.getHeight(); //软键盘占的高度
	        	if(diff > (Global.screenHeight / 3)){  
	        		handler.sendEmptyMessage(0);  
	        	}else{  
	        		handler.sendEmptyMessage(1);  
	        	}  
	        }  
	    });  
	}
	
	
	/**
	 * Aims the reply box at the comment from the intent, named by shop when the author has shop
	 * info, then opens the keyboard and scrolls to the input; with no such comment it only does
	 * the latter.
	 */
	private void commentToUser(){
		if(goodsCommentInfo!=null){
			if (goodsCommentInfo != null && goodsCommentInfo.fromUserShopInfo != null) {
				commentEditText.setHint("回复@"+goodsCommentInfo.fromUserShopInfo.shopName);
			}else {
				commentEditText.setHint("回复@"+goodsCommentInfo.fromUser.userName);
			}
			replyCommentInfo = goodsCommentInfo;
			}
		//首次得评论,直接弹出键盘，
		Utils.showSoftInputMethod(commentEditText);
		handler.sendEmptyMessage(0);
		
	}
	
	private void setFavoriteBtn(boolean isFavorite){
		favoriteBtn.setSelected(isFavorite);
	}
	
	/**
	 * The toggle label appears only when there are at least two coupons. Collapsed, it counts the
	 * coupons hidden behind the first one: with 3 coupons the label says 2 more.
	 */
	private void setCouponListView(boolean isExpand){
		int count = couponAdapter.getTotalCount();
		if(count > 1){
			couponTextView.setVisibility(View.VISIBLE);
		}else{
			couponTextView.setVisibility(View.GONE);
		}
		
		if(isExpand){
			couponAdapter.expand();
			couponTextView.setText("收起");
			couponTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_up, 0);
		}else{
			couponAdapter.collaps();
			count--;
			couponTextView.setText("更多"+count+"张特权券");
			couponTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_down, 0);
		}
	}
	
	private void getGoodsData(){
		GApp.instance().getWtHttpManager().getGoodsDetail(this, goodsId, REQUEST_GET_GOODS_DETAIL);
	}

	/**
	 * Sends the current cursor; the reply handler advances lastId and pageIndex.
	 */
	private void getCommentListData(){
		GApp.instance().getWtHttpManager().getGoodsCommentList(this, goodsId,lastId,pageIndex, PAGE_SIZE, REQUEST_GET_COMMENT_LIST);
	}
	
	/**
	 * The share link comes from the server, and the share sheet opens only after that reply
	 * arrives.
	 */
	private void getShareUrl() {
		GApp.instance().getWtHttpManager().getShareUrl(this, "product", goodsId + "", REQUEST_GET_SHARE_URL); // 获取分享URL
	}

	/**
	 * replyId and org_talk_id stay 0 for a comment on the product itself; otherwise they carry the
	 * reply target's author id and comment id.
	 */
	private void sendCommentContent() {
		long replyId = 0;
		long org_talk_id = 0;
		if (replyCommentInfo != null) {
			replyId = replyCommentInfo.fromUser.userId;
			org_talk_id = replyCommentInfo.id;
		} 
		
		GApp.instance().getWtHttpManager().addGoodsComment(this, goodsId, GApp.instance().getUid(), replyId,org_talk_id, commentEditText.getText().toString(), REQUEST_ADD_COMMENT);
	}
	
	/**
	 * Both favorite calls do nothing until detail data exists; the local count and button change
	 * only in onSuccessful.
	 */
	private void addFavorite(){
		if(goodsDetailInfo != null){
			GApp.instance().getWtHttpManager().addFavorite(this, goodsDetailInfo.goodsId, 1, REQUEST_ADD_FAVORITE);
		}
	}
	
	private void delFavorite(){
		if(goodsDetailInfo != null){
			GApp.instance().getWtHttpManager().delFavorite(this, goodsDetailInfo.goodsId, 1, REQUEST_DEL_FAVORITE);
		}
	}
	
	/**
	 * Besides updating the label, stores the state in loadMoreState, which gates onClick, and in
	 * the view's tag.
	 */
	private void setLoadMoreViewState(int state){
		if(state == LOAD_MORE_VIEW_LOADING){
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("加载中...");
			loadMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else if(state == LOAD_MORE_VIEW_NORMAL){
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("点击加载更多");
			loadMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_down, 0);
		}else if(state  == LOAD_MORE_VIEW_INVISIBLE){
			loadMoreTextView.setVisibility(View.GONE);
		}
		loadMoreTextView.setTag(state);
		loadMoreState = state;
	}
	
	
	/**
	 * Builds a new options object per call. One placeholder covers loading, an empty URI and
	 * failure, and RGB_565 uses 2 bytes per pixel instead of 4 by dropping alpha.
	 */
	private DisplayImageOptions getDisplayImageOptions(){
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_stamp)   //加载时显示的图片
		.showImageForEmptyUri(R.drawable.icon_default_stamp) //图片为空时显示的图片
		.showImageOnFail(R.drawable.icon_default_stamp)      //加载失败是显示的图片
		.cacheInMemory(true)                             //是否图片加载到内存
		.cacheOnDisk(true)                               //是否图片加载到磁盘
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)            	 
		.displayer(new FadeInBitmapDisplayer(200))     							
		.build();
	}

	/**
	 * The share button is matched by reference since it was created in code; every other click is
	 * matched by view id.
	 */
	@Override
	public void onClick(View v) {
		if(v == shareBtn){
			if(isPreviewMode){
				ToastUtil.showShort("当前是预览模式,发布后才能分享哦~");
			}else{
				MobclickAgent.onEvent(GoodsDetailActivity2.this, "productdetail_1");
				// This progress dialog and the others opened here are closed by dismissDialog at
				// the start of onSuccessful and onNetError.
				showProgressDialog("请稍候..");
				getShareUrl(); //获取分享URL
			}
		}else{
			switch (v.getId()) {
				case R.id.sendCommentBtn:
					if(isPreviewMode){
						ToastUtil.showShort("当前是预览模式,发布后才能评论哦~");
					}else{
						// Empty input is rejected locally without a request.
						if(!StringUtil.isEmptyString(commentEditText.getText().toString())){
							showProgressDialog("发布中，请稍候");
							sendCommentContent();
							MobclickAgent.onEvent(GoodsDetailActivity2.this, "productdetail_5");
						}else{
							ToastUtil.showShort("请输入内容");
						}
					}
					break;
					case R.id.scanReceiptBtn:
						if(isPreviewMode){
							ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
						}else{
							// Records a business event before opening the scanner; the shop id
							// stays 0 when there is no shop info.
							BusinessEventHelper.getInstance()
									.saveEventInfo(new BusinessEventInfo("pxp3", 0));
							long shopId = 0;
							if(goodsDetailInfo.shopBaseInfo!=null){
								shopId = goodsDetailInfo.shopBaseInfo.shopId;
							}
							ScanStartUpActivity.startThisActivity(GoodsDetailActivity2.this, shopId);
						}
						break;
					case R.id.favoriteBtn:
						if(goodsDetailInfo != null){
							if(isPreviewMode){
								ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
							}else{
								MobclickAgent.onEvent(GoodsDetailActivity2.this, "productdetail_3");
								showProgressDialog("操作中..");
								// Picks the request from the current state. The state flips only
								// on a successful reply, so a failure leaves it unchanged.
								if(goodsDetailInfo.favorite == 1){
									delFavorite();
								}else{
									addFavorite();
								}
							}
								
						}
						break;
					case R.id.loadMoreTextView:
						if(loadMoreState == LOAD_MORE_VIEW_NORMAL){
							setLoadMoreViewState(LOAD_MORE_VIEW_LOADING);
							getCommentListData();
						}
						break;
					case R.id.couponTextView:
						// Flips the adapter's current expanded state.
						boolean isExpand = !couponAdapter.isExpand();
						setCouponListView(isExpand);
						break;
				default:
					break;
			}
		}
	}

	/**
	 * Dispatches each server reply by its token; a missing reply or one not marked successful goes
	 * to the else branch, which restores the view for that action.
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if(resultData != null && resultData.isSuccess()){
			switch (token) {
				case REQUEST_GET_GOODS_DETAIL:
					showContentLayout();
					GoodsDetailParser gdParser = (GoodsDetailParser) resultData.inflater();
					if(gdParser != null){
						// A deleted product shows a one-button dialog that closes the screen when
						// confirmed, and its data is not shown.
						if(gdParser.goodsInfo.isDelete==1){//1删除 0未删除
							OptionDialog.showOneButtonDialog(this, "提示", "该商品已被删除!", "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
						}else{
							setData(gdParser.goodsInfo);	
						}
					}
					break;
				case REQUEST_DEL_FAVORITE:
					ToastUtil.showShort("已取消收藏");
					setFavoriteBtn(false);
					// The count is changed locally by one instead of reloading details, and
					// isChanged makes onBackPressed report it.
					goodsDetailInfo.favorite = 0;
					favoriteBtn.setText(--goodsDetailInfo.favoriteCount + "");
					isChanged = true;
					break;
				case REQUEST_ADD_FAVORITE:
					ToastUtil.showShort("收藏成功");
					setFavoriteBtn(true);
					goodsDetailInfo.favorite = 1;
					favoriteBtn.setText(++goodsDetailInfo.favoriteCount + "");
					isChanged = true;
					break;
				case REQUEST_GET_COMMENT_LIST:
					if(resultData != null && resultData.isSuccess()){
						GoodsCommentListParser parser = (GoodsCommentListParser) resultData.inflater();
						ArrayList<GoodsCommentInfo> commentList = parser.commentList;
						ArrayList<GoodsCommentInfo> currentList = adapter.getList();
						// New comments are appended after the loaded ones; if the adapter has no
						// list yet, the page itself becomes the list.
						if(commentList != null && commentList.size() > 0){
							if(currentList != null){
								currentList.addAll(commentList);
							}else{
								currentList = commentList;
							}
							
							pageIndex++;
							lastId = commentList.get(commentList.size()-1).id;
							adapter.refreshList(currentList);
						
							// A short page means nothing follows: with PAGE_SIZE 12, a page of 12
							// keeps the label clickable while a page of 7 hides it.
							if(commentList.size() < PAGE_SIZE){
								setLoadMoreViewState(LOAD_MORE_VIEW_INVISIBLE);
							}else{
								setLoadMoreViewState(LOAD_MORE_VIEW_NORMAL);
							}
						}else{
							setLoadMoreViewState(LOAD_MORE_VIEW_INVISIBLE);
							// The toast shows only after at least one page has loaded, so a
							// product with no comments shows nothing.
							if(pageIndex > 1){
								ToastUtil.showShort("全部加载完成，没有更多了~");
							}
						}
					}
					// Runs after each successful comment-list reply while type is 2.
					if ( type ==2 && goodsCommentInfo != null) {
						commentToUser();
					}
					break;
				case REQUEST_ADD_COMMENT:
					ToastUtil.showShort("评论成功");
					// The new comment is built locally from the input and put at the top instead
					// of reloading the list, so the text must be read before the input is cleared
					// below.
					Utils.hideSoftInputMethod(commentEditText);
					MUserInfo myUserInfo = GApp.instance().getUserInfo();
					GoodsCommentInfo info = new GoodsCommentInfo();
					info.commentStr = commentEditText.getText().toString();
					info.time =  new Date();
					info.fromUser = myUserInfo;
					// Shop info is attached only when the commenter is a shop user commenting on a
					// product of their own shop.
					if(myUserInfo.isShopUser() 
							&& goodsDetailInfo != null
							&& goodsDetailInfo.shopBaseInfo!= null
							&& goodsDetailInfo.shopBaseInfo.shopId == myUserInfo.shopId){
						info.fromUserShopInfo = ShopInfoDB.getShopInfo(GApp.instance().getUserInfo().shopId);
					}
					if(replyCommentInfo != null){
						info.toUser = replyCommentInfo.fromUser;
						info.toUserShopInfo = replyCommentInfo.fromUserShopInfo;
					}
					ArrayList<GoodsCommentInfo> list = adapter.getList();
					if(list==null)
						list = new ArrayList<GoodsCommentInfo>();
					list.add(0,info);
					adapter.refreshList(list);
					commentTextView.setText(++goodsDetailInfo.commentCount+"");
					commentEditText.setText("");
					isChanged = true;
					break;
				case REQUEST_GET_SHARE_URL: // 分享
					// The share sheet opens only when a URL came back. On completion, every listed
					// platform except Sina Weibo triggers a score check through httpShare with its
					// own channel number, and shareStr keeps the platform name for the tip shown
					// when that check returns.
					ShareUrlParser shareUrlP = (ShareUrlParser) resultData.inflater();
					String titles = shareUrlP.shareTitle;
					String content = shareUrlP.shareContent;
					String url = shareUrlP.shareUrl;
					if (!StringUtil.isEmptyString(url)) {

						OptionDialog.showShareView(GoodsDetailActivity2.this, titles, content, url,
								 new SocializeListeners.SnsPostListener() {
									@Override
									public void onStart() {}
									
									@Override
									public void onComplete(SHARE_MEDIA platform,
											int code, SocializeEntity socializeEntity) {
										LogUtil.show("成功");
										if (platform== SHARE_MEDIA.SINA) {
											shareStr = "新浪微博";
										}else if (platform== SHARE_MEDIA.QZONE) {
											int type = 2;
											shareStr= "qq空间";
											httpShare("prod_share", type);
										}else if(platform ==SHARE_MEDIA.WEIXIN){													
											int type = 3;
											shareStr= "微信好友";
											httpShare("prod_share", type);
										}else if(platform ==SHARE_MEDIA.WEIXIN_CIRCLE){
											int type = 4;
											shareStr="微信朋友圈";
											httpShare("prod_share", type);
										}else if(platform ==SHARE_MEDIA.QQ ){
											int type = 6;
											shareStr="QQ";
											httpShare("prod_share", type);
										}
									}
								});
					}

					break;
					case REQUEST_VERIFY_SHARE_URL:
						// Reads data.score from the raw reply and shows the tip only for a
						// positive score; a parse error is only printed.
						if(resultData!=null&&resultData.isSuccess()){
							JSONObject obj;
							try {
								obj = new JSONObject(resultData.getDataStr());
								JSONObject dataobj=obj.optJSONObject("data");
								int score=dataobj.optInt("score");
								if(score>0){
									showTip("成功分享至"+shareStr+"\n +"+score+"分");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
				default:
					break;
			}
		}else{
			// Failed replies undo the pending state: the detail request shows the error layout,
			// and a failed comment page makes the load-more label clickable again.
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
				case REQUEST_GET_COMMENT_LIST:
					setLoadMoreViewState(LOAD_MORE_VIEW_NORMAL);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Like the failure branch of onSuccessful, but every token other than the detail request also
	 * gets a network-error toast.
	 */
	@Override
	public void onNetError(int errorCode, String message, int taskId, int token) {
		dismissDialog();
		switch (token) {
			case REQUEST_GET_GOODS_DETAIL:
				showErrorLayout();
				break;
			case REQUEST_GET_COMMENT_LIST:
				setLoadMoreViewState(LOAD_MORE_VIEW_NORMAL);
				ToastUtil.showShort("网络错误，请稍候再试");
				break;
			default:
				// Network errors for the other requests are reported with a toast only.
				ToastUtil.showShort("网络错误，请稍候再试");
				break;
		}
	}

	/**
	 * Retry from the error layout reloads only the product details, not the comments.
	 */
	@Override
	public void onRetryClick() {
		showLoadingLayout();
		getGoodsData();
	}

	/**
	 * Set in the share completion callback and read in the REQUEST_VERIFY_SHARE_URL reply, so the
	 * callback must run before that reply arrives.
	 */
	private String shareStr = "";
	/**
	 * Does nothing for a user who is not logged in; otherwise asks the server to verify the share
	 * for the current uid.
	 */
	public void httpShare(String share_type,int share_channel) {
		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel, REQUEST_VERIFY_SHARE_URL);
		}
	}
	/**
	 * Shows the tip in a bottom dialog only when isActive() returns true.
	 */
	private  void showTip(String tip) {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
		TextView tv=(TextView) vs.findViewById(R.id.tv_tip);
		tv.setText(tip);
		 BottomDialog bott=new BottomDialog(this);
		 bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT));
		 if (isActive()) {
			 bott.show();
		}
	}
	
	/**
	 * Hides the keyboard, then returns the favorite flag, comment count and favorite count with
	 * RESULT_OK. This happens only when something changed and details exist. setResult must come
	 * before super.onBackPressed finishes the screen.
	 */
	@Override
	public void onBackPressed() {
		//返回时隐藏键盘
		Utils.hideSoftInputMethod(commentEditText);
		if(isChanged && goodsDetailInfo != null){
			Intent intent = new Intent();
			intent.putExtra(RESULT_KEY_FAVORITE, goodsDetailInfo.favorite);
			intent.putExtra(RESULT_KEY_COMMENT, goodsDetailInfo.commentCount);
			intent.putExtra(RESULT_KEY_FAVORITE_COUNT, goodsDetailInfo.favoriteCount);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
	
	/**
	 * After a paid order returns OK, the details are reloaded so setData shows the server's
	 * current state; OPEN_RECOMMEND passes RESULT_OK up to this screen's caller and closes it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == RESULT_PAY){
				showProgressDialog("更新数据中,请稍候..");
				getGoodsData();
			}else if(requestCode == OPEN_RECOMMEND){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	/**
	 * 跳转
	 * @param context
	 * @param goodsId
	 */
	public static void startThisActivity(Context context,long goodsId,GoodsCommentInfo goodsCommentInfo){
		// Starts GoodsDetailActivity with the product id under "id" and the comment under
		// "goodsCommentInfo".
		Intent intent = new Intent(context,GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		intent.putExtra("goodsCommentInfo", goodsCommentInfo);
		context.startActivity(intent);
	}

	public static void startThisActivity(Context context,long goodsId) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		context.startActivity(intent);
	}
	
	/**
	 * @param activity
	 * @param goodsId
	 */
	public static void startThisActivity(Activity activity, long goodsId) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		activity.startActivity(intent);
	}
	
	/**
	 * @param activity
	 * @param goodsId
	 * @param resultCode
	 */
	public static void startThisActivity(Activity activity,long goodsId,int resultCode) {
		// Stores the request code in GoodsDetailActivity's static resultCode before starting it
		// for a result.
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		GoodsDetailActivity.resultCode = resultCode;
		activity.startActivityForResult(intent, resultCode);
	}
	
	/**
	 * @param fragment
	 * @param goodsId
	 * @param resultCode
	 */
	public static void startThisActivity(Fragment fragment,long goodsId,int resultCode) {
		Intent intent = new Intent(fragment.getActivity(), GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		fragment.startActivityForResult(intent, resultCode);
	}
	
	/**
	 * 提供预览界面
	 * @param goodsDetailInfo
	 */
	public static void startThisActivity(Context context,GoodsDetailInfo goodsDetailInfo) {
		// Passes the whole info object under "preview", the key that onCreate in this class treats
		// as preview mode.
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("preview", goodsDetailInfo);
		context.startActivity(intent);
	}

}
