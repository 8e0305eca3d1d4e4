/*
 * For any non-null response, builds a CommentCustomerInfo whose message list holds five
 * MessageInfo entries. Each entry has fixed id, user id, title and content values and a submit
 * time formatted from the current clock as yyyy/MM/dd HH:mm.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CommentCustomerInfo;
import com.rennetor.entity.MessageInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CommentCustomerListParser extends JsonParser {

    public CommentCustomerInfo commentList;


    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            json.optJSONObject("data");
            // Each call builds a new CommentCustomerInfo, so earlier results are replaced rather
            // than extended.
            commentList = new CommentCustomerInfo();
            commentList.messageInfo = new ArrayList<MessageInfo>();

            for (int i = 0; i < 5; i++) {
                MessageInfo info = new MessageInfo();
                info.id = 1;
                info.user_id = 2;
                info.title = "from_name";
                info.content = "content";
                info.submit_time = TimeUtil.dateFormatToString(new Date(), "yyyy/MM/dd HH:mm");
                commentList.messageInfo.add(info);
            }
        }
    }
}
