/*
 * Turns the comments array inside the data object of a comment list response into CommentBaseInfo
 * objects carrying sender, star level, shop and trade data, and records the total record count.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CommentBaseInfo;
import com.rennetor.entity.UserBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*********
 *
 * 评论列表
 *
 ********/
public class CommentParser extends JsonParser {
    public ArrayList<CommentBaseInfo> comments;
    /**
     * Stays 0 unless the comments array exists, since total_record is read only after that array
     * is parsed.
     */
    public int total = 0;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || !json.has("data")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data != null) {
            // 数据
            JSONArray jArray = data.optJSONArray("comments");
            if(jArray != null) {
                // comments stays null when data or the array is missing; non-object elements are
                // skipped rather than added as empty entries.
                comments = new ArrayList<CommentBaseInfo>();
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.optJSONObject(i);
                    if(obj != null) {
                        CommentBaseInfo bInfo = new CommentBaseInfo();
                        bInfo.cmtId = obj.optLong("comment_id");
                        bInfo.userInfo = new UserBaseInfo();
                        bInfo.userInfo.userId = obj.optLong("sender_id");
                        bInfo.userInfo.userName = obj.optString("sender_name");
                        bInfo.userInfo.setUserAvatar(obj.optString("image_url")); //头像
                        bInfo.content = obj.optString("content");

                        // star_level is read as a double and narrowed to float, so 4.5 stays 4.5
                        // and a missing key gives 0.
                        bInfo.score = (float) obj.optDouble("star_level", 0);
                        bInfo.datetimeStr = obj.optString("submit_time");

                        bInfo.tradeCount = obj.optInt("trade_count");
                        bInfo.shop_id = obj.optLong("shop_id");
                        bInfo.shopName = obj.optString("shop_name");
                        bInfo.brand = obj.optString("brand");
                        comments.add(bInfo);
                    }
                }
                total = data.optInt("total_record", 0);
            }
        }
    }

}
