/*
 * Holds an item's text and number, with an index that starts at 0.
 */
package com.rennetor.entity;

public class KeyItem {
	public int index = 0;
	public String itemText;
	public int itemNum;
}
