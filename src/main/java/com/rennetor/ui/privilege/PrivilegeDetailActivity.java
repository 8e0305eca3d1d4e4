/*
 * Shows the detail page for one coupon whose id arrives in the "id" intent extra. It requests the
 * detail, then fills the views and wires the action button from the parsed CouponInfo. Every
 * network reply comes back through onSuccessful or onNetError, which branch on the request token:
 * detail load, collect, share-URL fetch and share verification. A collect reply always reloads the
 * detail so the button reflects the new state, and buying hands off to OrderActivity. Sharing is a
 * chain: the title-bar icon fetches a share URL, the share dialog's completion records the
 * platform and sends a verification, and a positive score in that reply is shown in a bottom tip.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CouponDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeDetailActivity extends NetActivity implements UICallBack{
	
	/**
	 * Tokens passed to the HTTP manager and handed back as the token argument of onSuccessful and
	 * onNetError. They must stay distinct, because the switch statements there route each reply by
	 * this value alone.
	 */
	public final static int REQUEST_COLLECT = 577;
	private static final int REQUEST_GET_SHARE_URL = 2;
	private static final int REQUEST_GET_DATA = 52;
	private static final int REQUEST_VERIFY_SHARE_URL = 46;
	private static final int RESULT_PAY = 1;

	TextView shopTv ;
	TextView saleTv ;
	TextView statusTextView ;
	TextView payTv ; 
	TextView remainTv ;
	TextView tv_nopic ;
	ProgressImageView bgImageView ;
	TextView descTv ;
	LinearLayout otherView ;
	InnerListView  shopLv ;
	
	/**
	 * The SimpleAdapter is built over this list object, so setData refills it in place with clear
	 * and addAll and never replaces the reference. Each map must supply the "name" and "addr" keys
	 * bound in initView.
	 */
	ArrayList<HashMap<String,Object>> shops = new ArrayList<HashMap<String,Object>>() ;
	SimpleAdapter adapter = null ;
	/**
	 * The last coupon passed to setData. The status button's click listener reads this field at
	 * click time, so a click always acts on the most recently loaded detail.
	 */
	CouponInfo info = null ;
	
	long collectingId ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_coupon_detail);
		// The id is kept as a string. A missing, empty or "0" id closes the activity before any
		// view is set up or any request is sent.
		couponId = getIntent().getStringExtra("id");
		if(getIntent().hasExtra("title")){
			title = getIntent().getStringExtra("title");
		}
		if(StringUtil.isEmptyString(couponId) || "0".equals(couponId) ){
			finish() ;
		}else{
			initView() ;
			// The loading layout stays up until a reply arrives. setData replaces it with
			// showContentLayout, and the failure paths replace it with the no-data or error
			// layout.
			showLoadingLayout() ;
			httpGet(couponId) ;
			
			MobclickAgent.onEvent(this, "coupondetailinfo_0_uv");
			MobclickAgent.onEvent(this, "coupondetailinfo_0_pv");
		}
	}
	
	private void initView(){
		// The share icon is built in code for the title bar. Tapping it opens a progress dialog,
		// which dismissDialog closes at the start of onSuccessful or onNetError once the share-URL
		// reply returns.
		ImageView rightIv = new ImageView(this) ;
		rightIv.setBackgroundResource(R.drawable.icon_share_new) ;
		setTitleView(title,rightIv);
		rightIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressDialog("请稍候..") ;
						getShareUrl() ;
					}
				});
		setBackBtnImageResource(R.drawable.icon_back_my);
		setTitleTextViewColor(getResources().getColor(R.color.white)) ;
		shopTv = (TextView) findViewById(R.id.tv_shop_name) ;
		saleTv = (TextView) findViewById(R.id.tv_coupon_desc) ;
		statusTextView = (TextView) findViewById(R.id.statusTextView) ;
		payTv = (TextView) findViewById(R.id.tv_pay_amount) ;
		remainTv = (TextView) findViewById(R.id.tv_remain) ;
		tv_nopic = (TextView) findViewById(R.id.tv_nopic) ;
		bgImageView = (ProgressImageView) findViewById(R.id.bgImageView) ;
		bgImageView.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
		descTv = (TextView) findViewById(R.id.tv_coupon_other_desc) ;
		otherView = (LinearLayout) findViewById(R.id.view_other);
		shopLv = (InnerListView) findViewById(R.id.list_shop) ;
		// Binds the "name" and "addr" values of each shop map to the two text views of the row
		// layout.
		adapter = new SimpleAdapter(this, shops, R.layout.item_coupon_detail_shop, new String[]{"name","addr"}, new int[]{R.id.tv_item_shop_name,R.id.tv_item_shop_addr}) ;
		shopLv.setAdapter(adapter) ;
	}
	
	/**
	 * Both fields are initialised before onCreate runs. title stays null when the "title" extra is
	 * absent. In that case the title bar starts empty until setData sets it from the shop name.
	 */
	private String couponId = "" ;
	private String title ;
	private void getShareUrl(){
		GApp.instance().getWtHttpManager().getShareUrl(this, "coupon", couponId+"", REQUEST_GET_SHARE_URL);
	}
	/**
	 * Called only from the detail reply. The title argument is the shop name, and imgurl and
	 * webUrl are the parser's banner and web link, either of which may be empty.
	 */
	private void setData(final String title ,CouponInfo couponInfo,String imgurl,final String webUrl){
		info = couponInfo ;
		String shopame = info.shopName ;
		// Names of 17 or more characters are cut to 16 plus "...". A 20-character name therefore
		// shows as 19 characters, while a 16-character name is shown whole. Titles are cut the
		// same way from 20 characters, keeping 19.
		if(shopame.length()>=17){
			shopame = shopame.substring(0, 16)+"..." ;
		}
		String title2 = info.title ;
		if(title2.length()>=20){
			title2 = title2.substring(0, 19)+"..." ;
		}
		// This text stands in for the picture. It is hidden once the image loads and shown again
		// if loading fails.
		tv_nopic.setText("["+shopame+"]\n"+title2);
		if(!StringUtil.isEmptyString(imgurl)){
			ImageLoader.getInstance().displayImage(
					imgurl,
					bgImageView, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							tv_nopic.setVisibility(View.GONE);
							if(loadedImage != null){
								// Global.screenWidth is preferred. When it is not yet set, the
								// view is measured unconstrained and its measured width is used
								// instead.
								int viewW = Global.screenWidth;
								if(viewW<=0){
									bgImageView.measure(0, 0);
									viewW = view.getMeasuredWidth();
								}
								// The height is scaled so the image keeps its aspect ratio. For
								// example, an 800x400 bitmap on a 1080-pixel-wide view gives a
								// height of 400*1080/800 = 540.
								int viewH = (int) (((float) (loadedImage.getHeight() * viewW) / (float) loadedImage.getWidth()));
								FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
								lp.height = viewH;
								lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
								view.setLayoutParams(lp);
								// Rounds the corners with a 6dp radius. If rounding returns null,
								// the bitmap already displayed by the loader stays in place.
								Bitmap bs = Utils.toRoundCorner(loadedImage, DensityUtil.dip2px(6)) ;
								if(bs != null){
									((ImageView) view).setImageBitmap(bs);
								}
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							tv_nopic.setVisibility(View.VISIBLE);
							super.onLoadingFailed(imageUri, view, failReason);
						}
				
			});
	    }else{
	    	// With no banner URL, no load is started and the image view just gets a white
	    	// background.
	    	bgImageView.setBackgroundColor(getResources().getColor(R.color.white));
	    }
		if(!StringUtil.isEmptyString(title)){
			setTitleView(title) ;
		}
		if(!TextUtils.isEmpty(couponInfo.left)){
			remainTv.setVisibility(View.VISIBLE);
			remainTv.setText(couponInfo.left)  ;
		}else{
			remainTv.setVisibility(View.GONE);
		}
	
		if(otherView!=null){
			
			// setData runs again after every collect reload, so the old routine rows are cleared
			// first to avoid adding them twice.
			otherView.removeAllViews();
			ArrayList<HashMap<String, Object>> others = couponInfo.routines;
			if(others!=null){
				for(int i=0;i<others.size();i++){
					HashMap<String, Object> other = others.get(i);
					if(other!=null){
						// One row is inflated per non-null routine map. A missing "title" or
						// "content" key leaves that text view with its layout default.
						View oview = LayoutInflater.from(this).inflate(R.layout.view_base_coupon_detail_content,null);
						TextView titleTv = (TextView) oview.findViewById(R.id.item_card_title);
						TextView contentTv = (TextView) oview.findViewById(R.id.item_card_date);
						if(other.get("title")!=null){
							titleTv.setText(other.get("title").toString());
						}
						if(other.get("content")!=null){
							contentTv.setText(other.get("content").toString());
						}
						otherView.addView(oview);
					}
				}
			}
		}
		
		// The shop list and its heading are shown or hidden together, and a null or empty shop
		// list hides both.
		if(couponInfo.shops != null && couponInfo.shops.size() > 0){
			shopLv.setVisibility(View.VISIBLE) ;
			ArrayList<HashMap<String,Object>> shs = couponInfo.shops ;
			shops.clear() ;
			shops.addAll(shs) ;
			findViewById(R.id.item_card_shop_title).setVisibility(View.VISIBLE) ;
			adapter.notifyDataSetChanged() ;
		}else{
			shopLv.setVisibility(View.GONE) ;
			findViewById(R.id.item_card_shop_title).setVisibility(View.GONE) ;
		}
		
		payTv.setText("单价："+couponInfo.couponPrice+" 元");
		int color_aaaaaa = getResources().getColor(R.color.color_aaaaaa);
		int color_main = getResources().getColor(R.color.white);
		if(couponInfo != null){
			shopTv.setText("["+couponInfo.shopName+"]");
			// The button label is decided in layers, and the last layer that applies wins: expiry
			// first, then the couponType defaults, then couponStatus overrides, then expiry once
			// more.
			saleTv.setText(couponInfo.title) ;
			// The expired label is set here and set again further down, because the couponType
			// switch below overwrites it.
			if(couponInfo.status==3) {
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText("已过期");
				statusTextView.setTextColor(color_aaaaaa);							
				statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
			}
			// Types 0 and 2 turn grey once the user holds one (couponCount above 0), while types 1
			// and 3 offer a repeat action. Sold out means totalCount above 0 and usedCount equal
			// to it. For example, total 100 and used 100 is sold out, but total 0 and used 5 is
			// not, because a total of 0 skips the check. Case 3 checks sold out even when held,
			// whereas cases 0 to 2 check it only when not held.
			switch (couponInfo.couponType)
			{
			case 0:
				if(couponInfo.couponCount>0){
					statusTextView.setText("已领取") ;	
					statusTextView.setTextColor(color_aaaaaa);							
					statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
				}else{
					statusTextView.setText("立即领取") ;	
					statusTextView.setTextColor(color_main);							
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					if(info.totalCount>0 && info.totalCount==info.usedCount){
						statusTextView.setText("已抢光") ;
						statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
						statusTextView.setTextColor(color_aaaaaa);							
					}
				}
				break;
			case 1:
				if(info.couponCount>0){
					statusTextView.setText("再次领取");
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					statusTextView.setTextColor(color_main);							
				}else{
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					statusTextView.setTextColor(color_main);	
					statusTextView.setText("立即领取");
					if(info.totalCount>0 && info.totalCount==info.usedCount){
						statusTextView.setText("已抢光") ;
						statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
						statusTextView.setTextColor(color_aaaaaa);							
					}
				}
				
				break;
				 
			case 2:
				if(couponInfo.couponCount > 0  ){
					statusTextView.setText("已购买");	
					statusTextView.setTextColor(color_aaaaaa);							
					statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
				}else{
					statusTextView.setText("立即购买");	
					statusTextView.setTextColor(color_main);							
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					if(info.totalCount>0 && info.totalCount==info.usedCount){
						statusTextView.setText("已售罄") ;
						statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
						statusTextView.setTextColor(color_aaaaaa);							
					}
				}
				break;
			case 3:
				if(info.couponCount>0){
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					statusTextView.setTextColor(color_main);	
					statusTextView.setText("再次购买");
				}else{
					statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
					statusTextView.setTextColor(color_main);	
					statusTextView.setText("立即购买");
				}
				if(info.totalCount>0 && info.totalCount==info.usedCount){
					statusTextView.setText("已售罄") ;
					statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
					statusTextView.setTextColor(color_aaaaaa);							
				}
				break;

			default:
				break;
			}
			// The override applies only when the coupon is not expired and couponStatus is not 0.
			// Status 1 changes only the text and keeps the colours from the switch. Statuses 2 and
			// 3 also grey the label and swap its background.
			if(couponInfo.status!=3&& couponInfo.couponStatus!=0)
			if(couponInfo.couponStatus==1){
				if(couponInfo.couponType==3 || couponInfo.couponType==1){
					statusTextView.setText("可用") ;
				}else if(couponInfo.couponType==2){
					statusTextView.setText("已购买");
				}else{
					statusTextView.setText("已领取") ;
				}
			}else if(couponInfo.couponStatus==2){
				statusTextView.setText("已使用") ;
				statusTextView.setTextColor(color_aaaaaa);							
				statusTextView.setBackgroundResource(R.drawable.icon_coupon_grep);	
			}else if(couponInfo.couponStatus==3){
				statusTextView.setText("已退款") ;
				statusTextView.setTextColor(color_aaaaaa);							
				statusTextView.setBackgroundResource(R.drawable.icon_coupon_grep);		
			}
		}
		// Expiry is applied last so that no type or status label set above can hide it.
		if(couponInfo.status==3){
			statusTextView.setText("已过期") ;
			statusTextView.setBackgroundResource(R.drawable.shape_gray_border_bg);
			statusTextView.setTextColor(color_aaaaaa);							
		}
		// A new listener is attached on every setData. It reads the info field at click time
		// rather than the couponInfo argument.
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId() ){
				case  R.id.statusTextView :
					// A status above 2 blocks every action, and only status 4 shows a tip. After
					// that, only couponStatus 0 reaches the collect or buy paths, so other
					// statuses do nothing on click.
					if(PrivilegeDetailActivity.this.info.status>2 ){
						if(info.status==4)
							OptionDialog.showBuyTip(PrivilegeDetailActivity.this, "活动尚未开始");
					}
					else if(PrivilegeDetailActivity.this.info.couponStatus==0){
						if(PrivilegeDetailActivity.this.info.couponType == 0 || PrivilegeDetailActivity.this.info.couponType == 1 ){
							// The remaining count is totalCount minus usedCount. Type 0 returns
							// silently once held, while type 1 may be collected again. The
							// in-progress label stays until the reload after the collect reply
							// rebuilds the page.
							if(info.totalCount>0 && info.totalCount-info.usedCount <=0){
								OptionDialog.showBuyTip(PrivilegeDetailActivity.this,getResources().getString(R.string.get_over));
								return;
							}
							if(info.couponCount>0 && info.couponType==0){
								return ;
							}
							collectCoupon(PrivilegeDetailActivity.this.info.couponId);
							statusTextView.setText("领取中...");
						}else if(PrivilegeDetailActivity.this.info.couponType == 3 || PrivilegeDetailActivity.this.info.couponType == 2){
							// Stock and per-user limits are checked only when totalCount is above
							// 0. Take myUseLimit 2: holding 2 gives 3 > 2 and is blocked, while
							// holding 1 gives 2 > 2, which is false, so it proceeds.
							if(info.couponCount>0 && info.couponType==2){
								return ;
							}
							if(info.totalCount>0){
								if(info.totalCount-info.usedCount <=0){
									OptionDialog.showBuyTip(PrivilegeDetailActivity.this,getResources().getString(R.string.buy_over));
									return;
								}
								if(info.myUseLimit>0 && (info.couponCount+1>info.myUseLimit) ){
									OptionDialog.showBuyTip(PrivilegeDetailActivity.this,getResources().getString(R.string.limit_over));
									return ;
								}
							}
							MobclickAgent.onEvent(PrivilegeDetailActivity.this, "couponbuybutton_5");
							// The order screen is opened with request code 55. onActivityResult
							// here only calls super, so returning from it does not reload the
							// detail.
							OrderActivity.startOrderActivity(PrivilegeDetailActivity.this, info, 55);
						}
						
					}
					break ;
				}
			}
		};
		if(!TextUtils.isEmpty(couponInfo.description)){
			descTv.setVisibility(View.VISIBLE);
		}else{
			descTv.setVisibility(View.GONE);
		}
		descTv.setText(couponInfo.description);
		statusTextView.setOnClickListener(clickListener) ;
		showContentLayout() ;
		// The web link row and its two divider lines are shown or hidden together. The page opened
		// uses the title passed to setData, which is the shop name.
		if(!TextUtils.isEmpty(webUrl)){
			findViewById(R.id.tv_show_web).setVisibility(View.VISIBLE);
			findViewById(R.id.line_web_bt_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.line_web_bt_top).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_show_web).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MWebViewActivity.startWebView(PrivilegeDetailActivity.this, title, webUrl);
					MobclickAgent.onEvent(PrivilegeDetailActivity.this, "coupondetailinfo_1");
				}
			});
		}else{
			findViewById(R.id.tv_show_web).setVisibility(View.GONE);
			findViewById(R.id.line_web_bt_bottom).setVisibility(View.GONE);
			findViewById(R.id.line_web_bt_top).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the detail with only an id. The title bar then starts empty and is filled from the
	 * shop name once the detail loads.
	 */
	public static void startCouponDetail(Context context, String target){
		Intent intent = new Intent(context, PrivilegeDetailActivity.class);
		intent.putExtra("id", target);
		context.startActivity(intent);
	}
	
	public static void startCouponDetail(Context context, String title,String target){
		Intent intent = new Intent(context, PrivilegeDetailActivity.class);
		intent.putExtra("id", target);
		intent.putExtra("title",title );
		context.startActivity(intent);
	}
	
	
	
	
	/**
	 * This one request serves the first load, onRetryClick and the reload after each collect
	 * reply.
	 */
	private void httpGet(String id) {
		GApp.instance().getWtHttpManager().getCouponDetail(this, id, REQUEST_GET_DATA);
	}
	private void collectCoupon(long id) {
		GApp.instance().getWtHttpManager().collectCoupon(this, id, REQUEST_COLLECT);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Closes any progress dialog from the share icon or httpShare before the reply is handled.
		dismissDialog() ;
		switch (token) {
		case REQUEST_COLLECT:
			// 领取失败时提示服务器的原因（如"库存不足"），成败都重新获取详情以刷新按钮和库存
			if (resultData != null && !resultData.isSuccess()) ToastUtil.showShort(resultData.msg_text);
			httpGet(couponId);
			break;
		case REQUEST_GET_SHARE_URL:
			if (resultData != null) {
				// The cast relies on the token routing: this request's result inflates to a
				// ShareUrlParser. An empty share URL skips the dialog without any message.
				ShareUrlParser shareUrlP = (ShareUrlParser) resultData.inflater();
				String url = shareUrlP.shareUrl ;
				if(!StringUtil.isEmptyString(url)){
					String titles = shareUrlP.shareTitle ;
					String content = shareUrlP.shareContent ;
						OptionDialog.showShareView(this, titles, content, url, new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
								
							}
							
							@Override
							public void onComplete(SHARE_MEDIA platform, int stCode,
									SocializeEntity entity) {
								// Each recognised platform sets a channel number and fills
								// shareStr for the later tip. Any other platform sends channel 0
								// and leaves shareStr as it was from an earlier share.
								int channel = 0 ;
								if(platform == SHARE_MEDIA.SINA){
									shareStr= "新浪微博" ;
									channel = 1 ;
								}else if(platform == SHARE_MEDIA.QZONE){
									channel = 2 ;
									shareStr= "qq空间" ;
								}else if(platform == SHARE_MEDIA.WEIXIN){
									channel = 3 ;
									shareStr= "微信好友" ;
								}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
									channel = 4 ;
									shareStr= "微信朋友圈" ;
								}else if(platform == SHARE_MEDIA.QQ){
									channel = 6 ;
									shareStr= "QQ" ;
								}
								// Verification is sent on every completion, whatever the status
								// code in stCode.
								httpShare("coupon_share", channel);
							}
						}) ;
					}
				}
			break;
		case REQUEST_VERIFY_SHARE_URL:
			// The reply is read as raw JSON for data.score, and a tip appears only when the score
			// is positive. A malformed body is caught and only logged.
			if(resultData== null || !resultData.isSuccess()) return;
			try {
				JSONObject obj = new JSONObject(resultData.getDataStr());
				JSONObject data = obj.optJSONObject("data");
				if(data != null){
					int score = data.optInt("score");
					if(score>0){
						showTip("成功分享至"+shareStr+"\n +"+score+"分");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break ;
		case REQUEST_GET_DATA:
			if (resultData != null) {
				if (resultData.isSuccess()) {
					CouponDetailParser p = (CouponDetailParser) resultData.inflater() ;
					p.parser(resultData.getDataStr()) ;
					CouponInfo minfo = p.coupon;
					if (minfo != null ) {
						// The shop name is passed as the page title, so it replaces any title that
						// came with the intent.
						setData(minfo.shopName, minfo,p.bannerUrl,p.webUrl) ;
					}else{
						showNoDataLayout() ;
					}
				} else {
					showNoDataLayout() ;
				}
			}
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Any network error, including one for collect or share, replaces the page with the error
		// layout. onRetryClick then reloads the detail.
		dismissDialog() ;
		showErrorLayout() ;
		if(token == REQUEST_COLLECT){
			ToastUtil.showShort("领取失败") ;
		}
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout() ;
		httpGet(couponId) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	String shareStr = "" ;
	/**
	 * Runs only for a logged-in user. Otherwise nothing is sent and no score tip can appear. The
	 * progress dialog is closed when the verify reply or error arrives.
	 */
	public void httpShare(String share_type,int share_channel){
		if(GApp.instance().isLogin()){
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel,REQUEST_VERIFY_SHARE_URL);
		}
	}

	/**
	 * The tip is built every time but shown only while isActive() returns true, since the verify
	 * reply can arrive after the page has lost focus.
	 */
	private void showTip(String tip){
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
		TextView tv = (TextView) vs.findViewById(R.id.tv_tip);
		tv.setText(tip);
		BottomDialog bott = new BottomDialog(this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if(isActive()){
			bott.show();
		}
	}
}
