/*
 * Fills list rows with orders and maps each order's numeric state code to the row's two buttons,
 * price lines and click actions. Those actions open payment, comment and phone-call screens, show
 * delete confirmation, or request rules text. Network replies come back to this adapter through
 * UICallBack, and the token chosen when the request was sent picks the branch that handles the
 * reply. The adapter's context is always cast to BeautifulOrderActivity for its progress dialog. A
 * successful delete calls RefreshListListener, which the owner supplies through
 * setRefreshListListener.
 */
package com.rennetor.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.MyBuyerInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.home.MyCommentActivity;
import com.rennetor.ui.home.MyOrderPayActivity;
import com.rennetor.ui.home.MyPayActivity;
import com.rennetor.ui.privilege.BeautifulOrderActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the row binder and the callback for every network request it starts, so each call
 * passes BeautifulOrderAdapter.this and a token constant.
 */
public class BeautifulOrderAdapter extends BaseAdapter implements UICallBack {
	/**
	 * Starts empty so getCount works before refreshList; refreshList later swaps in the caller's
	 * list itself.
	 */
	private ArrayList<MyOrderInfo> list = new ArrayList<MyOrderInfo>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * GO_PAY_PAGE and GO_COMMENT are request codes handed to the activity starters; the REQUEST_
	 * constants are tokens that the HTTP manager echoes back to onSuccessful.
	 */
	protected static final int GO_PAY_PAGE = 0;
	protected static final int REQUEST_DELETE_ORDERS = 1;
	protected static final int REQUEST_GET_INSTRUCT = 2;
	protected static final int GO_COMMENT = 3;
	protected static final int REQUEST_ADVICETYPE = 3;

	/**
	 * Each dialog is kept in a field so that the click listeners created with it can dismiss it,
	 * since they are built before the dialog reference exists.
	 */
	private Dialog deleteDialog;
	private Dialog callDialog;
	private Dialog mdDialog;
	/**
	 * Must be set before a delete succeeds, because onSuccessful calls refreshList on it without a
	 * null check.
	 */
	public RefreshListListener refreshListListener;

	/**
	 * The context must be a BeautifulOrderActivity, since click handlers and callbacks cast it to
	 * show and dismiss the progress dialog.
	 */
	public BeautifulOrderAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list, which refreshList can install, counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public MyOrderInfo getItem(int position) {
		// Out-of-range or negative positions return null instead of throwing.
		if (list == null || position < 0 || list.size() <= position)
			return null;
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay with an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderTemp temp = null;
		// Rows are recycled through the OrderTemp tag, so every field the state switch relies on
		// must be set again on each bind, or a row keeps values from the order it showed before.
		if (convertView == null || convertView.getTag() == null) {
			temp = new OrderTemp();
			convertView = inflater.inflate(R.layout.item_beautiful_order, null);
			temp.tv_order_buyer_name = (TextView) convertView.findViewById(R.id.tv_order_buyer_name);
			temp.tv_order_servive_status = (TextView) convertView.findViewById(R.id.tv_order_servive_status);
			temp.img_order_buyer_pic = (ImageView) convertView.findViewById(R.id.img_order_pic);
			temp.tv_plaint_instruct = (TextView) convertView.findViewById(R.id.tv_plaint_instruct);
			temp.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			temp.tv_order_product_total_price = (TextView) convertView.findViewById(R.id.tv_order_product_total_price);
			temp.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			temp.tv_order_address = (TextView) convertView.findViewById(R.id.tv_order_address);
			temp.tv_select_product_number = (TextView) convertView.findViewById(R.id.tv_select_product_number);
			temp.tv_order_other_money = (TextView) convertView.findViewById(R.id.tv_order_other_money);
			temp.tv_order_other_money = (TextView) convertView.findViewById(R.id.tv_order_other_money);
			temp.tv_order_pay_price = (TextView) convertView.findViewById(R.id.tv_order_pay_price);
			temp.tv_order_other_price = (TextView) convertView.findViewById(R.id.tv_order_other_price);
			temp.tv_order_bt1 = (TextView) convertView.findViewById(R.id.tv_order_bt1);
			temp.tv_order_bt2 = (TextView) convertView.findViewById(R.id.tv_order_bt2);
			temp.ll_need_other_money = convertView.findViewById(R.id.ll_need_other_money);
			convertView.setTag(temp);
		} else {
			temp = (OrderTemp) convertView.getTag();
		}
		// Reads the list directly; the position comes from the ListView and stays below getCount.
		final MyOrderInfo myOrderInfo = list.get(position);
		if (myOrderInfo != null) {
			temp.tv_order_buyer_name.setText(myOrderInfo.buyer_name);
			temp.tv_order_servive_status.setText(myOrderInfo.cur_state.title);
			temp.tv_order_time.setText(myOrderInfo.appoints_time);
			temp.tv_order_address.setText(myOrderInfo.address);
			// Order id and item count are written only when the order has products, and cleared
			// otherwise.
			if (myOrderInfo.selectShops != null && myOrderInfo.selectShops.size() > 0) {
				temp.tv_order_id.setText(myOrderInfo.ordId);
				temp.tv_select_product_number.setText(myOrderInfo.selectShops.size() + "件");
			} else {
				temp.tv_order_id.setText("");
				temp.tv_select_product_number.setText("");
			}
			// Amounts are in hundredths of a currency unit: products_price 12345 becomes 123.45
			// through BigDecimal and prints as "￥123.45".
			temp.tv_order_product_total_price
					.setText("￥" + String.valueOf(new BigDecimal(myOrderInfo.products_price).divide(new BigDecimal(100)).floatValue()));
			// Default balance line is total minus deposit; for pay_total 50000 and pay_deposit
			// 10000 it reads "还需支付：￥400.0". Most state branches below overwrite this text.
			temp.tv_order_pay_price.setText("还需支付："
					+ "￥"
					+ String.valueOf(new BigDecimal(myOrderInfo.pay_total - myOrderInfo.pay_deposit).divide(new BigDecimal(100))
							.floatValue()));
			// Fetches the price-note rules under the REQUEST_ADVICETYPE token; the reply is shown
			// in a dialog from onSuccessful.
			temp.tv_plaint_instruct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BeautifulOrderActivity) context).showProgressDialog("正在请求，请稍候...");
					GApp.instance().getWtHttpManager().getBeautifulInstuct(BeautifulOrderAdapter.this, "c_shiyi_price_note", REQUEST_ADVICETYPE);
				}
			});
			// Buttons and price lines depend on the order state
			switch (Integer.valueOf(myOrderInfo.cur_state.cur_state)) {
			// State 20 is the only state that shows the deposit as still to be paid and hides the
			// extra-charge lines.
			case 20:
				temp.tv_order_bt1.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setText("删除订单");
				// The disabled look is set here, but setOnClickListener below makes the view
				// clickable again, so the click handler also checks status 4 and shows a toast.
				if (myOrderInfo.status == 4) {
					temp.tv_order_bt1.setText("订单已过期,请重新下单");
					temp.tv_order_bt1.setClickable(false);
					temp.tv_order_bt1.setFocusable(false);
					temp.tv_order_bt1.setFocusableInTouchMode(false);
					temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
					temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_gray_border);
				} else {
					temp.tv_order_bt1.setText("付服务费用");
					temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
					temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
					temp.tv_order_bt1.setFocusable(true);
					temp.tv_order_bt1.setClickable(true);
					temp.tv_order_bt1.setFocusableInTouchMode(true);
				}
				temp.tv_order_other_money.setVisibility(View.INVISIBLE);
				temp.ll_need_other_money.setVisibility(View.GONE);
				temp.tv_order_pay_price.setText("需支付服务费：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				break;
			// In state 30, status 2 shows a re-order label with a delete button; any other status
			// shows only the rules button, whose click fetches the instructions text.
			case 30:
				temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
				temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
				if (myOrderInfo.status == 2) {
					temp.tv_order_bt1.setVisibility(View.VISIBLE);
					temp.tv_order_bt2.setVisibility(View.VISIBLE);
					temp.tv_order_bt1.setText("订单已取消,请重新下单");
					temp.tv_order_bt2.setText("删除订单");
					temp.tv_order_other_money.setVisibility(View.INVISIBLE);
					temp.ll_need_other_money.setVisibility(View.GONE);
					temp.tv_order_pay_price.setText("已支付服务费：￥"
							+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				} else {
					temp.tv_order_bt1.setVisibility(View.VISIBLE);
					temp.tv_order_bt2.setVisibility(View.GONE);
					temp.tv_order_bt1.setText("服务细则");
					temp.tv_order_other_money.setVisibility(View.INVISIBLE);
					temp.ll_need_other_money.setVisibility(View.GONE);
					temp.tv_order_pay_price.setText("已支付服务费：￥"
							+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				}
				break;
			// State 40 offers a single button that asks for confirmation and then places a phone
			// call.
			case 40:
				temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
				temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
				temp.tv_order_bt1.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setVisibility(View.GONE);
				temp.tv_order_bt1.setText("联系顾问");
				temp.tv_order_other_money.setVisibility(View.INVISIBLE);
				temp.ll_need_other_money.setVisibility(View.GONE);
				temp.tv_order_pay_price.setText("已支付服务费：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				break;
			// State 43 shows the extra-charge panel with the outstanding balance of total minus
			// deposit, and the button opens the final-payment screen.
			case 43:
				temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
				temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
				temp.tv_order_bt1.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setVisibility(View.GONE);
				temp.tv_order_bt1.setText("支付尾款");
				// The extra charge shows only when positive; INVISIBLE rather than GONE keeps the
				// row layout the same size.
				if (myOrderInfo.pay_extra > 0) {
					temp.tv_order_other_money.setVisibility(View.VISIBLE);
					temp.tv_order_other_money
							.setText("附加费：" + String.valueOf(new BigDecimal(myOrderInfo.pay_extra).divide(new BigDecimal(100)).floatValue()));
				} else {
					temp.tv_order_other_money.setVisibility(View.INVISIBLE);
				}
				temp.ll_need_other_money.setVisibility(View.VISIBLE);
				temp.tv_order_pay_price.setText("已支付服务费：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				temp.tv_order_other_price.setText("还需支付：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_total - myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				break;
			// States 50 and 60 show the same money lines, labelled as already paid; they differ in
			// the second button, which either posts a new comment or shows the existing one.
			case 50:
				temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
				temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
				temp.tv_order_bt1.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setVisibility(View.VISIBLE);
				temp.tv_order_bt1.setText("删除订单");
				temp.tv_order_bt2.setText("发布评价");
				if (myOrderInfo.pay_extra > 0) {
					temp.tv_order_other_money.setVisibility(View.VISIBLE);
					temp.tv_order_other_money
							.setText("附加费：" + String.valueOf(new BigDecimal(myOrderInfo.pay_extra).divide(new BigDecimal(100)).floatValue()));
				} else {
					temp.tv_order_other_money.setVisibility(View.INVISIBLE);
				}
				temp.ll_need_other_money.setVisibility(View.VISIBLE);
				temp.tv_order_pay_price.setText("已支付服务费：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				temp.tv_order_other_price.setText("已支付尾款："
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_total - myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				break;
			case 60:
				temp.tv_order_bt1.setTextColor(context.getResources().getColor(R.color.color_50d2c2));
				temp.tv_order_bt1.setBackgroundResource(R.drawable.shape_beautiful_blue_border);
				temp.tv_order_bt1.setVisibility(View.VISIBLE);
				temp.tv_order_bt2.setVisibility(View.VISIBLE);
				temp.tv_order_bt1.setText("删除订单");
				temp.tv_order_bt2.setText("我的评价");
				if (myOrderInfo.pay_extra > 0) {
					temp.tv_order_other_money.setVisibility(View.VISIBLE);
					// This branch builds the text from the BigDecimal itself, so pay_extra 1500
					// prints as "附加费：15", while the floatValue form used elsewhere would print
					// "15.0".
					temp.tv_order_other_money.setText("附加费：" + new BigDecimal(myOrderInfo.pay_extra).divide(new BigDecimal(100)));
				} else {
					temp.tv_order_other_money.setVisibility(View.INVISIBLE);
				}
				temp.ll_need_other_money.setVisibility(View.VISIBLE);
				temp.tv_order_pay_price.setText("已支付服务费：￥"
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				temp.tv_order_other_price.setText("已支付尾款："
						+ String.valueOf(new BigDecimal(myOrderInfo.pay_total - myOrderInfo.pay_deposit).divide(new BigDecimal(100)).floatValue()));
				break;
			default:
				break;
			}
			// The state code is parsed again at click time from the order captured for this bind,
			// so a recycled row acts for the order it now shows.
			temp.tv_order_bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (Integer.valueOf(myOrderInfo.cur_state.cur_state)) {
					case 20:
						if (myOrderInfo.status == 4) {
							ToastUtil.showShort("订单已过期");
						} else {
							// Copies the buyer fields of the order into a MyBuyerInfo for the
							// payment screen; price is first set from buyer_price and then
							// replaced with buyer_oprice, while disPrice keeps buyer_price.
							MyBuyerInfo myBuyer = new MyBuyerInfo();
							myBuyer.name = myOrderInfo.buyer_name;
							myBuyer.logoUrl = myOrderInfo.buyer_img_url;
							myBuyer.price = myOrderInfo.buyer_price;
							myBuyer.star = (int) myOrderInfo.buyer_stars;
							myBuyer.id = (int) myOrderInfo.buyer_id;
							myBuyer.price = (int) myOrderInfo.buyer_oprice;
							myBuyer.disPrice = myOrderInfo.buyer_price;
							myOrderInfo.myBuyer = myBuyer;
							myOrderInfo.ord_status = 2;
							MyPayActivity.startActiity(context, myOrderInfo, GO_PAY_PAGE);
						}
						break;
					case 30:
						((BeautifulOrderActivity) context).showProgressDialog("正在请求，请稍候...");
						GApp.instance().getWtHttpManager().getBeautifulInstuct(BeautifulOrderAdapter.this, "c_shiyi_instruct", REQUEST_GET_INSTRUCT);
						break;
					case 40:
						// The listener dismisses whatever callDialog holds when it is clicked. The
						// field is assigned when showSingleDialog returns, before any click can
						// happen.
						callDialog = OptionDialog.showSingleDialog(context, "提示", "确定联系美衣顾问吗？", "确定", "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								callDialog.dismiss();
								// ACTION_CALL dials buyer_mobile at once, with no dialer screen in
								// between.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myOrderInfo.buyer_mobile));
								context.startActivity(intent);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								callDialog.dismiss();
							}
						});
						break;
					case 43:
						// Passes 200 as the request code for the final-payment screen.
						MyOrderPayActivity.startActivity(context, myOrderInfo, 200);
						break;
					case 50:
						showDeleteDialog(myOrderInfo);
						break;
					case 60:
						showDeleteDialog(myOrderInfo);
						break;
					default:
						break;
					}
				}
			});
			// The second button acts only in states 20, 30, 50 and 60, the states where the
			// binding above makes it visible.
			temp.tv_order_bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (Integer.valueOf(myOrderInfo.cur_state.cur_state)) {
					case 20:
						showDeleteDialog(myOrderInfo);
						break;
					case 30:
						showDeleteDialog(myOrderInfo);
						break;
					case 50:
						MyCommentActivity.startActivity(context, myOrderInfo.ordId, GO_COMMENT);
						break;
					case 60:
						MyCommentActivity.startActivity(context, myOrderInfo.comment, myOrderInfo.comment_star, GO_COMMENT);
						break;
					default:
						break;
					}
				}
			});
			// An order without products shows the default image
			String thumImgUrl = null;
			// With no products the URL stays null, and the display options then show the default
			// image for an empty URI.
			if (myOrderInfo.selectShops != null && myOrderInfo.selectShops.size() > 0) {
				// Assumes the first product has at least one image id.
				thumImgUrl = WTHttpManager.getThumImgUrl(myOrderInfo.selectShops.get(0).imgIds[0]);
			}
			// The listener switches scale type so the default drawable shown on failure is centred
			// unscaled, and a loaded photo is cropped to fill the view.
			ImageLoader.getInstance().displayImage(thumImgUrl, temp.img_order_buyer_pic, getDisplayImageOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		return convertView;
	}

	/**
	 * Overwrites deleteDialog each time; the delete request runs only after confirmation, and its
	 * result refreshes the list through onSuccessful.
	 */
	private void showDeleteDialog(final MyOrderInfo myOrderInfo) {
		deleteDialog = OptionDialog.showSingleDialog(context, "提示", "确定删除订单？", "删除", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDialog.dismiss();
				((BeautifulOrderActivity) context).showProgressDialog("正在提交，请稍候...");
				GApp.instance().getWtHttpManager().deleteBeautifulOrder(BeautifulOrderAdapter.this, myOrderInfo.ordId, REQUEST_DELETE_ORDERS);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDialog.dismiss();
			}
		});
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	public class OrderTemp {
		public TextView tv_order_buyer_name;
		public ImageView img_order_buyer_pic;
		public TextView tv_order_id;
		public TextView tv_order_time;
		public TextView tv_order_address;
		public TextView tv_plaint_instruct;
		public TextView tv_order_servive_status;
		public TextView tv_select_product_number;
		public TextView tv_order_product_total_price;
		public TextView tv_order_other_money;
		public TextView tv_order_pay_price;
		public TextView tv_order_other_price;
		public TextView tv_order_bt1;
		public TextView tv_order_bt2;
		public View ll_need_other_money;
	}

	/**
	 * Builds a new options object on each bind, using the same default drawable for loading, empty
	 * URI and failure, with memory and disk caching, RGB_565 bitmaps and a 200 ms fade-in.
	 */
	private DisplayImageOptions getDisplayImageOptions() {

		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_shop_default)
				.showImageForEmptyUri(R.drawable.icon_shop_default).showImageOnFail(R.drawable.icon_shop_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
	}

	/**
	 * Keeps the given list itself, so later changes to it by the caller appear on the next redraw.
	 */
	public void refreshList(ArrayList<MyOrderInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The progress dialog is dismissed first for every reply, including failures; a null
	 * resultData does nothing more.
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		((BeautifulOrderActivity) context).dismissDialog();
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			// After a successful delete the owner reloads the list, rather than the adapter
			// removing the row itself.
			case REQUEST_DELETE_ORDERS:
				ToastUtil.showShort("删除成功");
				refreshListListener.refreshList();
				break;
			// REQUEST_GET_INSTRUCT and REQUEST_ADVICETYPE parse the same data.rules field and
			// differ only in the dialog title.
			case REQUEST_GET_INSTRUCT:
				try {
					// Malformed JSON is caught below and only printed, so the user gets no dialog
					// and no message.
					JSONObject json = new JSONObject(resultData.getDataStr());
					if (json != null && !"".equals(json)) {
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							// optString returns an empty string when rules is absent, so the
							// dialog can open with no text.
							String rules = dataJson.optString("rules");
							mdDialog = OptionDialog.showSimpleNewDialog(context, rules, "服务细则", "我知道了", null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mdDialog.dismiss();
								}
							}, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_ADVICETYPE:
				try {
					JSONObject json = new JSONObject(resultData.getDataStr());
					if (json != null && !"".equals(json)) {
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							String rules = dataJson.optString("rules");
							mdDialog = OptionDialog.showSimpleNewDialog(context, rules, "提示", "我知道了", null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mdDialog.dismiss();
								}
							}, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		} else if (resultData != null) {
			// Server-side failures show the server's message text.
			ToastUtil.showShort(resultData.msg_text);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		((BeautifulOrderActivity) context).dismissDialog();
		// Network errors get the same toast whichever request failed.
		ToastUtil.showShort("网络错误，请稍候再试");
	}

	/**
	 * Call this before any delete can finish, so that a successful delete can ask the owner to
	 * reload.
	 */
	public void setRefreshListListener(RefreshListListener refreshListListener) {
		this.refreshListListener = refreshListListener;
	}

	/**
	 * Only refreshList is called by this adapter; the dialog methods are declared for the owner to
	 * implement.
	 */
	public interface RefreshListListener {
		public void refreshList();

		public void showProgressDialog(String msg);

		public void dismissDialog();
	}
}
