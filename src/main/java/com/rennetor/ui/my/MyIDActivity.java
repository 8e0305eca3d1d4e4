/*
 * Shows the signed-in user's share reward screen. It loads the invite code, QR image and
 * description, copies an invite message to the clipboard, and shares a download link through
 * Umeng. After a successful post it reports the platform to the server and shows any points
 * earned. Every response comes back through onSuccessful or onNetError and is routed by its token.
 * shareStr carries the chosen platform's name from the share listener to the verify response.
 */
package com.rennetor.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.ShareInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareInfoParser;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.third.UmengHelper;
import com.rennetor.ui.activity.ScanActvity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.wallet.TradeListActivity;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享奖励
 *
 */
public class MyIDActivity extends NetActivity implements UICallBack,
		View.OnClickListener {
	/**
	 * Request tokens that route responses in the onSuccessful and onNetError switches, so the
	 * three values must stay distinct.
	 */
	private static final int TOKEN_GET_SHARE = 35;

	private static final int REQUEST_GET_SHARE_URL = 45;
	private static final int REQUEST_VERIFY_SHARE_URL = 46;
	private ImageView qrcodeIv;
	private TextView tv_my_favorable_number;
	TextView infoTv;
	TextView shareTv;
	private ShareInfo share;
	/**
	 * Set by the share listener just before httpShare runs, then read when the verify response
	 * arrives to build the tip text.
	 */
	String shareStr="";
	private ImageView imgIv;
	ImageView lineIv;
	ImageView moneyIv;
	private int shareWeibo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myid);
		initView();
		MobclickAgent.onEvent(this, "getsharereward_0");
		// The loading layout stays up until the TOKEN_GET_SHARE response replaces it with the
		// content, no-data or error layout.
		showLoadingLayout();
		httpGetShareInfo();
	}

	private void initView() {
		qrcodeIv = (ImageView) findViewById(R.id.iv_qrcode);
		tv_my_favorable_number = (TextView) findViewById(R.id.tv_my_favorable_number);
		tv_my_favorable_number.getPaint().setFakeBoldText(true);

		findViewById(R.id.tv_show_record).setOnClickListener(this);
		infoTv = (TextView) findViewById(R.id.tv_myid_info);

		shareTv = (TextView) findViewById(R.id.tv_share);
		shareTv.setOnClickListener(this);

		//我的优惠码
		tv_my_favorable_number.setOnClickListener(this);

		// getShareUrl reads user.userId, and shareTv is made visible only in the branch below
		// where user is non-null.
		user = GApp.instance().getUserInfo();

		if (user == null) {
			ToastUtil.showShort("用户还未登陆！");
		} else {

			ImageView scan = new ImageView(this);
			scan.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			scan.setImageResource(R.drawable.icon_upload_scan);
			scan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						ScanActvity.startThisActivity(MyIDActivity.this, 233);
				}
			});

			// Shop users get a title scan icon that opens ScanActvity with request code 233. Other
			// users get no title action and a different download prompt.
			if (user != null && user.isShopUser()) {
				setTitleView("奖励", scan);
			}else{
				setTitleView("奖励", null);
				((TextView)findViewById(R.id.tv_xiazai)).setText("推荐朋友下载美衣特权,");
			}
			shareTv.setVisibility(View.VISIBLE);

		}
	}

	MUserInfo user;

	/**
	 * Called only with a non-null ShareInfo from the TOKEN_GET_SHARE branch. The QR image is
	 * loaded from its URL by Universal Image Loader.
	 */
	private void initData(ShareInfo shareInfo) {
				tv_my_favorable_number.setText("我的优惠码：" + shareInfo.invite_code);
		ImageLoader.getInstance().displayImage(shareInfo.qrcode, qrcodeIv);
		getColorText(infoTv,shareInfo.desc);
	}

	private void httpGetShareInfo() {
		GApp.instance().getWtHttpManager()
				.getShareInfo(this, TOKEN_GET_SHARE);
	}

	private void getShareUrl(){
		GApp.instance().getWtHttpManager()
				.getShareUrl(this, "app", user.userId + "", REQUEST_GET_SHARE_URL);
	}

	public static void startMyIDActivity(Context c) {
		Intent it = new Intent(c, MyIDActivity.class);
		c.startActivity(it);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_GET_SHARE:
			if (resultData != null && resultData.isSuccess()) {
				ShareInfoParser shareParser = (ShareInfoParser) resultData
						.inflater();
				// The parser fills info from the raw data string. A null result shows the no-data
				// layout rather than an error.
				shareParser.parser(resultData.getDataStr());
				share = shareParser.info;
				if (share != null) {
					initData(share);
					showContentLayout();
				} else {
					showNoDataLayout();
				}
			} else {
				showErrorLayout();
			}
			break;
		case REQUEST_GET_SHARE_URL:
			// A null result or an empty URL silently ends the share attempt. The progress dialog
			// was already dismissed above.
			ShareUrlParser shareUrlP = resultData != null ? (ShareUrlParser)resultData.inflater() : null;
			if(shareUrlP != null && !StringUtil.isEmptyString(shareUrlP.shareUrl)){
				share(shareUrlP.shareUrl);
			}
			break;
		case REQUEST_VERIFY_SHARE_URL:
			// Reads data.score, where a missing "data" object counts as 0. For example,
			// {"data":{"score":5}} after sharing to QQ shows "成功分享至QQ\n +5分". A score of zero or
			// less shows nothing.
			if (resultData == null || !resultData.isSuccess()) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(resultData.getDataStr());
				JSONObject data = obj.optJSONObject("data");
				int score = data == null ? 0 : data.optInt("score");
				if(score>0){
					showTip("成功分享至" + shareStr + "\n +"+score+"分");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		// Only a failed share-info load changes the layout. Failures of the URL and verify
		// requests just close the progress dialog.
		if (TOKEN_GET_SHARE == token) {
			showErrorLayout();
		}
	}

	@Override
	public void onRetryClick() {
		httpGetShareInfo();
	}
	
	/** 为字符串中以"#"包围的部分变色 */
	private void getColorText(TextView tv, String sc) {
		if(sc.contains("#")){
			String[] scs = sc.split("#");
			String s = sc.replaceAll("#", "");
			SpannableString span = new SpannableString(s);
			int mindex = 0, start=0;
			int len = scs.length;
			// Example: "a#bc#d" splits into ["a","bc","d"] and is shown as "abcd". mindex is the
			// running end offset in the stripped text and start is the previous end. So odd-index
			// segment "bc" gets red over [1,3).
			for (int i = 0; i < len; i++) {
				mindex += scs[i].length();
				if (i >= 1 && (i % 2 == 1) && i <= len) {
					span.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.color_red)), start, mindex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = mindex;
			}
			tv.setText(span);
		}else{
			tv.setText(sc);
		}
	}
	
	/**
	 * Opens Umeng sharing with a fixed title and text plus the server-issued URL. The listener
	 * acts only on eCode 200. Each known platform maps to a display name and channel number: Sina
	 * 1, QZone 2, WeChat 3, WeChat Moments 4, QQ 6. QQ reports type "shop_share", and the other
	 * four report "app_share".
	 */
	private void share(final String shareUrl) {
		UmengHelper.instance().initShare(this,
				"美衣特权-[我们一起逛街吧]", "下载美衣特权", shareUrl,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							int channel;
							if (SHARE_MEDIA.SINA.equals(platform)) {
								shareStr = "新浪微博";
								channel = 1;
								httpShare("app_share", channel);
							} else if (SHARE_MEDIA.QZONE.equals(platform)) {
								channel = 2;
								shareStr = "qq空间";
								httpShare("app_share", channel);
							} else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
								channel = 3;
								shareStr ="微信好友";
								httpShare("app_share", channel);
							} else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
								channel = 4;
								shareStr = "微信朋友圈";
								httpShare("app_share", channel);
							}else if(SHARE_MEDIA.QQ.equals(platform)){
								channel=6;
								shareStr="QQ";
								httpShare("shop_share", channel);
							}
						}
					}

				}).share();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds the promotional message around the invite code from the loaded ShareInfo and puts
		// it on the legacy text clipboard.
		case R.id.tv_my_favorable_number:
			MobclickAgent.onEvent(this, "getsharereward_3");
			ClipboardManager clipboard = ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE));
			String number = share.invite_code;
			clipboard.setText("美衣特权，买衣省钱！输入优惠码"+number+"，即可获赠免费买衣积分，快来试试吧！");
			ToastUtil.showShort("已复制到粘贴板！");
			break;
		case R.id.tv_show_record:
			MobclickAgent.onEvent(this, "getsharereward_1");
			TradeListActivity.startTradeListActivity(this);
			break;
		case R.id.tv_share:
			MobclickAgent.onEvent(this, "getsharereward_2");
			// The progress dialog stays open until the share URL request reaches onSuccessful or
			// onNetError.
			showProgressDialog("请稍候..");
			getShareUrl();
			break;
		}
	}
	private void showTip(String tip){
		View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
		TextView tv = (TextView)vs.findViewById(R.id.tv_tip);
		tv.setText(tip);
		BottomDialog bott = new BottomDialog(this);
		bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is built regardless, but shown only while isActive() is true, since this runs
		// from an asynchronous response.
		if (isActive()) {
			bott.show();
		}
	}
	/**
	 * Does nothing when not logged in. The REQUEST_VERIFY_SHARE_URL token makes the reply land in
	 * the score branch of onSuccessful.
	 */
	public  void httpShare(String share_type,int share_channel) {
		if (GApp.instance().isLogin()) {
			showProgressDialog("请稍候...");
			String uid=String.valueOf(GApp.instance().getUid());
			GApp.instance().getWtHttpManager()
					.setShareVerify(this, uid,share_type, share_channel,REQUEST_VERIFY_SHARE_URL);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
