/*
 * Holds one notice message: its id, time, sender details and content.
 */
package com.rennetor.entity;

import java.util.Date;

public class NoticeMsgInfo {

	public long id;
	public Date time;
	public long fromId;
	public String fromHeadUrl;
	public String content;
	public String fromName;

}
