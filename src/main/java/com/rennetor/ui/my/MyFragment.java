/*
 * Drives the account tab. It builds the rows from the layout, fills the header from the cached
 * user record, blurs the avatar into a background and sends each row tap to its screen. Network
 * replies come back through onSuccessful and onNetError, sorted by request token: a user refresh
 * replaces the cached record, and a sign-in reply greys out the sign button. The signed state
 * lives in the preference pref.my.sgin and is reset once per calendar day when the tab becomes
 * visible, which onResume also triggers. Red dot badges follow three preference counters and are
 * redrawn whenever the notice manager reports a change to a watched key, from registration in
 * onCreateView until removal in onDestroy.
 */
package com.rennetor.ui.my;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrinor.analytics.AduuAgent;
import cn.ralrinor.analytics.Configuration;

import com.ralrinor.ExchangeActivity;
import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.SignInfo;
import com.rennetor.methods.CacheManage;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.SignParser;
import com.rennetor.network.http.packet.UserInfoParser;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.ScanActvity;
import com.rennetor.ui.favorite.FavoriteGoodsActivity;
import com.rennetor.ui.message.MessageActivity;
import com.rennetor.ui.privilege.BeautifulOrderActivity;
import com.rennetor.ui.privilege.NewPrivilegeActivity;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.view.MyGoldView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.wallet.TradeListActivity;
import com.rennetor.utils.FastBlur;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyFragment extends BaseFragment implements View.OnClickListener,
		UICallBack,MsgNoticeManager.MsgNoticeListener {
	/**
	 * Token passed with the user-info request and matched in onSuccessful; it must differ from
	 * REQUEST_SIGN so the two replies are not confused.
	 */
	private static final int REQUEST_GET_USER = 0x00;
	/**
	 * Snapshot of the app-wide user record, read in initView and replaced after a successful
	 * refresh. It may be null, and then the header stays unfilled and the phone row does nothing.
	 */
	MUserInfo userInfo;
	private TextView bt_index_scan;
	View msgNoticeTv;
	View msgSenderTv;
	View msgSuggestTv;
	ImageView headbg = null;
	private ImageView favorablePointIv;
	private TextView sizeTv;
	/**
	 * Time of the last user-info request in milliseconds; the start value 0 lets the first call
	 * through at once.
	 */
	private long lastUpdateTime = 0L;
	public TextView tradeTv;
	private static final int REQUEST_SIGN = 0x04;
	private ImageView tv_sign;
	private static final int RESULT_MESSAGE = 0x06;
	Dialog dialog = null;
	
	private static final int REQUEST_ORDER = 0x07;
	
	/**
	 * 设置
	 */
	private static final int RESULT_SETTINGS = 0X05;
	private TextView tv_id;
	
	/**
	 *  二维数码扫描
	 */
	private static final int SCANNIN_GREQUEST_CODE = 2;
	
	private static final int SHAREVERITY_CODE = 3;

	private void clearCache() {
		CacheManage.instance().clearAll();
	}


	/**
	 * Sets up the analytics agent before inflating, then registers this fragment as a notice
	 * listener, which onDestroy removes again.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

	    //构建配置信息对象
	    Configuration.Builder builder = new Configuration.Builder(getActivity());
	    	
	    //设置是否调试状态
	    Configuration config = builder.setDebug(false).build();
	    AduuAgent.init(getActivity(), "YOUR_ADUU_APP_ID", "YOUR_ADUU_APP_SECRET", "202", config);
		AduuAgent.onEvent(getActivity(), "SettingActivity_OnCreat");
	    
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View vs = inflater.inflate(R.layout.fragment_main_my2, container, false);
		initView(vs);
		MsgNoticeManager.addMsgListener(this);
		MobclickAgent.onEvent(getActivity(), "mine_0_uv");
			return vs;
	}
	/**
	 * Sets the three badges from stored counters: a counter above zero shows its badge, and zero
	 * or a missing key (default 0) hides it. It must run after initView has looked up the badge
	 * views.
	 */
	private void initMsg(){
		int suggest = UserPrefManager.getPrefInt("pref.new.suggest.msg", 0);
		UserPrefManager.getPrefInt("pref.new.coupon", 0);
		int seller = UserPrefManager.getPrefInt("pref.new.shoper.msg", 0);
		int score = UserPrefManager.getPrefInt("pref.my.sys.money", 0);
		if(score>0){
			msgNoticeTv.setVisibility(View.VISIBLE);
		}else{
			msgNoticeTv.setVisibility(View.GONE);
		}
		if(suggest>0){
				msgSuggestTv.setVisibility(View.VISIBLE);
		}else{
			msgSuggestTv.setVisibility(View.GONE);
		}
		if(seller>0){
			msgSenderTv.setVisibility(View.VISIBLE);
		}else{
			msgSenderTv.setVisibility(View.GONE);
		}
	}
	private void initView(View vs){
		favorablePointIv = (ImageView) vs.findViewById(R.id.iv_my_favorable_point);
		// pref.first.my reads 0 only until the tab has been built once, so the favourable-row dot
		// shows on that first build. The flag is then set to 1, which hides the dot on later
		// builds.
		int prefInt_isFirst = UserPrefManager.getPrefInt("pref.first.my", 0);
		if(prefInt_isFirst != 0){
			favorablePointIv.setVisibility(prefInt_isFirst==0?View.VISIBLE:View.GONE);
		}else{
			favorablePointIv.setVisibility(prefInt_isFirst==0?View.VISIBLE:View.GONE);
		}
		UserPrefManager.setPrefInt("pref.first.my", 1);
		userInfo = GApp.instance().getUserInfo();
		msgNoticeTv = vs.findViewById(R.id.item_msg_money);
		msgSenderTv = vs.findViewById(R.id.item_msg_shop);
		tv_id = (TextView) vs.findViewById(R.id.tv_id);
		msgSuggestTv = vs.findViewById(R.id.item_msg_suggest);
		vs.findViewById(R.id.tv_uid).setOnClickListener(this);
		// The header is filled only when a user record exists; headbg and tradeTv are assigned
		// only inside this block, so they stay null without a user.
		if (userInfo != null) {
			tv_id.setText("ID："+userInfo.userId);
			ImageView header = (ImageView) vs.findViewById(R.id.iv_header);
			ImageLoader.getInstance().displayImage(userInfo.getUserAvatar(),
					header, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
			TextView unameTv = (TextView) vs.findViewById(R.id.tv_uname);
			unameTv.setText(userInfo.userName);
			vs.findViewById(R.id.ll_shoper).setVisibility(View.GONE);
			tradeTv = (TextView) vs.findViewById(R.id.tv_trade);
			headbg = (ImageView) vs.findViewById(R.id.user_bg);

			// Loads the avatar again as a bitmap so it can be blurred. Only a completed, non-null
			// bitmap reaches setHeadBgImageView; a failure or cancel leaves the background as laid
			// out.
			ImageLoader.getInstance().loadImage(userInfo.getUserAvatar(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								setHeadBgImageView(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			
			 
		}
		
		bt_index_scan = (TextView) vs.findViewById(R.id.bt_index_scan);
		bt_index_scan.setOnClickListener(this);
		bt_index_scan.setVisibility(View.GONE);
		sizeTv = (TextView) vs.findViewById(R.id.tv_cache_size);
		vs.findViewById(R.id.tv_trade).setOnClickListener(this);
		vs.findViewById(R.id.tv_trade_view).setOnClickListener(this);
		vs.findViewById(R.id.tv_shoper).setOnClickListener(this);
		vs.findViewById(R.id.tv_my_favorable).setOnClickListener(this);
		vs.findViewById(R.id.tv_favorite).setOnClickListener(this);
		vs.findViewById(R.id.tv_coupon).setOnClickListener(this);
		vs.findViewById(R.id.tv_order).setOnClickListener(this);
		vs.findViewById(R.id.tv_suggest).setOnClickListener(this);
		vs.findViewById(R.id.tv_market_comment).setOnClickListener(this);
		vs.findViewById(R.id.tv_phone).setOnClickListener(this);
		vs.findViewById(R.id.tv_setting).setOnClickListener(this);
		vs.findViewById(R.id.tv_msg).setOnClickListener(this);
		vs.findViewById(R.id.tv_message).setOnClickListener(this);
		vs.findViewById(R.id.ll_my_setting).setOnClickListener(this);
		vs.findViewById(R.id.tv_comment_app).setOnClickListener(this);
		tv_sign = (ImageView) vs.findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);
		
		// Shop users get no sign button but do see the merchant row; every other user gets the
		// sign button.
		if(GApp.instance().getUserInfo()!=null&&GApp.instance().getUserInfo().isShopUser()){
			tv_sign.setVisibility(View.GONE);
			vs.findViewById(R.id.tv_shoper).setVisibility(View.VISIBLE); // 商家入口只给商家
		}else{
			tv_sign.setVisibility(View.VISIBLE);
		}
		// A stored signed flag greys the button and disables clicks, so no second sign request can
		// be sent until the daily reset in onHiddenChanged.
		if (UserPrefManager.getPrefBoolean("pref.my.sgin", false)) {
			tv_sign.setBackgroundResource(R.drawable.icon_sign_grey);
			tv_sign.setClickable(false);
		}
		initMsg();
	}

	/**
	 * Throttles refreshes to one request per 10 000 ms. For example, with lastUpdateTime at 5 000,
	 * a call at 12 000 is skipped and a call at 15 000 is sent. The time is stored when the
	 * request is sent, not when it answers, so a failed request still blocks retries for that
	 * window.
	 */
	private void getUserInfo() {
		long currentdate = System.currentTimeMillis();
		if (currentdate - lastUpdateTime >= 10 * 1000) {
			GApp.instance().getWtHttpManager().getUserInfo(this, REQUEST_GET_USER);
			lastUpdateTime = System.currentTimeMillis();
		}
	}

	/**
	 * Scaling and blurring run on a worker thread to keep the UI thread free. The result is posted
	 * back with runOnUiThread, because views may only be touched on that thread.
	 */
	private void setHeadBgImageView(final Bitmap bitmap) {
		if (bitmap == null) {
			headbg.setImageResource(R.drawable.icon_my_user_bg);
		} else {
			new Thread() {
				public void run() {
					// Shrinks to a square a third of the screen width, so a 1080 px wide screen
					// gives 360 by 360 and the blur works on fewer pixels. If no scaled copy comes
					// back, the original bitmap is used instead.
					final Bitmap newBimap = Bitmap.createScaledBitmap(bitmap,
							Global.screenWidth / 3, Global.screenWidth / 3,
							false);
					Bitmap bitmap2 = newBimap == null ? bitmap : newBimap;
					// The last argument is true only when bitmap2 is the scaled copy and not the
					// loader's original bitmap.
					final Bitmap blurBimap = FastBlur.doBlur(bitmap2, 38,
							bitmap2 == bitmap ? false : true);
					// The fragment may be detached by the time the blur finishes; a null activity
					// drops the result.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (headbg != null) {
									headbg.setImageBitmap(blurBimap);
								}
							}
						});
					}
				};
			}.start();

		}
	}

	/**
	 * Most cases log an analytics event and then open the matching screen. Two views that lead to
	 * the same place share a case, as tv_trade and tv_trade_view do.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_phone:
				MobclickAgent.onEvent(getActivity(), "mine_8");
				// Without a user record there is no phone number to pass, so the tap is ignored.
				if (userInfo != null) {
					RelevancePhoneActivity.startRelevancePhoneActivity(
							getActivity(), 0, userInfo.getTel());
				}
				break;
			case R.id.tv_coupon:
				MobclickAgent.onEvent(getActivity(), "mine_2");
				NewPrivilegeActivity.startNewPeivilegeActivity(getActivity());
				break;
			case R.id.tv_check_version:
				ToastUtil.showShort("检查更新中...");
				LogUtil.show("channel:"+Utils.geMateData(getActivity(), "UMENG_CHANNEL"));
			break;
			case R.id.tv_favorite:
				MobclickAgent.onEvent(getActivity(), "mine_3");
				startActivity(new Intent(getActivity(), FavoriteGoodsActivity.class));
				break;
			case R.id.tv_sign:
				// The progress dialog shown here is dismissed on every reply path for REQUEST_SIGN
				// in onSuccessful, and in onNetError.
				showProgressDialog("请稍候...");
				MobclickAgent.onEvent(getActivity(), "mine_12");
				GApp.instance().getWtHttpManager().sign(this, REQUEST_SIGN);
				break;
			case R.id.tv_msg:
				MobclickAgent.onEvent(getActivity(), "mine_1");
				TradeListActivity.startTradeListActivityForBack(getActivity(),22);
				break;
			case R.id.tv_trade:
			case R.id.tv_trade_view:
				MobclickAgent.onEvent(getActivity(), "mine_4");
				 startActivity(new Intent(getActivity(), MyTradeCommentActivity.class));
				break;
			case R.id.tv_uid:
				MobclickAgent.onEvent(getActivity(), "mine_7");
				MyIDActivity.startMyIDActivity(getActivity());
				break;
			case R.id.tv_my_favorable:
				MobclickAgent.onEvent(getActivity(), "mine_11");
				// Hides the first-visit dot for this view only; initView has already cleared the
				// preference behind it.
				favorablePointIv.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), MyFavorableActivity.class));
				break;
			case R.id.tv_message:
				MessageActivity.startActivity(getActivity(), RESULT_MESSAGE);
			break;
			case R.id.tv_suggest:
				MobclickAgent.onEvent(getActivity(), "mine_6");
				FeedBackDetailActivity.startFeedBackDetail(getActivity());
				break;
			case R.id.tv_setting:
				MobclickAgent.onEvent(getActivity(), "mine_5");
				SettingActivity.startActivity(getActivity(),100);
				break;
			case R.id.ll_my_setting:
				MobclickAgent.onEvent(getActivity(), "mine_5");
				// Passes the fragment itself so the result returns to this fragment's
				// onActivityResult under RESULT_SETTINGS.
				PersonInfoActivity.startPersonInfoActivity(this, RESULT_SETTINGS);
				break;
			
			case R.id.tv_order:
				MobclickAgent.onEvent(getActivity(), "houseserver_1");
				BeautifulOrderActivity.startActivity(getActivity(),REQUEST_ORDER);
				break;
				
			case R.id.tv_market_comment:
				// startActivity throws ActivityNotFoundException when no app handles market URIs;
				// the catch turns that into the same toast as the detached case.
				try {
					if (getActivity() != null) {
						Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
				}else{
					ToastUtil.showShort("请先安装应用市场");
				}
				} catch (Exception e) {
					ToastUtil.showShort("请先安装应用市场");
					}
				break;	
				
			case R.id.tv_comment_app:
				startActivity(new Intent(getActivity(), ExchangeActivity.class));
			break;
				
			case R.id.tv_shoper:
				if (GApp.instance().getUserInfo().isShopUser()) {
					startActivity(new Intent(getActivity(), com.rennetor.ui.seller.SellerMainActivity.class));
				}
				break;
			// Shop users go to the scanner, which reports back under SCANNIN_GREQUEST_CODE; other
			// users get the start-up screen.
			case R.id.bt_index_scan://扫一扫
				
				if (GApp.instance().getUserInfo().isShopUser()) {
					ScanActvity.startThisActivity(getActivity(), SCANNIN_GREQUEST_CODE);
				} else {
					ScanStartUpActivity.startThisActivity(getActivity());
				}
				
				
				break;
		default:
			break;
		}

	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
			case REQUEST_GET_USER:
				if (resultData != null && resultData.isSuccess()) {
					// inflater() supplies the parser for this request, cast here. The parsed
					// record is saved app-wide and read back, so userInfo matches what GApp holds.
					UserInfoParser userParser = (UserInfoParser) resultData.inflater();
					userParser.parser(resultData.getDataStr());
						MUserInfo newInfo = userParser.userinfo;
					if (newInfo != null) {
						GApp.instance().saveUserInfo(newInfo);
						userInfo = GApp.instance().getUserInfo();
					}
				}
				break;
			case REQUEST_SIGN://请求签到
				if (resultData != null && resultData.isSuccess()) {
					
					dismissDialog();
					
					SignParser signParser = (SignParser) resultData.inflater();
					// If the parser or its signInfo is null, nothing is shown and the button stays
					// active.
					final SignInfo signInfo = signParser != null ? signParser.signInfo : null;
					if (signInfo != null) {//成功签到
						
						
						// A full-screen dialog shows the points earned. A tap on its view closes
						// it, and so does the Timer after 2000 ms; the timer task cancels its
						// Timer so the thread does not linger.
						final  Dialog sign_dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
						
						sign_dialog.setContentView(R.layout.sign_dialog);
						
						sign_dialog.findViewById(R.id.sign_dialog_view).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sign_dialog.dismiss();
							}
						});
						
						sign_dialog.setCanceledOnTouchOutside(true);
						
						TextView sign_points = (TextView) sign_dialog.findViewById(R.id.sign_points);
						sign_points.setText("+"+signInfo.points+"积分");
						
						sign_dialog.show();
						
						Timer t = new Timer(); 

						t.schedule(new TimerTask() { 
							
							@Override 
							public void run() { 
								sign_dialog.dismiss();
								t.cancel();
							} 
						}, 2000);
						
						// Plays the coin animation over the activity; both callbacks are empty, so
						// nothing here waits for it to end.
						OptionDialog.showGlodView(getActivity(), 5, new MyGoldView.GoldAnimationListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation, View centerImage) {
							}
						});
						// Marks today as signed both on screen and in pref.my.sgin, which
						// onHiddenChanged reads on every return to the tab.
						tv_sign.setBackgroundResource(R.drawable.icon_sign_grey);
						UserPrefManager.setPrefBoolean("pref.my.sgin", true);
						tv_sign.setClickable(false);
					}
				} else {
					dismissDialog();
					// A reply code from 12801 to 12809 inclusive also marks the day as signed. For
					// example, 12805 greys the button, while 12810 leaves it active and only shows
					// the message.
					if(resultData != null && resultData.code>=12801&&resultData.code<=12809){
						UserPrefManager.setPrefBoolean("pref.my.sgin", true);
						tv_sign.setBackgroundResource(R.drawable.icon_sign_grey);
						tv_sign.setClickable(false);
					}
					// Applies any signed flag stored earlier, so a failed reply never re-enables a
					// button that was already greyed.
					if (UserPrefManager.getPrefBoolean("pref.my.sgin", false)) {
						tv_sign.setBackgroundResource(R.drawable.icon_sign_grey);
						tv_sign.setClickable(false);
					}
					if (resultData != null) {
						ToastUtil.showShort(resultData.msg_text);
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
		// Only the sign request reacts, since only it shows a progress dialog; a failed user
		// refresh stays silent and is still held back by the throttle.
		if (token == REQUEST_SIGN) {
			dismissDialog();
			ToastUtil.showShort("网络异常，请重试");
		}
	}

	/**
	 * When the tab becomes visible, it refreshes the user (throttled), redraws the badges and
	 * brings the sign button in line with the stored state.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getUserInfo();
			setNoticeMsgView();
			if (UserPrefManager.getPrefBoolean("pref.my.sgin", false)) {
				tv_sign.setBackgroundResource(R.drawable.icon_sign_grey);
				tv_sign.setClickable(false);
			}
			// Today becomes an eight-digit number in year-month-day order, so a later day always
			// compares larger. When the stored day is smaller, or 0 on first run, the day rolls
			// over: the new day is stored, the signed flag is cleared and the button is
			// re-enabled. This runs after the grey-out above, so on a new day the reset wins.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			long dateNum = Long.valueOf(df.format(new Date(System.currentTimeMillis())));
			long last = UserPrefManager.getPrefLong("pref.first.sign.time", 0L);
			if(last < dateNum){
				UserPrefManager.setPrefLong("pref.first.sign.time", dateNum);
				UserPrefManager.setPrefBoolean("pref.my.sgin", false);
				tv_sign.setBackgroundResource(R.drawable.icon_sign_red);
				tv_sign.setClickable(true);
			}
		} 
	}
	
	/**
	 * Calls the visible path of onHiddenChanged so the same refresh runs on resume, not only when
	 * the fragment is shown after being hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onHiddenChanged(false);
		MobclickAgent.onEvent(getActivity(), "mine_0_pv");
	}

	@Override
	public void onStart() {
		super.onStart();
		
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the manager stops calling into a
		// destroyed fragment.
		MsgNoticeManager.removeMsgListener(this);
	}

	/**
	 * Uses the same rules as initMsg: a counter above zero shows its badge and anything else hides
	 * it.
	 */
	private void setNoticeMsgView() {//更改提示红点状态
		int seller = UserPrefManager.getPrefInt("pref.new.shoper.msg", 0);
		int feedback = UserPrefManager.getPrefInt("pref.new.suggest.msg", 0);
		int wallet = UserPrefManager.getPrefInt("pref.my.sys.money", 0);//钱包
		if (wallet>0) {
			msgNoticeTv.setVisibility(View.VISIBLE);
		}else{
			msgNoticeTv.setVisibility(View.GONE);
		}
		if (seller>0) {//销售信息
			msgSenderTv.setVisibility(View.VISIBLE);
		}else{
			msgSenderTv.setVisibility(View.GONE);
		}
		if (feedback>0) {//反馈
			msgSuggestTv.setVisibility(View.VISIBLE);
		}else{
			msgSuggestTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStatusChange(String key, String values) {
		// Any listed key triggers a full badge redraw from the preferences; the values argument is
		// not used.
		if("pref.new.coupon".equals(key)
				||"pref.new.shoper.msg".equals(key)
				||"pref.new.suggest.msg".equals(key)
				||"pref.msg.notice.all".equals(key)
				||"pref.my.sys.msg".equals(key)
				||"pref.my.sys.money".equals(key)
				){
			setNoticeMsgView();
		}
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// A result can arrive after the fragment is detached, and the finish call below needs the
		// activity.
		if (getActivity() == null) {
			return;
		}
        // Only a RESULT_OK return from the person-info screen acts: it opens login and finishes
        // the host activity.
        if (requestCode == RESULT_SETTINGS && resultCode == Activity.RESULT_OK) {
        	LoginActivity.startLoginActivity(this, Activity.RESULT_OK);
        	getActivity().finish();
        } 
    }
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
	};
}
