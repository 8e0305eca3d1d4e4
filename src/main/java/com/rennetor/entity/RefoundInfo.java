/*
 * Carries a response code and message with separate lists of refund options and reasons.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RefoundInfo implements Serializable{

	public String ret;//[ret] => 0
	public String msg;//[msg] => sussess
	public ArrayList<Refound> refunds;
	public ArrayList<Refound> reasons;
	
}
