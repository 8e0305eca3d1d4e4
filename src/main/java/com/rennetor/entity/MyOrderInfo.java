package com.rennetor.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MyOrderInfo implements Serializable {

	public String ordId = "";// [订单ID],
	public long uid = 0;//[用户ID],
	public long coupon_id = 0;//[优惠券ID],
	public long buyer_id = 0;//[买手ID],
	public int buyer_price = 0;//[买手费用]
	public String city_id = "";//[城市ID],
	public String city_name;//[城市名字]
	public String appoint_date = "";// [约定日期]
	public String appoint_time = "";// [约定时间],
	public String appoints_time = "";// [上门时间] JSON "appoints_time"
	public String address = "";// [地址],
	public String mobile = "";// [联系方式],
	public String stature;//个头
	public String shoes_size;//鞋码
	public String tees_size;//T恤
	
	public String trousers_size;//裤子
	
	public String figure = "";// [体型],
	public String memo = "";// [备注],
	public String buyer_name = "";//[买手姓名]
	public String buyer_mobile = "";//[买手手机号码]
	public String buyer_img_url = "";//[买手头像地址],
	public int discount = 0;// [折扣],
	public int ord_status = 0;// [订单状态],
	public float buyer_oprice = 0;//[买手实际价格]
	public float pay_total = 0;// [支付总价],
	public int is_pay_total = 0;// [支付总价是否到账],
	public float pay_free = 0;// [已付款],
	public int pay_deposit = 0;// [应付定金],
	public int is_pay_deposit = 0;// [定金是否到账],
	public int pay_extra = 0;// [额外支出],
	public int status = 0;// [删除标识],
	public String submit_time = "";// [提交时间],
	public String update_time = "";//[更新时间]
	public String expired_time = "";// [完成时间],
	public int is_buyer_confirmed;//[卖家确认]
	public String comment = "";// [评论],
	public String comment_star = "";//[评论星星]
	public String comment_time = "";//[评论时间]
	public String pay_total_time = "";// [支付时间],
	public ArrayList<Integer> shopIds = new ArrayList<Integer>();// [选中店铺列表],
	public String product_ids;//[店铺商品ID列表,]如：“1110,2220”
	public int products_price;//[商品总价]
	public String startTime = "";// [开始时间],
	public String nick_name;//[[用户昵称]
	public float buyer_stars ;//[平均评分,
	public String pay_deposit_time;//[支付押金时间]
	
	public Cur_state cur_state;//[订单当前状态数据]
	
	public ArrayList<GoodsBaseInfo> selectShops = new ArrayList<GoodsBaseInfo>();//[选中商品列表]
	public String service_stime;//[系统确认开始服务时间]
	public String is_start_service;
	public MyBuyerInfo myBuyer;
	
	/**
	 * Scales pay_total up by 100, so 19.99 becomes about 1999, the opposite direction of the
	 * MyBuyerInfo price getters.
	 */
	public float getTotal() {
		return new BigDecimal(pay_total).multiply(new BigDecimal(100))
				.floatValue();
	}

	/**
	 * Same scaling by 100, applied to pay_free.
	 */
	public float getFree() {

		return new BigDecimal(pay_free).multiply(new BigDecimal(100))
				.floatValue();
	}

	/**
	 * Adds the good to both shopIds and selectShops. pay_total gains disprice and pay_free gains
	 * price minus disprice; a disprice of 0 (no discount) adds price to pay_total and nothing to
	 * pay_free. A null argument is ignored.
	 */
	public void addToOrder(GoodsBaseInfo goods) {

		if (goods != null) {
			// The id is narrowed to int, and shopIds and hasGoodId compare against this narrowed
			// value.
			int goodid = (int) goods.goodsId;
			if (TextUtils.isDigitsOnly(goodid + "")) {
				shopIds.add(new Integer(goodid));
				selectShops.add(goods);
				pay_total += goods.disprice != 0 ? goods.disprice : goods.price;
				pay_free += goods.disprice != 0 ? goods.price - goods.disprice : 0;
			}

		}

	}

	/**
	 * Subtracts the same amounts that addToOrder added. The totals drop even when the id check
	 * fails or the good was never added.
	 */
	public void removeFromOrder(GoodsBaseInfo goods) {

		if (goods != null) {
			int goodid = (int) goods.goodsId;
			if (TextUtils.isDigitsOnly(goodid + "")) {
				// Removes by Integer value, not by index, and only the first matching id goes.
				shopIds.remove(new Integer(goodid));
			}
			pay_total -= goods.disprice != 0 ? goods.disprice : goods.price;
			pay_free -= goods.disprice != 0 ? (goods.price - goods.disprice) : 0;
			for (int i = 0; i < selectShops.size(); i++) {
				GoodsBaseInfo selected = selectShops.get(i);
				if (selected.goodsId == goodid) {
					selectShops.remove(selected);
					break;
				}
			}

		}
	}

	/**
	 * Scans every id without stopping early and returns true if any equals id.
	 */
	public boolean hasGoodId(int id) {

		boolean has = false;
		for (int i = 0; i < shopIds.size(); i++) {
			if (shopIds.get(i) == id) {
				has = true;
			}
		}
		return has;
	}

	/**
	 * Clears both lists and zeroes both totals; buyer, date and contact fields are kept.
	 */
	public void resetOrder() {
		if (shopIds != null) {
			shopIds.clear();
		}
		if (selectShops != null) {
			selectShops.clear();
		}
		pay_free = 0.0F;
		pay_total = 0.0F;
	}
	
	/**
	 * Inner class, so each instance holds a reference to its enclosing order.
	 */
	public class Cur_state implements Serializable{
//		[cur_state] => "waiting_payment_deposit",
//		[title] => "等待支付定金"
		public String cur_state = "";
		public String title = "";
		
	}
}
