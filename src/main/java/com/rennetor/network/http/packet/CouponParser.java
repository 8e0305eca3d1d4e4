/*
 * Turns coupon JSON from the server into CouponInfo objects. parser reads a response's data
 * object: it stores total_record in total and builds coupons by passing each object in the coupons
 * array to the static parserCoupon. Other parsers call parserCoupon directly for single coupons.
 * It fills the flat fields first, then the optional shops (through getShopList), routines, clause
 * and texts sections. Results stay in the public fields for the caller to read after parser
 * returns.
 */
package com.rennetor.network.http.packet;

import android.text.TextUtils;

import com.rennetor.entity.ClauseInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends JsonParser {

	/**
	 * Only assigned when data holds a coupons array; otherwise it keeps its prior value, which is
	 * null on a fresh parser.
	 */
	public ArrayList<CouponInfo> coupons;
	/**
	 * optInt yields 0 when total_record is missing or not numeric.
	 */
	public int total=0;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null&&json.has("data")) {
			JSONObject dataObj=json.optJSONObject("data");
			if (dataObj!=null) {
				total = dataObj.optInt("total_record");
				JSONArray array = dataObj.optJSONArray("coupons");
				if (array != null) {
					coupons = new ArrayList<CouponInfo>();
					for (int i = 0; i < array.length(); i++) {
						CouponInfo couponInfo = new CouponInfo();
						JSONObject ob = array.optJSONObject(i);
						// Non-object entries in the array are skipped, so coupons can be shorter
						// than the JSON array.
						if(ob!=null){
							CouponInfo coupon=parserCoupon(ob);
							if(coupon!=null)
							coupons.add(coupon);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one CouponInfo from a coupon object and returns null for null input; absent keys fall
	 * back to the org.json opt defaults of 0 or an empty string.
	 */
	public static CouponInfo parserCoupon(JSONObject ob) {
		CouponInfo couponInfo = null;
		if(ob!=null){
			couponInfo = new CouponInfo();
			couponInfo.couponId = ob.optLong("coupon_id");
			couponInfo.title = ob.optString("title");
			couponInfo.description = ob.optString("description");
			couponInfo.claimCode = ob.optString("log_id");
			couponInfo.claimCode = ob.optString("log_id");
			couponInfo.isdeduct = ob.optInt("isdeduct");
			couponInfo.deduct_threshold = ob.optInt("deduct_threshold");
			try {
				// log_id is kept only when it is non-numeric or a positive int. "42" stays, while
				// "0" or "-3" becomes null. "abc", or a number beyond int range, throws
				// NumberFormatException; the catch logs it and leaves the text as is.
				if(!StringUtil.isEmptyString(couponInfo.claimCode)){
					int intClaimCode =Integer.valueOf(couponInfo.claimCode);
					if(intClaimCode<=0){
						couponInfo.claimCode = null;
					}

				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			String price=ob.optString("coupon_price");
			// isDigitsOnly rejects decimals and signs, so "15" is parsed here but "12.5" is not.
			if (!TextUtils.isEmpty(price)&&TextUtils.isDigitsOnly(price)) {
				couponInfo.couponPrice = Float.valueOf(price);
			}
			couponInfo.startTime = ob.optString("start_time");
			couponInfo.endTime = ob.optString("end_time");
			couponInfo.submitTime = ob.optString("submit_time");
			couponInfo.status = ob.optInt("status");
			couponInfo.shopId = ob.optLong("shop_id");
			couponInfo.shopAddress = ob.optString("shop_address");
			couponInfo.shopName = ob.optString("shop_name");
			couponInfo.favorType = ob.optInt("favor_type");
			couponInfo.favorRate = ob.optInt("favor_rate");
			couponInfo.favor = ob.optString("favor");
			couponInfo.agreement = ob.optString("agreement");
			couponInfo.validDay = ob.optInt("valid_days");
			couponInfo.user_text = ob.optString("use_time_text");
			couponInfo.couponType = ob.optInt("coupon_type", 0); // 优惠券类型
			couponInfo.couponStatus =ob.optInt("coupon_status", 0); // 优惠券状态(列表页)
			// couponPrice ends up with this value: optDouble reads "12.5" as 12.5 and yields 0
			// when coupon_price is missing or not numeric.
			couponInfo.couponPrice = (float) ob.optDouble("coupon_price", 0); // 优惠券面值
			couponInfo.qrCodeImageUrl = ob.optString("qrcode_url", ""); // 验证码二维码
			// 图片
																			// url(相对地址)
			couponInfo.couponImg =  ob.optString("title_image_url"); // 券图片
			couponInfo.isHot = ob.optInt("hot", 0);
			couponInfo.isRecommand = ob.optInt("recommand", 0); // 是否推荐
			couponInfo.couponCount =  ob.optInt("coupon_count",0);
			couponInfo.myUseLimit = ob.optInt("user_count_limit", 0);
			couponInfo.totalCount = ob.optInt("total_count");
			couponInfo.usedCount = ob.optInt("used_count");
			couponInfo.labelType = ob.optInt("label_type");
			couponInfo.validmobile = ob.optInt("validmobile");
			couponInfo.flag = ob.optInt("flag");//用户列表标签标示

			couponInfo.title_image_url = ob.optString("title_image_url");
			couponInfo.content_url = ob.optString("content_url");

			// getShopList returns null for a missing or empty array, so shops may be null even
			// when the key exists.
			if (ob.has("shops")) {
		        JSONArray sha = ob.optJSONArray("shops");
				couponInfo.shops = getShopList(sha);

			}

			// Each routine becomes a map with the keys title and content; routines is assigned
			// only when the array has at least one entry.
			if (ob.has("routines")) {
				JSONArray routineArr = ob.optJSONArray("routines");
				if(routineArr!= null && routineArr.length() > 0){
					ArrayList<HashMap<String, Object>> routs = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < routineArr.length(); i++) {
						JSONObject obj = routineArr.optJSONObject(i);
						if(obj != null) {
							HashMap<String, Object> map = new HashMap<String,Object>();

							map.put("title", obj.optString("title"));
							map.put("content", obj.optString("content"));
							routs.add(map);
						}
					}
					couponInfo.routines = routs;
				}
			}

			if (ob.has("clause")) {
				JSONArray clauses = ob.optJSONArray("clause");
				if (clauses != null && clauses.length() > 0) {

					ArrayList<ClauseInfo> clauseList = new ArrayList<ClauseInfo>();
					for (int i = 0; i < clauses.length(); i++) {
						try {
							// getJSONObject throws for a non-object entry; the catch logs it and
							// moves on, so such entries are dropped instead of aborting the
							// coupon.
							JSONObject clauseObj = clauses.getJSONObject(i);

							if (clauseObj != null) {
								ClauseInfo clauseInfo = new ClauseInfo();
								clauseInfo.dict_type = clauseObj.optString("dict_type");
								clauseInfo.dict_value = clauseObj.optString("dict_value");
								clauseList.add(clauseInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					 // clauses is assigned only when at least one entry parsed, so an array
					 // holding only non-object entries leaves it untouched.
					 if (clauseList != null&& clauseList.size()>0) {
					 couponInfo.clauses = clauseList;
					 }

				}
			}

			// The texts object carries three display strings, left_time, left_user and left, which
			// are copied as is.
			if (ob.has("texts")) {
				JSONObject obj = ob.optJSONObject("texts");
				couponInfo.left_time =obj.optString("left_time");
				couponInfo.left_user =obj.optString("left_user");
				couponInfo.left =obj.optString("left");

			}
		}
		return couponInfo;
	}

	/**
	 * Flattens a shops array into maps keyed name and addr, where addr comes from the JSON key
	 * address, and skips non-object entries. It returns null rather than an empty list for null or
	 * empty input.
	 */
	public static  ArrayList<HashMap<String, Object>> getShopList(JSONArray shoparr) {
       	ArrayList<HashMap<String, Object>> shops=null;
		if (shoparr!= null && shoparr.length() > 0) {
			shops= new  ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < shoparr.length(); j++) {
				JSONObject obj = shoparr.optJSONObject(j);
				if(obj!=null){
					HashMap<String, Object> shop = new HashMap<String,Object>();
					shop.put("name", obj.optString("name"));
					shop.put("addr", obj.optString("address"));
					shops.add(shop);
				}
			}
		}

		return shops;

    }
}
