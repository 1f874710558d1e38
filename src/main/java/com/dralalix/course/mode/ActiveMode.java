/*
 * Holds one record as a set of String fields, each read and written only through its own getter
 * and setter, with no parsing, validation or defaults. Every field stays null until set, and
 * times, flags and counts are all kept as text.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

public class ActiveMode extends ZwyMode{

	/**
	 * serialVersionUID is compared when an instance is deserialized, so changing it makes data
	 * serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = -8099519252663257564L;
	
	private String is_go;
	public String getIs_go() {
		return is_go;
	}
	public void setIs_go(String is_go) {
		this.is_go = is_go;
	}
	
    private String order_time;
	   
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	private String is_mes;
    
    public String getIs_mes() {
		return is_mes;
	}
	public void setIs_mes(String is_mes) {
		this.is_mes = is_mes;
	}
	
	private String rec_id;
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	/**
	 * 商品id
	 */
	private String goods_id;
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	
	/**
	 * 商品图片
	 */
	private String images;
	
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	
	
	/**
	 * 商品数量
	 */
	private String pay_num;
	

	/**
	 * The quantity is stored as text, so callers that need a number must parse it and handle null
	 * or non-numeric values themselves.
	 */
	public String getPay_num() {
		return pay_num;
	}
	public void setPay_num(String pay_num) {
		this.pay_num = pay_num;
	}
	
	/**
	 * 商品红包
	 */
	private String order_red;
	
	public String getOrder_red() {
		return order_red;
	}
	public void setOrder_red(String order_red) {
		this.order_red = order_red;
	}

	/**
	 * 所选规格 标题
	 */
	private String name;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 领取时间
	 */
	private String out_time;
	public String getOut_time() {
		return out_time;
	}
	public void setOut_time(String out_time) {
		this.out_time = out_time;
	}
    
	
}
