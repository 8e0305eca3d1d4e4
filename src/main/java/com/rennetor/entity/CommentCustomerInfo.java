/*
 * Groups a list of MessageInfo entries with new and total record counts, both kept as strings.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentCustomerInfo implements Serializable {
	public ArrayList<MessageInfo> messageInfo;
	public String new_record;
	public String total_record;
}
