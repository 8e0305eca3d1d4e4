/*
 * Holds one serializable dict_type and dict_value string pair with an sid defaulting to 0.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class ClauseInfo implements Serializable{
	public String dict_type;
	public String dict_value;
	public long sid = 0;
}
