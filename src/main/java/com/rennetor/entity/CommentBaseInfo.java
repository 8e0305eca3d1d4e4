/*
 * Holds one serializable comment with its content, score, brand, shop, date string, author and
 * trade count.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class CommentBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long cmtId;
	public String content;
	public float score;
	public String brand;
	public String shopName;
	public String datetimeStr;
	/**
	 * Serializing a non-null userInfo requires UserBaseInfo to be Serializable as well.
	 */
	public UserBaseInfo userInfo;
	public int tradeCount;
	public long shop_id;

	public CommentBaseInfo() {
	}
}
