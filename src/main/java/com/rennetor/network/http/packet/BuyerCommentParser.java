/*
 * Turns the comments array inside a buyer comment response's data object into CommentBaseInfo
 * objects. Each one gets a new UserBaseInfo holding the commenter's name and avatar.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CommentBaseInfo;
import com.rennetor.entity.UserBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*********
 *
 * 买手评论列表
 *
 ********/
public class BuyerCommentParser extends JsonParser {
    /**
     * Null when data or its comments array is missing; otherwise holds one entry per object
     * element, and non-object elements are skipped.
     */
    public ArrayList<CommentBaseInfo> comments;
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
                comments = new ArrayList<CommentBaseInfo>();
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.optJSONObject(i);
                    if(obj != null) {
                        CommentBaseInfo bInfo = new CommentBaseInfo();
                        bInfo.cmtId = obj.optLong("id");
                        bInfo.content = obj.optString("comment");
                        bInfo.datetimeStr = obj.optString("comment_time");
                        // comment_star is read as an int, so a value such as 4.5 becomes 4;
                        // CommentParser reads its score with optDouble instead.
                        bInfo.score = obj.optInt("comment_star");
                        bInfo.userInfo = new UserBaseInfo();
                        bInfo.userInfo.userName = obj.optString("name");
                        bInfo.userInfo.setUserAvatar(obj.optString("img_url")); //头像
                        comments.add(bInfo);
                    }
                }
            }
        }
    }

}
