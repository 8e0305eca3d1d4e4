/*
 * Holds a keyed time range with a text label, and maps that label to a slot index.
 */
package com.rennetor.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class DayInfo implements Serializable {
	public String from = "";
	public String to = "";
	public String text = "";
	public String key = "";

	/**
	 * Maps the three recognised labels to 0, 1 and 2. Empty, null or any other text also gives 0,
	 * so it cannot be told apart from the first label.
	 */
	public int getIndex() {
		int index = 0;
		if (!TextUtils.isEmpty(text)) {
			if ("上午".equals(text)) {
				index = 0;
			} else if ("下午".equals(text)) {
				index = 1;
			} else if ("晚上".equals(text)) {
				index = 2;
			}
		}
		return index;
	}

}
