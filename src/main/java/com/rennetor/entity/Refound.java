/*
 * Holds refund fields: reason text and id, refund value, remark and method id.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class Refound implements Serializable{

	public String reason;
	public String reason_id;
	public String refund;
	public String remark;
	public int refund_method_id;
	
}
