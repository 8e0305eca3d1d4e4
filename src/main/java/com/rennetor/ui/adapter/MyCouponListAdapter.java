/*
 * Renders the signed-in user's coupons as list rows, one row per CouponInfo, and handles taps on
 * each row. The coupon's claim state (couponStatus), validity (status) and kind (couponType)
 * decide the labels, colours and which controls show. Taps open the coupon detail screen, a
 * QR-code dialog or a terms dialog, or go to an OnCouponItemListener for collecting or paying. The
 * adapter also sends collect and delete requests as their own UICallBack, and collectingId and
 * deleteId hold the request in flight so failures can reset the rows.
 */
package com.rennetor.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.my.CouponDetailActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.QRCodeUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class MyCouponListAdapter extends BaseAdapter implements UICallBack{

	/**
	 * Tokens passed with each HTTP request and handed back as the token argument of the callbacks;
	 * onNetError treats REQUEST_COLLECT on its own and any other token as a delete.
	 */
	private static final int REQUEST_COLLECT = 1;
	private static final int REQUEST_DELETE = 2;
	private ArrayList<CouponInfo> list = new ArrayList<CouponInfo>();
	private Context activity;
	private OnCouponItemListener listener = null;
	private boolean isDeleteMode = false;
	/**
	 * Id of the coupon whose collect request is in flight, or -1 for none; getViewByInfo compares
	 * it with couponId to show a progress label on that row.
	 */
	private long collectingId = -1;
	/**
	 * Holds the pending deletion's code; onNetError clears it when a delete fails.
	 */
	private String deleteId = null;
	public MyCouponListAdapter(Context c){
		activity = c;
	}
	@Override
	public int getCount() {
		int size = 0;
		if(list!=null){
			size = list.size();
		}else{
			list = new ArrayList<CouponInfo>();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks the coupon up by position without a bounds check, so the list must not shrink between
	 * getCount and this call.
	 */
	@Override
	public View getView(final int pos, View vs, ViewGroup parent) {
		final CouponInfo info = list.get(pos);
		return getViewByInfo(info,vs,pos);
	}
	/**
	 * Public so a single coupon can be rendered without going through the list; vs may be null, in
	 * which case a fresh row is inflated.
	 */
	public View getViewByInfo(final CouponInfo info, View vs, final int pos){
		CouponTemp temp = null;
		// A recycled row keeps its CouponTemp as its tag, which saves the findViewById lookups;
		// any view without a tag is replaced by a new inflation.
		if(vs!=null && vs.getTag()!=null){
			temp = (CouponTemp)vs.getTag();
		}else{
			vs = LayoutInflater.from(activity).inflate(R.layout.item_my_coupon, null);
			temp = new CouponTemp();
			temp.shopNameTextView = (TextView) vs.findViewById(R.id.shopNameTextView);
			temp.couponTitleTextView = (TextView) vs.findViewById(R.id.couponTitleTextView);
			temp.infoTipTextView = (TextView) vs.findViewById(R.id.info_tip);
			temp.dateTv = (TextView) vs.findViewById(R.id.item_card_date);
			temp.codeTv = (TextView) vs.findViewById(R.id.info_code);
			temp.qrcodeImageView = (ImageView) vs.findViewById(R.id.qrcodeImageView);
			temp.getCouponTextView = (TextView) vs.findViewById(R.id.getCouponTextView);
			temp.statusTextView = (TextView) vs.findViewById(R.id.statusTextView);
			temp.buyTv = (TextView)vs.findViewById(R.id.item_card_buy);
			temp.applyTextView = (TextView) vs.findViewById(R.id.applyTextView);
			temp.codeLayout = vs.findViewById(R.id.codeLayout);
			temp.hotView = vs.findViewById(R.id.hotImageView);
			temp.bodyView = vs.findViewById(R.id.couponLayout);
			vs.setTag(temp);
		}
		String shopame = info.shopName;
		// Names of 17 or more characters keep their first 16 and gain "...", so a 17-character
		// name shows as 16 plus the ellipsis. shopName is dereferenced directly and must be
		// non-null.
		if(shopame.length()>=17){
			shopame = shopame.substring(0,16)+"...";
		}
		temp.shopNameTextView.setText("["+shopame+"]");
		temp.couponTitleTextView.setText(info.title);
		temp.hotView.setVisibility(info.isHot==1?View.VISIBLE:View.GONE);        

		// These defaults run before the state branches below because rows are recycled: each
		// branch changes only some views, and without the reset a row would keep settings left by
		// the coupon it showed before.
		vs.findViewById(R.id.qrcode_arrow).setVisibility(View.VISIBLE);
		temp.codeLayout.setVisibility(View.VISIBLE);
		temp.buyTv.setVisibility(View.GONE);
		temp.getCouponTextView.setVisibility(View.GONE);
		temp.statusTextView.setVisibility(View.VISIBLE);
		try {
			if(!StringUtil.isEmptyString(info.claimCode)){
				StringBuffer sb = new StringBuffer(info.claimCode);
				// Inserts a space after each group of four characters. For "ABCDEFGHIJ" (10 chars)
				// i becomes 4 and gives "ABCD EFGHIJ"; then i steps to 8 and then 9 and gives
				// "ABCD EFGH IJ"; the next value, 13, ends the loop.
				for(int i=3;i<sb.length();i+=4){
					i++;
					sb.insert(i, " ");
				}
				temp.codeTv.setText(sb.toString());
			}else{
				temp.codeTv.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.codeTv.setText("");
		}
		
		temp.infoTipTextView.setText("出示验证");
		// Type 3 coupons replace the default tip with one asking shop staff to record the code.
		if(info.couponType==3){
			temp.infoTipTextView.setText("请店员核对记录此编码");
		}
		int color_333333 = activity.getResources().getColor(R.color.color_333333);
		int color_aaaaaa = activity.getResources().getColor(R.color.color_aaaaaa);
		temp.qrcodeImageView.setImageResource(R.drawable.icon_my_coupon_qrcode);
		// Status 3 is the expired state: the date and status read as expired, the hot marker
		// hides, and the code and tip turn grey. The else branch sets the dark colours back for
		// recycled rows.
		if(info.status==3){
			temp.statusTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setText("已过期");
			temp.hotView.setVisibility(View.GONE);
			temp.dateTv.setText("已过期");
			temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
			temp.codeTv.setTextColor(color_aaaaaa);
			temp.infoTipTextView.setTextColor(color_aaaaaa);
			temp.qrcodeImageView.setVisibility(View.VISIBLE);
		}else{
			temp.dateTv.setText(TimeUtil.changeToFormat(info.startTime, 1) + "-" + TimeUtil.changeToFormat(info.endTime, 5));
			temp.codeTv.setTextColor(color_333333);
			temp.infoTipTextView.setTextColor(color_333333);
			temp.applyTextView.setTextColor(activity.getResources().getColor(R.color.white));
		}
		// couponStatus picks the row layout: 0 unclaimed shows the action button, 1 claimed, 2
		// used, 3 refunded and 4 refund-in-progress show a status badge. Values outside 0 to 4
		// keep the defaults set above.
		if(info.couponStatus==0){//未领取
			temp.getCouponTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setVisibility(View.GONE);
			// While this coupon's collect request is in flight the button shows a progress label,
			// and its enabled state and alpha are left untouched.
			if(collectingId==info.couponId){
				//正在领取
				temp.getCouponTextView.setText("领取中...");
			}else{
				// Status 4 dims the button to 0.6 alpha and disables it. Other states need the
				// explicit enable and alpha of 1 because a recycled button may still be disabled.
				if(info.status==4){
					temp.getCouponTextView.setEnabled(false);
					ViewHelper.setAlpha(temp.getCouponTextView, 0.6f);
				}else{
					temp.getCouponTextView.setEnabled(true);
					ViewHelper.setAlpha(temp.getCouponTextView, 1);
				}
				// Types 2 and 3 get a buy label. Only type 2 switches to the buy-again label, and
				// only when the list holds an already claimed coupon with this id.
				if(info.couponType==2||info.couponType==3){
					if(isHasThisCoupon(info.couponId)&&info.couponType==2){
						temp.getCouponTextView.setText("再次购买");
					}else{
						temp.getCouponTextView.setText("购买");
					}
				}else{
					temp.getCouponTextView.setText("领取");
				}
			}
			temp.qrcodeImageView.setVisibility(View.GONE);//未领取不显示二维码
		}else if(info.couponStatus==1){//已领券
			temp.getCouponTextView.setVisibility(View.GONE);
			temp.statusTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bg);
			if(info.couponType==3||info.couponType==1){
				temp.statusTextView.setText("可用");
			}else if(info.couponType==2){
				temp.statusTextView.setText("可用");
			}else{
				temp.statusTextView.setText("可用");
			}
			// Claimed coupons of types 0 and 2 hide the QR icon but keep the code line; every
			// other type shows both.
			if(info.couponType!=0&&info.couponType!=2){
				temp.qrcodeImageView.setVisibility(View.VISIBLE);
				temp.codeLayout.setVisibility(View.VISIBLE);
			}else{
				temp.qrcodeImageView.setVisibility(View.GONE);
				temp.codeLayout.setVisibility(View.VISIBLE);
			}
			// An expired claimed coupon swaps the available badge for the expired text and
			// background.
			if(info.status==3){
				temp.statusTextView.setText("已过期");
				temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
			}
		}else if(info.couponStatus==2){//已使用
			temp.getCouponTextView.setVisibility(View.GONE);
			temp.statusTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setText("已使用");
			temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
			temp.qrcodeImageView.setVisibility(View.VISIBLE);
			temp.codeLayout.setVisibility(View.VISIBLE);
		}else if(info.couponStatus==3){
			temp.getCouponTextView.setVisibility(View.GONE);
			temp.statusTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setText("已退款");
			temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
			temp.qrcodeImageView.setVisibility(View.GONE);
		}else if(info.couponStatus==4){
			temp.getCouponTextView.setVisibility(View.GONE);
			temp.statusTextView.setVisibility(View.VISIBLE);
			temp.statusTextView.setText("退款中");
			temp.statusTextView.setBackgroundResource(R.drawable.shape_white_border_bt);
			temp.qrcodeImageView.setVisibility(View.GONE);
		}
		// A new listener is built on every bind so it captures this row's info and pos; one
		// instance serves all four views and dispatches by view id.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.couponLayout:
						CouponDetailActivity.startActvity((Activity)activity, info, 22);
						break;
					case R.id.qrcodeImageView:
						// Expired coupons ignore taps on the QR icon.
						if(info.status!=3){
							showQRCodeDialog(info);
						}
						break;
					case R.id.applyTextView:
						showCouponApplyDialog(info);
						break;
					case R.id.getCouponTextView:
						// Types 2 and 3 go to payCoupon and other types to collectCoupon; with no
						// listener set the tap does nothing.
						if(listener!=null){
							if(info.couponType==2||info.couponType==3){
								listener.payCoupon(info, pos);
							}else{
								listener.collectCoupon(info, pos);
							}
						}
						break;
				}
			}
		};
		temp.getCouponTextView.setOnClickListener(clickListener);
		temp.qrcodeImageView.setOnClickListener(clickListener);
		temp.applyTextView.setOnClickListener(clickListener);
		temp.bodyView.setOnClickListener(clickListener);
		return vs;
	}

	/**
	 * Row view holder, stored as the row's tag so recycled rows skip the view lookups.
	 */
	public class CouponTemp{
		TextView shopNameTextView;
		TextView couponTitleTextView;
		TextView infoTipTextView;
		TextView dateTv;
		TextView codeTv;
		ImageView qrcodeImageView;
		TextView getCouponTextView;
		TextView statusTextView;
		TextView buyTv;
		TextView applyTextView;
		View hotView;
		View bodyView;
		View codeLayout; 
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show on the next redraw.
	 */
	public void refreshList(ArrayList<CouponInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Linear scan by couponId for a coupon that is not unclaimed; returns false when the list is null.
	 */
	private boolean isHasThisCoupon(long couponId){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				CouponInfo info = list.get(i);
				if(info.couponId == couponId && info.couponStatus!=0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stores the flag and redraws every row.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.isDeleteMode = deleteMode;
		this.notifyDataSetChanged();
	}
	
	/*
	 * 展示二维码
	 */
	private void showQRCodeDialog(CouponInfo info){
		// Builds the dialog content in code: a vertical, centred layout with 10 dp padding and 20
		// dp at the bottom, holding the QR image above an instruction line.
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.bg_custom_dialog);
		int dip10 = DensityUtil.dip2px(10);
        layout.setPadding(dip10, dip10, dip10,dip10*2);
        
        ProgressImageView imageView = new ProgressImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Square side is 80% of the screen width; on a 1080 px wide screen the QR bitmap and its
        // view are 864 × 864 px.
        int mW = (int)(Global.screenWidth*0.8f);
		// If QR generation throws, the error is printed and the dialog still opens with an empty
		// image.
		try {
			Bitmap bitmap = QRCodeUtil.createQRCode(info.claimCode, mW);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
        imageView.setLayoutParams(new LinearLayout.LayoutParams(mW, mW));
        
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText("请店员扫一扫");
        textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
		textView.setTextSize(14);
		
		layout.addView(imageView);
		layout.addView(textView);
		
		OptionDialog.showSimpleViewDialog(activity, layout);
	}
	
	/*
	 * 展示券说明及有效期
	 */
	private void showCouponApplyDialog(final CouponInfo info){
		// The dialog is shown before its message is set; both the close button and a tap anywhere
		// on the content dismiss it.
		View vis = (LayoutInflater.from(activity)).inflate(R.layout.view_tip, null);
		final Dialog dd = OptionDialog.showSimpleViewDialog(activity, vis);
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
	 * Confirm dismisses the dialog and starts deleteCoupon with the given code; cancel only
	 * dismisses.
	 */
	private void showDeleteConfirmDialog(final String claimCode){
		OptionDialog.showSingleDialog(activity, "删除", "是否确认删除?", "确认", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteCoupon(claimCode);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Takes the first 10 characters as yyyy-MM-dd, splits them on hyphens and joins year, month
	 * and day with Chinese unit characters. Returns null for a null or empty string; shorter or
	 * differently shaped input throws.
	 */
	private String getDate(String date) {
		String dateStr = null;
		if (date != null && !"".equals(date)) {
			String ch[] = date.substring(0, 10).split("-");
			dateStr = ch[0] + "年" + ch[1] + "月" + ch[2] + "日";
		}
		return dateStr;
	}
	
	private void deleteCoupon(String logId){
		// Records the pending deletion. REQUEST_DELETE marks the request as a delete for the
		// callbacks.
		this.deleteId = logId;
		GApp.instance().getWtHttpManager().deleteCoupon(this, logId, REQUEST_DELETE);
	}
	private void collectCoupon(long id){
		// Marks the id before the request so the row can show progress. REQUEST_COLLECT marks the
		// request as a collect.
		this.collectingId = id;
		GApp.instance().getWtHttpManager().collectCoupon(this, id, REQUEST_COLLECT);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskID, int token) {
	}

	/**
	 * A collect failure clears collectingId and redraws so the row drops its progress label. Any
	 * other token is handled as a delete failure.
	 */
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskID, int token) {
		if(token==REQUEST_COLLECT){
			collectingId = -1;
			ToastUtil.showShort("领取失败");
			this.notifyDataSetChanged();
		}else{
			// The delete-failure reset and toast run only while a context is held.
			if(activity!=null){
				deleteId = null;
				ToastUtil.showShort("删除失败");
			}
		}
	}
	/**
	 * Callbacks for the row action button; which of collectCoupon and payCoupon fires depends on
	 * couponType.
	 */
	public interface OnCouponItemListener{
		public void collectCoupon(CouponInfo info,int pos);
		public void result(int result);
		public void payCoupon(CouponInfo info,int pos);
	}
	public void setOnCouponItemListener(OnCouponItemListener listener){
		this.listener = listener;
	}
}
