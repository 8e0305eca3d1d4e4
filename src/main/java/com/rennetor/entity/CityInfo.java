/*
 * Holds a city's name and id, its zones as CityZoneInfo entries, and an int selection flag
 * starting at 0.
 */
package com.rennetor.entity;

import java.util.ArrayList;

public class CityInfo {
	public String cityName;
	public int cityId = 0;
	public ArrayList<CityZoneInfo> childCitys;
	public int isSelected = 0;
}
