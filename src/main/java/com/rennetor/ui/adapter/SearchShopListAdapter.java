/*
 * Shows shop search results, one ShopBaseInfo per row, and colours the search keyword in each shop
 * name. The caller sets the keyword with setKeyword and supplies rows with refreshList. setKeyword
 * does not redraw, so it takes effect on the next refresh. Each row also shows a coupon badge when
 * hasCoupons is 1, the distance or a placeholder, the address, and an optional favor line.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.ui.view.indexlistview.CharacterParser;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;

/**
 * 店铺搜索列表显示 的适配器
 * 
 */
public class SearchShopListAdapter extends BaseAdapter {

	private ArrayList<ShopBaseInfo> list;
	private Context context;
	/**
	 * A null or empty keyword shows names without highlighting.
	 */
	private String keyword;

	/**
	 * 构造器
	 * 
	 * @param c
	 */
	public SearchShopListAdapter(Context c) {

		this.context = c;
	}


	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Scans the list in order and returns the first shop with a matching id, or null when there is
	 * no match or no list.
	 */
	public ShopBaseInfo getShopInfoById(long shopId) {
		if(list != null){
			for(ShopBaseInfo info : list){
				if(info.shopId == shopId){
					return info;
				}
			}
		}
	
		return null;
	}

	@Override
	public ShopBaseInfo getItem(int position) {
		return (list == null || position < 0 || list.size() <= position) ? null : list.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup pv) {

		ViewItem item = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_edit_receipt_shop_list, null);
			item = new ViewItem();
			item.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
			item.disTextView = (TextView) v.findViewById(R.id.disTextView);
			item.shopCouponTv = (TextView) v.findViewById(R.id.shopCouponTv);
			item.addressTextView = (TextView) v.findViewById(R.id.addressTextView);
			item.favorTextView = (TextView) v.findViewById(R.id.favorTextView);
			v.setTag(item);
		} else {
			item = (ViewItem) v.getTag();
		}
		ShopBaseInfo info = list.get(pos);
		String shopName = info.shopName;
		if(!StringUtil.isEmptyString(keyword)){
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(shopName);
			ForegroundColorSpan fSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_f56050));
			String pingyin=CharacterParser.getInstance().getSelling(shopName);
			// Case-insensitive substring match: keyword "ab" in "xABy" gives startIndex 1 and
			// endIndex 3, so characters 1 to 2 are coloured. The length check guards the case
			// where lowercasing changes the string length.
			int startIndex = shopName.toLowerCase().indexOf(keyword.toLowerCase());
			if (startIndex != -1) {
				int endIndex = startIndex + keyword.length() ;
				if (endIndex <= shopName.length())
					spanBuilder.setSpan(fSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// If the name's pinyin starts with the keyword, the leading characters whose pinyin
			// covers the keyword are coloured. Reusing the same span moves it there, replacing the substring
			// highlight. This test is case-sensitive.
			if(pingyin.startsWith(keyword)){
				// Grows the prefix until its pinyin is at least as long as the keyword, stopping
				// at the full name. If each character's pinyin has 3 letters and the keyword has
				// 4, it stops at 2 and colours the first two characters.
				int endIndex = 1;
				while (endIndex < shopName.length()
						&& CharacterParser.getInstance().getSelling(shopName.substring(0, endIndex)).length() < keyword.length())
					endIndex++;
				if (endIndex <= shopName.length())
					spanBuilder.setSpan(fSpan, 0,endIndex , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			}
			item.nameTextView.setText(spanBuilder);
			
		}else{
			item.nameTextView.setText(shopName);
		}
		item.shopCouponTv.setVisibility(info.hasCoupons == 1 ? View.VISIBLE : View.GONE);
		// A distance of 0 or less counts as unknown; otherwise it is shown with two decimals in
		// kilometres.
		if (info.distance > 0)
			item.disTextView.setText(StringUtil.getFormatDecimalString(info.distance + "", 2) + "公里");
		else
			item.disTextView.setText("暂无距离");
		item.addressTextView.setText(info.address);
		if (!StringUtil.isEmptyString(info.favor)) {
			item.favorTextView.setVisibility(View.VISIBLE);
			item.favorTextView.setText(info.favor);
		} else {
			item.favorTextView.setVisibility(View.GONE);
		}

		return v;
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	/**
	 * Stores the given list reference and redraws.
	 */
	public void refreshList(ArrayList<ShopBaseInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewItem {

		TextView addressTextView;
		TextView disTextView;
		TextView nameTextView;
		TextView shopCouponTv;
		TextView favorTextView;
	}
}
