/*
 * Describes a submitted receipt with its amount, shop, rating, images and review status, and
 * builds image URLs from image IDs.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ReceiptDetailInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String receiptId;//mysql自动生成的表的编号
	public String receiptNum;//小票单号
	public double price;//消费金额
	public ShopBaseInfo shopBaseInfo;//网点对象
	public int starLevel;//提交小票时选择的用户好评星级：1~5，0为未评星
	public String buyTimeStr;//购买的时间
	public String content;//用户评价内容（文字评论）
	public int tradeCount;//小票逐渐更新，当该小票回馈到主体时，为了人为区分小票先后提交的先后顺序，因此设置该计数变量。
	public Date commentTime;//本次小票上传的时间
	public Date submitTime;//提交小票当前系统默认时间
	public ArrayList<String> imageIdList;//图片列表，数组大小<=10
	/**
	 * New receipts start as STATUS_CHECKING; the constants below give 0 for checking, 1 for passed
	 * and 2 for rejected.
	 */
	public int status = STATUS_CHECKING;//审核状态，
	public String rejectStr = "";//拒绝原因，只有在status=2时才有意义
	public double income;//收益，如果审核失败，则为0.仅在status=1时才有意义（@未输入用户时）
	
	public static final int STATUS_CHECKING = 0;
	public static final int STATUS_PASS = 1;
	public static final int STATUS_NO_PASS = 2;
	
	/**
	 * Appends imageId to a fixed query without encoding it, so a null id becomes the text "null".
	 */
	public static String getImageUrl(String imageId) {
		return "http://api.example/trade/avatar?trade_image_id=" + imageId;
	}
	
}
