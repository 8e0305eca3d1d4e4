/*
 * Holds one message with ids, app type, message type, target id, logo and submit time, plus five
 * tv_ prefixed strings.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable{
	public long id;
	public long user_id;
	public String title;
	public String content;
	public long app_type;
	public String message_type;
	public String target_id;
	public String logo;
	public String submit_time;
	public String tv_message_content;
	public String tv_btu_anwser;
	public String tv_message_time;
	public String tv_btu_look;
	public String tv_message_title;
}
