/*
 * Holds a stamp's id and name.
 */
package com.rennetor.entity;

public class StampBaseInfo {

	public long stampId;
	public String stampName;
	
	public static String getStampUrl(long stampId) {
		// Ids of zero or below give an empty string instead of a URL.
		if(stampId<=0)
			return "";
		return "http://api.example/stamp/avatar?stamp_id=" + stampId;
	}
}
