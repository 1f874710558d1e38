/*
 * One cart line whose price, vip_price and num arrive as strings, so callers must parse them
 * before doing any arithmetic. Only check is local and can be changed.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 购物车的一项，整个列表作为buycarlist传给提交订单页。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class BuycarMode extends ZwyMode {

	private static final long serialVersionUID = 2897019354774810385L;

	private String id;
	private String name;
	private String images;
	private String price;
	private String vip_price;
	private String num;
	/**
	 * 购物车里是否选中，只在本地，服务器不发
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImages() {
		return images;
	}

	public String getPrice() {
		return price;
	}

	public String getVip_price() {
		return vip_price;
	}

	public String getNum() {
		return num;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * The only setter in the class; the selection travels with the object wherever the list is
	 * passed.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

}
