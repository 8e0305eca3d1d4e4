/*
 * Shows the detail page of one ad coupon, named by the "id" extra, and lets the user collect or
 * buy it and share it. onCreate requests the data, and onSuccessful sends each reply by its token
 * to setData, the share dialog, share verification or collect handling. setData fills the image,
 * counts, dates and a status button whose label and click action depend on couponType, the user's
 * held count and the stock. Collecting records collectingId so a re-render shows the pending label
 * until the reply clears it. Completed shares are reported through httpShare, either at once from
 * the ShareSDK callback or later from updateHandler a second after each resume.
 */
package com.rennetor.ui.privilege;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.PrivilegeCouponParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import m.framework.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class PrivilegeCouponActivity extends NetActivity implements UICallBack,View.OnClickListener {
	
	/**
	 * Tokens sent with each request and echoed back to onSuccessful and onNetError to pick the
	 * branch, so each value must stay distinct.
	 */
	private static final int REQUEST_GET_DATA=1;
	private static final int REQUEST_GET_SHARE_URL=2;//得到分享的URL链接
	private final static int REQUEST_VERIFY_SHARE_URL=46;//验证分享成功
	public static final int REQUEST_COLLECT=577;//领取
	/**
	 * Compared with the request code, not the result code, in onActivityResult.
	 */
	private static final int RESULT_PAY=1;
	
	/**
	 * Ad id from the intent; every reload and the share URL request reuse it.
	 */
	private String id="";
	private String title="";
	/**
	 * Starts as the intent's image and is replaced in setData when the server sends a non-empty
	 * imageUrl.
	 */
	private String bgImageUrl="";
	private View couponView;
	private ProgressImageView bgImageView;
	private WebView webView;
	private ShopBaseInfo shopBaseInfo;

	private TextView rightTopTextView;
	//商铺名字
	TextView shopTv;
    //说明
	TextView saleTv;
	//已购买多少件，剩余多少件
	TextView buyTv;
	//开始到结束时间
	TextView dateTv;
	// 状态值
	TextView statusTextView;
	//适用说明
	private TextView couponDescTextView;
	//记录领取哪个优惠券
	long collectingId;
	/**
	 * Platform label shown in the score tip; it must be set before httpShare is called so the
	 * verification reply can name the platform.
	 */
	String shareStr="";
	/**
	 * Set to 1 when a Weibo share completes; updateHandler reports it on resume and the
	 * verification reply sets it back to 0.
	 */
	private int shareWeibo=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_detail);
		
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		title=intent.getStringExtra("title");
		bgImageUrl=intent.getStringExtra("bgImageUrl");
		
		// Without an id nothing can be loaded, so the screen closes before any view is set up.
		if (StringUtil.isEmptyString(id)) {
			finish();
		}else {
			// Clears the stored WeChat share channel so updateHandler does not report a value left
			// over from before this screen opened.
			PrefManager.setPrefInt("share_wx", 0);
			initView();
			initData();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		rightTopTextView=new TextView(this);
		rightTopTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
		int dip10=Utils.dipToPx(this, 10);
		// With dip10 as 10dp, the padding is 10dp left and right and 5dp top and bottom.
		rightTopTextView.setPadding(dip10, dip10/2, dip10, dip10/2);
		rightTopTextView.setText("约逛");
		rightTopTextView.setTextColor(getResources().getColor(R.color.white));
		rightTopTextView.setTextSize(15);
		
        setTitleView(title,rightTopTextView);
		setBackBtnImageResource(R.drawable.icon_top_back_white);
		setTitleLayoutBackgroundColor(R.color.color_main);
		setTitleTextViewColor(getResources().getColor(R.color.white));
		shopTv=(TextView) findViewById (R.id.tv_shop_name);
		saleTv=(TextView) findViewById(R.id.tv_coupon_desc);
		// The layout's own collect button is hidden; statusTextView takes its place and gets its
		// click listener in setData.
		findViewById(R.id.getCouponTextView).setVisibility(View.GONE);
		statusTextView=(TextView) findViewById(R.id.statusTextView);
		statusTextView.setVisibility(View.VISIBLE);
		statusTextView.setClickable(true);
		buyTv=(TextView) findViewById(R.id.item_card_buy);
		dateTv=(TextView) findViewById(R.id.item_card_date);
		
		bgImageView=(ProgressImageView) findViewById(R.id.bgImageView);
		bgImageView.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
		
		couponDescTextView = (TextView) findViewById(R.id.couponDescTextView);
		
		webView=(WebView) findViewById(R.id.webView);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error only the web part is hidden; the rest of the page stays usable.
				webView.setVisibility(View.INVISIBLE);
			}
		});
		rightTopTextView.setOnClickListener(this);
		
	}
	
	
	private void initData() {
		// The loading layout stays until setData calls showContentLayout or a failed load shows
		// the error layout.
		showLoadingLayout();
		getPrivilegeCouponData(id);
	}

	/**
	 * Runs only after a successful data load with non-null shopInfo. couponInfo may be null, in
	 * which case the image and web page still load but the text fields are left as they are and
	 * the status button does nothing.
	 */
	private void setData(ShopBaseInfo shopInfo,final CouponInfo couponInfo,String webViewUrl,String imgurl,String adtitle) {
		if (!StringUtil.isEmptyString(imgurl)) {
			bgImageUrl = imgurl;
		}
		if (!StringUtil.isEmptyString(adtitle)) {
			setTitleView(adtitle);
		}
		ImageLoader.getInstance().displayImage(bgImageUrl, bgImageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						int viewW = Global.screenWidth;
						// Falls back to measuring the view when the global screen width has not
						// been set.
						if (viewW <= 0) {
							bgImageView.measure(0, 0);
							viewW = view.getMeasuredWidth();
						}
						// Scales the height so the image keeps its aspect ratio at full width: a
						// 600x300 image on a 1080-wide view gets 1080*300/600 = 540.
						int viewH = (int) (((float) (loadedImage.getHeight() * viewW)) / (float)loadedImage.getWidth());
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
						lp.height = viewH;
						lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
						view.setLayoutParams(lp);
						Bitmap bs = com.rennetor.utils.Utils.toRoundCorner(loadedImage,7);
						if (bs != null) {
							((ImageView) view).setImageBitmap(bs);
						}
					}
			}
		});
		if (couponInfo != null) {
			shopTv.setText("["+couponInfo.shopName+"]");
			saleTv.setText(couponInfo.title);
			int buy = couponInfo.usedCount;
			// Remaining stock is total minus used: with total 100 and used 30 the text shows 30
			// taken and 70 left.
			int remaind = couponInfo.totalCount-couponInfo.usedCount;

			buyTv.setVisibility(View.VISIBLE);
			if(couponInfo.couponType<=1){
				buyTv.setText("已领取"+buy+"，仅剩"+remaind);
			}else{
				buyTv.setText("已购"+buy+"，仅剩"+remaind);
			}
			// A total of 0 means no limit, and its text overrides the count text set just above.
			if(couponInfo.totalCount==0){
				buyTv.setText("不限人数");
			}
			
			
			int color_aaaaaa=getResources().getColor(R.color.color_aaaaaa);
			int color_main=getResources().getColor(R.color.color_main);
			
			// While a collect request for this coupon is pending, the pending label is kept
			// instead of the type-based label.
			if (collectingId == couponInfo.couponId) {
				statusTextView.setText("领取中...");
			}else {
				// couponCount is how many the user already holds. Types 0 and 2 turn grey once one
				// is held; types 1 and 3 offer the action again. Any other type keeps the previous
				// label.
				switch (couponInfo.couponType) {
				case 0:
					if (couponInfo.couponCount > 0) {
						statusTextView.setText("已领取");
						statusTextView.setTextColor(color_aaaaaa);
						statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
					}else {
						statusTextView.setText("领取");
						statusTextView.setTextColor(color_main);
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						// Sold out only when there is a limit and it is fully used; a total of 0
						// never counts as sold out.
						if(couponInfo.totalCount > 0 &&  couponInfo.totalCount == couponInfo.usedCount){
							statusTextView.setText("已抢光");
							statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
							statusTextView.setTextColor(color_aaaaaa);
						}
					}
					break;
				case 1:
					if (couponInfo.couponCount > 0) {
						statusTextView.setText("再次领取");
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						statusTextView.setTextColor(color_main);
					}else {
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						statusTextView.setTextColor(color_main);
                        statusTextView.setText("领取");
                        if(couponInfo.totalCount > 0 &&  couponInfo.totalCount == couponInfo.usedCount){
                            statusTextView.setText("已抢光");
                            statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
                            statusTextView.setTextColor(color_aaaaaa);
						}
					}
					break;
				case 2:
					if (couponInfo.couponCount > 0) {
						statusTextView.setText("已购买");
						statusTextView.setTextColor(color_aaaaaa);
						statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
					}else {
						statusTextView.setText("购买");
						statusTextView.setTextColor(color_main);
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						if(couponInfo.totalCount > 0 &&  couponInfo.totalCount == couponInfo.usedCount){
							statusTextView.setText("已售罄");
							statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
							statusTextView.setTextColor(color_aaaaaa);
						}
					}
					break;
				case 3:
					if (couponInfo.couponCount > 0) {
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						statusTextView.setTextColor(color_main);
						statusTextView.setText("再次购买");
					}else {
						statusTextView	.setBackgroundResource(R.drawable.shape_blue_border);
						statusTextView.setTextColor(color_main);
						statusTextView.setText("购买");
					}
					// For type 3 the sold-out check runs whether or not the user already holds
					// some.
					if(couponInfo.totalCount > 0 &&  couponInfo.totalCount == couponInfo.usedCount){
						statusTextView.setText("已售罄");
						statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
						statusTextView.setTextColor(color_aaaaaa);
					}
					break;
				}
			}
		   // Status 3 overrides every label chosen above, including the pending label.
		   if (couponInfo.status==3) {
					dateTv.setText("已过期");
					statusTextView.setVisibility(View.VISIBLE);
					statusTextView.setText("已过期");
					statusTextView.setTextColor(color_aaaaaa);
					statusTextView	.setBackgroundResource(R.drawable.shape_gray_border_bg);
				}else{
					dateTv.setText(TimeUtil.changeToFormat(couponInfo.startTime, 1)+"-"+TimeUtil.changeToFormat(couponInfo.endTime, 5));
				}
		}
		// The listener captures this render's couponInfo; each setData call installs a new one.
		View.OnClickListener clickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.statusTextView:
					if (couponInfo == null) {
						break;
					}
					// Statuses above 2 block the action, and only status 4 shows a tip; status 3
					// does nothing on click.
					if (couponInfo.status>2){
						if (couponInfo.status==4) {
							OptionDialog.showBuyTip(PrivilegeCouponActivity.this, "活动尚未开始");
						}
					}else {
						if(couponInfo.couponStatus == 0) {
							if (couponInfo.couponType == 0 || couponInfo.couponType == 1) {
								// Same stock rule as the label: only a limited total with nothing
								// left is refused.
								if (couponInfo.totalCount > 0 && couponInfo.totalCount - couponInfo.usedCount <= 0) {
									OptionDialog.showBuyTip(PrivilegeCouponActivity.this, getResources().getString(R.string.get_over));
								} else {
									collectCoupon(couponInfo.couponId);
									// The pending label shows at once, before the reply arrives.
									statusTextView.setText("领取中...");
								}
							} else if (couponInfo.couponType == 3 || couponInfo.couponType == 2) {
								// A type 2 coupon the user already holds cannot be bought again,
								// so the click is ignored.
								if (couponInfo.couponCount>0&&couponInfo.couponType == 2) {
									return;
								}
								if (couponInfo.totalCount > 0 && couponInfo.totalCount - couponInfo.usedCount <= 0) {
									OptionDialog.showBuyTip(PrivilegeCouponActivity.this, getResources().getString(R.string.buy_over));
								} else if (couponInfo.myUseLimit > 0 && couponInfo.couponCount + 1 > couponInfo.myUseLimit) {
									OptionDialog.showBuyTip(PrivilegeCouponActivity.this, getResources().getString(R.string.limit_over));
								} else {
									// Request code 55 makes onActivityResult reload the coupon
									// when the order screen returns.
									OrderActivity.startOrderActivity(PrivilegeCouponActivity.this, couponInfo,55);
								}
							}
						}
					}
					break;

				default:
					break;
				}
			}
		};
		if (couponInfo != null) {
			couponDescTextView.setText(couponInfo.agreement);
		}
		statusTextView.setOnClickListener(clickListener);
		showContentLayout();
		// The web page is loaded only after the content layout is shown.
		webView.loadUrl(webViewUrl);
	}
	private void getPrivilegeCouponData(String id) {
		GApp.instance().getWtHttpManager().getAdCoupon(this, id, REQUEST_GET_DATA);
	}
	private void getShareUrl() {
		GApp.instance().getWtHttpManager().getShareUrl(this, "ad", String.valueOf(id), REQUEST_GET_SHARE_URL);
	}
	@Override
	public void onClick(View v) {
		// The top-right button starts sharing: a progress dialog shows while the share URL is
		// fetched, and the reply dismisses it.
		if (v == rightTopTextView) {
			showProgressDialog("请稍候..");
			getShareUrl();
		}else {
			switch (v.getId()) {
			case R.id.headImageView:
				ShopDetailActivity.startThisActivity(this, shopBaseInfo.shopId);
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Every reply dismisses the progress dialog, whatever its token.
		dismissDialog();
		if (resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_DATA:
				PrivilegeCouponParser p=(PrivilegeCouponParser) resultData.inflater();
		        // A reply without shop info closes the screen instead of showing a partial page.
		        if (p.shopInfo == null) {
		        	finish();
				}else {
					setData(p.shopInfo,p.couponInfo,p.url,p.imageUrl,p.adtitle);
		        }
				break;
			case REQUEST_GET_SHARE_URL:
				if (resultData !=null) {
					ShareUrlParser shareUrlP=(ShareUrlParser) resultData.inflater();
					String url = shareUrlP.shareUrl;
					// With an empty share URL no dialog opens, and the progress dialog has already
					// been dismissed.
					if (!StringUtil.isEmptyString(url)) {
						String titles = shareUrlP.shareTitle;
						String content = shareUrlP.shareContent;
						OptionDialog.showShareView(this, titles,content,url, new PlatformActionListener(){

							@Override
							public void onCancel(Platform platform, int action) {
								LogUtil.show("取消");
							}

							@Override
							public void onComplete(Platform plat, int action,
												   HashMap<String, Object> res) {
								LogUtil.show("成功");
								String name = plat.getName();
								// Each platform maps to a server channel: QZone 2, Wechat 3,
								// Wechatmoments 4, QQ 6; Weibo is reported as channel 1.
								if ("SinaWeibo".equals(name)) {
									// Weibo share is verified later in updateHandler
									shareStr = "新浪微博";
									shareWeibo = 1;
								}else if ("QZone".equals(name)) {
									int channel = 2;
									shareStr = "qq空间";
									httpShare("coupon_share", channel);
								}else if ("Wechat".equals(name)) {
									int channel = 3;
									shareStr = "微信好友";
									httpShare("coupon_share", channel);
								}else if ("Wechatmoments".equals(name)) {
									int channel = 4;
									shareStr = "微信朋友圈";
									httpShare("coupon_share", channel);
								}else if ("QQ".equals(name)) {
									int channel = 6;
									shareStr = "QQ";
									httpShare("coupon_share", channel);
								}
							}

							@Override
							public void onError(Platform platform, int action,
												Throwable t) {
								LogUtil.show("错误");
							}});
					}
				}
				break;
				case REQUEST_VERIFY_SHARE_URL:
					if (resultData != null) {
						if (resultData.isSuccess()) {
							try {
								JSONObject object=new JSONObject(resultData.getDataStr());
								JSONObject data = object.optJSONObject("data");
								// A missing data object or score counts as 0, and the tip shows
								// only for a positive score, so a score of 5 shows the platform
								// name with "+5".
								int score = data == null ? 0 : data.optInt("score");
								// Cleared on any successful verification, so a Weibo share is not
								// reported again on the next resume.
								shareWeibo = 0;
								if (score > 0) {
									showTip("成功分享至" + shareStr + "\n +"+score+"分");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				break;
			case REQUEST_COLLECT:
				if (resultData.isSuccess()) {
					// Cleared before the reload so the next setData shows the coupon's real label
					// instead of the pending one.
					if(collectingId>0) {
						collectingId = -1;
					}
					// The data is reloaded so the counts and the label match the coupon type.
					getPrivilegeCouponData(id);
					ToastUtil.showShort("领取成功！");
				}else{
					collectingId = -1;
					if(resultData.code==12307){
						ToastUtil.showShort("领取失败,库存不足!");
					}else {
						ToastUtil.showShort("领取失败");
					}
				}
				break;
			default:
				break;
			}
		} else if (token == REQUEST_GET_DATA) {
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		// The error layout is shown for any token; a failed collect also clears the pending id so
		// later renders drop the pending label.
		showErrorLayout();
		if(token==REQUEST_COLLECT){
			collectingId = -1;
			ToastUtil.showShort("领取失败");
		}
	}

	@Override
	public void onRetryClick() {
		// Retry repeats the first load with the same id.
		showLoadingLayout();
		getPrivilegeCouponData(id);
	}

	@Override
	public void onActivityResult(int req, int res, Intent intent) {
		super.onActivityResult(req, res, intent);
		if(res == RESULT_OK && req == RESULT_PAY) {
			showLoadingLayout();
			getPrivilegeCouponData(id);
		}
		// Reloads after the order screen for any result code, including a cancel.
		if(req == 55) {
			showLoadingLayout();
			getPrivilegeCouponData(id);
		}
	}

	private void collectCoupon(long id) {
		// Set before the request so any re-render while it is pending shows the pending label.
		collectingId=id;
		GApp.instance().getWtHttpManager().collectCoupon(this,id,REQUEST_COLLECT);
	}
	/**
	 * The extra keys here must match the ones onCreate reads; adId becomes the id that every
	 * request uses.
	 */
	public static void startThisActivity(Context context, String title, String bgImageUrl, String adId) {
		Intent intent = new Intent(context, PrivilegeCouponActivity.class);
		intent.putExtra("id", adId);
		intent.putExtra("title", title);
		intent.putExtra("bgImageUrl", bgImageUrl);
		context.startActivity(intent);
	}

	public void httpShare(String share_type, int share_channel) {
		// Reports a share only for a logged-in user; otherwise nothing is sent and no dialog
		// shows.
		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			// The reply comes back under REQUEST_VERIFY_SHARE_URL, where the score tip is built.
			GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel, REQUEST_VERIFY_SHARE_URL);
		}
	}
	private void showTip(String s){
		View vs= LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
		TextView tv= (TextView) vs.findViewById(R.id.tv_tip);
		tv.setText(s);
		BottomDialog bott=new BottomDialog(this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The tip dialog opens only while the activity is still active.
		if (isActive()) {
			bott.show();
		}
	}
	// Reports pending shares (Weibo flag or stored WeChat channel) when the activity resumes
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// shareWeibo is not cleared here, so each resume before a successful verification
			// reply sends the Weibo report again.
			if (shareWeibo > 0) {
				httpShare("coupon_share", 1);
			}
			// Stored values 3 and 4 match the WeChat friend and moments channels; any other value
			// sends nothing.
			if (PrefManager.getPrefInt("share_wx", 0) == 3) {
				shareStr = "微信好友";
				httpShare("coupon_share", 3);
			}else if (PrefManager.getPrefInt("share_wx", 0) == 4) {
				shareStr = "微信朋友圈";
				httpShare("coupon_share", 4);
			}
			// Reset after reading so each stored WeChat channel is reported at most once.
			PrefManager.setPrefInt("share_wx", 0);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume schedules one check a second later, by which point a returning share flow
		// may have stored its result.
		updateHandler.sendEmptyMessageDelayed(1, 1000);
	}
}
