/*
 * Shows one receipt's details: shop info, receipt number and times, price, image thumbnails, the
 * user's comment and star rating, and the points earned with a status icon. The data either
 * arrives as a serialized ReceiptDetailInfo in the intent and is shown at once, or is fetched by
 * id through the HTTP manager; the reply reaches onSuccessful and goes to setData. setData then
 * schedules a popup that explains the status. The popupView field is shared by that delayed call,
 * the onClick toggle and the popup's dismiss listener.
 */
package com.rennetor.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ReceiptDetailInfo;
import com.rennetor.network.http.packet.ReceiptDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.BigPhotoActivity;
import com.rennetor.ui.view.InnerGridView;
import com.rennetor.ui.view.ShopBaseLayout;
import com.rennetor.ui.view.StarView;
import com.rennetor.ui.wallet.TradeListActivity;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 交易详情
 */
public class ReceiptDetailActivity extends NetActivity implements View.OnClickListener {

	/**
	 * Token passed with the detail request; onSuccessful and onNetError match on it to tell this
	 * request's replies apart.
	 */
	private static final int GET_RECEIPT_DETAIL = 1;

	private ShopBaseLayout shopBaseLayout;
	private TextView idTextView;
	private TextView uploadTimeTextView;
	private TextView ticketNumberTextView;
	private TextView ticketTimeTextView;
	private TextView ticketPriceTextView;
	private TextView incomeReceiptTextView;
	private InnerGridView picGridView;

	private ImageView userLogoImageView;
	private TextView myInfoTextView;
	private TextView commentTextView;
	private StarView starView;
	private TextView commentTimeTextView;

	private ImageView statusImageView;
	/**
	 * Receipt id from the "id" extra; it stays null when the activity was opened with the "object"
	 * overload.
	 */
	private String id = "";
	/**
	 * The receipt on screen; set from the intent or by setData, and read later by
	 * showStatusExplainView.
	 */
	private ReceiptDetailInfo receiptDetailInfo = null;

	/**
	 * The status popup currently open, or null; onClick uses it to toggle between closing and
	 * opening.
	 */
	private PopupWindow popupView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_receipt_detail);

		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and the empty check below covers
		// that case.
		id = intent.getStringExtra("id");
		if (intent.hasExtra("object")) {
			receiptDetailInfo = (ReceiptDetailInfo) intent.getSerializableExtra("object");
		}
		// With neither an id nor an object there is nothing to show, so the activity closes
		// without building views.
		if (StringUtil.isEmptyString(id) && receiptDetailInfo == null)
			finish();
		else {
			initView();
			// A passed-in object is shown directly with no network call; otherwise the loading
			// layout covers the screen until the request answers.
			if (receiptDetailInfo != null) {
				setData(receiptDetailInfo);
			} else {
				showLoadingLayout();
				getReceiptDetail(id);
			}
		}
	}

	/**
	 * Must run before setData, which writes into every view looked up here.
	 */
	private void initView() {
		this.setTitleView("流水单", null);
		shopBaseLayout = (ShopBaseLayout) this.findViewById(R.id.shopBaseLayout);
		idTextView = (TextView) findViewById(R.id.idTextView);
		uploadTimeTextView = (TextView) findViewById(R.id.uploadTimeTextView);
		ticketNumberTextView = (TextView) findViewById(R.id.ticketNumberTextView);
		ticketTimeTextView = (TextView) findViewById(R.id.ticketTimeTextView);
		ticketPriceTextView = (TextView) findViewById(R.id.ticketPriceTextView);
		incomeReceiptTextView = (TextView) findViewById(R.id.incomeReceiptTextView);
		picGridView = (InnerGridView) findViewById(R.id.picGridView);
		userLogoImageView = (ImageView) findViewById(R.id.userLogoImageView);
		myInfoTextView = (TextView) findViewById(R.id.myInfoTextView);
		commentTextView = (TextView) findViewById(R.id.commentTextView);
		starView = (StarView) findViewById(R.id.starView);
		commentTimeTextView = (TextView) findViewById(R.id.commentTimeTextView);
		statusImageView = (ImageView) findViewById(R.id.statusImageView);

		// The grid and both buttons route to listeners in this class; incomeReceiptTextView also
		// anchors the status popup.
		picGridView.setOnItemClickListener(picGridViewOnItemClick);
		incomeReceiptTextView.setOnClickListener(this);
		findViewById(R.id.gotoWalletBtn).setOnClickListener(this);
	}

	@SuppressWarnings({"deprecation"})
	private void setData(ReceiptDetailInfo info) {
		// Stored so the delayed popup and later clicks see the receipt that is now displayed.
		receiptDetailInfo = info;
		shopBaseLayout.setShopBaseInfo(info.shopBaseInfo);
		idTextView.setText(info.receiptId);
		uploadTimeTextView.setText(TimeUtil.dateFormatToString(info.submitTime, "yyyy/MM/dd HH:mm"));
		if (!StringUtil.isEmptyString(info.receiptNum))
			ticketNumberTextView.setText(info.receiptNum);
		else
			ticketNumberTextView.setText("暂无");
		ticketTimeTextView.setText(info.buyTimeStr);
		// The price is turned into a string and formatted by StringUtil with argument 0, then
		// given its unit suffix; income below is handled the same way.
		ticketPriceTextView.setText(StringUtil.getFormatDecimalString(info.price + "", 0) + "元");
		// The adapter rewrites the entries of info.imageIdList in place, so the receipt's list
		// holds the converted URLs afterwards.
		picGridView.setAdapter(new PicGridViewAdapter(info.imageIdList));

		// 评论部分
		ImageLoader.getInstance().displayImage(GApp.instance().getUserInfo().getUserAvatar(), userLogoImageView,
				GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
		myInfoTextView.setText(info.tradeCount + "次交易");
		commentTextView.setText(info.content);
		commentTimeTextView.setText(TimeUtil.dateFormatToString(info.commentTime, "yyyy/MM/dd HH:mm"));
		starView.setStar(info.starLevel);

		incomeReceiptTextView.setText(StringUtil.getFormatDecimalString(info.income + "", 0) + "分");
		// Status 0 and 1 show their icon with the highlight colour; status 2 greys the income and
		// strikes it through. Any other value leaves the icon and colour as the layout set them.
		switch (info.status) {
			case 0:
				statusImageView.setImageResource(R.drawable.icon_receipt_status_checking);
				incomeReceiptTextView.setTextColor(this.getResources().getColor(R.color.color_f56050));
				break;
			case 1:
				statusImageView.setImageResource(R.drawable.icon_receipt_status_pass);
				incomeReceiptTextView.setTextColor(this.getResources().getColor(R.color.color_f56050));
				break;
			case 2:
				statusImageView.setImageResource(R.drawable.icon_receipt_status_no_pass);
				incomeReceiptTextView.setTextColor(this.getResources().getColor(R.color.color_aaaaaa));
				// Adds the strike-through flag to the paint's existing flags.
				incomeReceiptTextView.getPaint().setFlags(incomeReceiptTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				break;
		}
		// Opens the explanation popup 500 ms later on its own; showStatusExplainView checks
		// isFinishing again because the activity may close in that time.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showStatusExplainView();
			}
		}, 500);
	}

	/**
	 * Shows the status explanation popup under the income text. Status 2 uses the server's
	 * rejectStr. An unknown status or empty text shows nothing, and any earlier popup is dismissed
	 * first.
	 */
	private void showStatusExplainView() {
		if (this != null && receiptDetailInfo != null && !isFinishing()) {
			String noticeStr = "";
			switch (receiptDetailInfo.status) {
				case 0:
					noticeStr = "小票审核需要一段时间,请耐心等待。通过后此次积分将出现在钱包的可用金额中。在此之前，将显示为待审核金额。";
					break;
				case 1:
					noticeStr = "恭喜你,小票审核已经通过~\n你可以在钱包中使用这笔积分兑换商品或者现金啦!";
					break;
				case 2:
					noticeStr = receiptDetailInfo.rejectStr;
					break;
			}

			if (!StringUtil.isEmptyString(noticeStr)) {
				if (popupView != null)
					popupView.dismiss();
				popupView = new PopupWindow(this);
				// Width is 60% of the screen width, e.g. 1080 px gives (int) 648.0 = 648 px; the
				// text view uses the same width.
				popupView.setWidth(((int) (Global.screenWidth * 0.6f)));
				popupView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(this);
				textView.setLayoutParams(new ViewGroup.LayoutParams(popupView.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setBackgroundResource(R.drawable.receipt_detail_popup_bg);
				textView.setText(noticeStr);
				textView.setTextColor(this.getResources().getColor(R.color.color_333333));
				textView.setTextSize(12);
				int dip10 = DensityUtil.dip2px(10);
				textView.setPadding(dip10, dip10, dip10, dip10);
				popupView.setContentView(textView);
				// A non-null background lets setOutsideTouchable dismiss the popup on older
				// platform versions.
				popupView.setBackgroundDrawable(new BitmapDrawable());
				popupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// popupView is cleared only 500 ms after dismissal. A tap on the income
						// text that closes the popup by touching outside still finds popupView set
						// in onClick, so it closes instead of reopening.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								popupView = null;
							}
						}, 500);
					}
				});
				popupView.setOutsideTouchable(true);
				// Passing 0, 0 measures with unspecified size specs, so the text view has a
				// measured size before the popup is placed.
				textView.measure(0, 0);
				popupView.showAsDropDown(incomeReceiptTextView);
			}
		}
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		getReceiptDetail(id);
	}

	private AdapterView.OnItemClickListener picGridViewOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The full URL list and the tapped index go to the full-screen viewer, so it can open
			// on that image.
			BigPhotoActivity.startBigPhotoActivity(ReceiptDetailActivity.this, ((PicGridViewAdapter) parent.getAdapter())
					.getList(), position);
		}
	};

	/**
	 * Grid adapter for the receipt's image thumbnails; a null list gives an empty grid.
	 */
	private class PicGridViewAdapter extends BaseAdapter {

		private ArrayList<String> files;

		public PicGridViewAdapter(ArrayList<String> files) {
			if (files != null) {
				// Each entry is replaced with ReceiptDetailInfo.getImageUrl of itself, changing
				// the caller's list rather than a copy.
				for (int i = 0; i < files.size(); i++) {
					files.set(i, ReceiptDetailInfo.getImageUrl(files.get(i)));
				}
			}
			this.files = files;
		}

		@Override
		public int getCount() {
			return files == null ? 0 : files.size();
		}

		@Override
		public String getItem(int position) {
			// Returns null for a missing list or an index past the end, instead of throwing.
			return files != null && files.size() > position ? files.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new 60 dp square ImageView is built for every position; convertView is not reused.
			ImageView imageView = new ImageView(ReceiptDetailActivity.this);
			int width = DensityUtil.dip2px(60);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			ImageLoader.getInstance().displayImage(files.get(position), imageView);
			return imageView;
		}

		public ArrayList<String> getList() {
			return files;
		}
	}

	private void getReceiptDetail(String id) {
		GApp.instance().getWtHttpManager().getReceiptDetail(this, id, GET_RECEIPT_DETAIL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A second tap on the income text closes an open popup. Otherwise it reopens the
			// explanation.
			case R.id.incomeReceiptTextView:
				if (popupView != null) {
					popupView.dismiss();
					popupView = null;
				} else {
					showStatusExplainView();
				}
				break;
			case R.id.gotoWalletBtn:
				// Opens the trade list and closes this screen so that back does not return here.
				TradeListActivity.startTradeListActivity(this);
				finish();
				break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A null or unsuccessful result shows the error layout whatever the token.
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
				case GET_RECEIPT_DETAIL:
					showContentLayout();
					// The result's inflater is cast to ReceiptDetailParser, the parser this
					// request's token corresponds to.
					ReceiptDetailParser receiptDetailParser = (ReceiptDetailParser) resultData.inflater();
					setData(receiptDetailParser.info);
					break;
			}
		} else {
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
			case GET_RECEIPT_DETAIL:
				showErrorLayout();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller on back, which the startActivityForResult helpers below
		// rely on.
		setResult(RESULT_OK);
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Id-only launch: the screen fetches the details itself.
	 */
	public static void startThisActivity(Activity activity, String id, int requestCode) {
		Intent it = new Intent(activity, ReceiptDetailActivity.class);
		it.putExtra("id", id);
		activity.startActivityForResult(it, requestCode);
	}

	/**
	 * Object launch: the receipt must be Serializable and is shown without a network call.
	 */
	public static void startThisActivity(Activity activity, ReceiptDetailInfo receiptDetailInfo, int requestCode) {
		Intent it = new Intent(activity, ReceiptDetailActivity.class);
		it.putExtra("object", receiptDetailInfo);
		activity.startActivityForResult(it, requestCode);
	}
}
