/*
 * Holds one status step: key, title, content and a done state.
 */
package com.rennetor.entity;

public class StatusInfo {
	public int key = 10;
	public String title = "";
	public String content = "";
	public int done = 0;// 0 未完成， 1 完成，2， 过期时间

}
