/*
 * Records a named business event with a type, an app version string and start, end and duration
 * times, with TRIGGER_EVENT and PAGE_EVENT declared as type codes.
 */
package com.rennetor.entity;

import com.rennetor.GApp;
import com.rennetor.utils.Utils;

public class BusinessEventInfo {
	public static final int TRIGGER_EVENT = 0;
	public static final int PAGE_EVENT = 1;
	public long startTime;
	public long endTime;
	public long durationTime;
	public long id = 0;
	private String eventName = "";
	private int type;
	private String verStr;

	/**
	 * Reads the version name from the application instance and stamps startTime with the current
	 * time in milliseconds.
	 */
	public BusinessEventInfo(String eventName, int type) {
		this.eventName = eventName;
		this.type = type;
		verStr = Utils.getVersionName(GApp.instance());
		startTime = System.currentTimeMillis();
	}

	/**
	 * Takes the version as given and leaves startTime at 0.
	 */
	public BusinessEventInfo(String eventName, int type, String ver) {
		this.eventName = eventName;
		this.type = type;
		verStr = ver;
	}

	public String getEventName() {
		return eventName;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return verStr;
	}

}
