/*
 * Describes a shop coupon offer and supplies the sort key for SortInterface, keyed on shopPyin.
 */
package com.rennetor.entity;

import android.text.TextUtils;

import com.rennetor.ui.view.indexlistview.SortInterface;

//限时特权
public class PrivilegeShopInfo implements SortInterface{

	public long couponId = 0;//优惠券ID
	public String title;//标题
	public String img_url;//商店图片
	public int hot = 0;//是否热门
	public long shopId = 0;//商店ID
	public String endTime;//截止日期
	public int show_left_day = 0;//显示总时间
	public String left_day;//剩余时间
	public String buy_time = "";//购买时间
	public String shopName;//店名
	/**
	 * Defaults to "#", so the sort methods have a character before any setSortStr call.
	 */
	public String shopPyin = "#";//排序的拼音
	
	public int skip_type = 0;
	
    @Override
	public String getSortStr()
	{
		return shopPyin.toUpperCase();
	}

	@Override
	public void setSortStr(String str)
	{
		shopPyin = str;
	}
	
	/**
	 * Returns the code of shopPyin's first character after upper-casing, so "a" gives 65, or -1
	 * when shopPyin is null or empty.
	 */
	public int getIndex() {

		int index = -1;
		if (!TextUtils.isEmpty(shopPyin)) {
			index = (int) shopPyin.toUpperCase().charAt(0);
		}
		return index;
	}
}
