/*
 * Holds one integer value per message category for a user, with hasNew flagging whether anything
 * new exists.
 */
package com.rennetor.entity;

public class PushInfo {
	
	public int user_id = 0;
	public int coupon = 0;
	public int seller = 0;
	public int feedback = 0;
	public int coll_shop = 0;
	public int ads = 0;
	
	public int wallet = 0;
	
	public int mySysMsg = 0;//用户系统消息
	public int mySysNotice = 0;//系统消息
	public int v2_user_welfare = 0;//福利消息
	public int v2_user_notify = 0;//提醒消息
	public int v2_user_comment = 0;//评论消息
	
	public int hasNew = 0;//是有新消息， 0无，1有
	
	
}
