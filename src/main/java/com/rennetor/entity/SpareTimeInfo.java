/*
 * Holds a key with an array of user ID strings.
 */
package com.rennetor.entity;

public class SpareTimeInfo {

	public String[] UserIds;
	public String key = "";
}
