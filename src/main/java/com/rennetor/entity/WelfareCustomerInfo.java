/*
 * Carries new and total record counts as strings, plus a list of MessageInfo.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class WelfareCustomerInfo implements Serializable{

	public String new_record;
	public String total_record;
	public ArrayList<MessageInfo> messageInfo;
}
