/*
 * Holds one exchangeable item with its price, subject, title, image id, stock counts and type,
 * where type defaults to TYPE_GOODS.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class ExchangeInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * The codes are 0, 2 and 3, with no code 1.
	 */
	public static final int TYPE_CASHING = 0;
	public static final int TYPE_CREDIT_CARD = 2;
	public static final int TYPE_GOODS = 3;
	
	public long id;
	public int price;
	public String subject;
	public String title;
	public String imageId;
	public int type = TYPE_GOODS;
	public int onSellNums;
	public int reciept;
	public String detailUrl;
	public int isHot = 0;
	
	
	/**
	 * Returns the stored image id unchanged as the URL.
	 */
	public String getImageUrl(){
		return imageId;
	}

}
