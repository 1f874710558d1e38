/*
 * Carries five String fields, each exposed by a plain getter and setter. Values are stored exactly
 * as given: the price and time are not parsed, status and type are not checked against any set of
 * values, and unset fields remain null.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

public class RedMode extends ZwyMode
{
	
	  private static final long serialVersionUID = 7849705447821664561L;
	  private String red_id;
	  private String red_price;
	  private String red_status;
	  private String red_time;
	  private String type;
	public String getRed_id() {
		return red_id;
	}
	public void setRed_id(String red_id) {
		this.red_id = red_id;
	}
	public String getRed_price() {
		return red_price;
	}
	public void setRed_price(String red_price) {
		this.red_price = red_price;
	}
	
	public String getRed_status() {
		return red_status;
	}
	public void setRed_status(String red_status) {
		this.red_status = red_status;
	}
	public String getRed_time() {
		return red_time;
	}
	public void setRed_time(String red_time) {
		this.red_time = red_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	  
}
