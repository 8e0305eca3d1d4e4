/*
 * Holds one zone's id, a display name defaulting to empty, and an int selection flag starting at
 * 0.
 */
package com.rennetor.entity;

public class CityZoneInfo {
	public int zid = 0;
	public String zoneCn = "";
	public int zselected = 0;

}
