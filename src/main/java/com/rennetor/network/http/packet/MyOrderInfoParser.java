/*
 * Turns an order response into MyOrderInfo objects. When data has an orders array, each element
 * fills one entry of orderInfos; otherwise a data.order object fills the single orderInfo field.
 * In both branches each order's products pass through one shared GoodsBaseParser, and its
 * cur_state object becomes an inner Cur_state. The list branch also builds a MyBuyerInfo from the
 * buyer fields and reads discount and products_price, which the single branch does not read.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MyBuyerInfo;
import com.rennetor.entity.MyOrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class MyOrderInfoParser extends JsonParser {
	//订单列表
	public ArrayList<MyOrderInfo> orderInfos = null; 
	//订单详情
	public MyOrderInfo orderInfo = null;
	
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		// Shared by every product of every order in this response; its goodsBaseInfo is read right
		// after each parser call.
		GoodsBaseParser goodsBaseParser = new GoodsBaseParser();
		if(jsonObj != null && !"".equals(jsonObj))
		{
			if(jsonObj.has("data")){
				JSONObject jsonObject  = jsonObj.optJSONObject("data");
				if(null != jsonObject){
					// orders is checked first, so a body holding both orders and order fills only
					// orderInfos and leaves orderInfo null.
					if(jsonObject.has("orders")){
						JSONArray jsonArray = jsonObject.optJSONArray("orders");
						if(null != jsonArray){
							// The list is created before the loop, so an empty orders array gives
							// an empty list rather than null.
							orderInfos = new ArrayList<MyOrderInfo>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject orderObj = jsonArray.optJSONObject(i);
								if(null != orderObj){
									// This local shadows the orderInfo field, so the list branch
									// never sets the field.
									MyOrderInfo orderInfo = new MyOrderInfo();
									orderInfo = new MyOrderInfo();
									orderInfo.uid = orderObj.optLong("user_id");
									orderInfo.ordId = orderObj.optString("id");
									orderInfo.coupon_id = orderObj.optLong("coupon_id");
									orderInfo.buyer_id = orderObj.optLong("buyer_id");
									orderInfo.buyer_price = orderObj.optInt("buyer_price");
									orderInfo.buyer_oprice = orderObj.optLong("buyer_oprice");
									orderInfo.buyer_name = orderObj.optString("buyer_name");
									orderInfo.buyer_mobile = orderObj.optString("buyer_mobile");
									orderInfo.buyer_stars = orderObj.optInt("buyer_stars");
									orderInfo.buyer_img_url = orderObj.optString("buyer_img_url");
									// The buyer view is built from the values just read. The casts
									// keep only the low 32 bits of the longs, so a buyer_oprice
									// above 2147483647 changes sign.
									MyBuyerInfo my = new MyBuyerInfo();
									my.id = (int) orderInfo.buyer_id;
									my.price = (int) orderInfo.buyer_oprice;
									my.disPrice = orderInfo.buyer_price;
									my.name = orderInfo.buyer_name;
									my.mobile = orderInfo.buyer_mobile;
									my.star = orderInfo.buyer_stars;
									my.logoUrl = orderInfo.buyer_img_url;					
									orderInfo.myBuyer = my;
									orderInfo.product_ids = orderObj.optString("product_ids");
									orderInfo.appoint_date = orderObj.optString("appoint_date");
									orderInfo.appoint_time = orderObj.optString("appoint_time");
									orderInfo.appoints_time = orderObj.optString("appoints_time");
									orderInfo.is_start_service = orderObj.optString("is_start_service");
									orderInfo.service_stime = orderObj.optString("service_stime");
									orderInfo.address = orderObj.optString("address");
									orderInfo.mobile = orderObj.optString("mobile");
									orderInfo.figure = orderObj.optString("figure");
									orderInfo.status = orderObj.optInt("status");
									orderInfo.memo = orderObj.optString("memo");
									orderInfo.pay_total = orderObj.optInt("pay_total");
									orderInfo.is_pay_total = orderObj.optInt("is_pay_total");
									orderInfo.pay_total_time = orderObj.optString("pay_total_time");
									orderInfo.pay_deposit = orderObj.optInt("pay_deposit");
									orderInfo.is_pay_deposit = orderObj.optInt("is_pay_deposit");
									orderInfo.pay_deposit_time = orderObj.optString("pay_deposit_time");
									orderInfo.pay_extra = orderObj.optInt("pay_extra");
									orderInfo.is_buyer_confirmed = orderObj.optInt("is_buyer_confirmed");
									orderInfo.submit_time = orderObj.optString("submit_time");
									orderInfo.update_time = orderObj.optString("update_time");
									orderInfo.expired_time = orderObj.optString("expired_time");
									orderInfo.comment = orderObj.optString("comment");
									orderInfo.comment_star = orderObj.optString("comment_star");
									orderInfo.comment_time = orderObj.optString("comment_time");
									// Unlike the optInt reads around it, getInt throws
									// JSONException when discount is missing or not numeric. That
									// ends the parse, leaving orderInfos with only the orders
									// before this one.
									orderInfo.discount = orderObj.getInt("discount");
									orderInfo.products_price = orderObj.optInt("products_price");
									JSONArray jsonArray1 = orderObj.optJSONArray("products");
									if(null != jsonArray1){
										// Each product adds its GoodsBaseInfo to selectShops and
										// its shop id, cast to int, to shopIds in the same step,
										// so both lists grow at the same index.
										for(int j=0;j<jsonArray1.length();j++){
											JSONObject tempObject = jsonArray1.optJSONObject(j);
											goodsBaseParser.parser(tempObject);
											orderInfo.selectShops.add(goodsBaseParser.goodsBaseInfo);	
											orderInfo.shopIds.add((int)goodsBaseParser.goodsBaseInfo.shopBaseInfo.shopId);
										}
									}
									JSONObject obj1 = orderObj.optJSONObject("cur_state");
									if(null != obj1){
										// Cur_state is an inner class, so it is created through
										// the owning order; it stays unset when cur_state is
										// absent or not an object.
										orderInfo.cur_state = orderInfo.new Cur_state();
										orderInfo.cur_state.cur_state = obj1.optString("cur_state");
										orderInfo.cur_state.title = obj1.optString("title");
									}
									orderInfos.add(orderInfo);
								}
							}
						}
					}else if(jsonObject.has("order")){
						// The single-order branch fills the orderInfo field. It reads the same
						// keys as the list branch, but not the buyer view, discount or
						// products_price.
						JSONObject orderObj = jsonObject.optJSONObject("order");
						if(null != orderObj){
							orderInfo = new MyOrderInfo();
							orderInfo.uid = orderObj.optLong("user_id");
							orderInfo.ordId = orderObj.optString("id");
							orderInfo.coupon_id = orderObj.optLong("coupon_id");
							orderInfo.buyer_id = orderObj.optLong("buyer_id");
							orderInfo.buyer_price = orderObj.optInt("buyer_price");
							orderInfo.buyer_oprice = orderObj.optLong("buyer_oprice");
							orderInfo.buyer_name = orderObj.optString("buyer_name");
							orderInfo.buyer_mobile = orderObj.optString("buyer_mobile");
							orderInfo.buyer_stars = orderObj.optInt("buyer_stars");
							orderInfo.buyer_img_url = orderObj.optString("buyer_img_url");
							orderInfo.product_ids = orderObj.optString("product_ids");
							orderInfo.appoint_date = orderObj.optString("appoint_date");
							orderInfo.appoint_time = orderObj.optString("appoint_time");
							orderInfo.appoints_time = orderObj.optString("appoints_time");
							orderInfo.is_start_service = orderObj.optString("is_start_service");
							orderInfo.service_stime = orderObj.optString("service_stime");
							orderInfo.address = orderObj.optString("address");
							orderInfo.mobile = orderObj.optString("mobile");
							orderInfo.figure = orderObj.optString("figure");
							orderInfo.status = orderObj.optInt("status");
							orderInfo.memo = orderObj.optString("memo");
							orderInfo.pay_total = orderObj.optInt("pay_total");
							orderInfo.is_pay_total = orderObj.optInt("is_pay_total");
							orderInfo.pay_total_time = orderObj.optString("pay_total_time");
							orderInfo.pay_deposit = orderObj.optInt("pay_deposit");
							orderInfo.is_pay_deposit = orderObj.optInt("is_pay_deposit");
							orderInfo.pay_deposit_time = orderObj.optString("pay_deposit_time");
							orderInfo.pay_extra = orderObj.optInt("pay_extra");
							orderInfo.is_buyer_confirmed = orderObj.optInt("is_buyer_confirmed");
							orderInfo.submit_time = orderObj.optString("submit_time");
							orderInfo.update_time = orderObj.optString("update_time");
							orderInfo.expired_time = orderObj.optString("expired_time");
							orderInfo.comment = orderObj.optString("comment");
							orderInfo.comment_star = orderObj.optString("comment_star");
							orderInfo.comment_time = orderObj.optString("comment_time");
							JSONArray jsonArray1 = orderObj.optJSONArray("products");
							if(null != jsonArray1){
								for(int j=0;j<jsonArray1.length();j++){
									JSONObject tempObject = jsonArray1.optJSONObject(j);
									// The same shared parser is used here, read right after each
									// call.
									goodsBaseParser.parser(tempObject);
									orderInfo.selectShops.add(goodsBaseParser.goodsBaseInfo);	
									orderInfo.shopIds.add((int)goodsBaseParser.goodsBaseInfo.shopBaseInfo.shopId);
								}
							}
							JSONObject obj1 = orderObj.optJSONObject("cur_state");
							if(null != obj1){
								orderInfo.cur_state = orderInfo.new Cur_state();
								orderInfo.cur_state.cur_state = obj1.optString("cur_state");
								orderInfo.cur_state.title = obj1.optString("title");
							}
						}
					}
				}
			}
		}
	}

}
