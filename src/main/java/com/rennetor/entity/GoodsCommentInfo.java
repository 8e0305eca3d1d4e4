/*
 * Holds one comment on a product between two users, with each user's shop, a time, the comment
 * text, and an org_talk_id and org_content pair.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.Date;

public class GoodsCommentInfo implements Serializable {
	public long id;

	public long goodsId;

	public String goodsName;

	public UserBaseInfo fromUser;

	public UserBaseInfo toUser;

	public Date time;

	public String commentStr;

	public ShopBaseInfo toUserShopInfo;

	public ShopBaseInfo fromUserShopInfo;

	public long org_talk_id;

	public String org_content;

	public GoodsCommentInfo() {
	}
}
