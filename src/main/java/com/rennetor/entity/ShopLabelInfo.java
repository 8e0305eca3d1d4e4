/*
 * Describes a shop label whose type is set from a category string.
 */
package com.rennetor.entity;

public class ShopLabelInfo {
	
	public static final int TYPE_STYLE = 1;
	public static final int TYPE_PRICE = 2;
	public static final int TYPE_FAVOR = 3;

	/**
	 * 标签id
	 */
	public long labelId;
	/**
	 * 标签名字
	 */
	public String labelName;
	
	public int crown;
	
	/**
	 * 标签类型； 1:风格 2，消费水平，3特色定位
	 */
	public int labelType = 0;

	
	/**
	 * Maps shop_style, shop_price and shop_favor to types 1, 2 and 3; any other string, including
	 * null, leaves labelType unchanged.
	 */
	public void setShopLabelType(String str) {
		
//		{
//			"shop_style" : "风格",
//			"shop_price" : "消费水平",
//			"shop_favor": "特色定位"
//		}
		
		if("shop_style".equals(str)) {
			labelType = TYPE_STYLE;
		} else if("shop_price".equals(str)) {
			labelType = TYPE_PRICE;
		} else if("shop_favor".equals(str)) {
			labelType = TYPE_FAVOR;
		}
		
	}
}
