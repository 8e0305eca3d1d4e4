/*
 * Builds commentList from data.talks, one GoodsCommentInfo per talk holding product fields,
 * content, the parsed submit time and optional from and to parties. Each party becomes a
 * UserBaseInfo. A party with a positive shop_id also gets a ShopBaseInfo with the shop name and
 * image. The list is created only when data has a talks key; otherwise commentList keeps its prior
 * value.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.UserBaseInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCommentListParser extends JsonParser {
	
	public ArrayList<GoodsCommentInfo> commentList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
	        JSONObject dataJson = json.optJSONObject("data");
	        if (dataJson != null && dataJson.has("talks")) {
	            JSONArray talkArray = dataJson.optJSONArray("talks");
	            commentList = new ArrayList<GoodsCommentInfo>();
	            for (int i = 0; i < talkArray.length(); i++) {
	                JSONObject talkJson = talkArray.optJSONObject(i);
	                GoodsCommentInfo info = new GoodsCommentInfo();
	                info.id = talkJson.optLong("talk_id");
	                info.org_talk_id =  talkJson.optLong("org_talk_id");
	                info.org_content = talkJson.optString("org_content");
	                info.goodsId = talkJson.optLong("product_id");
	                info.goodsName = talkJson.optString("product_name");
	                info.commentStr = talkJson.optString("content");
	                // Conversion of the submit_time string is left to TimeUtil.getServerDate.
	                info.time = TimeUtil.getServerDate(talkJson.optString("submit_time"));

	                JSONObject fromJson = talkJson.optJSONObject("from");
	                JSONObject toJson = talkJson.optJSONObject("to");

	                // The sender is attached whenever from is present, even with a user_id of 0.
	                if (fromJson != null) {
	                    UserBaseInfo userInfo = new UserBaseInfo();
	                    userInfo.userId =  fromJson.optLong("user_id");
	                    userInfo.userName = fromJson.optString("user_name");
	                    userInfo.setUserAvatar(fromJson.optString("user_img_url"));
	                    info.fromUser = userInfo;

	                    // Shop details are attached only for a positive shop_id, so 0 or a missing
	                    // key leaves fromUserShopInfo unset.
	                    long shopId= fromJson.optLong("shop_id");
	                    if(shopId>0){
	                        ShopBaseInfo shopInfo = new ShopBaseInfo();
	                        shopInfo.shopId=shopId;
	                        shopInfo.shopName = fromJson.optString("shop_name");
	                        shopInfo.headImgUrl = fromJson.optString("shop_img_url");
	                        info.fromUserShopInfo=shopInfo;
                        }
                    }

	                if (toJson != null) {
	                    UserBaseInfo userInfo = new UserBaseInfo();
	                    userInfo.userId = toJson.optLong("user_id");
	                    // The recipient, unlike the sender, is dropped unless user_id is positive.
	                    // With user_id 0 and shop_id 12, neither toUser nor toUserShopInfo is set,
	                    // because the shop check sits inside this branch.
	                    if (userInfo.userId > 0) {
	                        userInfo.userName = toJson.optString("user_name");
	                        userInfo.setUserAvatar(toJson.optString("user_img_url"));
	                        info.toUser = userInfo;

	                        long shopId= toJson.optLong("shop_id");
	                        if(shopId>0){
                                ShopBaseInfo shopInfo = new ShopBaseInfo();
	                            shopInfo.shopId=shopId;
	                            shopInfo.shopName = toJson.optString("shop_name");
	                            shopInfo.headImgUrl = toJson.optString("shop_img_url");
	                            info.toUserShopInfo=shopInfo;
                            }
	                    }
	                }

	                // Every talk is added in server order, whether or not it had from or to data.
	                commentList.add(info);
	            }
	        }

		}
	}
}
