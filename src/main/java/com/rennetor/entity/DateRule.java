/*
 * Holds a key, from, to and text string, each defaulting to empty.
 */
package com.rennetor.entity;

public class DateRule {
	public String key = "";
	public String from = "";
	public String text = "";
	public String to = "";
}
