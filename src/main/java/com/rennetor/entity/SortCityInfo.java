/*
 * Describes a city with its zones and exposes the upper-cased city field as its sort key.
 */
package com.rennetor.entity;

import com.rennetor.ui.view.indexlistview.SortInterface;

import java.util.List;

public class SortCityInfo implements SortInterface {

	public int city_id;//[city_id] => 2
	public String city = "";//[city] => CHENGDU
	public String city_cn = "";//[city_cn] => 成都
	public List<Zone> zonesList;
	public int is_hot;
	
	
	public class Zone {
		public int zone_id;
		public String zone = "";
		public String zone_cn = "";
		
	}
	
	@Override
	public void setSortStr(String str) {
		city = str;
	}
	/**
	 * Returns the code of the first upper-cased character; city must be non-null and non-empty.
	 */
	public int getIndex() {
		
		return city.toUpperCase().charAt(0);
	}

	@Override
	public String getSortStr() {
		return city.toUpperCase();
	}
}
