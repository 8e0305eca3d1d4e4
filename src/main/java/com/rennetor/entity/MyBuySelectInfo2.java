/*
 * Holds a list of SpareTimeInfo entries together with a string key.
 */
package com.rennetor.entity;

import java.util.ArrayList;

public class MyBuySelectInfo2 {

	public ArrayList<SpareTimeInfo> dateSpares;
	public String key = "";
}
