/*
 * Pairs a key and a date string with one MyBuyerInfo and prints them.
 */
package com.rennetor.entity;

public class MyBuySelectInfo {
	public String key = "";
	public String date = "";
	public MyBuyerInfo buys;

	public void findBuyersBy(String str) {
	}

	/**
	 * Reads buys.name and buys.uid, so buys must be set; with buys null this throws
	 * NullPointerException.
	 */
	@Override
	public String toString() {
		return "key:" + key + " name:" + buys.name + " uid:" + buys.uid;
	}

}
