/*
 * Shows a paged list of goods for one target id, with an optional banner header, and lets the user
 * put up to five goods into a try-on basket held in the app-wide MyOrderInfo on GApp. Pulling to
 * refresh or loading more calls getHttp. Each response comes back in onSuccessful, chosen by its
 * token: 32 for the list, REQUEST_GET_SHARE_URL for the share link and REQUEST_VERIFY_SHARE_URL
 * for the share score. The fields count, total and free mirror the basket in info. They are
 * written back to GApp before the detail or order screen opens with request code 24, and when that
 * screen returns a non-OK result they are read back from GApp and the list is marked again.
 */
package com.rennetor.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.MyHomeListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.activity.BeautifulGoodsDetailActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.FloatUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results for every request this screen starts arrive through the UICallBack methods, told
 * apart by the token passed with each request.
 */
public class MyHomeGoodListActivity extends BaseActivity implements  View.OnClickListener, UICallBack{

	/**
	 * Token for the share-verify request made in httpShare; the same value is matched in
	 * onSuccessful.
	 */
	private static final int REQUEST_VERIFY_SHARE_URL = 46;
	PullToRefreshListView lv;
	MyHomeListAdapter adapter;
	TextView tipTv,countTv,priveTv;
	/**
	 * Number of goods in the basket; onBuyIt caps it at 5, and initMenu and refreshOrder set it
	 * again from the order.
	 */
	int count = 0;
	ArrayList<GoodsBaseInfo> goods;
	/**
	 * Starts as an empty order and is replaced in initView by the GApp order when one exists, so
	 * goods picked earlier stay in the basket.
	 */
	MyOrderInfo info = new MyOrderInfo();
	Dialog dd;
	/**
	 * Extra keys that startActivity writes and initView reads back.
	 */
	public static String KEY_TARGET = "target", KEY_TITLE = "title",KEY_ORD="ord";
	/**
	 * Preference key that holds 1 once the user has closed the banner, after which addHeader no
	 * longer adds the header.
	 */
	private static String KEY_BANNER="good_banner";
	/**
	 * Category id from the intent, 0 if it is missing; it is sent with the list request and the
	 * share-URL request.
	 */
	int targetId = 0;
	ImageView headerIv;
	View header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meiyi_goods_list);
		initView();
	}

	private void initView() {
		if(GApp.instance().getMyOrder()!=null){
			info = GApp.instance().getMyOrder();
		}
		if(getIntent()!=null){
			targetId = getIntent().getIntExtra(KEY_TARGET, 0);
			String title = getIntent().getStringExtra(KEY_TITLE);
			((TextView)findViewById(R.id.titleTextView)).setText(title);
		}else{
			((TextView)findViewById(R.id.titleTextView)).setText("品类详情");
		}
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.scan).setVisibility(View.GONE);
		// lv must be assigned before addHeader runs, because addHeader adds its header view to lv.
		lv = (PullToRefreshListView)findViewById(R.id.list_my);
		findViewById(R.id.tv_menu_check).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_menu_check)).setText("试衣篮");
		priveTv = (TextView)findViewById(R.id.tv_menu_price);
		addHeader();
		goods=new ArrayList<GoodsBaseInfo>();
		priveTv.setText("您没有选择，请去选择");
		// A refresh resets page to 1 so setData replaces the list; load-more keeps the page that
		// onSuccessful advanced after a full page.
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			public void onRefresh() {
				page=1;
				getHttp();
			}
			public void onLoadMore() {
				getHttp();
			}
		});
		adapter = new MyHomeListAdapter(this, goods);
		adapter.setOnItemClickListener(new MyHomeListAdapter.GoodItemClickListener() {
			@Override
			public void onClick(View v, int pos) {
				// Saves the running totals into the shared order before opening the detail screen,
				// with request code 24, so that onActivityResult can restore them when the user
				// comes back.
				if(info!=null){
					info.pay_free=free;
					info.pay_total=total;
				}else{
					info = new MyOrderInfo();
					info.pay_total=0;
					info.pay_free=0;
				}
				GApp.instance().setMyOrder(info);
				BeautifulGoodsDetailActivity.startThisActivity(MyHomeGoodListActivity.this, goods.get(pos).goodsId,24);
			}
			
			@Override
			public void onBuyIt(View v, int pos) {
				int goodid = (int) goods.get(pos).goodsId;
				// Adds the good when its id is not yet in the order, otherwise removes it; with
				// count already at 5 a sixth add shows the full-basket toast and returns before
				// anything changes.
				if(!info.hasGoodId(goodid)){
					if(count>=5){ToastUtil.showShort("您的试衣篮已满，请先下单！");return;};
					count++;
					// The explanation dialog appears only on the first add ever, because the flag
					// is set to 1 right after it is shown.
					int clicked = UserPrefManager.getPrefInt("pref.first.try", 0);
					if(clicked==0){
						dd = OptionDialog.showSimpleNewDialog(MyHomeGoodListActivity.this,"选择您喜欢的服饰，在下订单的时候统一告诉我们您的尺码。我们会有专业人员上门为您试衣", null, "确定", "", new View.OnClickListener() {
							public void onClick(View view) {
								dd.dismiss();
							}
						}, null);
						UserPrefManager.setPrefInt("pref.first.try",1);
					}
					countTv.setText(""+count);
					if(count>0){
						GoodsBaseInfo gb = goods.get(pos);
						gb.isorder = 1;
						goods.set(pos,gb );
						// Marks the row as ordered, adds it to the order and raises the totals, so
						// the list icon, the order and the price bar all change together.
						info.addToOrder(gb);
						adapter.notifyDataSetChanged();
						setMorePrice(gb.price,gb.disprice);
						MobclickAgent.onEvent(MyHomeGoodListActivity.this, "houseproductlist_2");
					}
				}else{
					//removeitem
					count--;
					// The count is floored at 0, so a removal that arrives while count is already
					// 0 cannot push it negative.
					if(count<=0)count=0;
					countTv.setText(""+count);
					GoodsBaseInfo gb = goods.get(pos);
					gb.isorder = 0;
					goods.set(pos,gb );
					info.removeFromOrder(gb);
					adapter.notifyDataSetChanged();
					setLessPrice(gb.price,gb.disprice);
					MobclickAgent.onEvent(MyHomeGoodListActivity.this, "houseproductlist_3");
					}
				// Written back after both branches so the detail and order screens see the same
				// basket.
				GApp.instance().setMyOrder(info);
			}
		});
		lv.setAdapter(adapter);
		countTv = (TextView)findViewById(R.id.tv_menu_count);
		initMenu();
		// Starts the refresh, which calls onRefresh and loads page 1.
		lv.startRefreshing();
	}

	private void addHeader() {
		header = LayoutInflater.from(this).inflate(R.layout.view_my_list_header, null);
		header.findViewById(R.id.bt_close).setOnClickListener(this);
		headerIv = (ImageView)header.findViewById(R.id.iv_my_list_header);
		// The header is added only while the banner has not been closed before.
		if(UserPrefManager.getPrefInt(KEY_BANNER, 0)==0){
			lv.addHeaderView(header);
		}
	}
	
	private void removeHeader(){
		if(header!=null){
			// The adapter is notified so the list redraws without the header.
			lv.removeHeaderView(header);
			header.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Running basket sums: total is the amount to pay and free is the saving; they are copied into
	 * info.pay_total and info.pay_free before other screens open.
	 */
	float total = 0, free = 0;
	/**
	 * A disPrice of 0 means no discount, so the full price is added; otherwise the discounted
	 * price is added and the difference goes to the saving. Example: price 100 and disPrice 80
	 * give total +80 and free +20.
	 */
	private void setMorePrice(float price, float disPrice) {
		if (disPrice == 0) {
			total = FloatUtil.add(total, price);
		} else {
			total = FloatUtil.add(total, disPrice);
			free = FloatUtil.add(free, FloatUtil.sub(price, disPrice));
		}
		if(total<=0&&free<=0){
			total=0;free=0;
		}
		priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+ "(省￥"+StringUtil.getSimpleFloat(free)+")");
		// The saving is shown only when it is nonzero; an empty basket shows the prompt text and
		// hides the count and the bottom bar.
		if(free==0)priveTv.setText("共￥"+StringUtil.getSimpleFloat(total));
		if(count<=0){
			priveTv.setText("快去挑选美衣吧");countTv.setVisibility(View.GONE);findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}
		else{
			countTv.setVisibility(View.VISIBLE);findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverses setMorePrice. When count has reached 0 both sums are reset, and any negative result
	 * is clamped to 0. Example: removing the last item, priced 100 with disPrice 80, leaves total
	 * 0 and free 0.
	 */
	private void setLessPrice(float price, float disPrice) {
		if (disPrice == 0) {
			total = FloatUtil.sub(total, price);
			free = free;
		} else {
			total = FloatUtil.sub(total, disPrice);
			free = FloatUtil.sub(free, FloatUtil.sub(price, disPrice));
		}
		if(count==0){
			total=0;free=0;
		}
		if(total<=0)total=0;
		if(free<=0)free=0;
		priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+ "(省￥"+StringUtil.getSimpleFloat(free)+")");
		if(free==0)priveTv.setText("共￥"+StringUtil.getSimpleFloat(total));
		if(count<=0){
			priveTv.setText("快去挑选美衣吧");countTv.setVisibility(View.GONE);findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}
		else{
			countTv.setVisibility(View.VISIBLE);findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restores count and totals from the shared order. An empty order zeroes them and shows the
	 * empty-basket text, and a null info changes nothing.
	 */
	private void initMenu() {
		// Only when the order has shop ids are the sums and count taken from it; a null info
		// changes nothing.
		if(info!=null){
			if(info.shopIds!=null&&info.shopIds.size()>0){
				total=info.pay_total;
				free=info.pay_free;
				count=info.shopIds.size();
				priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+ "(省￥"+StringUtil.getSimpleFloat(free)+")");
				if(free==0)priveTv.setText("共￥"+StringUtil.getSimpleFloat(total));
				if(count<=0){
					priveTv.setText("快去挑选美衣吧");countTv.setVisibility(View.GONE);findViewById(R.id.view_bottom).setVisibility(View.GONE);
				}
				else{
					countTv.setVisibility(View.VISIBLE);countTv.setText(""+count);
					findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
				}
			}else{
				total=0;free=0;count=0;
				priveTv.setText("快去挑选美衣吧");countTv.setVisibility(View.GONE);findViewById(R.id.view_bottom).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Page to request next; page 1 means the results replace the list instead of being added to
	 * it.
	 */
	int page = 1;
	private void getHttp() {
		showProgressDialog("正在加载...");
		// Asks for 12 items per page with token 32; onSuccessful compares the size of the result
		// with 12 to decide whether more pages exist.
		GApp.instance().getWtHttpManager().getMyHomeList(this,targetId, 12, page, 32);
	}
	
	private void setData(String bannerUrl,ArrayList<GoodsBaseInfo> shops){
		// With no banner URL the header is removed instead of being loaded.
		if( StringUtil.isEmptyString(bannerUrl)||headerIv==null ){
			removeHeader();
		}else{
			ImageLoader.getInstance().displayImage(bannerUrl, headerIv, GApp.instance().getDefaultDisplayImageOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// Scales the header to the screen width and keeps the image's aspect ratio.
					// Example: a 750x300 image on a 1080 screen gives a ratio of 0.4 and a height
					// of 432.
					if (loadedImage != null) {
						int w = loadedImage.getWidth();
						int h = loadedImage.getHeight();
						ViewGroup.LayoutParams lp = headerIv.getLayoutParams();
						lp.width = Global.screenWidth;
						float bi = (h + 0.0f) / w;
						lp.height = (int) (Global.screenWidth * bi);
						headerIv.setLayoutParams(lp);
					}				
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		if(shops!=null){
			if(goods==null)goods = new ArrayList<GoodsBaseInfo>();
			// Page 1 replaces the items and later pages append to them; refreshOrder then marks
			// again which rows are already in the basket.
			if(page==1)goods.clear();
			goods.addAll(shops);
			refreshOrder(goods, info);
		}
	}

	public static void startActivity(Context context, int targetid, String title) {
		Intent intent = new Intent(context, MyHomeGoodListActivity.class);
		intent.putExtra(KEY_TARGET, targetid);
		intent.putExtra(KEY_TITLE, title);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			onBackPressed();
			break;
		// The error and no-data layouts get this listener in setErrorView and setNodataView;
		// tapping either one starts a refresh, which resets page to 1.
		case R.id.errorLayout:
		case R.id.noDataLayout:
			if(lv!=null){showProgressDialog("正在重试...");lv.startRefreshing();}
			break;
		case R.id.tv_menu_check://试衣篮
			// Opens the order screen only when the basket is not empty, after saving the current
			// sums into the shared order.
			if(count>0&&info!=null){
				info.pay_free=free;
				info.pay_total=total;
				GApp.instance().setMyOrder(info);
				MobclickAgent.onEvent(this,"houseproductlist_1");
				MyOrderActivity.startActivity(this,24);}
			break;
		case R.id.bt_close:
			// Closing the banner is stored in the preference, so later visits skip the header.
			UserPrefManager.setPrefInt(KEY_BANNER, 1);
			removeHeader();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public final int REQUEST_GET_SHARE_URL = 854;
	private void getShareUrl(){
		GApp.instance().getWtHttpManager().getShareUrl(this, "product", ""+targetId,REQUEST_GET_SHARE_URL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 24 comes from the detail and order screens. RESULT_OK closes this screen;
		// any other result reloads the order from GApp, marks the list again and restores the
		// menu, but only when both orders have shop ids.
		if(requestCode==24){
			if(resultCode==RESULT_OK){
				finish();
			}else{
				MyOrderInfo cachedInfo = GApp.instance().getMyOrder();
				if(cachedInfo!=null&&info!=null&&cachedInfo.shopIds!=null&&info.shopIds!=null){
					info = cachedInfo;
					refreshOrder(goods,info);
					initMenu();
				}
			}
		}else if(requestCode==24){
			if(resultCode==RESULT_OK){
				finish();
			}
		}
	}
	
	/**
	 * Sets isorder to 1 for each good whose id appears in shopIds and to 0 for all others, then
	 * takes count from selectShops. The adapter is notified even when nothing was changed.
	 */
	private void refreshOrder(ArrayList<GoodsBaseInfo> mgoods,MyOrderInfo minfo){
		if(mgoods!=null&&minfo!=null){
			if(minfo.selectShops!=null&&minfo.shopIds!=null){
				for(int i=0;i<mgoods.size();i++){
					GoodsBaseInfo ginfo = mgoods.get(i);
					ginfo.isorder = 0;
					for(int j=0;j<minfo.shopIds.size();j++){
						if(ginfo.goodsId==minfo.shopIds.get(j)){
							ginfo.isorder = 1;
						}
					}
					mgoods.set(i, ginfo);
				}
				count = minfo.selectShops.size();
			}
		}
		adapter.notifyDataSetChanged();
	}

	public String shareStr = "";
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch(token){
		case 32://getmyhomelist
			lv.stopRefresh();
			if(resultData!=null&&resultData.isSuccess()){
				MyHomeListParser p = (MyHomeListParser)resultData.inflater();
				String url = p.bannerImg;
				if(p.products!=null){
					setContent();
					setData(url,p.products);
					// A full page of 12 means more may exist, so load-more is enabled and page
					// moves on, for example from 1 to 2; a shorter page turns load-more off.
					if(p.products.size()==12){
						lv.setPullLoadEnable(true);
						page++;
					}else{
						lv.setPullLoadEnable(false);
					}
				}else{
					// The no-data and error views replace the list only on page 1; on later pages
					// only a toast appears and the items already loaded stay.
					if(page==1)setNodataView();
					ToastUtil.showShort(getResources().getString(R.string.default_nodata_str));
				}
			}else{
				if(page==1)setErrorView();
				ToastUtil.showShort(resultData!=null?resultData.msg_text:getResources().getString(R.string.default_error_str));
			}
			break;
		case REQUEST_GET_SHARE_URL://get share url 
			// A successful share-URL response with a non-empty URL opens the share dialog. When a
			// share completes, QZONE, WEIXIN, WEIXIN_CIRCLE and QQ send channels 2, 3, 4 and 6 to
			// httpShare, while SINA only sets the name.
			if(resultData!=null&&resultData.isSuccess()){
				ShareUrlParser shareUrlP = (ShareUrlParser)resultData.inflater();
				String titles = shareUrlP.shareTitle;
				String content = shareUrlP.shareContent;
				String url = shareUrlP.shareUrl;
				if(!StringUtil.isEmptyString(url)){
					OptionDialog.showShareView(MyHomeGoodListActivity.this, titles, content, url,
							new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {}
								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
									LogUtil.show("成功");
									int channel;
									if(platform==SHARE_MEDIA.SINA){
										shareStr = "新浪微博";
									}else if(platform==SHARE_MEDIA.QZONE){
										channel = 2;
										shareStr = "qq空间";
										httpShare("prod_share",channel);
									}else if(platform==SHARE_MEDIA.WEIXIN){
										channel = 3;
										shareStr = "微信好友";
										httpShare("prod_share",channel);
									}else if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
										channel = 4;
										shareStr = "微信朋友圈";
										httpShare("prod_share",channel);
									}else if(platform==SHARE_MEDIA.QQ){
										channel = 6;
										shareStr = "QQ";
										httpShare("prod_share",channel);
									}
								}
							});
				}
			}
			break;
		case REQUEST_VERIFY_SHARE_URL:
			// Reads data.score from the response JSON; a missing data object counts as 0. A
			// positive score shows a tip naming shareStr, the platform of the last completed
			// share.
			if(resultData!=null&&resultData.isSuccess()){
				JSONObject js;
				try {
					String dataStr = resultData.getDataStr();
					js = new JSONObject(dataStr);
					JSONObject data = js.optJSONObject("data");
					int score = data == null ? 0 : data.optInt("score");
					if(score>0){
						showTip("成功分享至"+shareStr+"\n +"+score+"分");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Every network error, on any page, stops the refresh and swaps the list for the error
		// view.
		lv.stopRefresh();
		setErrorView();dismissDialog();
		ToastUtil.showShort(getResources().getString(R.string.default_error_str));
	}
	
	/**
	 * Runs only for a logged-in user; its response arrives with token REQUEST_VERIFY_SHARE_URL.
	 */
	public void httpShare(String share_type,int share_channel){
		if(GApp.instance().isLogin()){
			showProgressDialog("请稍候...");
			String uid = String.valueOf(GApp.instance().getUid());
			GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel,REQUEST_VERIFY_SHARE_URL);
		}
	}
	
	private void showTip(String tip){
		View vs = LayoutInflater.from(MyHomeGoodListActivity.this).inflate(R.layout.view_share_tip, null);
		TextView tv = (TextView)vs.findViewById(R.id.tv_tip);
		tv.setText(tip);
		BottomDialog bott =new BottomDialog(MyHomeGoodListActivity.this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is shown only while isActive() returns true.
		if(isActive())bott.show();
	}

	private void showLoading(){
		findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.errorLayout).setVisibility(View.GONE);
		findViewById(R.id.noDataLayout).setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides the loading, error and no-data layouts and shows the list; it is called before setData
	 * on each successful page that has products.
	 */
	private void setContent(){
		findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		findViewById(R.id.errorLayout).setVisibility(View.GONE);
		findViewById(R.id.noDataLayout).setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}
	/**
	 * The no-data and error views register this activity as their click listener, so a tap on them
	 * reaches onClick and retries.
	 */
	private void setNodataView(){
		findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		findViewById(R.id.errorLayout).setVisibility(View.GONE);
		findViewById(R.id.noDataLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.noDataLayout).setOnClickListener(this);
		lv.setVisibility(View.GONE);
		((TextView)findViewById(R.id.noDataTextView)).setText("暂无内容，先逛逛呗!");
	}
	private void setErrorView(){
		findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.noDataLayout).setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		findViewById(R.id.errorLayout).setOnClickListener(this);
	}
}
