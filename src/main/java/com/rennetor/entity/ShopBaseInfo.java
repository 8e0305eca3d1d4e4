/*
 * Holds a shop's base data and turns discount descriptors into display text. getDiscoverString
 * parses a JSON array of objects with type, title and desc. It passes each title and type through
 * parserDiscountTitle and appends any desc in parentheses.
 */
package com.rennetor.entity;

import com.rennetor.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBaseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public long shopId;//商店ID
	public String brandName;//品牌
	public String shopName;//商店名
	public String inviteCode = "";//邀请码 
	public double lat;//地理位置
	public double lng;//地理位置
	public String address;//地址
	public String desc = "";//描述
	public String phoneNumber;//电话号码
	public int hasCoupons;//优惠券
	public int favoriteCount = 0;//收藏数
	public int visitCount = 0;//第一次访问数
	public CouponInfo coupon;//优惠省

	public ArrayList<GoodsBaseInfo> goodsList;//商品列表
	public ArrayList<RecommencProducts> recommenc_products;
	public String headImgUrl;//商店头像
	public float starLevel;//星级
	public int starCount;//多少人参与评星
	public double distance;//距离
	public Date goodsLastUpdateTime;//商品最后一次更新时间
	public String favor;//店铺标签 逗号隔开
	public int is_shiyi = 0;
	public long update_count;
	public int favorite = 0;//是否收藏
	public ArrayList<DiscountStrObj> discountStrList;//优惠券信息
	public String getShopLogoUrl() {
		
		return headImgUrl;
	}
	
	
	
	public class RecommencProducts implements Serializable {
		
		public long product_id;
		public String product_name;
		public ArrayList<String> img;
		public long shop_id = 0;
	}
	
	
//	"discountStr": [{
//		"type": 1,
//		"title": "100-30",
//		"desc": "满%s减%s\n每人每单限用1张"
//	}, {
//		"type": 0,
//		"title": "8-7",
//		"desc": "%s折起\n每人限用一次"
//	}],
	public class DiscountStrObj implements Serializable{
		public int type;
		public String title;
		public String desc;
	}
	
	
	
	/**
	 * 解析不同提交折扣的字符串
	 * @param title
	 * @param type
	 * @return
	 */
	public static String parserDiscountTitle(String title, int type) {
		// title must be non-null; splitting on "-" yields the parts each case reads, so "100-30"
		// gives "100" and "30".
		String[] strs = title.split("-");
		switch (type) {
		// Type 0 is a discount range: "8-7" gives 8折至7折, while "8" or "8-" gives 8折起, because
		// split drops the trailing empty part.
		case 0:
			if (strs.length >= 2 && !StringUtil.isEmptyString(strs[1])) {
				return (strs[0] + "折至" + strs[1]+"折");
			} else {
				return strs.length > 0 ? strs[0]+"折起" : "";
			}
		// Types 1 and 2 need two parts: "100-30" gives 满100减30 or 满100赠30, and fewer parts yield
		// an empty string.
		case 1:
			if (strs.length >= 2) {
				return ("满" + strs[0] + "减" + strs[1]);
			} else {
				return "";
			}
		case 2:
			if (strs.length >= 2) {
				return ("满" + strs[0] + "赠" + strs[1]);
			} else {
				return "";
			}
		// Type 3 returns the first part as it is; unknown types give an empty string.
		case 3:
			if (strs.length > 0) {
				return (strs[0]);
			} else {
				return "";
			}
		default:
			return "";

		}
	}

	/**
	 * 解析店铺的折扣字符串列表
	 * @param disArr
	 * @return
	 */
	public static String getDiscoverString(String disArr) {

		String desc = "";

		// Null or empty input returns an empty string; malformed JSON fails in the constructor, is
		// logged, and also yields an empty string.
		if (!StringUtil.isEmptyString(disArr)) {
			try {
				JSONArray arr = new JSONArray(disArr);
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject disObj = arr.optJSONObject(i);
						// Entries that are not objects are skipped; a missing type reads as 0 and
						// a missing title as an empty string, so such an entry renders as 折起.
						if (disObj == null)
							continue;
						int type = disObj.optInt("type");
						String title = disObj.optString("title");
						String dd = disObj.optString("desc");
						// Entries join with no separator, so [{type:1,title:"100-30",desc:"x"}]
						// gives "满100减30(x) ", with a trailing space only after a desc.
						desc += parserDiscountTitle(title, type);
						if (!StringUtil.isEmptyString(dd)) {
							desc += ("(" + dd + ") ");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return desc;
	}

}
