/*
 * Turns a receipt detail response into one ReceiptDetailInfo: the "data" object supplies ids,
 * times, image ids, status and amounts, while its nested "user", "shop" and "comments" parts fill
 * the trade count, the shop info (through ShopBaseParser) and the comment fields. The status is
 * decoded before the amounts because it decides which keys the income and price come from.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ReceiptDetailInfo;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptDetailParser extends JsonParser {
	public ReceiptDetailInfo info;
	@Override
	public void parser(JSONObject json) throws Exception {
		// Created before any check, so info is non-null after every call, even for null input or a
		// response without a "data" object.
		info = new ReceiptDetailInfo();
		if (json != null && !"".equals(json)) {
			JSONObject receiptJson = json.optJSONObject("data");
			if (receiptJson != null) {
				info.receiptId = receiptJson.optString("trade_num");
				info.buyTimeStr = receiptJson.optString("shop_time");
				info.submitTime = TimeUtil.getServerDate(receiptJson.optString("submit_time"));
				JSONArray imageArray = receiptJson.optJSONArray("image_ids");
				if (imageArray != null) {
					// The list exists only when "image_ids" is an array; entries that StringUtil
					// judges empty are dropped.
					info.imageIdList = new ArrayList<String>();
					for (int i = 0; i < imageArray.length(); i++) {
						String imageId = imageArray.optString(i);
						if (!StringUtil.isEmptyString(imageId)) {
							info.imageIdList.add(imageId);
						}
					}
				}
				// server status -> 0: verifying, 1: success, 2: failed
				int status = receiptJson.optInt("status");
				// Code 1 maps to checking, 2 and 3 to pass, and 4 and 5 to no-pass; any other
				// value, including the 0 that optInt gives for a missing key, keeps the status the
				// new ReceiptDetailInfo started with.
				switch (status) {
				case 1:
					info.status = ReceiptDetailInfo.STATUS_CHECKING;
					break;
				case 2:
				case 3:
					info.status = ReceiptDetailInfo.STATUS_PASS;
					break;
				case 4:
				case 5:
					info.status = ReceiptDetailInfo.STATUS_NO_PASS;
					break;
				}
				info.receiptNum = receiptJson.optString("tally_code");
				// The decoded status picks the amount keys: pass reads real_score and real_money,
				// checking reads shop_score and shop_price, and anything else reads score and
				// shop_price. For example, server status 3 becomes pass, so price comes from
				// real_money, or 0 when that key is absent.
				if (info.status == ReceiptDetailInfo.STATUS_PASS) {
					info.income = receiptJson.optDouble("real_score", 0);
					info.price = receiptJson.optDouble("real_money", 0);
				} else if (info.status == ReceiptDetailInfo.STATUS_CHECKING){
					info.income = receiptJson.optDouble("shop_score", 0);
					info.price = receiptJson.optDouble("shop_price", 0);
				} else {
					info.income = receiptJson.optDouble("score", 0);
					info.price = receiptJson.optDouble("shop_price", 0);
				}
				JSONObject userJson = receiptJson.optJSONObject("user");
				if (userJson != null) {
					info.tradeCount = userJson.optInt("trade_count");
				}
				JSONObject shopJson = receiptJson.optJSONObject("shop");
				if (shopJson != null) {
					ShopBaseParser shopParser = new ShopBaseParser();
					shopParser.parser(shopJson);
					info.shopBaseInfo = shopParser.shopBaseInfo;
				}
				JSONArray commentArray = receiptJson.optJSONArray("comments");
				if (commentArray != null && commentArray.length() > 0) {
					// Only the first comment entry is read; any later entries are ignored.
					JSONObject commentJson = commentArray.optJSONObject(0);
					info.content = commentJson.optString("content");
					info.starLevel = commentJson.optInt("star_level");
					info.commentTime = TimeUtil.getServerDate(commentJson.optString("submit_time"));
				}
				info.rejectStr = receiptJson.optString("audit_coment");
			}
		}
	}
}
