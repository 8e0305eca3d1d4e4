/*
 * Groups a list of shop labels under one label type and its names.
 */
package com.rennetor.entity;

import java.util.ArrayList;

public class SearchLabelInfo {

	public ArrayList<ShopLabelInfo> labelList;
	public String label_type;
	public String label_type_name;
	public String label_type_name_en;
	
	
	
}
