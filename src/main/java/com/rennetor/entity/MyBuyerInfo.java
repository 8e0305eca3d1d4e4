/*
 * Holds one buyer's profile, prices and a chosen appointment slot, renders that slot as display
 * text, and converts the stored integer prices to floats by dividing by 100.
 */
package com.rennetor.entity;

import com.rennetor.utils.TimeUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public class MyBuyerInfo implements Serializable {

	public String logoUrl;
	public String name;
	public int id;// 买手ID
	public long uid;
	public String mobile;
	public float star = 0;
	public int finishtimes = 0;
	public int cityid;
	public int price = 0;
	public int disPrice = 0;
	public String startTime = "";

	public String endTime = "";
	public String desc;
	public String joindate;
	public String timeOfDay = "";

	public String date = "";
	public String time = "";
	public String timeKey = "";

	public DayInfo day = new DayInfo();
	public int index = 0;
	public String indexDate = "";
	public int isOrder = 0;

	/**
	 * Returns an empty string unless k is non-null and equals indexDate; otherwise it joins date
	 * passed through TimeUtil.getSimpleDayFormat with the day's text and its from-to range.
	 */
	public String getDate(String k) {

		String str = "";

		if (k != null && indexDate.equals(k)) {
			String dd = TimeUtil.getSimpleDayFormat(date);

			str = (dd + " " + day.text + day.from + "-" + day.to);
		}

		return str;
	}

	/**
	 * BigDecimal division by 100 is always exact, so 1250 becomes 12.5.
	 */
	public float getFloatPrice() {

		return new BigDecimal(price).divide(new BigDecimal(100)).floatValue();
	}

	public float getFloatDisPrice() {

		return new BigDecimal(disPrice).divide(new BigDecimal(100))
				.floatValue();
	}
}
